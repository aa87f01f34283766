/*
 * Tree entry reporting depth and child count, loading children as layout Items.
 */
package app.device4;

import java.util.List;

import app.callbacks.ThreadSafeContextHost;
import report.layout.Item;

public interface TreeItem {
   int getDepth();

   int getChildCount();

   List<Item> loadChildren(ThreadSafeContextHost host, TreeNode<?> parent);
}
