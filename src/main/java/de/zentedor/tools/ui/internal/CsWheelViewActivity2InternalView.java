/*
 * Measures and places children in two lanes: a child whose width is negative but not MATCH_PARENT
 * goes on the horizontal lane, any other child on the vertical lane. Within its lane, gravity puts
 * each child in the start group, the centered group or the end group. accumulateChildSize sums
 * each group's extent and tracks the largest cross-axis size, and finalizeContainerSize turns
 * these into the container size. prepareLayout then resets freeArea and cursor, and
 * computeChildPosition uses them up child by child: start and end children pack inward from the
 * edges, and centered children follow one another from a cursor that centers their combined
 * extent.
 */
package de.zentedor.tools.ui.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.res.StyleableIds;
import app.ui.FlagUtils;

import de.zentedor.tools.ui.StyledLayout;
import de.zentedor.tools.ui.ViewUtils;

/**
 * A container that places its children along a horizontal or a vertical axis,
 * aligned to the start, the center or the end of that axis.
 * <p>
 * Alignment flags: 4 = center horizontal, 8 = center vertical, 16 = end,
 * 32 = bottom.
 */
public final class CsWheelViewActivity2InternalView extends StyledLayout<CsWheelViewActivity2InternalView.WheelLayoutParams>
{
	/**
	 * Largest cross-axis size seen: y holds the tallest horizontal-lane child, x the widest
	 * vertical-lane child.
	 */
	private final Point maxChildSize = new Point();
	/**
	 * Summed extents of the start groups (left, top) and end groups (right, bottom) of both lanes.
	 */
	private final Rect margins = new Rect();
	/**
	 * Summed extent of the centered groups, with x for the horizontal lane and y for the vertical
	 * lane.
	 */
	private final Point extraSpace = new Point();
	/**
	 * Space not yet taken during one layout pass; start children move left or top forward, end
	 * children move right or bottom back.
	 */
	private final Rect freeArea = new Rect();
	private final Point cursor = new Point();

	public CsWheelViewActivity2InternalView( Context context, AttributeSet attrs )
	{
		super(context, attrs);
	}

	@Override
	protected boolean checkChildLayoutParams( ViewGroup.LayoutParams params )
	{
		// The casts to WheelLayoutParams elsewhere in this class rely on every child carrying this
		// type.
		return (params instanceof WheelLayoutParams);
	}

	@Override
	protected final void computeChildPosition( boolean rtl, Rect bounds, View child, Point childSize, Point childPosition, int measuredChildState )
	{
		WheelLayoutParams params = (WheelLayoutParams) child.getLayoutParams();
		// On the horizontal lane, gravity chooses the child's y within bounds, and its x comes
		// from the start, centered or end group.
		if (params.isWrapContentWidth()) {
			if (params.hasGravity(32)) {
				childPosition.y = bounds.bottom - childSize.y;
			} else if (params.hasGravity(8)) {
				childPosition.y = bounds.centerY() - childSize.y / 2;
			} else {
				childPosition.y = bounds.top;
			}
			// Example: bounds 0 to 200, a start child 30 wide, centered children 20 and 40 wide,
			// and an end child 50 wide. The start child is placed at 0, the end child at 150, and
			// the centered children at 70 and 90, because prepareLayout put cursor.x at 100 - 60 /
			// 2.
			if (params.hasGravity(16)) {
				// The end edge shrinks, so the next end child sits to the left of this one.
				childPosition.x = (freeArea.right -= childSize.x);
			} else if (params.hasGravity(4)) {
				childPosition.x = (cursor.x);
				cursor.x += childSize.x;
			} else {
				childPosition.x = (freeArea.left);
				freeArea.left = childPosition.x + childSize.x;
			}
		} else {
			// The vertical lane mirrors the horizontal one: gravity chooses x within bounds, and y
			// comes from the top, centered or bottom group.
			if (params.hasGravity(16)) {
				childPosition.x = bounds.right - childSize.x;
			} else if (params.hasGravity(4)) {
				childPosition.x = bounds.centerX() - childSize.x / 2;
			} else {
				childPosition.x = bounds.left;
			}
			if (params.hasGravity(32)) {
				childPosition.y = (freeArea.bottom -= childSize.y);
			} else if (params.hasGravity(8)) {
				childPosition.y = (cursor.y);
				cursor.y += childSize.y;
			} else {
				childPosition.y = (freeArea.top);
				freeArea.top = childPosition.y + childSize.y;
			}
		}
	}

	@Override
	protected final boolean shouldDispatchToChildren()
	{
		return false;
	}

