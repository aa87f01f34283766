package app.device4;

import java.util.List;

/**
 * A tree node that holds device items.
 */
public interface ItemContainer<E> {
   /**
    * The device items that this tree node holds.
    */
   List<E> getItems();

   /**
    * Whether the given tree item is this container's own item.
    */
   boolean matchesItem(TreeItem item);
}
