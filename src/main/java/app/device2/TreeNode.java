/*
 * Defines a generic tree of nodes, each typed by its parent and by the collection kind it belongs
 * to, along with a parentless root, cursors and static traversal helpers. A cursor takes a unique
 * id from a shared AtomicLong. On its first getState, a cursor asks its node to fill a CursorState
 * through collectState, which can pass the call upward from node to parent. TreeNodes supplies the
 * searches over getChildren and getParent that both the nodes and CursorState rely on, such as
 * maxDepth and hasDescendant.
 */
package app.device2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Node;

import app.catalog.GroupNode;
import app.catalog.ItemNode;
import app.catalog.NodeTree;
import app.device.CollectionNode;
import app.checksum.XmlChecksumWriter;
import app.util.ContextUtils;
import app.util3.Filter;

public interface TreeNode<Parent extends TreeNode<?, Col>, Col extends CollectionNode<?, ?, ?>> {
    boolean canAttach(TreeNode<?, Col> child);
    int getDepth();
    Parent getParent();
    void setParent(Parent newParent);
    NodeTree<Col> getChildren(boolean fromXml);
    boolean matchesFilter(Filter<Col> expected);

    void appendToXml(XmlChecksumWriter serializer,
                     Node xml$parent, String tagName,
                     Node xml$child, String tagName2, AtomicInteger idGen);

    /**
     * Implementations fill resultContainer and may pass the call on to their parent, as RootNode
     * does.
     */
    void collectState(TreeNode<?, ?> baseNode, TreeNode<?, ?> newNode,
                      Col nodeWithoutParent,
                      Cursor2.CursorState resultContainer, boolean insertFirst);

    Cursor2<? extends TreeNode<?, Col>> createHandle(AtomicLong nextId);

    boolean tryAttach(TreeNode<?, Col> child);

    void addChildren(java.util.Collection<Col> items);

    void reset();

    /**
     * A node that never has children: getChildren returns null, getDepth returns 0, matchesFilter
     * returns false, and appendToXml, addChildren and reset do nothing; only its parent link can
     * change.
     */
    final class RootNode implements TreeNode<TreeNode<?, ItemNode>, ItemNode> {

        private TreeNode<?, ItemNode> parent = null;

        @Override
        public final boolean canAttach(TreeNode<?, ItemNode> child) {
            return child != null;
        }

        @Override
        public final void collectState(TreeNode<?, ?> fromNode, TreeNode<?, ?> baseNode,
                                       ItemNode newNode, Cursor2.CursorState resultContainer, boolean insertFirst) {
            TreeNode<?, ItemNode> parent = this.getParent();
            // Only a call with no base node, as Cursor2.getState makes, and only when insertFirst
            // is set (mode 2), sets stage 2 and depth. The forwarded call below passes this root
            // as the base node, so a RootNode receiving it would skip this block.
            if (baseNode == null && insertFirst) {
                resultContainer.stage = 2;
                // With leaf set to true, only the parent's direct children are scanned, from last
                // to first, so this finds the last ItemNode child; no parent or no such child
                // leaves depth at 0.
                ItemNode firstLeaf = parent == null ? null
                        : TreeNodes.findDescendant(parent.getChildren(false), ItemNode.class, true);
                resultContainer.depth = firstLeaf == null ? 0 : firstLeaf.getLevel();
            }
            if (parent != null) {
                // Passes this root as the base node and keeps fromNode as the node the walk
                // started from.
                parent.collectState(fromNode, this, newNode, resultContainer, insertFirst);
            }
        }

        @Override
        public final void setParent(TreeNode<?, ItemNode> newParent) {
            this.parent = newParent;
        }

        @Override
        public final NodeTree<ItemNode> getChildren(boolean fromChild) {
            return null;
        }

        @Override
        public final boolean matchesFilter(Filter<ItemNode> expected) {
            return false;
        }

        @Override
        public final void appendToXml(XmlChecksumWriter serializer,
                                      Node xml$parent, String tagName,
                                      Node xml$child, String tagName2, AtomicInteger idGen) {
        }

        @Override
        public final Cursor2<? extends TreeNode<?, ItemNode>> createHandle(
                AtomicLong nextId) {
            return new Cursor2.RootCursor(this, nextId);
        }

        @Override
        public final boolean tryAttach(TreeNode<?, ItemNode> child) {
            // A null child is refused and leaves the parent link unchanged; any other node becomes
            // this root's parent.
            if (!this.canAttach(child)) {
                return false;
            }
            this.setParent(child);
            return true;
        }

        @Override
        public final void addChildren(java.util.Collection<ItemNode> items) {
        }

        @Override
        public final void reset() {
        }

        @Override
        public final TreeNode<?, ItemNode> getParent() {
            return this.parent;
        }

        @Override
        public final int getDepth() {
            return 0;
        }
    }

    /**
     * Per-node handle identified by id. Its CursorState is computed once and cached until reset2,
     * and mode defaults to 1.
     */
    abstract class Cursor2<E extends TreeNode<?, ?>> {

        public final E node;
        public final long id;
        private CursorState state = null;
        protected int mode = 1;