	@Override
	protected final void prepareLayout( boolean rtl, Rect bounds )
	{
		// This reset is needed on every pass; without it, freeArea and cursor would keep the
		// shifts from the previous layout.
		freeArea.set(bounds);
		// extraSpace holds the centered totals from measuring, so each centered group is centered
		// as a whole rather than child by child.
		cursor.set(bounds.centerX() - extraSpace.x / 2, bounds.centerY() - extraSpace.y / 2);
	}

	@Override
	protected final void finishLayout( boolean rtl, Rect bounds )
	{
	}

	@Override
	protected final void resetContainerSize( Point containerSize )
	{
		// Clears the measuring totals before accumulateChildSize adds to them; containerSize
		// itself is left as it was given.
		margins.set(0, 0, 0, 0);
		extraSpace.set(0, 0);
		maxChildSize.set(0, 0);
	}

	@Override
	protected final void accumulateChildSize( Point containerSize, View child, Point childSize, int measuredChildState )
	{
		WheelLayoutParams params = (WheelLayoutParams) child.getLayoutParams();
		// This uses the same lane test as computeChildPosition, so each child's extent is counted
		// in the group it is later placed in.
		if (params.isWrapContentWidth()) {
			if (maxChildSize.y < childSize.y) {
				maxChildSize.y = childSize.y;
			}
			if (params.hasGravity(16)) {
				margins.right += childSize.x;
			} else if (params.hasGravity(4)) {
				extraSpace.x += childSize.x;
			} else {
				margins.left += childSize.x;
			}
		} else {
			if (maxChildSize.x < childSize.x) {
				maxChildSize.x = childSize.x;
			}
			if (params.hasGravity(32)) {
				margins.bottom += childSize.y;
			} else if (params.hasGravity(8)) {
				extraSpace.y += childSize.y;
			} else {
				margins.top += childSize.y;
			}
		}
	}

	@Override
	protected final boolean childrenIncludePadding()
	{
		return true;
	}

	@Override
	protected final void finalizeContainerSize( Point containerSize )
	{
		// Adds the lanes' summed group extents, for example 30 + 50 + 60 = 140 to x in the example
		// above. Each dimension is then raised to at least the padding plus the largest cross-axis
		// child.
		int marginX = margins.left + margins.right + extraSpace.x;
		int marginY = margins.top + margins.bottom + extraSpace.y;
		containerSize.x += marginX;
		containerSize.y += marginY;
		int paddingX = getPaddingLeft() + getPaddingRight() + maxChildSize.x;
		int paddingY = getPaddingTop() + getPaddingBottom() + maxChildSize.y;
		if (containerSize.x < paddingX) {
			containerSize.x = paddingX;
		}
		if (containerSize.y < paddingY) {
			containerSize.y = paddingY;
		}
	}

	@Override
	protected final void resolveContainerSize( Point ioSize, int widthMeasureSpec, int heightMeasureSpec, int responsibleChildState, int measuredChildState )
	{
	}

