/*
 * Applies system window insets to a view, either by growing its padding or by growing a Rect, and
 * only on the edges chosen by a bit mask read from attributes. The first fit call adds the full
 * insets and keeps them in lastInsets. Later calls add only the per-edge change, so padding is not
 * added twice for the same insets. When the view is in edit mode, a fixed 24dp can be applied
 * instead, but only if enabled. FitResult tells the owning view how to finish its own
 * fitSystemWindows, and ScrollOffsets uses the stored top and bottom insets as margins when
 * scrolling a rectangle into view.
 */
package app.ui;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import app.util2.ColorUtils;
import de.zentedor.tools.ui.ViewUtil;
import app.util.Assertions;

public final class WindowInsetHelper {
    // edge bits: 1 = left, 2 = top, 4 = right, 8 = bottom
    private int edgeFlags = 0;
    /**
     * Read from the edit-mode attribute, defaulting to the owner's isInEditMode(). The 24dp
     * edit-mode inset is applied only when this flag and the view's isInEditMode() are both true.
     */
    private boolean showInEditMode = false;
    /**
     * Null until the first inset is applied. It holds the very Rect passed to the fit call, not a
     * copy, and the next call compares against it. drawInsets reads it, and so does
     * ScrollOffsets.update through getLastInsets.
     */
    private Rect lastInsets = null;

    // drawing of the inset preview is switched off
    private static final boolean isPreviewEnabled(WindowInsetHelper helper, View view) {
        return false;
    }

    /**
     * Zeroes every edge whose bit is unset. Example: flags 10 (top 2 plus bottom 8) with insets 5,
     * 40, 5, 60 add 40 to top and 60 to bottom and leave left and right alone.
     */
    private static final void applyEdgeInsets(Rect rect, int edgeFlags, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        addToRect(rect,
                hasEdgeFlag(edgeFlags, 1) ? insetLeft : 0,
                hasEdgeFlag(edgeFlags, 2) ? insetTop : 0,
                hasEdgeFlag(edgeFlags, 4) ? insetRight : 0,
                hasEdgeFlag(edgeFlags, 8) ? insetBottom : 0);
    }

    private static final void applyInsetsRect(Rect rect, int edgeFlags, Rect insetRect) {
        applyEdgeInsets(rect, edgeFlags, insetRect.left, insetRect.top, insetRect.right, insetRect.bottom);
    }

    /**
     * Passes the per-edge change between the new and previous insets, which is negative when an
     * inset shrinks. Example: previous top 40 and new top 24 give -16.
     */
    private static final void applyInsetsDiff(Rect rect, int edgeFlags, Rect insetRect, Rect oldInsets) {
        applyEdgeInsets(rect, edgeFlags, insetRect.left - oldInsets.left, insetRect.top - oldInsets.top, insetRect.right - oldInsets.right, insetRect.bottom - oldInsets.bottom);
    }

    private static final void applyPaddingEdges(View view, int edgeFlags, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        addPadding(view,
                hasEdgeFlag(edgeFlags, 1) ? insetLeft : 0,
                hasEdgeFlag(edgeFlags, 2) ? insetTop : 0,
                hasEdgeFlag(edgeFlags, 4) ? insetRight : 0,
                hasEdgeFlag(edgeFlags, 8) ? insetBottom : 0);
    }

    private static final void applyPaddingRect(View view, int edgeFlags, Rect insetRect) {
        applyPaddingEdges(view, edgeFlags, insetRect.left, insetRect.top, insetRect.right, insetRect.bottom);
    }

    /**
     * Padding counterpart of applyInsetsDiff. A shrinking inset lowers the padding by the same
     * amount, so the padding the view had before the first fit is restored when the insets return
     * to zero.
     */
    private static final void applyPaddingDiff(View view, int edgeFlags, Rect insetRect, Rect oldInsets) {
        applyPaddingEdges(view, edgeFlags, insetRect.left - oldInsets.left, insetRect.top - oldInsets.top, insetRect.right - oldInsets.right, insetRect.bottom - oldInsets.bottom);
    }

