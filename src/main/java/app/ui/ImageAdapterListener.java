/*
 * Adds three callbacks to ItemResolver over ImageRequest items, each given the adapter and the
 * request. One returns an int for a resolved item. The other two return booleans and also get the
 * ImageView and position, one with a state and loaded flag, the other with an InputStream.
 */
package app.ui;

import android.widget.ArrayAdapter;
import android.widget.ImageView;

import app.util2.ImageRequest;

import java.io.InputStream;

public interface ImageAdapterListener<Marker> extends ItemResolver<ImageRequest<Marker>> {
    int onItemResolved(ArrayAdapter<?> adapter, ImageRequest<Marker> request, int state);

    boolean onImageState(ArrayAdapter<?> adapter, ImageView imageView, int state, boolean loaded, ImageRequest<Marker> request, int position);

    boolean onStreamDecoded(ArrayAdapter<?> adapter, ImageView imageView, InputStream stream, ImageRequest<Marker> request, int position);
}