        Cursor2(E node, AtomicLong nextId) {
            this.node = node;
            // getAndIncrement gives each cursor made from the same counter a distinct id, starting
            // at the counter's current value.
            this.id = nextId.getAndIncrement();
        }

        public static final boolean isSecondMode(int traversingMode) {
            return traversingMode == 2;
        }

        public abstract int getCode();

        public final CursorState getState() {
            if (this.state == null) {
                this.state = new CursorState(this.node);
                // Mode 2 is passed as insertFirst; changing the mode after this call does not
                // affect the cached state until reset2 clears it.
                this.node.collectState(this.node, null, null, this.state, isSecondMode(this.mode));
            }
            return this.state;
        }

        public final Cursor2<E> setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public final void reset2() {
            // The next getState rebuilds the state from the tree as it is at that point.
            this.state = null;
        }

        public static final class RootCursor extends Cursor2<RootNode> {
            public RootCursor(RootNode node, AtomicLong nextId) {
                super(node, nextId);
            }

            @Override
            public final int getCode() {
                // Each cursor kind returns its own fixed negative code, and MatchCursor varies its
                // code by mode.
                return -2147483643;
            }
        }

        public static final class BlockCursor extends Cursor2<GroupNode> {

            public BlockCursor(GroupNode node, AtomicLong nextId) {
                super(node, nextId);
            }

            @Override public final int getCode() {
                return -2147483644;
            }
        }

        public static final class MatchCursor extends Cursor2<ItemNode> {

            public MatchCursor(ItemNode node, AtomicLong nextId) {
                super(node, nextId);
            }

            @Override
            public final int getCode() {
                // Modes 0 and 2 have their own codes; the default mode 1 and any other value share
                // the third code.
                switch (this.mode) {
                    case 0:
                        return -2147483647;
                    case 2:
                        return -2147483645;
                }
                return -2147483646;
            }

            public static final MatchCursor findMatch(List<Cursor2<? extends TreeNode<?, ItemNode>>> handles, Filter<ItemNode> expected) {
                if (handles != null) {
                    for (Cursor2<? extends TreeNode<?, ItemNode>> h : handles) {
                        // Only the first handle whose node matches is used: its
                        // ContextUtils.castOrNull result to MatchCursor is returned, and no later
                        // handle is checked. A RootNode never matches, so root cursors are passed
                        // over.
                        if (h.node.matchesFilter(expected)) {
                            return ContextUtils.castOrNull(h, MatchCursor.class);
                        }
                    }
                }

                return null;
            }
        }

        /**
         * Summary filled by collectState and recordStep. Nodes set stage and depth, history logs
         * every step type, and the depth and GroupNode queries are computed lazily from owner.
         */
        public static final class CursorState {
            public int stage = 0;
            public final List<Integer> history;
            public int depth = 0;
            private int firstIndex = -1;
            public int count = 0;
            public int otherCount = 0;

            private Integer cachedDepth = null;
            private Boolean cachedSpecific = null;
            private final TreeNode<?,?> owner;

            public CursorState(TreeNode<?,?> owner) {
                this.owner = owner;
                this.history = new ArrayList<>();
            }

            public final void recordStep(int type) {

                switch (type) {
                    case 0:
                        // firstIndex is the history position of the first type-0 step, taken
                        // before the add below; later type-0 steps leave it unchanged.
                        if (firstIndex < 0) firstIndex = history.size();
                        ++count;
                        break;
                    case 1:
                        ++count;
                        break;
                    case 2:
                        ++otherCount;
                        break;
                }

                // Every type is logged, including ones outside 0..2. Example: steps 1, 0, 2, 0
                // give count 3, otherCount 1, firstIndex 1 and four history entries.
                history.add(type);
            }

            public final int getFirstIndex() {
                return firstIndex;
            }


            public final int getDepth() {
                if (cachedDepth == null) {
                    // Cached on first use, so later changes to the subtree are not reflected in
                    // this state.
                    cachedDepth = TreeNodes.maxDepth(owner);
                }
                return cachedDepth.intValue();
            }

            public final boolean hasSpecificAncestor() {
                if (cachedSpecific == null) {
                    // Checks the owner and everything below it for a GroupNode, not the nodes
                    // above it; the result is cached like getDepth.
                    cachedSpecific = TreeNodes.hasDescendant(owner, GroupNode.class);
                }
                return cachedSpecific.booleanValue();
            }
        }
    }

    final class TreeNodes {

        /**
         * Scans children from last to first and stops at the first node of the given type. When
         * leaf is false, each non-matching child's subtree is searched before moving to the
         * previous sibling; when true, only the direct children are checked. Null children give
         * null.
         */
        public static final <Child extends TreeNode<?, ?>> Child findDescendant(
                List<? extends TreeNode<?, ?>> children, Class<Child> type, boolean leaf) {
            if (children == null) return null;
            Child result = null;
            int sz = children.size();
            for (int i = sz - 1; i >= 0 && (result == null); i--) {
                TreeNode<?, ?> c = children.get(i);
                result = ContextUtils.castOrNull(c, type);
                if (result == null && !leaf) {
                    result = findDescendant(c.getChildren(false), type, leaf);
                }
            }
            return result;
        }

