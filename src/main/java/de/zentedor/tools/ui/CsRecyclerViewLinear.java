/*
 * Builds a RecyclerView with a LinearLayoutManager whose orientation and up to three dividers come
 * from XML attributes, and links adapters that implement AdapterAttachable to this view as their
 * host. applyAttributes reads the styled array once in the constructor. It turns each configured
 * divider into a Divider through createDivider and installs one DividerDecoration that holds them
 * in first, second, third order. For each item, the decoration compares every Divider's span flags
 * with flags computed from the item's adapter position and the sizes of a first, middle and last
 * group, which a SpanSource adapter supplies. getItemOffsets reserves space for the matching
 * dividers, and onDraw paints them into that space after resetting each divider's cross-axis
 * bounds on every pass.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.drawable.ScaledDrawable;
import recycler.AdapterAttachable;
import recycler.AdapterHost;
import recycler.AttrUtils;
import app.ui.SpanSource;
import res.StyleableAttrs;
import app.util.Assertions;
import app.util.BitFlags;
import app.util.Casts;

import java.util.ArrayList;
import java.util.List;

///////////////////////////////////////////////////////////////////////////////
/////////////////////////////// CsRecyclerViewLinear //////////////////////////////
///////////////////////////////////////////////////////////////////////////////

public final class CsRecyclerViewLinear extends CsRecyclerView implements AdapterHost {

    /**
     * Attribute set handed to obtainStyledArray. applyAttributes compares each returned index
     * against the StyleableAttrs constants, and an index outside those cases only reaches the
     * assertion branch.
     */
    private static final int[] ATTRS = StyleableAttrs.linearAttrs;

    /**
     * True after this view has called attachHost(this) on the current adapter. onAdapterChanged
     * reads it to decide whether the old adapter must get attachHost(null) before a new one is
     * linked.
     */
    private boolean adapterAttached = false;

    /**
     * Attributes are applied right after super construction, so the layout manager and any divider
     * decoration exist before an adapter is set. A null styled array still yields a vertical
     * LinearLayoutManager.
     */
    public CsRecyclerViewLinear(final Context ctx, final AttributeSet as) {
        super(ctx, as);
        applyAttributes(TabOrderedViewGroup.obtainStyledArray(ctx, as, ATTRS));
    }

    /**
     * Every option that is absent from the array keeps its local default: vertical orientation, no
     * drawable, size -1 (unset), span flags 2, zero padding and includePadding false. With a null
     * array it installs a plain vertical layout manager and adds no decoration.
     */
    private final void applyAttributes(TypedArray a) {

        if (a != null) {
            try {
                Drawable firstDrawable = null, secondDrawable = null, thirdDrawable = null;
                int orientation = LinearLayoutManager.VERTICAL;
                // -1 marks a size as unset. In that case createDivider builds no placeholder
                // drawable, and it falls back to 1dp when the drawable has no intrinsic extent.
                int firstSize = -1, secondSize = -1, thirdSize = -1;
                // Default span 2 shares bit 0x2 with the base value that computeFlags gives every
                // item before the last adapter position. It shares no bit with the base 4 of the
                // last item, so a default divider follows each item except the last.
                int firstSpan = 2,
                        secondSpan = 2,
                        thirdSpan = 2;
                int firstPaddingStart = 0, firstPaddingEnd = 0;
                boolean firstIncludePadding = false;
                int secondPaddingStart = 0, secondPaddingEnd = 0;
                boolean secondIncludePadding = false;
                int thirdPaddingStart = 0, thirdPaddingEnd = 0;
                boolean thirdIncludePadding = false;
                int attrId;
                // getIndexCount and getIndex visit only the attributes that actually carry a
                // value, so the loop never overwrites a default with an absent entry.
                final int count = a.getIndexCount();
                for (int i = 0; i < count; i++) {
                    attrId = a.getIndex(i);
                    if (attrId == StyleableAttrs.orientationAttr) {
                        // Any orientation value other than 1 leaves the list vertical.
                        final int val = a.getInt(attrId, 0);
                        if (val == 1) {
                            orientation = RecyclerView.HORIZONTAL;
                        }
                    } else if (attrId == StyleableAttrs.firstDividerAttr) {
                        firstDrawable = ViewUtils.getDrawable(this, a, attrId);
                    } else if (attrId == StyleableAttrs.secondDividerAttr) {
                        secondDrawable = ViewUtils.getDrawable(this, a, attrId);
                    } else if (attrId == StyleableAttrs.thirdDividerAttr) {
                        thirdDrawable = ViewUtils.getDrawable(this, a, attrId);
                    } else if (attrId == StyleableAttrs.firstSizeAttr) {
                        firstSize = a.getDimensionPixelSize(attrId, firstSize);
                    } else if (attrId == StyleableAttrs.secondSizeAttr) {
                        secondSize = a.getDimensionPixelSize(attrId, secondSize);
                    } else if (attrId == StyleableAttrs.thirdSizeAttr) {
                        thirdSize = a.getDimensionPixelSize(attrId, thirdSize);
                    } else if (attrId == StyleableAttrs.firstSpanAttr) {
                        firstSpan = AttrUtils.getMaskedInt(a, attrId, firstSpan);
                    } else if (attrId == StyleableAttrs.secondSpanAttr) {
                        secondSpan = AttrUtils.getMaskedInt(a, attrId, secondSpan);
                    } else if (attrId == StyleableAttrs.thirdSpanAttr) {
                        thirdSpan = AttrUtils.getMaskedInt(a, attrId, thirdSpan);
                    } else if (attrId == StyleableAttrs.firstPaddingStartAttr) {
                        firstPaddingStart = a.getDimensionPixelSize(attrId, firstPaddingStart);
                    } else if (attrId == StyleableAttrs.secondPaddingStartAttr) {
                        secondPaddingStart = a.getDimensionPixelSize(attrId, secondPaddingStart);
                    } else if (attrId == StyleableAttrs.thirdPaddingStartAttr) {
                        thirdPaddingStart = a.getDimensionPixelSize(attrId, thirdPaddingStart);
                    } else if (attrId == StyleableAttrs.firstPaddingEndAttr) {
                        firstPaddingEnd = a.getDimensionPixelSize(attrId, firstPaddingEnd);
                    } else if (attrId == StyleableAttrs.secondPaddingEndAttr) {
                        secondPaddingEnd = a.getDimensionPixelSize(attrId, secondPaddingEnd);
                    } else if (attrId == StyleableAttrs.thirdPaddingEndAttr) {
                        thirdPaddingEnd = a.getDimensionPixelSize(attrId, thirdPaddingEnd);
                    } else if (attrId == StyleableAttrs.firstIncludePaddingAttr) {
                        firstIncludePadding = a.getBoolean(attrId, firstIncludePadding);
                    } else if (attrId == StyleableAttrs.secondIncludePaddingAttr) {
                        secondIncludePadding = a.getBoolean(attrId, secondIncludePadding);
                    } else if (attrId == StyleableAttrs.thirdIncludePaddingAttr) {
                        thirdIncludePadding = a.getBoolean(attrId, thirdIncludePadding);
                    } else if (Assertions.ENABLED) {
                        Assertions.expectNotSame(this, "Unhandled Index: " + attrId);
                    }
                }

                // reverseLayout is false, so adapter position 0 sits at the top or left, where the
                // leading dividers are drawn.
                setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));

                // The flag is true when the list scrolls horizontally. Dividers then stand upright
                // between columns, offsets go on the left and right, and onDraw takes the
                // drawVertical path.
                final boolean vertical = (orientation != LinearLayoutManager.VERTICAL);

                // Each divider is built on its own. createDivider returns null when the span is 0,
                // or when there is neither a drawable nor a positive size.
                final Divider first = createDivider(
                        vertical,
                        firstSpan,
                        firstDrawable,
                        firstSize,
                        firstPaddingStart,
                        firstPaddingEnd,
                        firstIncludePadding);
                final Divider second = createDivider(
                        vertical,
                        secondSpan,
                        secondDrawable,
                        secondSize,
                        secondPaddingStart,
                        secondPaddingEnd,
                        secondIncludePadding);
                final Divider third = createDivider(
                        vertical,
                        thirdSpan,
                        thirdDrawable,
                        thirdSize,
                        thirdPaddingStart,
                        thirdPaddingEnd,
                        thirdIncludePadding);

                // Counting first lets the list be sized exactly. When no divider exists, no
                // decoration is added at all.
                int dividerCount = 0;
                if (first != null) {
                    dividerCount++;
                }
                if (second != null) {
                    dividerCount++;
                }
                if (third != null) {
                    dividerCount++;
                }

                if (dividerCount > 0) {
                    // The list order first, second, third decides stacking. Leading dividers stack
                    // from the item edge in this order, and trailing ones are laid out from the
                    // last backwards, so both read in list order along the scroll axis.
                    final List<Divider> dividers = new ArrayList<>(dividerCount);
                    if (first != null) {
                        dividers.add(first);
                    }

                    if (second != null) {
                        dividers.add(second);
                    }

                    if (third != null) {
                        dividers.add(third);
                    }

                    // One decoration carries all dividers, so their offsets are summed into one
                    // rect and they are drawn side by side instead of on top of each other.
                    addItemDecoration(new DividerDecoration(dividers, vertical));
                }

            } finally {
                // Recycling in finally returns the TypedArray even when an attribute read throws.
                a.recycle();
            }
        } else {
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
    }

    /**
     * Turns one divider's attributes into a Divider, or null. A drawable with no extent along the
     * scroll axis is wrapped in a ScaledDrawable of the configured size, or 1dp when the size is
     * unset; upright dividers check getIntrinsicWidth, the others getIntrinsicHeight. This matters
     * because both the offsets and the drawing use that intrinsic extent. Example: size 4 with no
     * drawable gives a transparent ColorDrawable with no intrinsic size, which becomes a
     * ScaledDrawable of 4, so the divider leaves a 4px gap.
     */
    private final Divider createDivider(final boolean vertical,
                                        final int span,
                                        final Drawable d,
                                        int size,
                                        final int paddingStart, final int paddingEnd,
                                        final boolean includePadding) {
        // Span 0 disables the divider even when a drawable is configured.
        if (span != 0) {
            Drawable drawable = d;
            // A positive size alone is enough, because the transparent drawable reserves spacing
            // without painting anything visible. A size of 0 or -1 without a drawable yields no
            // divider.
            if (drawable == null && size > 0) {
                drawable = new ColorDrawable(
                        ViewUtils.getColor(getContext(), android.R.color.transparent));
            }

            if (drawable != null) {
                // If the drawable already has a positive intrinsic extent on the relevant axis,
                // the configured size is ignored.
                if (vertical) {
                    if (drawable.getIntrinsicWidth() <= 0) {
                        if (size < 0) {
                            size = getDefaultDividerIntrinsicSize();
                        }
                        drawable = new ScaledDrawable(drawable, size, true);
                    }
                } else {
                    if (drawable.getIntrinsicHeight() <= 0) {
                        if (size < 0) {
                            size = getDefaultDividerIntrinsicSize();
                        }
                        drawable = new ScaledDrawable(drawable, size, false);
                    }
                }
                return new Divider(drawable, span, paddingStart, paddingEnd, includePadding);
            }
        }
        return null;
    }

    /**
     * Fallback thickness for dividers whose drawable and attributes give no size: 1dp converted
     * through ViewUtils.dpToPx.
     */
    private final int getDefaultDividerIntrinsicSize() {
        return ViewUtils.dpToPx(getResources(), 1.0f);
    }

    /**
     * Runs the parent handling first, then moves the host link. The old adapter is unlinked only
     * if this view had attached it and it differs from the new one; any AdapterAttachable new
     * adapter is then linked and the flag set.
     */
    @Override
    protected final void onAdapterChanged(final RecyclerView.Adapter oldAdapter, final RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        // When the same adapter is set again, it is not unlinked, and attachHost(this) simply runs
        // again below.
        if (adapterAttached) {
            if (oldAdapter != newAdapter && oldAdapter instanceof AdapterAttachable) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this,
                            "remove " + Casts.className(AdapterAttachable.class) + " from adapter: " + Casts.classNameOf(oldAdapter));
                }
                ((AdapterAttachable) oldAdapter).attachHost(null);
                adapterAttached = false;
            }
        }

        if (newAdapter instanceof AdapterAttachable) {
            if (Assertions.ENABLED) {
                Assertions.expectSame(this,
                        "set " + Casts.className(AdapterAttachable.class) + " to adapter: " + Casts.classNameOf(newAdapter));
            }
            ((AdapterAttachable) newAdapter).attachHost(this);
            adapterAttached = true;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////////// Divider ///////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private static final class Divider {

        /**
         * Leading flags, used only for adapter position 0. They always include bit 0x1, which
         * computeFlags never sets, plus 0x8, 0x40 or 0x200 according to which of the first, middle
         * and last groups is the first non-empty one. Example: with no SpanSource and 5 items, the
         * counts are 0, 5, 0, giving 65 (0x41), which shares no bit with the default span 2, so by
         * default nothing is drawn before the first item.
         */
        static final int computeSpanFlags(final int numbOfFirstSpans,
                                                  final int numbOfMiddleSpans,
                                                  final int numberOfLastSpans) {
            return numbOfFirstSpans > 0 ? 9 :
                   numbOfMiddleSpans > 0 ? 65 :
                   numberOfLastSpans > 0 ? 513 :
                   1;
        }

        /**
         * Flags describing where the item sits within the first, middle and last groups.
         */
        static final int computeFlags(final int index,
                                      final int numbOfFirstSpans,
                                      final int numbOfMiddleSpans,
                                      final int numberOfLastSpans,
                                      final int lastIndex) {
            // Trailing flags for the item at index. The base is 2 for any item before lastIndex
            // and 4 for the last item. One position bit is added: 0x10 inside the first group,
            // 0x20 on its last item (plus 0x40 if a middle group follows, or 0x200 if only a last
            // group follows), 0x80 inside the middle group, and 0x100 on its last item (plus 0x200
            // if a last group follows). Example: counts 0, 5, 0 with lastIndex 4 give 0x82 for
            // index 2 and 0x104 for index 4.
            int num = index < lastIndex ? 2 : 4;

            if (index < numbOfFirstSpans) {
                if (index != numbOfFirstSpans - 1) {
                    return num | 0x10;
                }
                num |= 0x20;
                if (numbOfMiddleSpans > 0) {
                    return num | 0x40;
                }
                if (numberOfLastSpans <= 0) {
                    return num;
                }
            } else {
                // Past the first group, the offset counts from the start of the middle group.
                // Offsets at or beyond the middle count fall into the last group, which gets
                // 0x400, or 0x800 on its final item. Indexes beyond all three groups return only
                // the base 2 or 4.
                final int indexOffset = (index - numbOfFirstSpans);
                if (indexOffset >= numbOfMiddleSpans) {
                    final int lastOffset = indexOffset - numbOfMiddleSpans;
                    if (lastOffset < numberOfLastSpans) {
                        if (lastOffset == (numberOfLastSpans - 1)) {
                            return num | 0x800;
                        }
                        num |= 0x400;
                    }
                    return num;
                }
                if (indexOffset != (numbOfMiddleSpans - 1)) {
                    return num | 0x80;
                }
                num |= 0x100;
                if (numberOfLastSpans <= 0) {
                    return num;
                }
            }
            return num | 0x200;
        }

        /**
         * getIntrinsicSize reads this drawable's extent along the scroll axis to size the offsets,
         * which is why createDivider makes sure that extent is positive.
         */
        private final Drawable drawable;
        /**
         * Bits from the span attribute, tested against both the leading and the trailing flags by
         * hasFlag.
         */
        private final int spanFlags;
        private final int paddingStart, paddingEnd;
        private final boolean includePadding;
        /**
         * Scratch state overwritten by setBounds on every draw pass. Each Divider owns exactly one
         * instance, so a Divider serves a single decoration.
         */
        private final DividerBounds bounds = new DividerBounds();

        Divider(final Drawable drawable,
                final int spanAtPositionFlags,
                final int paddingStart,
                final int paddingEnd,
                final boolean includePadding) {
            this.drawable = drawable;
            this.spanFlags = spanAtPositionFlags;
            this.paddingStart = paddingStart;
            this.paddingEnd = paddingEnd;
            this.includePadding = includePadding;
        }

        /**
         * vertical is true for upright dividers, which consume width; the others consume height.
         */
        private final int getIntrinsicSize(final boolean vertical) {
            return vertical ? drawable.getIntrinsicWidth() :
                    drawable.getIntrinsicHeight();
        }

        /**
         * Callers pass an adapter position, so this is true only for position 0, the one item that
         * can receive leading dividers.
         */
        final static boolean isFirst(final int flags) {
            return flags == 0;
        }

        /**
         * getChildAdapterPosition returns RecyclerView.NO_POSITION for a child without an adapter
         * position, and such a child gets no offsets or dividers.
         */
        final static boolean hasPosition(final int flags) {
            return flags != RecyclerView.NO_POSITION;
        }

        /**
         * Must be called before retrieving the bounds.
         *
         * @param start    - starting offset from which the divider can start being drawn, assuming
         *                 the parent will not draw in the area before
         * @param end      - ending offset to which the divider can extend, assuming the parent will
         *                 not draw in the area after
         * @param parent   - parent with child to be measured
         * @param vertical - the calculate bounds depending on orientation
         */
        final void setBounds(final int start, final int end, final View parent,
                             final boolean vertical) {
            // Local copies ensure the parent padding is added for this pass only, leaving the
            // stored padding unchanged. Example: start 0 and end 1080, with paddingStart 16,
            // includePadding and a parent paddingLeft of 8, give a start of 24.
            int paddingStart = this.paddingStart;
            int paddingEnd = this.paddingEnd;
            if (includePadding) {
                if (vertical) {
                    paddingStart += parent.getPaddingTop();
                    paddingEnd += parent.getPaddingBottom();
                } else {
                    paddingStart += parent.getPaddingLeft();
                    paddingEnd += parent.getPaddingRight();
                }
            }
            bounds.start = start + paddingStart;
            bounds.end = end - paddingEnd;
            // If the padding consumes the whole length, the divider is marked as not drawn and
            // both draw loops skip it.
            bounds.drawn = (bounds.end > bounds.start);
            // Clearing the cached size makes the draw loop read the drawable's intrinsic extent
            // again, once per pass.
            bounds.size = null;
        }

        /**
         * To retrieve divider bounds when drawing.
         */
        final DividerBounds getBounds() {
            return bounds;
        }

        /**
         * To retrieve divider drawable when drawing.
         */
        final Drawable getDrawable() {
            return drawable;
        }

        /**
         * Decorates with rect offsets as dictated by divider flags and drawable size.
         */
        final void getItemOffsets(final Rect outRect, final boolean vertical,
                                  final int firstFlags, final int lastFlags) {

            // A matching leading flag reserves this divider's extent before the item, and a
            // matching trailing flag reserves it after. Example: extent 4, span 2, leading 0 and
            // trailing 0x82 give start 0 and end 4.
            int start = 0, end = 0;

            if (hasFlag(firstFlags)) {
                start = getIntrinsicSize(vertical);
                if (hasFlag(lastFlags)) {
                    end = start;
                }
            } else if (hasFlag(lastFlags)) {
                end = getIntrinsicSize(vertical);
            }

            // Upright dividers offset left and right; horizontal ones offset top and bottom.
            if (vertical) {
                outRect.set(start, 0, end, 0);
            } else {
                outRect.set(0, start, 0, end);
            }

        }

        /**
         * Returns whether the given flags match the divider's span flags.
         */
        final boolean hasFlag(int flag) {
            // Receives either the leading flags, which are 0 for every position except 0, or the
            // trailing flags from computeFlags, and delegates to BitFlags.anyBitSet against
            // spanFlags.
            return BitFlags.anyBitSet(flag, spanFlags);
        }

    } /// Divider

    ///////////////////////////////////////////////////////////////////////////
    ////////////////////////////// DividerBounds //////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private static final class DividerBounds {
        /**
         * Cross-axis extent after padding, as set by setBounds; drawn is false when the extent is
         * empty.
         */
        public int start = 0;
        public int end = 0;
        public boolean drawn = false;
        /**
         * Stays null until the first draw in a pass that uses this divider. It then holds the
         * drawable's intrinsic extent, so the drawable is queried at most once per pass.
         */
        public Integer size = null;
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////// DividerDecoration ///////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private static final class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Kept in first, second, third order; the leading and trailing draw loops depend on this
         * order for stacking.
         */
        private final List<Divider> dividers;
        private final boolean vertical;
        /**
         * Scratch rects reused across calls: offsetRect collects one divider's offsets, and
         * childRect holds the decorated bounds of the child being drawn.
         */
        private final Rect offsetRect = new Rect(), childRect = new Rect();

        DividerDecoration(final List<Divider> dividers, final boolean vertical) {
            this.dividers = dividers;
            this.vertical = vertical;
        }

        @Override
        public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
                                         final RecyclerView.State state) {
            // Offsets depend on the adapter position. outRect is cleared first, so a view without
            // a position gets no offset and each divider's share is added onto zero.
            final int index = parent.getChildAdapterPosition(view);
            outRect.setEmpty();
            if (Divider.hasPosition(index)) {
                final RecyclerView.Adapter a = parent.getAdapter();
                final int num;
                // Without an adapter the item count is 0, so lastIndex becomes -1 and every
                // position gets the base 4 of a last item.
                if (a == null) {
                    num = 0;
                } else {
                    num = a.getItemCount();
                }

                // establish the spanning flags
                final int numbOfFirstSpans;
                final int numbOfMiddleSpans;
                final int numberOfLastSpans;
                // A SpanSource adapter provides the first-group count through getSpanCount and the
                // last-group count through getSpanIndex, and the middle group is whatever remains.
                // Other adapters put every item in the middle group. Example: 10 items with counts
                // 2 and 3 leave a middle group of 5 at positions 2 to 6.
                if (a instanceof SpanSource) {
                    final SpanSource r = (SpanSource) Casts.uncheckedCast(a);
                    numbOfFirstSpans = r.getSpanCount();
                    numberOfLastSpans = r.getSpanIndex();
                    numbOfMiddleSpans = num - numbOfFirstSpans - numberOfLastSpans;
                } else {
                    numbOfFirstSpans = 0;
                    numberOfLastSpans = 0;
                    numbOfMiddleSpans = num;
                }
                // Leading flags are computed only for position 0; every other position passes 0.
                final int first = (Divider.isFirst(index)) ?
                        Divider.computeSpanFlags(numbOfFirstSpans, numbOfMiddleSpans, numberOfLastSpans) : 0;
                final int last = Divider.computeFlags(index, numbOfFirstSpans, numbOfMiddleSpans, numberOfLastSpans, num - 1);

                for (final Divider d: dividers) {
                    offsetRect.setEmpty();
                    // Each divider writes into the cleared scratch rect and its sides are added
                    // up. Two matching dividers of 2px and 4px therefore yield a 6px offset.
                    d.getItemOffsets(offsetRect,vertical,first,last);
                    outRect.left += offsetRect.left;
                    outRect.top += offsetRect.top;
                    outRect.right += offsetRect.right;
                    outRect.bottom += offsetRect.bottom;
                }
            }
        }

        /**
         * Paints horizontal dividers for a vertically scrolling list. Each divider spans left to
         * right within its padded bounds and is placed vertically inside the child's decorated
         * bounds, which is the space getItemOffsets reserved. The method returns before c.save()
         * when the width is empty, so the save and the restore at the end stay paired.
         */
        private final void drawHorizontal(final Canvas c,
                                          final RecyclerView parent,
                                          final int count,
                                          final int numbOfFirstSpans,
                                          final int numbOfMiddleSpans,
                                          final int numberOfLastSpans,
                                          final int lastIndex) {
            final int left, right;
            // With clipToPadding set, the canvas is clipped to the padded content box and dividers
            // start at the left padding; otherwise they use the full width.
            final boolean clip = parent.getClipToPadding();
            if (clip) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                if (right > left) {
                    c.save();
                    c.clipRect(left, parent.getPaddingTop(),
                            right, parent.getHeight() - parent.getPaddingBottom());
                } else {
                    return;
                }
            } else {
                left = 0;
                right = parent.getWidth();
                if (right > left) {
                    c.save();
                } else {
                    return;
                }
            }

            // Bounds are recomputed at the start of every pass from the parent's current size and
            // padding.
            for (final Divider d : dividers) {
                d.setBounds(left, right, parent, false);
            }

            // Index of the last divider, where the trailing loop begins.
            final int lastDivPos = dividers.size() - 1;
            for (int i = 0; i < count; i++) {
                final View child = parent.getChildAt(i);

                final int curIndex = parent.getChildAdapterPosition(child);
                if (Divider.hasPosition(curIndex)) {
                    // span is the running edge. calculated records whether childRect already holds
                    // this child's bounds, so getDecoratedBoundsWithMargins runs at most once per
                    // child and only when some divider draws.
                    Integer span = null;
                    boolean calculated = false;

                    final int first = Divider.isFirst(curIndex) ?
                            Divider.computeSpanFlags(numbOfFirstSpans, numbOfMiddleSpans, numberOfLastSpans)
                            : 0;
                    // Leading dividers stack downward from the decorated top in list order. For
                    // example, heights 2 and 4 with a top of 0 occupy 0 to 2 and 2 to 6.
                    if (first != 0) { // only applies on first
                        int top, bottom;
                        for (final Divider d : dividers) {
                            final DividerBounds b = d.getBounds();
                            if (b.drawn && d.hasFlag(first)) {
                                if (!calculated) {
                                    parent.getDecoratedBoundsWithMargins(child, childRect);
                                    calculated = true;
                                }

                                top = childRect.top;
                                bottom = childRect.bottom;

                                final Drawable drawable = d.getDrawable();
                                if (b.size == null) {
                                    b.size = drawable.getIntrinsicHeight();
                                }
                                int divHeight = b.size;
                                if (span == null) {
                                    span = top;
                                }
                                top = span;
                                span += divHeight;
                                bottom = span;

                                drawable.setBounds(b.start, top, b.end, bottom);
                                drawable.draw(c);
                            }
                        }
                    }

                    // Trailing flags, computed for every positioned child regardless of whether
                    // leading dividers were drawn.
                    final int last = Divider.computeFlags(curIndex, numbOfFirstSpans, numbOfMiddleSpans, numberOfLastSpans, lastIndex);

                    int top, bottom;
                    span = null;
                    // Trailing dividers are visited from last to first and stacked upward from the
                    // decorated bottom, so they still read in list order from top to bottom. For
                    // example, heights 2 then 4 with a bottom of 100 occupy 94 to 96 and 96 to
                    // 100.
                    for (int i2 = lastDivPos; i2 >= 0; i2--) {
                        final Divider d = dividers.get(i2);
                        final DividerBounds b = d.getBounds();
                        if (b.drawn && d.hasFlag(last)) {
                            if (!calculated) {
                                parent.getDecoratedBoundsWithMargins(child, childRect);
                                calculated = true;
                            }

                            // The child's translationY is added so trailing dividers follow a
                            // translated child; the leading edge above uses the untranslated top.
                            bottom = childRect.bottom
                                    + Math.round(child.getTranslationY());
                            top = bottom;

                            final Drawable drawable = d.getDrawable();
                            if (b.size == null) {
                                b.size = drawable.getIntrinsicHeight();
                            }
                            int divHeight = b.size;
                            if (span == null) {
                                span = top;
                            }
                            bottom = span;
                            span -= divHeight;
                            top = span;

                            drawable.setBounds(b.start, top, b.end, bottom);
                            drawable.draw(c);
                        }
                    }
                }
            }

            // Matches the save taken before the loop and removes any clip.
            c.restore();
        }

        /**
         * Mirrors drawHorizontal with the axes swapped, for a horizontally scrolling list.
         * Dividers span top to bottom within their padded bounds and are stacked by width against
         * the decorated left and right edges, which are read through the layout manager here.
         */
        private final void drawVertical(final Canvas c,
                                        final RecyclerView parent,
                                        final RecyclerView.LayoutManager layoutManager,
                                        final int count,
                                        final int numbOfFirstSpans,
                                        final int numbOfMiddleSpans,
                                        final int numberOfLastSpans,
                                        final int lastIndex) {
            final int top, bottom;
            final boolean clip = parent.getClipToPadding();
            if (clip) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                if (bottom > top) {
                    c.save();
                    c.clipRect(parent.getPaddingLeft(), top,
                            parent.getWidth() - parent.getPaddingRight(), bottom);
                } else {
                    return;
                }
            } else {
                top = 0;
                bottom = parent.getHeight();
                if (bottom > top) {
                    c.save();
                } else {
                    return;
                }
            }

            // Passing vertical true makes setBounds add the parent's top and bottom padding when
            // includePadding is set.
            for (final Divider d : dividers) {
                d.setBounds(top, bottom, parent, true);
            }

            final int lastDivPos = dividers.size() - 1;
            for (int i = 0; i < count; i++) {
                final View child = parent.getChildAt(i);

                final int curIndex = parent.getChildAdapterPosition(child);
                if (Divider.hasPosition(curIndex)) {
                    Integer span = null;
                    boolean calculated = false;

                    final int first = Divider.isFirst(curIndex) ?
                            Divider.computeSpanFlags(numbOfFirstSpans, numbOfMiddleSpans, numberOfLastSpans) :
                            0;
                    // Leading dividers stack rightward from the decorated left edge, in list
                    // order.
                    if (first != 0) { // only applies on first
                        int left, right;
                        for (final Divider d : dividers) {
                            final DividerBounds b = d.getBounds();
                            if (b.drawn && d.hasFlag(first)) {
                                if (!calculated) {
                                    layoutManager.getDecoratedBoundsWithMargins(child, childRect);
                                    calculated = true;
                                }

                                left = childRect.left;
                                right = childRect.right;

                                final Drawable drawable = d.getDrawable();
                                if (b.size == null) {
                                    b.size = drawable.getIntrinsicWidth();
                                }
                                int divWidth = b.size;
                                if (span == null) {
                                    span = left;
                                }
                                left = span;
                                span += divWidth;
                                right = span;

                                drawable.setBounds(left, b.start, right, b.end);
                                drawable.draw(c);
                            }
                        }
                    }

                    final int last = Divider.computeFlags(curIndex, numbOfFirstSpans, numbOfMiddleSpans, numberOfLastSpans, lastIndex);

                    int left, right;
                    span = null;
                    // Trailing dividers stack leftward from the decorated right edge plus
                    // translationX. For example, widths 3 then 1 with a right edge of 200 occupy
                    // 196 to 199 and 199 to 200.
                    for (int i2 = lastDivPos; i2 >= 0; i2--) {
                        final Divider d = dividers.get(i2);
                        final DividerBounds b = d.getBounds();
                        if (b.drawn && d.hasFlag(last)) {
                            if (!calculated) {
                                layoutManager.getDecoratedBoundsWithMargins(child, childRect);
                                calculated = true;
                            }

                            right = childRect.right
                                    + Math.round(child.getTranslationX());
                            left = right;

                            final Drawable drawable = d.getDrawable();
                            if (b.size == null) {
                                b.size = drawable.getIntrinsicWidth();
                            }
                            int divWidth = b.size;
                            if (span == null) {
                                span = left;
                            }
                            right = span;
                            span -= divWidth;
                            left = span;

                            drawable.setBounds(left, b.start, right, b.end);
                            drawable.draw(c);
                        }
                    }
                }
            }

            c.restore();
        }

        /**
         * Draws nothing until a layout manager is set and children are attached. The group counts
         * are derived exactly as in getItemOffsets, so the painted dividers land in the space
         * reserved there.
         */
        @Override
        public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager != null) {
                // Only the currently attached children are visited, so dividers are drawn only for
                // items that are laid out.
                final int count = parent.getChildCount();
                if (count > 0) {
                    final RecyclerView.Adapter a = parent.getAdapter();
                    final int num;
                    if (a == null) {
                        num = 0;
                    } else {
                        num = a.getItemCount();
                    }

                    // establish the spanning flags
                    final int numbOfFirstSpans;
                    final int numbOfMiddleSpans;
                    final int numberOfLastSpans;
                    if (a instanceof SpanSource) {
                        final SpanSource r = (SpanSource) Casts.uncheckedCast(a);
                        numbOfFirstSpans = r.getSpanCount();
                        numberOfLastSpans = r.getSpanIndex();
                        numbOfMiddleSpans = num - numbOfFirstSpans - numberOfLastSpans;
                    } else {
                        numberOfLastSpans = 0;
                        numbOfFirstSpans = 0;
                        numbOfMiddleSpans = num;

                    }

                    // Becomes -1 without an adapter, which makes every position count as the last
                    // item.
                    final int lastIndex = num - 1;
                    // vertical means upright dividers in a horizontally scrolling list, so that
                    // case goes to drawVertical.
                    if (vertical) {
                        drawVertical(c, parent, layoutManager, count,
                                numbOfFirstSpans, numbOfMiddleSpans, numberOfLastSpans, lastIndex);
                    } else {
                        drawHorizontal(c, parent, count,
                                numbOfFirstSpans, numbOfMiddleSpans, numberOfLastSpans, lastIndex);
                    }
                }
            }
        }

    } /// DividerDecoration


}