	@Override
	protected WheelLayoutParams createDefaultParams()
	{
		return new WheelLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected WheelLayoutParams createLayoutParams( AttributeSet attrs )
	{
		return new WheelLayoutParams(attrs, getContext());
	}

	@Override
	protected final void measureChild( View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec )
	{
		WheelLayoutParams lp = (WheelLayoutParams) child.getLayoutParams();
		// Padding is taken out of the parent specs before the weight rules run.
		lp.measureWithWeight(child, ViewGroup.getChildMeasureSpec(parentWidthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width), ViewGroup.getChildMeasureSpec(parentHeightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
	}

	@Override
	protected WheelLayoutParams convertLayoutParams( LayoutParams originalParams )
	{
		return new WheelLayoutParams(originalParams);
	}

	public static final class WheelLayoutParams extends ViewGroup.LayoutParams
	{
		private static final int[] styleableAttrs = StyleableIds.wheelLayoutAttrs;
		/**
		 * Flag set tested by hasGravity; it starts at 3 unless a style sets it.
		 */
		private int gravity;
		/**
		 * Fraction of the available size along the child's lane; it is applied only under AT_MOST.
		 */
		private float weight;
		/**
		 * Lower bound in pixels for the weighted size and for the unspecified case.
		 */
		private int minSize;
		/**
		 * View id searched for inside the child; 0 means there is no anchor.
		 */
		private int anchorId;

		public WheelLayoutParams( int width, int height )
		{
			super(width, height);
			this.gravity = 3;
			this.weight = 1.0f;
			this.minSize = 0;
			this.anchorId = 0;
		}

		public WheelLayoutParams( AttributeSet attrs, Context context )
		{
			super(context, attrs);
			this.gravity = 3;
			this.weight = 1.0f;
			this.minSize = 0;
			this.anchorId = 0;
			// A null typed array leaves the defaults in place; otherwise the array is recycled in
			// finally even if reading an attribute fails.
			TypedArray styledParams = ViewUtils.obtainStyledAttributes(context, attrs, styleableAttrs);
			if (styledParams != null) {
				try {
					this.gravity = FlagUtils.getIntAttr(styledParams, StyleableIds.gravityAttr, this.gravity);
					this.weight = styledParams.getFloat(StyleableIds.weightAttr, this.weight);
					this.minSize = styledParams.getDimensionPixelSize(StyleableIds.minSizeAttr, this.minSize);
					this.anchorId = styledParams.getResourceId(StyleableIds.anchorIdAttr, this.anchorId);
				} finally {
					styledParams.recycle();
				}
			}
		}

		public WheelLayoutParams( ViewGroup.LayoutParams source )
		{
			super(source);
			this.gravity = 3;
			this.weight = 1.0f;
			this.minSize = 0;
			this.anchorId = 0;
			// Only another WheelLayoutParams supplies weight, minSize and anchorId; any other
			// source keeps the defaults.
			if (source == this || !(source instanceof WheelLayoutParams)) {
				return;
			}
			WheelLayoutParams typedSource = (WheelLayoutParams) source;
			this.weight = typedSource.weight;
			this.minSize = typedSource.minSize;
			this.anchorId = typedSource.anchorId;
		}

		private final int measureAnchor( View child, int widthMeasureSpec, int heightMeasureSpec, boolean isWidth )
		{
			// An anchor that is absent or GONE adds nothing. Otherwise the child is measured with
			// an unspecified spec on the weighted axis so the anchor gets its natural size, and
			// measureWithWeight measures the child again afterwards.
			View anchor = findAnchor(child);
			if (anchor != null && anchor.getVisibility() != GONE) {
				if (isWidth) {
					widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
				} else {
					heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
				}
				child.measure(widthMeasureSpec, heightMeasureSpec);
				// This returns the anchor's measured size along the axis being weighted.
				return isWidth ? anchor.getMeasuredWidth() : anchor.getMeasuredHeight();
			} else {
				return 0;
			}
		}

		private final View findAnchor( View parent )
		{
			if (this.anchorId == 0) {
				return null;
			}
			// findViewById searches this view and its descendants, so the anchor must be the child
			// itself or lie inside it.
			return parent.findViewById(this.anchorId);
		}

		private final int weightedSize( int availableSpace )
		{
			// Example: 300 available at weight 0.5 gives 150; a minSize of 200 would lift the
			// result to 200.
			int resultSize = Math.round(availableSpace * this.weight);
			if (resultSize < this.minSize) {
				resultSize = this.minSize;
			}
			return resultSize;
		}

		final boolean hasGravity( int testGravity )
		{
			return FlagUtils.hasFlags(this.gravity, testGravity);
		}

		final boolean isWrapContentWidth()
		{
			// MATCH_PARENT is -1, so this is true only for other negative values such as
			// WRAP_CONTENT.
			return this.width != ViewGroup.LayoutParams.MATCH_PARENT && this.width < 0;
		}

		final void measureWithWeight( View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec )
		{
			boolean isWidth = isWrapContentWidth();
			// Only the spec for the child's lane axis is changed; the spec for the other axis is
			// passed through as it is.
			int measureSpec = isWidth ? parentWidthMeasureSpec : parentHeightMeasureSpec;
			int mode = View.MeasureSpec.getMode(measureSpec);
			if (mode == View.MeasureSpec.AT_MOST) {
				int maxSize = View.MeasureSpec.getSize(measureSpec);
				// Example: AT_MOST 300, a weighted size of 150 and an anchor 80 wide give AT_MOST
				// 230; an anchor 200 wide would give 350, clamped to 300.
				int aspectArea = weightedSize(maxSize) + measureAnchor(child, parentWidthMeasureSpec, parentHeightMeasureSpec, isWidth);
				if (aspectArea > maxSize) {
					aspectArea = maxSize;
				}
				if (isWidth) {
					parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(aspectArea, mode);
				} else {
					parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(aspectArea, mode);
				}
			} else if (mode == View.MeasureSpec.UNSPECIFIED) {
				// With no limit the child keeps its own size, unless that size falls below
				// minSize, in which case it is measured again at exactly minSize.
				child.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
				if (isWidth) {
					if (child.getMeasuredWidth() < this.minSize) {
						parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.minSize, View.MeasureSpec.EXACTLY);
					} else {
						return;
					}
				} else if (child.getMeasuredHeight() < this.minSize) {
					parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.minSize, View.MeasureSpec.EXACTLY);
				} else {
					return;
				}
			}
			// Reached for AT_MOST, for an unspecified size raised to minSize, and for EXACTLY,
			// whose specs are passed through unchanged.
			child.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
		}
	}
}
