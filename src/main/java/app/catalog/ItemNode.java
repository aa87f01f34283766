package app.catalog;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.chart.ScheduleHelper;
import app.device.CollectionNode;
import app.device2.TreeNode;
import app.device3.IndexPair;
import app.device3.ItemBase;
import app.device4.ItemContainer;
import app.device4.TreeItem;
import app.settings.SettingsProvider;
import app.util2.ListUtils;
import app.util3.Filter;

/**
 * Holds the {@link ScheduleHelper.DeviceGroup}s of one catalog item.
 */
public final class ItemNode extends CollectionNode<GroupNode, ScheduleHelper.DeviceGroup, ItemNode> implements ItemContainer<ScheduleHelper.DeviceGroup>
{
    /**
     * Whether the node is an {@link ItemNode} or has one among its descendants.
     */
    private static final boolean hasItemDescendant(TreeNode<?, ?> source)
    {
        // An ItemNode counts as its own descendant, so the search stops at the first one met.
        if (source instanceof ItemNode)
            return true;

        List<?> sources = source.getChildren(false);
        if (sources != null) {
            for (Object ch : sources) {
                if (hasItemDescendant((TreeNode<?, ?>) ch))
                    return true;
            }
        }
        return false;
    }

    /**
     * Whether an {@link ItemNode} follows the node among its siblings, or among the siblings
     * of its ancestors up to the nearest {@link ItemNode}.
     */
    private static final boolean hasItemAncestor(TreeNode<?, ?> source)
    {
        final TreeNode<?, ?> parent = source.getParent();
        if (parent != null) {
            List<?> parentSources = parent.getChildren(false);
            ItemNode out = null;
            if (parentSources != null) {
                // A node not found in its parent's children yields false, not a search elsewhere.
                int i = parentSources.indexOf(source);
                if (i < 0)
                    return false;

                for (int sz = parentSources.size(), j = i + 1; j < sz; ++j) {
                    // The search looks only at siblings after this node, in child order.
                    source = (TreeNode<?, ?>) parentSources.get(j);
                    if (source instanceof ItemNode) {
                        out = (ItemNode) source;
                        break;
                    } else if (TreeNode.TreeNodes.findDescendant(source.getChildren(false), ItemNode.class, false) != null)
                        return true;
                }
                if (out != null)
                    return true;
                // The climb stops at an ItemNode parent; otherwise it repeats one level up.
                if (!(parent instanceof ItemNode))
                    return hasItemAncestor(parent);
            }
        }
        return false;
    }

    /**
     * Returns the range from the config's id, sized by the count of the first item (0 if there is none).
     */
    public IndexPair getRange() {
        final ItemBase
            first = getFirstItem();
        // No first item gives a zero-length range at the config id.
        final int count = first == null ? 0 : first.getCount();
        return new IndexPair(getConfig().getId(), count);
    }

    /**
     * @return the first item in {@link #devices}, or <tt>null</tt>
     */
    public final ScheduleHelper.DeviceGroup getFirstItem() {
        return ListUtils.getOrNull(devices, 0);
    }

    @Override
    protected final ItemNode self() {
        return this;
    }

    /**
     * Gets the count from the kind of the source of {@link #getFirstItem() }.
     * @return the count, or <tt>0</tt> if there is no first item
     */
    public int getCount() {
        final ItemBase first = getFirstItem();
        // Uses the kind of the first item's source, which may differ from the item's own count
        // used in getRange.
        return first == null ? 0 : first.getSource().getKind();
    }

    /**
     * Returns 2 if another {@link ItemNode} follows this instance (see {@link #hasItemAncestor(TreeNode)}), else 1.
     */
    public final int getLevel() {
        return levelFor(hasItemAncestor(this));
    }

    public final int levelFor(boolean inthehouse) {
        return inthehouse ? 2 : 1;
    }

    @Override
    public final void collectState(TreeNode<?, ?> child, TreeNode<?, ?> parent, ItemNode pruned, TreeNode.Cursor2.CursorState state, boolean popping) {
        if (parent == null) {
            state.stage = 0;
            // At the top level, depth is 2 when a later ItemNode exists, else 1.
            state.depth = levelFor(hasItemAncestor(this));
        } else {
            // Mode 0 when the pruned node is the child or has a following ItemNode, or, without a
            // pruned node, when the parent holds an ItemNode; else mode 1.
            state.recordStep((pruned != null && (child == pruned || hasItemAncestor(pruned)) || pruned == null && hasItemDescendant(parent)) ? 0 : 1);
        }

        TreeNode<?, ItemNode> root = getParent();
        if (root != null) {
            // This node passes itself as the pruned node to its ancestors.
            root.collectState(child, this, this, state, popping);
        }
    }


    // <editor-fold defaultstate="collapsed" description="tree methods">
    @Override
    public final boolean matchesFilter(Filter<ItemNode> f) {
        return f.test(this);
    }

    @Override
    public final boolean tryAttach(TreeNode<?, ItemNode> parent) {
        // canAttach always returns true, so only a null child is refused.
        if (canAttach(parent) && parent != null) {
            appendChild(parent);
        } else
            return false;
        return true;
    }

    @Override
    public final boolean canAttach(TreeNode<?, ItemNode> parent) {
        return true;
    }

    @Override
    public final TreeNode.Cursor2<? extends TreeNode<?, ItemNode>> createHandle(AtomicLong sequence) {
        return new TreeNode.Cursor2.MatchCursor(this, sequence);
    }

    @Override
    public final List<ScheduleHelper.DeviceGroup> getItems() {
        return devices;
    }

    @Override
    public final boolean matchesItem(TreeItem c) {
        // Matches by identity with the first item only, not by equality.
        return c == getFirstItem();
    }

    public final boolean hasChildren() {
        return config.getSubConfig() != null;
    }

    /**
     * A collection element carries no version of its own (dclg/ali/dkv/ag/pclg/so), so callers join
     * the versions of its {@link ScheduleHelper.DeviceGroup}s.
     */
    public final String getVersion() {
        return null;
    }
    // </editor-fold>

    ItemNode(final CollectionNode.CollectionInfo media,
             final SettingsProvider.ConnectConfig settings)
    {
        super(media, settings, ItemNode.class, GroupNode.class);
    }
}
