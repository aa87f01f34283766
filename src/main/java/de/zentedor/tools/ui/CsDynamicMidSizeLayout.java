package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import app.res.StyleableIds;
import app.ui.FlagUtils;
import app.util.Assertions;
import app.util.BitFlags;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Lays out its children along one axis in three slots whose sizes adapt to the available space.
 */
public final
class CsDynamicMidSizeLayout extends TabOrderedViewGroup<CsDynamicMidSizeLayout.LayoutParams>
{
    /** The style attributes used. */
    private static final int[] attrs = StyleableIds.dynamicMidSizeLayout;

    /** Whether the children are laid out horizontally (otherwise vertically). */
    private boolean horizontal = false;

    /** Maps the start/center/end roles to slot indices. */
    private final SlotMap slotMap = new SlotMap();

    /** The gravity flags of the whole content within this layout. */
    private int gravity = 3;

    /** The measured total sizes of items in the respective slots (including their margins). */
    private final SlotSizes measuredSizes = new SlotSizes();

    /** The actually used total sizes of items in the respective slots (including their margins). */
    private final SlotSizes layoutSizes = new SlotSizes();

    private final SlotSizes spacerSizes = new SlotSizes();
    private final Point contentSize = new Point();
    private Collection<View> deferredViews = null;

    public CsDynamicMidSizeLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        readLayoutAttributes(obtainOwnStyledArray(attrs, CsDynamicMidSizeLayout.attrs));
    }

    private void readLayoutAttributes(final TypedArray ta)
    {
        if (ta != null)
        {
            Integer slotOrder = null;

            try
            {
                final int attrCount = ta.getIndexCount();
                for (int i = 0; i < attrCount; i += 1)
                {
                    final int attrIndex = ta.getIndex(i);
                    if (attrIndex == StyleableIds.dynamicMidSizeLayoutOrientation)
                    {
                        // Only the value 1 selects horizontal; every other value means vertical.
                        horizontal = (ta.getInt(attrIndex, 0) == 1);
                    }
                    else if (attrIndex == StyleableIds.dynamicMidSizeLayoutSlotOrder)
                    {
                        slotOrder = ta.getInt(attrIndex, 0);
                    }
                    else if (attrIndex == StyleableIds.dynamicMidSizeLayoutGravity)
                    {
                        gravity = ta.getInt(attrIndex, gravity);
                    }
                    else if (Assertions.ENABLED)
                    {
                        Assertions.expectNotSame(this, "Unhandled Index: " + attrIndex);
                    }
                }
            }
            finally
            {
                ta.recycle();
            }

            // The slot order is applied only after the array has been recycled, and only if the
            // attribute was present, so the default order stays otherwise.
            if (slotOrder != null)
            {
                slotMap.setOrder(slotOrder.intValue());
            }
        }
    }

    /**
     * Adds a child view's size to the slot sizes and to the total size.
     *
     * @param horizontal
     *          Whether to measure horizontally or vertically.
     * @param slot
     *          The slot of the view.
     * @param width
     *          The width of the view.
     * @param height
     *          The height of the view.
     * @param hMargins
     *          The horizontal margins of the view.
     * @param vMargins
     *          The vertical margins of the view.
     * @param stain
     *          The slot sizes to add to.
     * @param size
     *          The total size so far.
     * @param weight
     *          The minimum size of the view, or a negative value for none.
     */
    private static final void accumulateChild(final boolean horizontal, final int slot,
                                              final int width, final int height,
                                              final int hMargins, final int vMargins,
                                              final SlotSizes stain,
                                              final Point size,
                                              final int weight)
    {
        final int totalWidth = width + hMargins;
        final int totalHeight = height + vMargins;

        if (horizontal)
        {
            stain.addSize(slot, width, hMargins, weight);
            size.x += totalWidth;
            size.y = Math.max(size.y, totalHeight);
        }
        else
        {
            stain.addSize(slot, height, vMargins, weight);
            size.x = Math.max(size.x, totalWidth);
            size.y += totalHeight;
        }
    }

    /**
     * Returns a visible child view whose width (if {@code horizontal} is {@code true}) or height
     * (if {@code horizontal} is {@code false}) is {@code MATCH_PARENT}.
     *
     * A child in the start slot is returned at once; otherwise the first child outside the center slot
     * is preferred over the first child in the center slot.
     *
     * @param layout
     *          The view group that contains the views to be considered.
     * @param horizontal
     *          Whether the width (if {@code true}) or the height (if {@code false}) is checked.
     * @return The view (if such a one is found) or {@code null}.
     */
    private static final View findFillChild(final CsDynamicMidSizeLayout layout, final boolean horizontal)
    {
        final int startSlot = layout.slotMap.startSlot;
        final int centerSlot = layout.slotMap.centerSlot;
        final int count = layout.getChildCount();
        View result = null;
        View centerChild = null;

        for (int i = 0; i < count; i += 1)
        {
            final View thisChild = layout.getChildAt(i);

            if (isVisible(thisChild))
            {
                final LayoutParams thisParams = LayoutParams.fromLayoutParams(thisChild.getLayoutParams());
                if (thisParams != null)
                {
                    final int thisWidth = (horizontal)
                                            ? thisParams.width
                                            : thisParams.height;
                    if (thisWidth == LayoutParams.MATCH_PARENT)
                    {
                        final int thisSlot = thisParams.slot;

                        if (thisSlot == startSlot)
                        {
                            result = thisChild;
                            break;
                        }
                        else if (thisSlot == centerSlot)
                        {
                            // Only the first matching center child is kept, and it is used only
                            // when no start or end child matches.
                            centerChild = (centerChild != null)
                                            ? centerChild
                                            : thisChild;
                        }
                        else
                        {
                            result = (result != null)
                                        ? result
                                        : thisChild;
                        }
                    }
                }
            }
        }

        return result != null
                ? result
                : centerChild;
    }

    /**
     * Returns the maximum of all visible child views' heights including their vertical margins.
     *
     * @param layout The view group whose maximum child view height is to be returned.
     *
     * @return The maximum of all visible child views' heights.
     */
    private static final int maxChildHeight(final CsDynamicMidSizeLayout layout)
    {
        final int count = layout.getChildCount();
        int result = 0;

        for (int i = 0; i < count; i += 1)
        {
            final View c = layout.getChildAt(i);

            if (isVisible(c))
            {
                final LayoutParams p = LayoutParams.fromLayoutParams(c.getLayoutParams());
                result = Math.max(result, c.getMeasuredHeight() + getVerticalMarginsOrZero(p));
            }
        }

        return result;
    }

    /**
     * Returns the maximum of all visible child views' widths including their horizontal margins.
     *
     * @param layout
     *          The view group whose maximum child view width is to be returned.
     *
     * @return The maximum of all visible child views' widths.
     */
    private static final int maxChildWidth(final CsDynamicMidSizeLayout layout)
    {
        final int count = layout.getChildCount();
        int result = 0;

        for (int i = 0; i < count; i += 1)
        {
            final View c = layout.getChildAt(i);

            if (isVisible(c))
            {
                final LayoutParams p = LayoutParams.fromLayoutParams(c.getLayoutParams());
                result = Math.max(result, c.getMeasuredWidth() + getHorizontalMarginsOrZero(p));
            }
        }

        return result;
    }

    private
    Collection<View> obtainDeferredViews()
    {
        // The list is reused across measure passes to avoid a new allocation each time. It is
        // always returned empty.
        if (deferredViews == null)
        {
            deferredViews = new ArrayList<>();
        }
        else
        {
            deferredViews.clear();
        }
        return deferredViews;
    }

    /**
     * Measures the child view and adds its size to the slot sizes and the total size.
     *
     * @param child
     *          The child to be measured.
     * @param p
     *          The layout parameters of {@code child} (maybe null).
     * @param horizontal
     *          Whether to measure {@code child} horizontally or vertically.
     * @param width
     *          The width measure spec available to {@code child}.
     * @param height
     *          The height measure spec available to {@code child}.
     * @param stain
     *          The slot sizes to add the child to.
     * @param size
     *          The total size so far.
     * @param enforcedSize
     *          The size to count for the child along the layout direction (margins excluded),
     *          or -1 to count its measured size and margins.
     */
    private static final void measureChild(final View child, final LayoutParams p,
                                           final boolean horizontal, final int width, final int height,
                                           final SlotSizes stain,
                                           final Point size,
                                           final int enforcedSize)
    {
        final int hMargins = getHorizontalMarginsOrZero(p);
        final int vMargins = getVerticalMarginsOrZero(p);
        final int pWidth;
        final int pHeight;

        if (p == null)
        {
            pWidth = 0;
            pHeight = 0;
        }
        else
        {
            pWidth = p.width;
            pHeight = p.height;
        }

        // A view without this layout's parameters gets width and height 0, and therefore an exact
        // zero-size spec.
        final int childWidthSpec = getChildMeasureSpec(width, hMargins, pWidth);
        final int childHeightSpec = getChildMeasureSpec(height, vMargins, pHeight);

        child.measure(childWidthSpec, childHeightSpec);

        final int measuredWidth;
        final int measuredHeight;

        // When an enforced size is given, the margins along the layout axis are left out, because
        // the enforced size already covers them. Only the cross-axis margins are added.
        if (enforcedSize >= 0)
        {
            if (horizontal)
            {
                measuredWidth = enforcedSize;
                measuredHeight = child.getMeasuredHeight();
            }
            else
            {
                measuredWidth = child.getMeasuredWidth();
                measuredHeight = enforcedSize;
            }
            accumulateChild(horizontal, SlotSizes.slotOf(p), measuredWidth, measuredHeight,
                            horizontal ? 0 : hMargins, horizontal ? vMargins : 0,
                            stain, size, LayoutParams.weightOf(p));
        }
        else
        {
            measuredWidth = child.getMeasuredWidth();
            measuredHeight = child.getMeasuredHeight();
            accumulateChild(horizontal, SlotSizes.slotOf(p), measuredWidth, measuredHeight, hMargins, vMargins, stain, size, LayoutParams.weightOf(p));
        }
    }

    /**
     * Measures the specified views again so that they fill the cross size of the layout.
     *
     * @param horizontal
     *          Whether the views in {@code deferredViews} are to be measured horizontally or vertically.
     * @param size
     *          The total content size of the layout (excluding padding).
     * @param deferredViews
     *          The views to be re-measured.
     */
    private static final void measureDeferred(final boolean horizontal, final Point size,
                                              final Collection<View> deferredViews)
    {
        if (!deferredViews.isEmpty())
        {
            if (horizontal)
            {
                for (final View child : deferredViews)
                {
                    final int childWidth = child.getMeasuredWidth();
                    final int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                    final int myHeight = size.y;
                    final LayoutParams h = LayoutParams.fromLayoutParams(child.getLayoutParams());
                    final int vMargins = getVerticalMarginsOrZero(h);
                    final int availableHeight = Math.max(0, myHeight - vMargins);
                    final int childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);

                    child.measure(childWidthSpec, childHeightSpec);
                }
            }
            else
            {
                for (final View child : deferredViews)
                {
                    final LayoutParams w = LayoutParams.fromLayoutParams(child.getLayoutParams());
                    final int hMargins = getHorizontalMarginsOrZero(w);
                    final int myWidth = size.x;
                    final int availableWidth = Math.max(0, myWidth - hMargins);
                    final int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY);
                    final int childHeight = child.getMeasuredHeight();
                    final int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

                    child.measure(childWidthSpec, childHeightSpec);
                }
            }
        }
    }

    /**
     * Fits the children of the shrunk slots into the sizes left for them and recomputes the granted sizes.
     *
     * @param layout
     *          The layout group.
     * @param horizontal
     *          Whether to redistribute horizontally or vertically.
     * @param soiledSlots
     *          Bit mask of the slots that were shrunk.
     * @param w
     *          The width constraints.
     * @param h
     *          The height constraints.
     * @param size
     *          The resulting content size.
     * @param queriedSizes
     *          The remaining sizes of the slots (consumed while distributing).
     * @param providedSizes
     *          The sizes actually granted to the children (reset and filled).
     */
    private static final void distributeSpace(final CsDynamicMidSizeLayout layout, final boolean horizontal, final int soiledSlots,
                                              final int w, final int h,
                                              final Point size,
                                              final SlotSizes queriedSizes, final SlotSizes providedSizes)
    {
        // The granted sizes and the content size are rebuilt from scratch, because every visible
        // child is added again in this pass.
        providedSizes.reset();
        size.set(0, 0);

        final int count = layout.getChildCount();
        for (int i = 0; i < count; i += 1)
        {
            final View c = layout.getChildAt(i);

            if (isVisible(c))
            {
                final LayoutParams p = LayoutParams.fromLayoutParams(c.getLayoutParams());
                final int slot = SlotSizes.slotOf(p);
                final int hMargins = getHorizontalMarginsOrZero(p);
                final int vMargins = getVerticalMarginsOrZero(p);
                final int childWidth = c.getMeasuredWidth();
                final int childHeight = c.getMeasuredHeight();
                final int totalWidth = childWidth + hMargins;
                final int totalHeight = childHeight + vMargins;

                if (!queriedSizes.hasSlot(soiledSlots, slot))
                {
                    /* The slot of this view was not shrunk, it keeps its measured size. */
                    accumulateChild(horizontal, slot, childWidth, childHeight, hMargins, vMargins, providedSizes, size, LayoutParams.weightOf(p));
                }
                else
                {
                    final int childSize;
                    final int margins;
                    final int totalSize;

                    if (horizontal)
                    {
                        childSize = childWidth;
                        margins = hMargins;
                        totalSize = totalWidth;
                    }
                    else
                    {
                        childSize = childHeight;
                        margins = vMargins;
                        totalSize = totalHeight;
                    }

                    final int minSize = LayoutParams.weightOf(p);
                    final int cs = SlotSizes.clampedSize(childSize, margins, minSize);
                    // minDiff is how much of the slot's remaining minimum lies beyond this child's
                    // own minimum, meaning space that later children in the slot still need.
                    // canGet is what this child may take without taking that space away from them.
                    final int minDiff = Math.max(queriedSizes.getMin(slot) - cs, 0);
                    final int total = queriedSizes.getTotal(slot);
                    final int canGet = Math.max(total - minDiff, 0);

                    if (totalSize <= canGet)
                    {
                        /* This view can keep its measured size. */
                        queriedSizes.removeSize(slot, childSize, margins, minSize);
                        accumulateChild(horizontal, slot, childWidth, childHeight, hMargins, vMargins, providedSizes, size, minSize);
                    }
                    else
                    {
                        /* Shrink and re-measure this view. */
                        final int availableSize = (cs <= 0 || minDiff <= 0)
                                                    ? canGet
                                                    : Math.min(canGet, cs);
                        final int sizeSpec = MeasureSpec.makeMeasureSpec(availableSize, MeasureSpec.EXACTLY);
                        final int childWidthSpec;
                        final int childHeightSpec;

                        if (horizontal)
                        {
                            childWidthSpec = sizeSpec;
                            childHeightSpec = h;
                        }
                        else
                        {
                            childWidthSpec = w;
                            childHeightSpec = sizeSpec;
                        }
                        measureChild(c, p, horizontal, childWidthSpec, childHeightSpec, providedSizes, size, availableSize);

                        final int measuredSize = (horizontal)
                                                    ? c.getMeasuredWidth()
                                                    : c.getMeasuredHeight();
                        // What the child actually measured is removed, not the granted size, so
                        // later children in the slot see the real remainder.
                        queriedSizes.removeSize(slot, measuredSize, margins, minSize);
                    }
                }
            }
        }
    }

    /**
     * Measures all children of the layout and fits the slots into the available size.
     *
     * @param l
     *          The layout to be measured.
     * @param horizontal
     *          The {@link #horizontal} flag of {@code l}.
     * @param wSpec
     *          The width constraints.
     * @param hSpec
     *          The height constraints.
     * @param size
     *          The measured size exclusive padding.
     * @param queriedSizes
     *          The sizes queried from the children.
     * @param providedSizes
     *          The sizes actually granted to the children.
     * @param deferredViews
     *          The views to be re-measured to fill the cross size; cleared at the end.
     */
    private static final void measureLayout(final CsDynamicMidSizeLayout l, final boolean horizontal,
                                            final int wSpec, final int hSpec,
                                            final Point size,
                                            final SlotSizes queriedSizes, final SlotSizes providedSizes,
                                            final Collection<View> deferredViews)
    {
        final int mode;
        final int childWSpec;
        final int childHSpec;

        if (horizontal)
        {
            mode = MeasureSpec.getMode(wSpec);
            // Along the main axis, children are first measured without a constraint so that they
            // report their preferred size; fitting to the real size happens afterwards.
            childWSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            childHSpec = hSpec;
        }
        else
        {
            mode = MeasureSpec.getMode(hSpec);
            childWSpec = wSpec;
            childHSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        measureFirstPass(l, horizontal, childWSpec, childHSpec, queriedSizes, size, deferredViews);

        // In UNSPECIFIED mode the content simply takes the sum of the preferred sizes.
        if (mode != MeasureSpec.UNSPECIFIED)
        {
            final int myHintSize = queriedSizes.sum();
            final int ownSize = (horizontal)
                                    ? MeasureSpec.getSize(wSpec)
                                    : MeasureSpec.getSize(hSpec);

            if (myHintSize == ownSize)
            {
                /* Fortunately nothing to do. */
                providedSizes.copyFrom(queriedSizes);
            }
            else if (myHintSize < ownSize)
            {
                /* Spare space: give it to a MATCH_PARENT child, or else to the start slot. */
                final View fillChild = findFillChild(l, horizontal);
                final int remainingSpace = ownSize - myHintSize;
                final LayoutParams fillParams = (fillChild == null)
                                                    ? null
                                                    : LayoutParams.fromLayoutParams(fillChild.getLayoutParams());
                final boolean fits;

                providedSizes.copyFrom(queriedSizes);

                // fillParams can be null only if the child does not carry this layout's
                // parameters.
                if ((fillChild != null) && (fillParams != null))
                {
                    final int wSpec1;
                    final int hSpec1;
                    final int soiledSlot = SlotSizes.slotOf(fillParams);
                    final int fcSize;
                    final int fcMargins;
                    final int enforcedSize;
                    final int cs;

                    if (horizontal)
                    {
                        final int oldFCWidth = fillChild.getMeasuredWidth();
                        // The exact size given to the child is its old size plus its margins plus
                        // all the spare space. Example: width 40, margins 10, spare space 50 gives
                        // a measure spec of 100.
                        final int fcWidth = oldFCWidth + getHorizontalMargins(fillParams) + remainingSpace;

                        wSpec1 = MeasureSpec.makeMeasureSpec(fcWidth, MeasureSpec.EXACTLY);
                        hSpec1 = hSpec;
                        enforcedSize = fcWidth;
                        fcSize = oldFCWidth;
                        fcMargins = getHorizontalMargins(fillParams);
                        cs = fcSize + fcMargins;
                        // The old contribution of the fill child is taken out of the total size
                        // and the slot sizes before measureChild adds the new one, so it is not
                        // counted twice.
                        size.x -= cs;
                        // fits is true when this child alone determined the cross size. After
                        // re-measuring, the cross size must then be recomputed from all children,
                        // since the child may have become smaller.
                        fits = (size.y == fillChild.getMeasuredHeight() + getVerticalMargins(fillParams));
                    }
                    else
                    {
                        final int oldFCHeight = fillChild.getMeasuredHeight();
                        final int fcHeight = oldFCHeight + getVerticalMargins(fillParams) + remainingSpace;

                        wSpec1 = wSpec;
                        hSpec1 = MeasureSpec.makeMeasureSpec(fcHeight, MeasureSpec.EXACTLY);
                        enforcedSize = fcHeight;
                        fcSize = oldFCHeight;
                        fcMargins = getVerticalMargins(fillParams);
                        cs = fcSize + fcMargins;
                        size.y -= cs;
                        fits = (size.x == fillChild.getMeasuredWidth() + getHorizontalMargins(fillParams));
                    }

                    providedSizes.removeSize(soiledSlot, fcSize, fcMargins, 0);
                    measureChild(fillChild, fillParams, horizontal, wSpec1, hSpec1, providedSizes, size, enforcedSize);

                    if (fits)
                    {
                        /* fillChild defined the cross size, so it is recomputed from all children. */
                        if (horizontal)
                        {
                            size.y = maxChildHeight(l);
                        }
                        else
                        {
                            size.x = maxChildWidth(l);
                        }
                    }
                    else
                    {
                        if (horizontal)
                        {
                            size.y = Math.max(size.y, fillChild.getMeasuredHeight());
                        }
                        else
                        {
                            size.x = Math.max(size.x, fillChild.getMeasuredWidth());
                        }
                    }
                }
                else if (mode != MeasureSpec.AT_MOST)
                {
                    final int slot = l.slotMap.startSlot;

                    providedSizes.addSize(slot, remainingSpace, 0, 0);

                    if (!horizontal)
                    {
                        size.y += remainingSpace;
                    }
                    else
                    {
                        size.x += remainingSpace;
                    }
                }
            }
            else
            {
                /* Not enough space: shrink the slots and fit their children. */
                final int soiledSlots = queriedSizes.distribute(ownSize, l.slotMap);

                // A zero mask means no slot changed, so the queried sizes can be used as they are.
                if (soiledSlots == 0)
                {
                    providedSizes.copyFrom(queriedSizes);
                }
                else
                {
                    distributeSpace(l, horizontal, soiledSlots, wSpec, hSpec, size, queriedSizes, providedSizes);
                }
            }
        }
        else
        {
            providedSizes.copyFrom(queriedSizes);
        }

        // This must run after the main-axis sizes are final, because deferred views take the final
        // cross size of the content.
        measureDeferred(horizontal, size, deferredViews);
        deferredViews.clear();
    }

    /**
     * Measures all visible child views of the specified layout and adds their sizes to {@code stain}.
     * WARNING: May write to {@code deferredViews}!
     *
     * @param layout
     *          The layout to be measured.
     * @param horizontal
     *          Whether to measure horizontally or vertically.
     * @param hSpec
     *          The width constraint(s).
     * @param vSpec
     *          The height constraint(s).
     * @param stain
     *          The slot sizes to add the children to.
     * @param size
     *          The desired size (excluding padding but including margins) (initialized).
     * @param deferredViews
     *          The views that are to measured again.
     * @see #measureLayout(CsDynamicMidSizeLayout, boolean, int, int, Point, SlotSizes, SlotSizes, Collection)
     */
    private static final
    void measureFirstPass(final CsDynamicMidSizeLayout layout, final boolean horizontal,
                          final int hSpec, final int vSpec,
                          final SlotSizes stain,
                          final Point size,
                          final Collection<View> deferredViews)
    {
        // The total size is reset here, so measureFirstPass always starts from zero and does not
        // add to an earlier pass.
        size.set(0, 0);

        final int count = layout.getChildCount();
        // The mask depends on the axis because the fill flags that count are the ones for the
        // cross axis.
        final int relevantFillFlags = (horizontal)
                                        ? 34
                                        : 17;

        for (int i = 0; i < count; i += 1)
        {
            final View child = layout.getChildAt(i);

            if (isVisible(child))
            {
                /* FIRST PASS */
                final LayoutParams p = LayoutParams.fromLayoutParams(child.getLayoutParams());

                /* 1.) Remember views whose gravity fills the cross axis, they are measured again later. */
                if (p != null)
                {
                    final int gravity = p.gravity;

                    // Both bits of the axis-specific mask must be set; views with that gravity are
                    // measured again in measureDeferred with an exact cross size once the content
                    // size is known.
                    if (BitFlags.allBitsSet(gravity, relevantFillFlags))
                    {
                        deferredViews.add(child);
                    }
                }

                /* 2.) Just measure the thing. */
                measureChild(child, p, horizontal, hSpec, vSpec, stain, size, -1);
            }
        }
    }


    @Override
    protected final boolean checkChildLayoutParams(final android.view.ViewGroup.LayoutParams p)
    {
        return (p instanceof CsDynamicMidSizeLayout.LayoutParams);
    }


    @Override
    protected final CsDynamicMidSizeLayout.LayoutParams createDefaultParams()
    {
        return new CsDynamicMidSizeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected final CsDynamicMidSizeLayout.LayoutParams createLayoutParams(final AttributeSet attrs)
    {
        return new CsDynamicMidSizeLayout.LayoutParams(getContext(), attrs);
    }


    @Override
    protected final CsDynamicMidSizeLayout.LayoutParams convertLayoutParams(final android.view.ViewGroup.LayoutParams p)
    {
        return (p instanceof android.view.ViewGroup.MarginLayoutParams)
                ? new CsDynamicMidSizeLayout.LayoutParams((android.view.ViewGroup.MarginLayoutParams) p)
                : new CsDynamicMidSizeLayout.LayoutParams(p);
    }


    @Override
    protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
    {
        // A copy is used because shiftToEnd and addSize change the values, while clampSize still
        // needs the slot totals in layoutSizes.
        spacerSizes.copyFrom(layoutSizes);

        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        int containerWidth = getMeasuredWidth() - paddingRight;
        int containerHeight = getMeasuredHeight() - paddingBottom;
        int startX = paddingLeft;
        int startY = paddingTop;

        switch (FlagUtils.startFlags(gravity))
        {
            case 4:
                /* Center the content horizontally. */
                startX = paddingLeft + (containerWidth - paddingLeft) / 2;
                containerWidth = startX + (contentSize.x / 2);
                startX = containerWidth - contentSize.x;
                break;

            case 16:
                startX = containerWidth - contentSize.x;
                break;
        }

        switch (FlagUtils.endFlags(gravity))
        {
            case 8:
                /* Center the content vertically. */
                startY = paddingTop + (containerHeight - paddingTop) / 2;
                containerHeight = startY + (contentSize.y / 2);
                startY = containerHeight - contentSize.y;
                break;

            case 32:
                startY = containerHeight - contentSize.y;
                break;
        }

        /* Turn the slot sizes into slot start offsets. */
        spacerSizes.shiftToEnd();
        final int count = getChildCount();

        for (int i = 0; i < count; i += 1)
        {
            /* SECOND (LAST) PASS. */
            final View child = getChildAt(i);

            if (isVisible(child))
            {
                final LayoutParams p = LayoutParams.fromLayoutParams(child.getLayoutParams());
                final int rawChildWidth = child.getMeasuredWidth();
                final int rawChildHeight = child.getMeasuredHeight();
                final int slot = SlotSizes.slotOf(p);
                final int cl;
                final int ct;
                final int cr;
                final int cb;

                if (p == null)
                {
                    cl = startX;
                    ct = startY;
                    cr = startX + rawChildWidth;
                    cb = startY + rawChildHeight;
                }
                else
                {
                    final int thisGravity = p.gravity;

                    if (horizontal)
                    {
                        cl = startX + p.leftMargin + spacerSizes.getTotal(slot);
                        cr = layoutSizes.clampSize(slot, startX, cl, rawChildWidth);

                        switch (FlagUtils.endFlags(thisGravity))
                        {
                            case 8:
                                /* Centered vertically. */
                                cb = startY + p.topMargin + (containerHeight - startY - getVerticalMarginsOrZero(p) + rawChildHeight) / 2;
                                ct = cb - rawChildHeight;
                                break;

                            case 32:
                                cb = containerHeight - p.bottomMargin;
                                ct = cb - rawChildHeight;
                                break;

                            default:
                                ct = startY + p.topMargin;
                                cb = ct + rawChildHeight;
                                break;
                        }
                    }
                    else
                    {
                        ct = startY + p.topMargin + spacerSizes.getTotal(slot);
                        cb = layoutSizes.clampSize(slot, startY, ct, rawChildHeight);

                        switch (FlagUtils.startFlags(thisGravity))
                        {
                            case 4:
                                /* Centered horizontally. */
                                cr = startX + p.leftMargin + (containerWidth - startX - getHorizontalMarginsOrZero(p) + rawChildWidth) / 2;
                                cl = cr - rawChildWidth;
                                break;

                            case 16:
                                cr = containerWidth - p.rightMargin;
                                cl = cr - rawChildWidth;
                                break;

                            default:
                                cl = startX + p.leftMargin;
                                cr = cl + rawChildWidth;
                                break;
                        }
                    }
                }

                // Children clamped to an empty size are laid out with empty bounds at their start
                // corner, so they do not keep their previous bounds.
                if ((cr > cl) && (cb > ct)) {
                    child.layout(cl, ct, cr, cb);
                } else {
                    child.layout(cl, ct, cl, ct);
                }

                // The raw measured size advances the slot offset even when the drawn size was
                // clamped, so later children in the slot stay in place.
                if (horizontal)
                {
                    spacerSizes.addSize(slot, rawChildWidth, getHorizontalMarginsOrZero(p), 0);
                }
                else
                {
                    spacerSizes.addSize(slot, rawChildHeight, getVerticalMarginsOrZero(p), 0);
                }
            }
        }
    }


    @Override
    protected final void onMeasure(final int wSpec, final int hSpec)
    {
        // The adjusted specs are used for measuring, but the final resolve uses the original
        // specs.
        final int ownWSpec = adjustOwnWidthSpec(wSpec);
        final int ownHSpec = adjustOwnHeightSpec(hSpec);

        // Both collections are reset each pass, because the measure helpers add to them.
        measuredSizes.reset();
        layoutSizes.reset();
        measureLayout(this, horizontal, ownWSpec, ownHSpec,
                        contentSize,
                        measuredSizes,
                        layoutSizes,
                        obtainDeferredViews());

        // The content size excludes padding, so padding is added back here.
        final int measuredWidth = contentSize.x + getHorizontalPadding(this);
        final int measuredHeight = contentSize.y + getVerticalPadding(this);

        setResolvedMeasuredDimension(wSpec, measuredWidth, hSpec, measuredHeight);
    }


    /**
     * The layout parameters of the children of this layout.
     */
    public static final
    class LayoutParams extends android.view.ViewGroup.MarginLayoutParams
    {
        /** The style attributes used. */
        private static final int[] attrs = StyleableIds.dynamicMidSizeLayoutParams;

        /** The index of the slot this view is placed into. */
        private int slot = 0;

        /** The gravity flags of this view. */
        private int gravity = 3;

        /** The size this view may shrink to when space is short; negative for none. */
        private int weight = 0;

        public LayoutParams(final int width, final int height)
        {
            super(width, height);
            readAttributes(null);
        }

        public LayoutParams(final Context c, final AttributeSet attrs)
        {
            super(c, attrs);
            readAttributes(obtainStyledArray(c, attrs, LayoutParams.attrs));
        }

        public LayoutParams(final android.view.ViewGroup.LayoutParams source)
        {
            super(source);
            readAttributes(null);
            // Only the slot is copied from a source that already has this layout's parameters.
            // Gravity and weight keep their defaults.
            copyFrom(source);
        }

        public LayoutParams(final android.view.ViewGroup.MarginLayoutParams source)
        {
            super(source);
            readAttributes(null);
            copyFrom(source);
        }

        /**
         * Returns {@code p} as {@link LayoutParams} or {@code null} if {@code p} doesn't contain
         * layout parameters of this layout.
         *
         * @param p Some LayoutParams (maybe null).
         *
         * @return Some optional LayoutParams (maybe null).
         */
        private static final
        LayoutParams fromLayoutParams(final android.view.ViewGroup.LayoutParams p)
        {
            return (p instanceof LayoutParams)
                        ? (LayoutParams) p
                        : null;
        }

        /**
         * Returns the weight of {@code p} or 0 if {@code p} is {@code null}.
         *
         * @param p
         *          A view group's layout parameters (maybe null).
         * @return The weight of {@code p} or 0 if {@code p} is {@code null}.
         */
        private static final int weightOf(final LayoutParams p)
        {
            return (p == null)
                    ? 0
                    : p.weight;
        }

        private void readAttributes(final TypedArray ta)
        {
            if (ta != null)
            {
                try
                {
                    final int attrCount = ta.getIndexCount();

                    for (int i = 0; i < attrCount; i += 1)
                    {
                        final int attrIndex = ta.getIndex(i);
                        if (attrIndex == StyleableIds.dynamicMidSizeLayoutParamsSlot)
                        {
                            slot = ta.getInt(attrIndex, slot);
                        }
                        else if (attrIndex == StyleableIds.dynamicMidSizeLayoutParamsGravity)
                        {
                            gravity = FlagUtils.getIntAttr(ta, attrIndex, gravity);
                        }
                        else if (attrIndex == StyleableIds.dynamicMidSizeLayoutParamsMinSize)
                        {
                            // The minimum-size attribute is stored in weight; zero means the view
                            // can shrink completely.
                            weight = ViewUtil.getDimensionOrInt(ta, attrIndex, weight);
                        }
                        else if (Assertions.ENABLED)
                        {
                            Assertions.expectNotSame(this, "Unhandled Index: " + attrIndex);
                        }
                    }
                }
                finally
                {
                    ta.recycle();
                }
            }
        }

        private void copyFrom(final android.view.ViewGroup.LayoutParams src)
        {
            final LayoutParams o = LayoutParams.fromLayoutParams(src);

            if (o != null)
            {
                slot = o.slot;
            }
        }
    }

    /**
     * The slot map.
     */
    private static final
    class SlotMap
    {
        /** The slot that gets spare space and shrinks first. */
        private int startSlot;

        /** The slot that shrinks second. */
        private int centerSlot;

        /** The slot that shrinks last. */
        private int endSlot;

        private SlotMap()
        {
            // Order 0 falls to the default case: start slot 1, center slot 2, end slot 0. Any
            // unknown order value behaves the same way.
            setOrder(0);
        }

        private void setOrder(final int slotOrder)
        {
            switch (slotOrder)
            {
                case 1:
                    startSlot = 1;
                    centerSlot = 0;
                    endSlot = 2;
                break;

                case 2:
                    startSlot = 2;
                    centerSlot = 1;
                    endSlot = 0;
                break;

                case 3:
                    startSlot = 2;
                    centerSlot = 0;
                    endSlot = 1;
                break;

                case 4:
                    startSlot = 0;
                    centerSlot = 1;
                    endSlot = 2;
                break;

                case 5:
                    startSlot = 0;
                    centerSlot = 2;
                    endSlot = 1;
                break;

                default:
                    startSlot = 1;
                    centerSlot = 2;
                    endSlot = 0;
                break;
            }
        }
    }

    /**
     * The total and minimum sizes of the three slots.
     */
    private static final
    class SlotSizes
    {
        private int total0 = 0;
        private int total1 = 0;
        private int total2 = 0;
        private int min0 = 0;
        private int min1 = 0;
        private int min2 = 0;

        private SlotSizes() { }

        /**
         * Shrinks the slots so that they fit into {@code targetSize}.
         *
         * @return A bit mask of the slots whose size changed.
         */
        private
        int distribute(final int targetSize, final SlotMap slotMap)
        {
            // Bit i of the result is set when slot i changed size, so a caller tests a slot with
            // (mask & (1 << slot)); zero means every slot kept its size and no child needs
            // re-measuring.
            int soiledSlots = 0;

            if (sum() > targetSize)
            {
                final int slot0 = slotMap.startSlot;
                final int slot1 = slotMap.centerSlot;
                final int slot2 = slotMap.endSlot;
                int size0  = getTotal(slot0);
                int size1  = getTotal(slot1);
                int size2  = getTotal(slot2);
                final int min0 = getMin(slot0);
                final int min1 = getMin(slot1);
                final int min2 = getMin(slot2);
                // The start slot absorbs the shortage first: it gets what the center and end slots
                // leave over. Example: target 100, center 30, end 40 leaves 30 for the start slot.
                // If that is below its minimum, it keeps at most its minimum, limited by what the
                // other two slots' minimums leave.
                final int availSize0 = Math.max(targetSize - size2 - size1, 0);
                final int newSize0 = (availSize0 >= min0)
                                        ? availSize0
                                        : Math.min(min0, Math.max(targetSize - min2 - min1, 0));

                if (size0 != newSize0)
                {
                    soiledSlots |= 1 << slot0;
                    size0 = newSize0;
                }

                // This may be negative when the start slot kept its minimum although the target is
                // smaller still; the later steps then clamp to zero.
                final int remaining = targetSize - size0;

                if (size2 + size1 > remaining)
                {
                    // The center slot shrinks second by the same rule, against what the end slot
                    // needs.
                    final int availSize1 = Math.max(remaining - size2, 0);
                    final int newSize1 = (availSize1 >= min1)
                                            ? availSize1
                                            : Math.min(min1, Math.max(remaining - min2, 0));

                    if (size1 != newSize1)
                    {
                        soiledSlots |= 1 << slot1;
                        size1 = newSize1;
                    }

                    final int availSize2 = remaining - size1;

                    if (size2 > availSize2)
                    {
                        // The end slot shrinks last and simply takes whatever is left, never below
                        // zero; its minimum is not enforced here.
                        final int newSize2 = Math.max(availSize2, 0);

                        if (size2 != newSize2)
                        {
                            soiledSlots |= 1 << slot2;
                            size2 = newSize2;
                        }
                    }
                }

                // The minimum is capped at the new total, so a later min - total difference never
                // becomes negative.
                setSize(slot0, size0, min0);
                setSize(slot1, size1, min1);
                setSize(slot2, size2, min2);
            }

            return soiledSlots;
        }

        private
        void addSize(final int slot,
                     final int coveredWidth, final int margins,
                     final int weighted)
        {
            // The minimum counts the margins in full, because margins cannot shrink.
            final int min = SlotSizes.clampedSize(coveredWidth, margins, weighted);
            final int total = coveredWidth + margins;

            switch (slot)
            {
                case 1:
                    total1 += total;
                    min1 += min;
                break;

                case 2:
                    total2 += total;
                    min2 += min;
                break;

                default:
                    total0 += total;
                    min0 += min;
                break;
            }
        }

        private static
        int clampedSize(final int measuredWidth, final int margins,
                        final int weighted)
        {
            // A negative weight, or one larger than the measured size, means the view cannot
            // shrink at all, so its whole measured size is its minimum. Example: measured 80,
            // weight 50, margins 10 gives a minimum of 60; weight -1 gives 90.
            final int canShrinkBy = ((weighted < 0) || (weighted > measuredWidth))
                                        ? measuredWidth
                                        : weighted;

            return canShrinkBy + margins;
        }

        private
        void reset()
        {
            min0 = min1 = min2 = 0;
            total0 = total1 = total2 = 0;
        }

        private
        void copyFrom(final SlotSizes src)
        {
            if (src != this)
            {
                total0 = src.total0;
                total1 = src.total1;
                total2 = src.total2;

                min0 = src.min0;
                min1 = src.min1;
                min2 = src.min2;
            }
        }

        private
        int getTotal(final int slot)
        {
            // Any slot index other than 1 or 2 is treated as slot 0; addSize, removeSize and
            // setSize do the same.
            return (slot == 1)
                        ? total1
                        : (slot == 2)
                            ? total2
                            : total0;
        }

        private
        int getMin(final int slot)
        {
            return (slot == 1)
                        ? min1
                        : (slot == 2)
                            ? min2
                            : min0;
        }

        private static final
        int slotOf(final LayoutParams l)
        {
            return (l == null)
                        ? 0
                        : l.slot;
        }

        private
        int clampSize(final int slot, final int x0, final int x,
                      final int requestedSizeW)
        {
            final int slotEnd;

            if (slot == 1)
            {
                // Slots are laid end to end in index order 0, 1, 2, regardless of the shrink order
                // in the slot map, so a slot ends after the totals of all lower slots.
                slotEnd = x0 + total0 + total1;
            }
            else if (slot == 2)
            {
                slotEnd = x0 + total0 + total1 + total2;
            }
            else
            {
                slotEnd = x0 + total0;
            }

            // The right or bottom edge is cut at the slot end but never goes before the start
            // edge. A child that starts past its slot end therefore gets zero size and is laid out
            // with empty bounds by onLayout.
            return Math.max(Math.min(x + requestedSizeW, slotEnd), x);
        }

        private
        boolean hasSlot(final int slots, final int slot)
        {
            final int flags = 1 << slot;
            // All bits of flags must match, so this is a single-bit test for one slot.
            return ((slots & flags) == flags);
        }

        private
        void shiftToEnd()
        {
            // Called once per layout pass, on a copy of the granted sizes, so the totals can then
            // act as running offsets: each slot starts at the sum of the slots before it.
            final int start1 = total0;
            final int start2 = total0 + total1;
            total0 = 0;
            total1 = start1;
            total2 = start2;
        }

        private
        void removeSize(final int slot,
                        final int cutWidth, final int margins,
                        final int weighted)
        {
            final int min = SlotSizes.clampedSize(cutWidth, margins, weighted);
            final int total = cutWidth + margins;

            switch (slot)
            {
                case 1:
                    // Removal is clamped at zero, because the re-measured size of a child may be
                    // larger than what was subtracted.
                    total1 = Math.max(total1 - total, 0);
                    min1 = Math.max(min1 - min, 0);
                break;

                case 2:
                    total2 = Math.max(total2 - total, 0);
                    min2 = Math.max(min2 - min, 0);
                break;

                default:
                    total0 = Math.max(total0 - total, 0);
                    min0 = Math.max(min0 - min, 0);
                break;
            }
        }

        private
        void setSize(int slot, int size, int min)
        {
            switch (slot)
            {
                case 1:
                    total1 = size;
                    min1 = Math.min(size, min);
                break;

                case 2:
                    total2 = size;
                    min2 = Math.min(size, min);
                break;

                default:
                    total0 = size;
                    min0 = Math.min(size, min);
                break;
            }
        }

        private
        int sum()
        {
            return total0 + total1 + total2;
        }
    }
}
