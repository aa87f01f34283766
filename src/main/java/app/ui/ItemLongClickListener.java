/*
 * Callback for a long click on a SelectableListAdapter item, given view, position, id and item.
 */
package app.ui;

import android.view.View;

import app.listing.SelectableListAdapter;

public interface ItemLongClickListener<E> {
    boolean onItemLongClick(SelectableListAdapter<E> adapter, View view, int position, long id, E item);
}
