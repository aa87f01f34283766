/*
 * Three per-item queries answered with an int for an ArrayAdapter: a resolved value, a height and
 * an id, each given the item and its position.
 */
package app.ui;

import android.widget.ArrayAdapter;

public interface ItemResolver<E> {
    int resolveItem(ArrayAdapter<?> adapter, E item, int position);

    int resolveItemHeight(ArrayAdapter<?> adapter, E item, int position);

    int resolveItemId(ArrayAdapter<?> adapter, E item, int position);
}