    private static final void addToRect(Rect rect, int insetLeft, int insetTop, int insetRight, int insetBottom) {
        rect.set(rect.left + insetLeft, rect.top + insetTop, rect.right + insetRight, rect.bottom + insetBottom);
    }

    /**
     * Adds to the existing padding rather than replacing it. That is why every fit after the first
     * must pass only the difference against lastInsets.
     */
    private static final void addPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(view.getPaddingLeft() + left, view.getPaddingTop() + top, view.getPaddingRight() + right, view.getPaddingBottom() + bottom);
    }

    /**
     * Null-tolerant wrapper, so a view without a helper simply skips edit-mode padding.
     */
    public static final void padEditMode(WindowInsetHelper helper, View view) {
        if (helper != null) {
            helper.padView(view);
        }

    }

    public static final void padEditModeFlag(WindowInsetHelper helper, View view, boolean show) {
        if (helper != null) {
            helper.padViewInEditMode(view, show);
        }

    }

    /**
     * A missing helper gives fswReturnSuperOfOwner, the same result as null insets.
     */
    public static final WindowInsetHelper.FitResult fitSystemWindows(WindowInsetHelper helper, View view, Rect insets) {
        return helper != null ? helper.fitSystemWindowsView(view, insets) : WindowInsetHelper.FitResult.fswReturnSuperOfOwner;
    }

    private static final boolean hasEdgeFlag(int edgeFlags, int flag) {
        return (edgeFlags & flag) == flag;
    }

    /**
     * Returns null when the attribute is absent or resolves to no edges. A null helper therefore
     * means no inset handling, and the static wrappers accept it.
     */
    public static final WindowInsetHelper fromAttributes(View owner, TypedArray a, int edgeFlagsId, int editModeId) {
        if (a.hasValue(edgeFlagsId)) {
            WindowInsetHelper helper = new WindowInsetHelper();
            helper.readAttributes(owner, a, edgeFlagsId, editModeId);
            return helper.edgeFlags == 0 ? null : helper;
        } else {
            return null;
        }
    }

    /**
     * Draws nothing while isPreviewEnabled returns false.
     */
    public static final void drawPreview(WindowInsetHelper helper, Canvas canvas, View view, Integer color) {
        if (isPreviewEnabled(helper, view)) {
            if (helper != null) {
                helper.drawInsets(canvas, view, color);
            }
        }

    }

    public final void readAttributes(View owner, TypedArray a, int edgeFlagsId, int editModeId) {
        // The current flags serve as the default, so a missing value keeps what was set before.
        this.edgeFlags = a.getInt(edgeFlagsId, this.edgeFlags);
        this.showInEditMode = a.getBoolean(editModeId, owner.isInEditMode());
    }

    public final void adjustRect(Rect rect, View owner) {
        this.adjustRectEditMode(rect, true, owner);
    }

    /**
     * Applies one offset, 24dp converted by ViewUtil.dpToPx, to every selected edge. This happens
     * only when showInEditMode is set, the owner is in edit mode and the caller passes true. The
     * offset is also recorded in lastInsets, and each call adds it again, because nothing is
     * compared with an earlier value.
     */
    public final void adjustRectEditMode(Rect rect, boolean showIfNotEditMode, View owner) {
        if (this.showInEditMode && owner.isInEditMode() && showIfNotEditMode) {
            if (this.lastInsets == null) {
                this.lastInsets = new Rect();
            }

            int offset = ViewUtil.dpToPx(owner.getContext(), 24.0F);
            this.lastInsets.set(offset, offset, offset, offset);
            applyEdgeInsets(rect, this.edgeFlags, offset, offset, offset, offset);
        }

    }

    public final void padView(View view) {
        this.padViewInEditMode(view, true);
    }

    /**
     * Same gate and offset as adjustRectEditMode, but grows the view's padding instead of a Rect.
     */
    public final void padViewInEditMode(View view, boolean showIfNotEditMode) {
        if (this.showInEditMode && view.isInEditMode() && showIfNotEditMode) {
            if (this.lastInsets == null) {
                this.lastInsets = new Rect();
            }

            int offset = ViewUtil.dpToPx(view.getContext(), 24.0F);
            this.lastInsets.set(offset, offset, offset, offset);
            applyPaddingEdges(view, this.edgeFlags, offset, offset, offset, offset);
        }

    }

    /**
     * Null insets send the owner to its superclass, and a zero or negative flag value returns
     * fswReturnFalse without touching the rect. Otherwise the rect is adjusted and the owner is
     * told to return false after calling its superclass.
     */
    public final WindowInsetHelper.FitResult fitSystemWindowsRect(Rect rect, Rect insets) {
        if (Assertions.ENABLED) {
            Assertions.expectSame(rect, "fitSystemWindows: " + insets);
        }

        if (insets == null) {
            return WindowInsetHelper.FitResult.fswReturnSuperOfOwner;
        }
        if (this.edgeFlags <= 0) {
            return WindowInsetHelper.FitResult.fswReturnFalse;
        }
        // after the first call only the change against the previous insets is applied
        if (this.lastInsets == null) {
            applyInsetsRect(rect, this.edgeFlags, insets);
            this.lastInsets = insets;
        } else if (!this.lastInsets.equals(insets)) {
            applyInsetsDiff(rect, this.edgeFlags, insets, this.lastInsets);
            // The caller's Rect is kept by reference. If the caller later changes that same object
            // and passes it back, equals compares the object with itself and no change is applied.
            this.lastInsets = insets;
        }
        return WindowInsetHelper.FitResult.fswReturnFalseAndCallSuperOfOwner;
    }

    /**
     * Same null, flag and difference rules as fitSystemWindowsRect, applied to padding. Example
     * with the top flag set: first insets with top 50 add 50 to top padding, next top 80 adds 30,
     * a repeated 80 adds nothing, and a drop to 0 removes 80.
     */
    public final WindowInsetHelper.FitResult fitSystemWindowsView(View view, Rect insets) {
        if (Assertions.ENABLED) {
            Assertions.expectSame(view, "fitSystemWindows: " + insets);
        }

        if (insets == null) {
            return WindowInsetHelper.FitResult.fswReturnSuperOfOwner;
        }
        if (this.edgeFlags <= 0) {
            return WindowInsetHelper.FitResult.fswReturnFalse;
        }
        // after the first call only the change against the previous insets is applied
        if (this.lastInsets == null) {
            applyPaddingRect(view, this.edgeFlags, insets);
            this.lastInsets = insets;
        } else if (!this.lastInsets.equals(insets)) {
            applyPaddingDiff(view, this.edgeFlags, insets, this.lastInsets);
            this.lastInsets = insets;
        }
        return WindowInsetHelper.FitResult.fswReturnFalseAndCallSuperOfOwner;
    }

    public final int getEdgeFlags() {
        return this.edgeFlags;
    }

    /**
     * Returns the stored Rect itself, or null before the first fit.
     */
    public final Rect getLastInsets() {
        return this.lastInsets;
    }

    /**
     * Paints dashed, half-transparent bands over each selected edge from lastInsets, each band
     * clamped to the view size. The left band's width becomes the start of the top and bottom
     * bands. The top band's height becomes the top of the right band, and the right band's start
     * becomes the end of the bottom band, so each corner is painted once.
     */
    public final void drawInsets(Canvas canvas, View view, Integer color) {
        boolean preview = isPreviewEnabled(this, view);
        if (preview && this.lastInsets != null && canvas != null && this.edgeFlags != 0) {
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            if (viewWidth > 0 && viewHeight > 0) {
                Paint paint = new Paint();
                // Uses the given colour at alpha 128, or else a fixed default colour whose alpha
                // byte is also 0x80.
                int paintColor = color != null ? ColorUtils.withAlpha(color.intValue(), 128) : 0x80FF00FF;
                paint.setColor(paintColor);
                paint.setPathEffect(new DashPathEffect(new float[]{10.0F, 20.0F}, 0.0F));
                Rect r = new Rect();
                int insertGap = 0;
                int l = 0;
                int t = 0;
                int right = viewWidth;
                int b = viewHeight;
                if (hasEdgeFlag(this.edgeFlags, 1) && this.lastInsets.left > 0) {
                    insertGap = Math.min(viewWidth, this.lastInsets.left);
                    r.set(0, 0, insertGap, viewHeight);
                    if (!r.isEmpty()) {
                        // A line as thick as the band, drawn along its centre, fills the whole
                        // band.
                        paint.setStrokeWidth((float) r.width());
                        canvas.drawLine((float) r.centerX(), (float) r.top, (float) r.centerX(), (float) r.bottom, paint);
                    }
                }

                if (hasEdgeFlag(this.edgeFlags, 2) && this.lastInsets.top > 0) {
                    t = Math.min(viewHeight, this.lastInsets.top);
                    r.set(insertGap, 0, right, t);
                    if (!r.isEmpty()) {
                        paint.setStrokeWidth((float) r.height());
                        canvas.drawLine((float) r.left, (float) r.centerY(), (float) r.right, (float) r.centerY(), paint);
                    }
                }

                if (hasEdgeFlag(this.edgeFlags, 4) && this.lastInsets.right > 0) {
                    l = Math.min(viewWidth, this.lastInsets.right);
                    int insertGapL = viewWidth - l;
                    // Example: width 100, left inset 10 and right inset 20 give a right band from
                    // 80 to 100. With a right inset of 100 it would start at 0, so max moves it to
                    // 10 to avoid overlapping the left band.
                    right = Math.max(insertGapL, insertGap);
                    r.set(right, t, viewWidth, viewHeight);
                    if (!r.isEmpty()) {
                        paint.setStrokeWidth((float) r.width());
                        canvas.drawLine((float) r.centerX(), (float) r.top, (float) r.centerX(), (float) r.bottom, paint);
                    }
                }

                if (hasEdgeFlag(this.edgeFlags, 8) && this.lastInsets.bottom > 0) {
                    b = Math.min(viewHeight, this.lastInsets.bottom);
                    l = viewHeight - b;
                    // Example: height 200, top inset 30 and bottom inset 40 give a bottom band
                    // from 160 to 200. max keeps it from starting above the top band.
                    b = Math.max(l, t);
                    r.set(insertGap, b, right, viewHeight);
                    if (!r.isEmpty()) {
                        paint.setStrokeWidth((float) r.height());
                        canvas.drawLine((float) r.left, (float) r.centerY(), (float) r.right, (float) r.centerY(), paint);
                    }
                }

            }
        }
    }

    public final void setEdgeFlags(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /**
     * Replaces both settings but keeps lastInsets, so the next fit still compares against the
     * earlier insets.
     */
    public final void setEdges(int edgeFlags_, boolean showInEditMode_) {
        this.edgeFlags = edgeFlags_;
        this.showInEditMode = showInEditMode_;
    }

    /**
     * Tells the owning view how to end its fitSystemWindows: defer to its superclass, return false
     * after calling the superclass, or return false without calling it.
     */
    public static enum FitResult {
        fswReturnSuperOfOwner,
        fswReturnFalseAndCallSuperOfOwner,
        fswReturnFalse;

    }

    /**
     * A null offset means that edge is not tracked. A non-null one starts at 0 and is refreshed
     * from lastInsets by update.
     */
    public static final class ScrollOffsets {
        private Integer startOffset;
        private Integer endOffset;

        private ScrollOffsets(Integer startOffset, Integer endOffset) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        // scroll amount that brings destRect on screen, leaving out the start and end offsets
        private final int computeScrollDelta(ViewGroup group, Rect destRect) {
            int delta = 0;
            int childCount = group.getChildCount();
            if (childCount == 0) {
                return 0;
            } else {
                // Example: height 1000, start 50, end 80 and scrollY 200 give a visible band from
                // top 250 to bot 1120, 870 high.
                int height = group.getHeight() - (this.endOffset != null ? (int) this.endOffset : 0) - (this.startOffset != null ? (int) this.startOffset : 0);
                int top = group.getScrollY() + (this.startOffset != null ? (int) this.startOffset : 0);
                int bot = top + height;
                int fadingEdge = group.getVerticalFadingEdgeLength();
                // Room for the fading edge is kept at the top only when the rect does not start at
                // 0, and at the bottom only when it ends before the first child's height.
                if (destRect.top > 0) {
                    top += fadingEdge;
                }

                View child = group.getChildAt(0);
                if (destRect.bottom < child.getHeight()) {
                    bot -= fadingEdge;
                }

                // The rect lies below the band, so scrolling aligns its bottom with bot, or its
                // top with top when it is taller than the band. The result is capped so scrolling
                // never goes past the child's bottom. Example with no fading edge: rect 1100 to
                // 1200 against bot 1120 gives 80.
                if (destRect.bottom > bot && destRect.top > top) {
                    delta += destRect.height() > height ? destRect.top - top : destRect.bottom - bot;
                    child = group.getChildAt(0);
                    delta = Math.min(delta, child.getBottom() - bot);
                } else if (destRect.top < top && destRect.bottom < bot) {
                    delta += destRect.height() > height ? -(bot - destRect.bottom) : -(top - destRect.top);
                    delta = Math.max(delta, -group.getScrollY());
                }

                return delta;
            }
        }

        /**
         * Returns null when offsets or destRect is null, or when both offsets are null or zero, so
         * the caller can tell that no offset-aware delta applies.
         */
        public static final Integer scrollDeltaOf(WindowInsetHelper.ScrollOffsets offsets, ViewGroup view, Rect destRect) {
            boolean has = offsets != null && destRect != null && offsets.hasOffsets();
            return has ? offsets.computeScrollDelta(view, destRect) : null;
        }

        /**
         * The start offset is tracked only with the top flag (2) and the end offset only with the
         * bottom flag (8). Returns null when the helper is null or neither flag is set.
         */
        public static final WindowInsetHelper.ScrollOffsets create(WindowInsetHelper helper) {
            WindowInsetHelper.ScrollOffsets result = null;
            if (helper != null) {
                int flags = helper.getEdgeFlags();
                Integer topOffset = WindowInsetHelper.hasEdgeFlag(flags, 2) ? Integer.valueOf(0) : null;
                Integer bottomOffset = WindowInsetHelper.hasEdgeFlag(flags, 8) ? Integer.valueOf(0) : null;
                if (topOffset != null || bottomOffset != null) {
                    result = new WindowInsetHelper.ScrollOffsets(topOffset, bottomOffset);
                }
            }

            return result;
        }

        /**
         * Refreshes only the tracked offsets, from the top and bottom of lastInsets, and sets them
         * to 0 when there are no insets yet. Call it after a fit so the offsets match the insets
         * that were applied.
         */
        public static final void update(WindowInsetHelper.ScrollOffsets offsets, Rect lastInsets) {
            if (offsets != null) {
                if (offsets.startOffset != null) {
                    offsets.startOffset = lastInsets != null ? lastInsets.top : 0;
                }

                if (offsets.endOffset != null) {
                    offsets.endOffset = lastInsets != null ? lastInsets.bottom : 0;
                }

            }
        }

        /**
         * True when at least one offset is non-null and non-zero. Freshly created offsets are both
         * 0, so no delta is computed until update stores a real inset.
         */
        private final boolean hasOffsets() {
            Integer start = this.startOffset;
            if (start == null || (int) start == 0) {
                Integer end = this.endOffset;
                if (end == null || (int) end == 0) {
                    return false;
                }
            }

            return true;
        }

    }
}
