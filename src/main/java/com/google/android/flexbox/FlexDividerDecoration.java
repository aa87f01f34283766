package com.google.android.flexbox;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.zentedor.tools.ui.CsRecyclerViewFlex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Spaces and draws the dividers of a flex list around each item: the end side along the main
 * axis, the start side across it.
 */
public final class FlexDividerDecoration extends RecyclerView.ItemDecoration {

    private final List<CsRecyclerViewFlex.Divider> dividers = new ArrayList<>();

    /**
     * The dividers, in the order they are applied; callers add to it.
     */
    public final List<CsRecyclerViewFlex.Divider> getDividers() {
        return dividers;
    }

    private static boolean isMainAxisHorizontal(final RecyclerView parent) {
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        // Any layout manager other than FlexboxLayoutManager counts as having a horizontal main
        // axis.
        return !(lm instanceof FlexboxLayoutManager) || ((FlexboxLayoutManager) lm).isMainAxisDirectionHorizontal();
    }

    private static boolean isReversed(final RecyclerView parent) {
        final RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof FlexboxLayoutManager)) {
            // Only a FlexboxLayoutManager can reverse the order.
            return false;
        }
        final int direction = ((FlexboxLayoutManager) lm).getFlexDirection();
        return direction == FlexDirection.ROW_REVERSE || direction == FlexDirection.COLUMN_REVERSE;
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        // Cleared so the dividers start from zero offsets and nothing carries over from an earlier
        // call.
        outRect.setEmpty();
        final boolean vertical = isMainAxisHorizontal(parent);
        final boolean reversed = isReversed(parent);
        for (CsRecyclerViewFlex.Divider divider : dividers) {
            divider.getItemOffsets(outRect, 3, vertical, reversed);
        }
    }

    @Override
    public void onDraw(@NonNull final Canvas canvas, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        final boolean vertical = isMainAxisHorizontal(parent);
        final int count = parent.getChildCount();
        // The horizontal extent inside the list's padding, passed to every divider.
        final int childrenStart = parent.getPaddingLeft();
        final int childrenEnd = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < count; i++) {
            final View child = parent.getChildAt(i);
            // One pair of counters per child, shared by all dividers in list order, so a change
            // made by one divider is seen by the next.
            final AtomicInteger before = new AtomicInteger(vertical ? child.getTop() : child.getLeft());
            final AtomicInteger after = new AtomicInteger(vertical ? child.getRight() : child.getBottom());
            for (CsRecyclerViewFlex.Divider divider : dividers) {
                // The first and last flags refer to attached child views, not adapter positions.
                divider.drawStart(canvas, childrenStart, childrenEnd, child.getLeft(), child.getRight(), i == 0, before, vertical);
                divider.drawEnd(canvas, childrenStart, childrenEnd, child.getTop(), child.getBottom(), i == count - 1, after, vertical);
            }
        }
    }
}
