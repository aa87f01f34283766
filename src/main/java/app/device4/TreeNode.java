/*
 * Tree node that filters TreeItems through accepts and exposes typed children.
 */
package app.device4;

import java.util.List;

public interface TreeNode<ChildType extends TreeItem> {
   boolean accepts(TreeItem item);

   List<? extends ChildType> getChildren();
}
