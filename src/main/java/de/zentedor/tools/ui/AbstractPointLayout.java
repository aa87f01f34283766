/*
 * Measures and places the visible children of a layout whose subclasses decide the size and the
 * top-left point of each child. measureLayout starts from a zeroed size and measures each child
 * that is not GONE. It accumulates each child's size through subclass hooks, adds padding unless
 * the children already include it, and clamps the result to the suggested minimum. It then
 * resolves that size against the specs and hands the inner size back to the subclass. onLayout
 * computes the padded content rectangle and calls prepareLayout. It then asks computeChildPosition
 * for each visible child's position, lays the child out at its measured size and ends with
 * finishLayout. The four scratch fields are reused by both passes, so hooks must not keep
 * references to them.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractPointLayout<LayoutParams extends ViewGroup.LayoutParams> extends TabOrderedViewGroup<LayoutParams>
{
  /**
   * Content rectangle inside the paddings; it is recomputed at the start of every onLayout and
   * passed to all three layout hooks.
   */
  private final Rect childBounds = new Rect();
  /**
   * During measuring this holds this group's resolved size; during layout it holds the size of the
   * child being placed.
   */
  private final Point measuredSize = new Point();
  /**
   * During measuring this carries a child's measured size into accumulateChildSize; during layout
   * it receives the child's computed position.
   */
  private final Point childPosition = new Point();
  private final Point containerSize = new Point();

  protected AbstractPointLayout(Context context)
  {
    super(context);
  }

  protected AbstractPointLayout(Context context, AttributeSet set)
  {
    super(context, set);
  }



  /**
   * Only the width spec is derived, from the parent's horizontal padding and params.width; the
   * height spec is passed through unchanged. The child must have layout params. Example: EXACTLY
   * 300 with padding 10+10 and MATCH_PARENT gives the child EXACTLY 280.
   */
  public static final void measureChildWidthInGroup(ViewGroup parent, View child, int widthSpec, int heightSpec)
  {
    ViewGroup.LayoutParams params = child.getLayoutParams();
    child.measure(ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), params.width),heightSpec);
  }

  public static final void measureChildHeightInGroup(ViewGroup parent, View child, int widthSpec, int heightSpec)
  {
    ViewGroup.LayoutParams params = child.getLayoutParams();
    child.measure(widthSpec,ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), params.height));
  }


  /**
   * Returning false skips measure for this child, but its previous measured size is still
   * accumulated.
   */
  protected boolean shouldMeasureChild(View child, int widthMeasureSpec, int heightMeasureSpec)
  {
    return true;
  }

  /**
   * Returning false makes measureLayout run the whole pass again with the same specs; the
   * recursion only ends once this returns true.
   */
  protected boolean isMeasureComplete()
  {
    return true;
  }


  public final void measureChildWidth(View child, int ownWidthMeasureSpec, int ownHeightMeasureSpec)
  {
    measureChildWidthInGroup(this, child, ownWidthMeasureSpec, ownHeightMeasureSpec);
  }

  public final void measureChildHeight(View child, int ownWidthMeasureSpec, int ownHeightMeasureSpec)
  {
    measureChildHeightInGroup(this, child, ownWidthMeasureSpec, ownHeightMeasureSpec);
  }


  private final void measureLayout(int widthMeasureSpec,  int heightMeasureSpec)
  {
    // The size is zeroed before the hook so subclasses only need to set values that differ from
    // zero.
    containerSize.set(0,0);
    resetContainerSize(containerSize);
    int numChildren = getChildCount();
    int visibleChildIndex = 0;
    for (int i = 0; i < numChildren; ++i)
    {
      View child = getChildAt(i);
      if (isVisible(child))
      {
        if (shouldMeasureChild(child, widthMeasureSpec, heightMeasureSpec))
        {
          // ViewGroup.measureChild already subtracts this group's paddings from the specs.
          measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        childPosition.set(child.getMeasuredWidth(), child.getMeasuredHeight());
        accumulateChildSize(containerSize, child, childPosition, visibleChildIndex);
        ++visibleChildIndex;
      }
    }

    // Example: children summing to 200 wide with padding 8+8 give 216 before the minimum clamp.
    boolean includesPadding = childrenIncludePadding();
    if (!includesPadding)
    {
      containerSize.x += getPaddingLeft() + getPaddingRight();
      containerSize.y += getPaddingTop() + getPaddingBottom();
    }

    containerSize.x = Math.max(containerSize.x, getSuggestedMinimumWidth());
    containerSize.y = Math.max(containerSize.y, getSuggestedMinimumHeight());

    finalizeContainerSize(containerSize);

    // resolveSize turns 216 under AT_MOST 180 into 180, under EXACTLY 250 into 250, and under
    // UNSPECIFIED keeps 216.
    measuredSize.x = resolveSize(containerSize.x, widthMeasureSpec);
    measuredSize.y = resolveSize(containerSize.y, heightMeasureSpec);

    // The subclass receives the inner size, so 180 with padding 8+8 arrives as 164.
    if (!includesPadding)
    {
      resolveContainerSize(containerSize, measuredSize.x - getPaddingLeft() - getPaddingRight(),measuredSize.y - getPaddingTop() - getPaddingBottom(), widthMeasureSpec, heightMeasureSpec);
    }
    else
    {
      resolveContainerSize(containerSize,measuredSize.x,measuredSize.y,widthMeasureSpec,heightMeasureSpec);
    }

    if (isMeasureComplete())
    {
      setMeasuredDimension(measuredSize.x, measuredSize.y);
    }
    else
    {
      measureLayout(widthMeasureSpec, heightMeasureSpec);
    }
  }

  /**
   * res starts at (0,0) for each child. Changes the hook makes to childSize are used as the size
   * passed to child.layout.
   */
  protected abstract void computeChildPosition(boolean changed, Rect containerBounds, View child, Point childSize, Point res, int visibleChildIndex);
  protected abstract void prepareLayout(boolean changed, Rect containerBounds);
  protected abstract void finishLayout(boolean changed, Rect containerBounds);

  /**
   * Reset the container size when beginning the measure process.
   * @param res the size holding the result of the measure process
   */
  protected abstract void resetContainerSize(Point res);

  /**
   * Accumulate the size of the child view to the container size
   */
  protected abstract void accumulateChildSize(Point container, View child, Point childSize, int visibleChildIndex);

  protected boolean childrenIncludePadding()
  {
    return false;
  }

  /**
   * Finalize the container size after all children were measured
   */
  protected abstract void finalizeContainerSize(Point container);

  /**
   * Resolve the container size once the own measured size is known.
   * @param container refers to the previously computed container size
   * @param childrenWidth the measured width, without the paddings unless the children include them
   * @param childrenHeight the measured height, without the paddings unless the children include them
   * @param parentWidthMeasureSpec the measure spec for the available width
   * @param parentHeightMeasureSpec the measure spec for the available height
   */
  protected abstract void resolveContainerSize(Point container, int childrenWidth, int childrenHeight, int parentWidthMeasureSpec, int parentHeightMeasureSpec);

  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Uses the measured size rather than the left/right/top/bottom arguments, so the bounds are
    // relative to this group.
    childBounds.left = getPaddingLeft();
    childBounds.top = getPaddingTop();
    childBounds.right = getMeasuredWidth() - getPaddingRight();
    childBounds.bottom = getMeasuredHeight() - getPaddingBottom();
    int numChildren = getChildCount();
    prepareLayout(changed, childBounds);

    int visibleChildIndex = 0;
    for (int i = 0; i < numChildren; ++i)
    {
      View child = getChildAt(i);
      if (isVisible(child))
      {
        measuredSize.x = child.getMeasuredWidth();
        measuredSize.y = child.getMeasuredHeight();
        childPosition.set(0, 0);
        computeChildPosition(changed, childBounds, child, measuredSize, childPosition, visibleChildIndex);
        int childLeft = childPosition.x;
        int childTop = childPosition.y;
        child.layout(childLeft, childTop, childLeft + measuredSize.x, childTop + measuredSize.y);
        ++visibleChildIndex;
      }
    }
    finishLayout(changed, childBounds);
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The default dimension set by super is overwritten by the setMeasuredDimension call at the
    // end of measureLayout.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    measureLayout(widthMeasureSpec, heightMeasureSpec);
  }



}
