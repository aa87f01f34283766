/*
 * Groups catalog ItemNodes in a tree. create builds a group with fresh area info, sets type 1 and
 * then initializes it. Only ItemNode children can be attached, the depth is fixed at 1, and the
 * group never matches a filter itself. buildSummary turns the group's info fields into captioned
 * HTML lines joined by line breaks. collectState updates the cursor state and passes the call up
 * through the parent chain.
 */
package app.catalog;

import android.content.Context;

import java.util.concurrent.atomic.AtomicLong;

import app.device.AreaNode;
import app.device2.TreeNode;
import app.util2.StringUtils;
import app.util3.Filter;

import resources2.StringIds;

/**
 * Holds {@link ItemNode}s.
 */
public final class GroupNode extends AreaNode<ItemNode>
{
    /**
     * Returns null for an empty value, otherwise "caption: value". Example: value "Hall 3" with
     * the location caption gives "Location: Hall 3".
     */
    private static final String formatLine(Context c, final String project, final int stringId) {
        return StringUtils.isEmpty(project) ? null : StringUtils.getResourceString(c, stringId) + ": " + project;
    }
    
    /**
     * setType must come before initialize so that initialization sees type 1.
     */
    public final static GroupNode create() {
        final GroupNode out = new GroupNode(AreaNode.AreaInfo.newInstance());
        out.editor().setType(1);
        out.initialize();
        return out;
    }

    /**
     * Returns false and changes nothing when the id equals the current key, compared null-safely
     * so two nulls count as equal. Otherwise it replaces the key.
     */
    public boolean addItem(String id) {
        if (StringUtils.equalsNullSafe(id, getKey()))
            return false;
        editor().setKey(id);
        return true;
    }

    @Override
    public final boolean canAttach(TreeNode<?, ItemNode> c) {
        return c instanceof ItemNode;
    }

    @Override
    public final boolean tryAttach(TreeNode<?, ItemNode> c) {
        // canAttach already checks instanceof; the second check makes the cast below compile-safe.
        if (canAttach(c) && c instanceof ItemNode) {
            addCollection((ItemNode) c);
            return true;
        }
        return false;
    }

    @Override
    protected final TreeNode<TreeNode<?, ItemNode>, ItemNode> newChildList() {
        return new TreeNode.RootNode();
    }

    @Override
    public final int getDepth() {
        return 1;
    }

    /**
     * Always false, so a filter can never select a group itself.
     */
    @Override
    public final boolean matchesFilter(Filter<ItemNode> state) {
        return false;
    }


    /**
     * Builds an HTML summary of the group's info, one line for each field that is set.
     */
    @Override
    protected final String buildSummary(Context c) {
        final String title = !StringUtils.isEmpty(info.title) ? "<b>" + info.title + "</b>" : null;

        // The location line is the joined start and end plus ", " and the suffix. If the joined
        // location is empty the suffix stands alone, and if the suffix is empty the location
        // stands alone. Example: start "A", end "B", suffix "C" gives "A B, C".
        final String location = StringUtils.joinSpace(new String[]{info.locationStart, info.locationEnd});
        return StringUtils.join(new String[]{
                title,
                formatLine(c, StringUtils.isEmpty(location) ? info.locationSuffix
                        : !StringUtils.isEmpty(info.locationSuffix) ? location + ", " + info.locationSuffix
                        : location, StringIds.locationCaption),
                formatLine(c, info.firstDetail, StringIds.firstDetailCaption),
                formatLine(c, info.secondDetail, StringIds.secondDetailCaption),
                formatLine(c, info.thirdDetail, StringIds.thirdDetailCaption),
                formatLine(c, info.fourthDetail, StringIds.fourthDetailCaption),
                formatLine(c, info.fifthDetail, StringIds.fifthDetailCaption),
                formatLine(c, info.sixthDetail, StringIds.sixthDetailCaption),
                !StringUtils.isEmpty(info.notes) ? "<u>" + StringUtils.getResourceString(c, StringIds.notesCaption) + ":</u>" : null,
                info.notes}, "<br/>");
    }

    /**
     * Package-private; outside the package, create is the way to get a group.
     */
    GroupNode(AreaNode.AreaInfo f) {
        super(f);
    }

    @Override
    public final TreeNode.Cursor2<? extends TreeNode<?, ItemNode>> createHandle(AtomicLong sequence) {
        return new TreeNode.Cursor2.BlockCursor(this, sequence);
    }

    @Override
    public final void collectState(TreeNode<?, ?> child, TreeNode<?, ?> parent, ItemNode pruned, TreeNode.Cursor2.CursorState state, boolean popping) {
        // When popping, records step 2. When called with no parent, it also resets stage to 2 and
        // depth to 0.
        if (popping) {
            state.recordStep(2);
            if (parent == null) {
                state.stage = 2;
                state.depth = 0;
            }
        }
        // Forwards with this group as the parent argument, so the call climbs up to the root.
        TreeNode root = getParent();
        if (root != null) {
            root.collectState(child, this, pruned, state, popping);
        }
    }
}
