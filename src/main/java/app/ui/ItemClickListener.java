/*
 * Callback for a click on a SelectableListAdapter item, given its view, position and item.
 */
package app.ui;

import android.view.View;

import app.listing.SelectableListAdapter;

public interface ItemClickListener<E> {
    void onItemClick(SelectableListAdapter<E> adapter, View view, int position, E item);
}