        /**
         * Like findDescendant, but children are scanned from first to last.
         */
        public static final <Child extends TreeNode<?, ?>> Child findFirst(
                List<? extends TreeNode<?, ?>> children, Class<Child> type, boolean leaf) {
            if (children == null) return null;
            Child result = null;
            // Same stopping rule as findDescendant, so the first match in forward depth-first
            // order wins.
            for (int i = 0, sz = children.size(); i < sz && (result == null); i++) {
                TreeNode<?, ?> c = children.get(i);
                result = ContextUtils.castOrNull(c, type);
                if (result == null && !leaf) {
                    result = findFirst(c.getChildren(false), type, leaf);
                }
            }
            return result;
        }

        public static final <E extends TreeNode<?, ?>> void collectDescendants(
                Iterable<? extends TreeNode<?, ?>> children, Class<? extends E> type, java.util.Collection<E> collectTo) {

            if (children == null) return;
            for (TreeNode<?, ?> ch : children) {
                // Pre-order: a matching node is added before any matches below it, and the search
                // continues below matches too. The cast is unchecked and relies on type being a
                // subtype of E.
                if (type.isInstance(ch)) collectTo.add((E) ch);
                collectDescendants(ch.getChildren(false), type, collectTo);
            }
        }

        public static final int countAncestors(TreeNode<?,?> node) {
            int count = 0;
            // Walks from the node itself to the top; for example, an ItemNode under a GroupNode
            // under an ItemNode gives 2.
            while (node != null) {
                if (node instanceof ItemNode) {
                    ++count;
                }
                node = node.getParent();
            }
            return count;
        }

        public static final <E extends TreeNode<?,?>> E findAncestor(TreeNode<?,?> node, Class<E> type) {
            while (node != null) {
                // The node itself is checked first, so a node of the requested type returns
                // itself.
                if (type.isInstance(node)) {
                    return (E) node;
                }
                node = node.getParent();
            }
            return null;
        }

        public static final boolean hasDescendant(TreeNode<?,?> node,
                                                  Class<? extends TreeNode<?,?>> type) {
            // Includes the node itself; node must be non-null, because its children are read after
            // the type check.
            if (type.isInstance(node))
                return true;

            NodeTree<? extends TreeNode<?, ?>> children = node.getChildren(false);
            if (children != null) {
                for (TreeNode<?, ?> ch : children) {
                    if (hasDescendant(ch, type)) return true;
                }
            }

            return false;
        }

        public static final boolean hasAncestor(TreeNode<?,?> node, TreeNode<?,?> ancestor) {
            while (node != null) {
                // Identity comparison, with the node itself counting as its own ancestor.
                if (node == ancestor) return true;
                node = node.getParent();
            }
            return false;
        }

        public static final boolean hasAncestorOfType(TreeNode<?,?> node,
                                                      Class<? extends TreeNode<?,?>> type) {
            return findAncestor(node, type) != null;
        }

        public static final void appendAllToXml(List<? extends TreeNode<?, ?>> src,
                                                XmlChecksumWriter serializer,
                                                Node parent, String tagName,
                                                Node wrapper, String wrapperTagName,
                                                AtomicInteger idGen) {
            for (TreeNode<?, ?> node : src) {
                // Nodes are appended in list order, all with the same parent, wrapper and id
                // generator.
                node.appendToXml(serializer, parent, tagName, wrapper, wrapperTagName, idGen);
            }
        }

        public static final boolean isUnrelated(TreeNode<?,?> a, TreeNode<?,?> b) {
            // Only one direction is checked, a under b; if b lies under a, the pair still counts
            // as unrelated.
            return (a != b) && !isDescendant(a, b);
        }

        /**
         * Check: is node anywhere within super's descendants?
         */
        private static boolean isDescendant(TreeNode<?, ?> node, TreeNode<?, ?> superNode) {
            java.util.Collection<? extends TreeNode<?, ?>> children = superNode.getChildren(false);
            if (children != null) {
                // contains uses the collection's equality; after that, each child's subtree is
                // searched recursively.
                if (children.contains(node)) return true;
                for (TreeNode<?, ?> ch : children) {
                    if (isDescendant(node, ch)) return true;
                }
            }

            return false;
        }

        public static final int maxDepth(TreeNode<?,?> node) {
            // Counts ItemNodes along the deepest path: an ItemNode whose child is a GroupNode
            // holding one ItemNode gives 1 + (0 + 1) = 2, while a lone GroupNode gives 0.
            int depth = node instanceof ItemNode ? 1 : 0;
            int maxChildDepth = 0;
            List<?> children = node.getChildren(false);
            if (children != null) {
                for (Object c : children) {
                    int cd = maxDepth((TreeNode<?,?>)c);
                    if (cd > maxChildDepth) {
                        maxChildDepth = cd;
                    }
                }
                depth += maxChildDepth;
            }

            return depth;
        }

    }

}
