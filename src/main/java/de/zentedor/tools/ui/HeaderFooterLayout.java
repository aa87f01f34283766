/*
 * Lays out up to four children: an optional background centered in the padded area, a header and a
 * footer each docked to one edge, and the content view in the space that remains. Subclasses
 * create the views. inflateViews builds and adds them once, using the position, theme, insets and
 * loading attributes read in the constructor; afterwards any other child added to this layout is
 * forwarded into the content view. onMeasure and onLayout walk the children in the same order
 * (background, header, footer, content), and each docked view shrinks the space left for the next.
 * Position codes 1 and 4 dock to the left, 16 to the right, 32 to the bottom, and any other value
 * to the top.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import app.res.StyleableIds;
import app.util.Assertions;
import app.util2.MathUtils;
import dordetia.BaseWorkerFragment;

public abstract class HeaderFooterLayout<HeaderView extends View, FooterView extends View, ContentView extends LoadingLayout> extends TabOrderedViewGroup<ViewGroup.LayoutParams> {
    private static final int[] styleAttrs6 = StyleableIds.headerFooterLayoutAttrs;

    private View backgroundView;
    private HeaderView headerView;
    /**
     * Header docking code; the default 2 falls into the top-docking branch.
     */
    private int headerPosition;
    private FooterView footerView;
    /**
     * Footer docking code; the default 32 docks to the bottom.
     */
    private int footerPosition;
    private ContentView contentView;
    /**
     * False while inflateViews adds its own views, so they stay direct children. True afterwards,
     * so isExtraView redirects other children into the content view.
     */
    private boolean ready;
    /**
     * Attributes held until inflateViews: [0] is loading as zero or non-zero, [1] is the insets
     * mode, where -1 means derive it from the docked edges, and [2] is the content theme resource
     * or 0. Set to null once consumed, which also stops inflateViews from running again.
     */
    private int[] pendingAttrs;
    /**
     * Set by setupOnce, so inflateViews is reached through it at most once.
     */
    private boolean initialized;

    /**
     * Copies recognised attributes into the fields and pendingAttrs, then recycles the array in
     * finally even if reading throws; a null array does nothing. The last three attributes are
     * skipped once pendingAttrs is null.
     */
    private final void readLayoutAttributes(TypedArray attrs) {
        if (attrs != null) {
            try {
                final int count = attrs.getIndexCount();
                for (int i = 0; i < count; i++) {
                    final int index = attrs.getIndex(i);
                    if (index == StyleableIds.attrHeaderPosition) {
                        headerPosition = attrs.getInt(index, headerPosition);
                    } else if (index == StyleableIds.attrFooterPosition) {
                        footerPosition = attrs.getInt(index, footerPosition);
                    } else if ((index == StyleableIds.attrThemeRes) && (pendingAttrs != null)) {
                        pendingAttrs[2] = attrs.getResourceId(index, pendingAttrs[2]);
                    } else if ((index == StyleableIds.attrLoading) && (pendingAttrs != null)) {
                        // Loading is stored as an int so it fits the int array, and isNonZero
                        // turns the current slot back into the boolean default.
                        pendingAttrs[0] = MathUtils.toInt(attrs.getBoolean(index, MathUtils.isNonZero(pendingAttrs[0])));
                    } else if ((index == StyleableIds.attrInsetsMode) && (pendingAttrs != null)) {
                        pendingAttrs[1] = attrs.getInt(index, pendingAttrs[1]);
                    } else {
                        if (Assertions.ENABLED) {
                            Assertions.expectNotSame(this, "Unhandled Index: " + index);
                        }
                    }
                }
            } finally {
                attrs.recycle();
            }
        }
    }

    /**
     * Before inflateViews finishes, and for the content view itself, children go to this layout.
     * After that, every other non-null child goes into the content view.
     */
    private final boolean isExtraView(View view) {
        return ready && (contentView != null) && (view != null) && (contentView != view);
    }

    /**
     * Side codes 1, 4 and 16 get the given size as width and -1 (MATCH_PARENT) as height; other
     * codes get full width and the size as height. For example, a header at 2 with WRAP_CONTENT is
     * added MATCH_PARENT wide and WRAP_CONTENT high.
     */
    @SuppressLint({"SwitchIntDef"})
    private final void addWithGravity(View child, int gravity, int size) {
        int w, h;
        switch (gravity) {
            case 1:
            case 4:
            case 16:
                w = size;
                h = -1;
                break;
            default:
                w = -1;
                h = size;
                break;
        }
        addView(child, w, h);
    }

    // removes the inset bit of the edge occupied by the view
    private static final int clearGravityBits(int modeBits, View view, int gravity) {
        // Bit 1 pairs with codes 1 and 4 (left), bit 4 with 16 (right), bit 8 with 32 (bottom),
        // and bit 2 with any other code (top); a null view clears nothing. For example, starting
        // from 15 with a header at 2 and a footer at 32 gives 15 & ~2 = 13, then 13 & ~8 = 5.
        final int result;
        if (view != null) {
            switch (gravity) {
                case 1:
                case 4:
                    result = modeBits & ~1;
                    break;
                case 16:
                    result = modeBits & ~4;
                    break;
                case 32:
                    result = modeBits & ~8;
                    break;
                default:
                    result = modeBits & ~2;
                    break;
            }
        } else {
            result = modeBits;
        }
        return result;
    }

    protected HeaderFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundView = null;
        headerView = null;
        headerPosition = 2;
        footerView = null;
        footerPosition = 32;
        contentView = null;
        ready = false;
        // Defaults: not loading, insets mode -1 (derive), and no content theme.
        pendingAttrs = new int[] { MathUtils.toInt(false), -1, 0 };
        initialized = false;
        // Read after the defaults above, so attribute values override them.
        readLayoutAttributes(obtainStyledArray(context, attrs, styleAttrs6));
    }

    /**
     * Only a call whose class argument equals the runtime class inflates, so a superclass passing
     * its own class while a subclass instance is built does nothing. The initialized flag stops
     * repeat calls.
     */
    protected final void setupOnce(Class<? extends HeaderFooterLayout<HeaderView, FooterView, ContentView>> currentClass) {
        if (currentClass.equals(getClass()) && !initialized) {
            initialized = true;
            inflateViews();
        }
    }

    @Override
    protected final boolean checkChildLayoutParams(ViewGroup.LayoutParams lp) {
        return true;
    }

    /**
     * Each addView overload checks isExtraView, so forwarding applies whichever overload is
     * called.
     */
    @Override
    public final void addView(View child) {
        if (isExtraView(child)) {
            contentView.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public final void addView(View child, int index) {
        if (isExtraView(child)) {
            contentView.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public final void addView(View child, int w, int h) {
        if (isExtraView(child)) {
            contentView.addView(child, w, h);
        } else {
            super.addView(child, w, h);
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (isExtraView(child)) {
            contentView.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        if (isExtraView(child)) {
            contentView.addView(child, params);
        } else {
            super.addView(child, params);
        }
    }

    /**
     * Optional; returning null adds no background.
     */
    protected View createBackground(Context ctx) {
        return null;
    }

    protected abstract HeaderView createHeader(Context ctx);

    protected abstract FooterView createFooter(Context ctx);

    /**
     * This size goes to addWithGravity: it becomes the width of a side-docked view and the height
     * of a top or bottom one.
     */
    protected int getHeaderSize(Context ctx) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getFooterSize(Context ctx) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Creates the content view; insets mode and loading state are applied to it afterwards
     */
    protected abstract ContentView createContent(Context ctx);

    /**
     * Does nothing once pendingAttrs is null. ready stays false while the views are added, so the
     * overridden addView keeps them as direct children. The background is added first, giving it
     * the lowest child index. The content view, created with the theme wrapper when a theme id is
     * set, must be non-null because it is added and configured without a check.
     */
    protected void inflateViews() {
        if (pendingAttrs != null) {
            final boolean loading = MathUtils.isNonZero(pendingAttrs[0]);
            final int insetsModeMask = pendingAttrs[1];
            final int themeRes = pendingAttrs[2];
            pendingAttrs = null;
            final Context context = getContext();
            ready = false;
            backgroundView = createBackground(context);
            if (backgroundView != null) {
                addView(backgroundView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            headerView = createHeader(context);
            if (headerView != null) {
                addWithGravity(headerView, headerPosition, getHeaderSize(context));
            }
            {
                final Context contentCtx = (themeRes != 0) ? new ContextThemeWrapper(context, themeRes) : context;
                contentView = createContent(contentCtx);
            }
            addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            footerView = createFooter(context);
            if (footerView != null) {
                addWithGravity(footerView, footerPosition, getFooterSize(context));
            }
            {
                // With the default -1, the insets are derived as 15 minus the bits of the edges a
                // header or footer occupies; an explicit mask is used as is. A result of 0 leaves
                // the content's insets mode untouched.
                final int insets = (insetsModeMask == -1) ?
                        clearGravityBits(clearGravityBits(15, headerView, headerPosition), footerView, footerPosition) :
                        insetsModeMask;
                if (insets != 0) {
                    contentView.setInsetsMode(insets, false);
                }
            }
            // From here on, extra children are forwarded into the content view.
            ready = true;
            // The loading attribute takes effect only in edit mode.
            if (loading && isInEditMode()) {
                contentView.setLoading(true);
            }
        }
    }

    public final View getBackgroundView() {
        return backgroundView;
    }

    public final HeaderView getHeaderView() {
        return headerView;
    }

    public final int getHeaderPosition() {
        return headerPosition;
    }

    public final FooterView getFooterView() {
        return footerView;
    }

    public final int getFooterPosition() {
        return footerPosition;
    }

    public final ContentView getContentView() {
        return contentView;
    }

    /**
     * Both methods delegate to the content view, so they need inflateViews to have run.
     */
    public final void setLoading(boolean flag) {
        contentView.setLoading(flag);
    }

    public final <ResultData> void loadContent(BaseWorkerFragment.ProgressWorkerFragment<?, ?, ResultData, ?> taskApi, LoadingLayout.LoadTaskCallback<ResultData> listener) {
        contentView.loadTask(taskApi, listener);
    }

    @Override
    protected final ViewGroup.LayoutParams createDefaultParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressLint({"SwitchIntDef"})
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The free rectangle ml..mr, mt..mb starts as the padded area. The header and then the
        // footer each take a strip from their edge and shrink it, and the content is centered in
        // what is left. For example, in a 400-wide area a 100-wide header at code 1 sets ml to
        // 100, and a 300-wide content is placed at x = 100 + (300 - 300) / 2 = 100.
        int ml = getPaddingLeft();
        int mt = getPaddingTop();
        int mr = getMeasuredWidth() - getPaddingRight();
        int mb = getMeasuredHeight() - getPaddingBottom();
        // The background is centered in the full padded area and does not shrink it.
        if (isVisible(backgroundView)) {
            final int width = backgroundView.getMeasuredWidth();
            final int height = backgroundView.getMeasuredHeight();
            // A span below zero counts as 0. A child wider than the span gets a negative offset
            // and overhangs both sides equally.
            final int x = ((Math.max(mr - ml, 0) - width) / 2) + ml;
            final int y = ((Math.max(mb - mt, 0) - height) / 2) + mt;
            backgroundView.layout(x, y, x + width, y + height);
        }
        if (isVisible(headerView)) {
            final int width = headerView.getMeasuredWidth();
            final int height = headerView.getMeasuredHeight();
            switch (headerPosition) {
                case 1:
                case 4:
                case 16:
                    {
                        // Side-docked views are centered vertically within the remaining height.
                        final int y = ((Math.max(mb - mt, 0) - height) / 2) + mt;
                        if (headerPosition == 16) {
                            final int x = mr - width;
                            headerView.layout(x, y, x + width, y + height);
                            mr = x;
                        } else {
                            final int x = ml;
                            ml = x + width;
                            headerView.layout(x, y, ml, y + height);
                        }
                    }
                    break;
                default:
                    {
                        final int x = ((Math.max(mr - ml, 0) - width) / 2) + ml;
                        if (headerPosition == 32) {
                            final int y = mb - height;
                            headerView.layout(x, y, x + width, mb);
                            mb = y;
                        } else {
                            final int y = mt;
                            mt = y + height;
                            headerView.layout(x, y, x + width, mt);
                        }
                    }
                    break;
            }
        }
        // The footer follows the header's rules on the rectangle the header left, so with both on
        // the same edge the footer sits inside the header.
        if (isVisible(footerView)) {
            final int width = footerView.getMeasuredWidth();
            final int height = footerView.getMeasuredHeight();
            switch (footerPosition) {
                case 1:
                case 4:
                case 16:
                    {
                        final int y = ((Math.max(mb - mt, 0) - height) / 2) + mt;
                        if (footerPosition == 16) {
                            final int x = mr - width;
                            footerView.layout(x, y, x + width, y + height);
                            mr = x;
                        } else {
                            final int x = ml;
                            ml = x + width;
                            footerView.layout(x, y, ml, y + height);
                        }
                    }
                    break;
                default:
                    {
                        final int x = ((Math.max(mr - ml, 0) - width) / 2) + ml;
                        if (footerPosition == 32) {
                            final int y = mb - height;
                            footerView.layout(x, y, x + width, mb);
                            mb = y;
                        } else {
                            final int y = mt;
                            mt = y + height;
                            footerView.layout(x, y, x + width, mt);
                        }
                    }
                    break;
            }
        }
        if (isVisible(contentView)) {
            final int width = contentView.getMeasuredWidth();
            final int height = contentView.getMeasuredHeight();
            final int x = ml + ((Math.max(mr - ml, 0) - width) / 2);
            final int y = mt + ((Math.max(mb - mt, 0) - height) / 2);
            contentView.layout(x, y, x + width, y + height);
        }
    }

    @SuppressLint({"SwitchIntDef"})
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available size is the spec size minus padding for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED; children are measured with the parent's original modes.
        final int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = ((widthSpecMode == View.MeasureSpec.AT_MOST) || (widthSpecMode == View.MeasureSpec.EXACTLY)) ?
                Math.max(0, View.MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding(this)) :
                0;
        int heightSize = ((heightSpecMode == View.MeasureSpec.AT_MOST) || (heightSpecMode == View.MeasureSpec.EXACTLY)) ?
                Math.max(0, View.MeasureSpec.getSize(heightMeasureSpec) - getVerticalPadding(this)) :
                0;
        int width = 0;
        int height = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        // The background is measured against the full space and seeds the size, but it uses up
        // none of the space.
        if (isVisible(backgroundView)) {
            measureChildUnpadded(backgroundView,
                    View.MeasureSpec.makeMeasureSpec(widthSize, widthSpecMode),
                    View.MeasureSpec.makeMeasureSpec(heightSize, heightSpecMode)
            );
            width = Math.max(0, backgroundView.getMeasuredWidth());
            height = Math.max(0, backgroundView.getMeasuredHeight());
        }
        if (isVisible(headerView)) {
            measureChildUnpadded(headerView,
                    View.MeasureSpec.makeMeasureSpec(widthSize, widthSpecMode),
                    View.MeasureSpec.makeMeasureSpec(heightSize, heightSpecMode)
            );
            final int childWidth = headerView.getMeasuredWidth();
            final int childHeight = headerView.getMeasuredHeight();
            // A side-docked view adds its width and takes it from the width left for later
            // children; a top or bottom one does the same with height. For example, EXACTLY 400
            // wide with 20 padding leaves 380, and a 100-wide left header leaves 280 for the
            // footer and content.
            switch (headerPosition) {
                case 1:
                case 4:
                case 16:
                    width += childWidth;
                    usedWidth += childWidth;
                    height = Math.max(height, childHeight);
                    widthSize = Math.max(0, widthSize - childWidth);
                    break;
                default:
                    width = Math.max(width, childWidth);
                    height += childHeight;
                    usedHeight += childHeight;
                    heightSize = Math.max(0, heightSize - childHeight);
                    break;
            }
        }
        if (isVisible(footerView)) {
            measureChildUnpadded(footerView,
                    View.MeasureSpec.makeMeasureSpec(widthSize, widthSpecMode),
                    View.MeasureSpec.makeMeasureSpec(heightSize, heightSpecMode)
            );
            final int childWidth = footerView.getMeasuredWidth();
            final int childHeight = footerView.getMeasuredHeight();
            switch (footerPosition) {
                case 1:
                case 4:
                case 16:
                    width += childWidth;
                    usedWidth += childWidth;
                    height = Math.max(height, childHeight);
                    widthSize = Math.max(0, widthSize - childWidth);
                    break;
                default:
                    width = Math.max(width, childWidth);
                    height += childHeight;
                    usedHeight += childHeight;
                    heightSize = Math.max(0, heightSize - childHeight);
                    break;
            }
        }
        if (isVisible(contentView)) {
            measureChildUnpadded(contentView,
                    View.MeasureSpec.makeMeasureSpec(widthSize, widthSpecMode),
                    View.MeasureSpec.makeMeasureSpec(heightSize, heightSpecMode)
            );
            // The content's size is added to what the docked views used, and the larger of that
            // and the running total wins.
            width = Math.max(width, usedWidth + contentView.getMeasuredWidth());
            height = Math.max(height, usedHeight + contentView.getMeasuredHeight());
        }
        // Padding is added back before the size is resolved against the original specs.
        setResolvedMeasuredDimension(widthMeasureSpec,
                width + getHorizontalPadding(this),
                heightMeasureSpec,
                height + getVerticalPadding(this)
        );
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams(AttributeSet attrs) {
        return new ViewGroup.LayoutParams(getContext(), attrs);
    }

    @Override
    protected final ViewGroup.LayoutParams convertLayoutParams(ViewGroup.LayoutParams from) {
        return new ViewGroup.LayoutParams(from);
    }
}
