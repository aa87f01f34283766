package image;

import android.widget.ImageView;

import de.zentedor.tools.ui.ViewUtils;

import java.io.InputStream;

/**
 * Shows an image read from a stream.
 */
public final class ImageLoader {

	/**
	 * Only static methods; the private constructor keeps the class from being instantiated.
	 */
	private ImageLoader() {
	}

	/**
	 * Decodes the stream at the view's size into the view; a null stream, or one that does not
	 * decode, leaves the view without an image.
	 */
	public static final void showImage(final ImageView view, final InputStream stream) {
		ViewUtils.setImageStream(view, stream, false);
	}
}
