package app.util;

import java.util.List;

import app.util2.ArrayUtils;
import app.util2.ListUtils;

/**
 * Gives access to the elements of a list or an array by index.
 *
 * @param <E>
 *          The element type.
 */
public final class IndexedSource<E> {

  private List<E> list;
  private E[] array;

  public IndexedSource(final List<E> pList) {
    super();
    setList(pList);
  }

  /**
   * Out-of-range or negative indexes return null instead of throwing, and null is also returned
   * for a stored null element.
   */
  public final E get(final int pIndex) {
    E item = null;
    if (array != null) {
      item = ArrayUtils.getOrNull(array, pIndex);
    } else if (list != null) {
      item = ListUtils.getOrNull(list, pIndex);
    }
    return item;
  }

  public final void setList(final List<E> pList) {
    list = pList;
    // Clears the array so that get and size always use the list that was last set.
    array = null;
  }

  public final int size() {
    int size = 0;
    if (array != null) {
      size = array.length;
    } else if (list != null) {
      size = list.size();
    }
    return size;
  }
}
