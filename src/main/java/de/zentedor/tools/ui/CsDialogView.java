/*
 * Lays out each visible child in the same padded area, one over another, and places each by its
 * own gravity value. The group measures as the largest child plus padding. Group attributes set
 * min and max widths and heights, resolved against the incoming measure specs, plus a padding and
 * a background. Both are applied to each newly added child that has none of its own. An optional
 * window-insets helper handles fitSystemWindows and draws a preview over the children. The addView
 * overloads share a flag so defaults are applied once per outermost add. onMeasure clamps children
 * to the max sizes and re-measures wrap_content children that come out below the minimum. onLayout
 * then positions each child inside the padding box.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import app.util.Assertions;
import app.res.StyleableIds;
import app.res.ThemeAttrIds;
import app.ui.DimensionValue;
import app.ui.FlagUtils;
import app.ui.WindowInsetHelper;

public final class CsDialogView extends TabOrderedViewGroup<CsDialogView.DialogLayoutParams> {

    // <editor-fold defaultstate="collapsed" desc="(Nested Type DialogLayoutParams)">
    public static final class DialogLayoutParams extends ViewGroup.LayoutParams {
        /**
         * These attributes are read from a child's XML layout attributes, not from the group's
         * own.
         */
        private static final int[] ATTRIBUTES = StyleableIds.csDialogViewLayout;

        // <editor-fold defaultstate="collapsed" desc="(Fields)">
        private int gravity;
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="(Constructors)">
        public DialogLayoutParams(Context context, AttributeSet attrs) {
            // All three constructors, and onLayout for foreign params, use gravity 12 when nothing
            // else is given.
            super(context, attrs);

            // Set defaults
            gravity = 12;

            // Only indices actually present are visited through getIndexCount, so an absent
            // gravity keeps the default of 12.
            TypedArray a = TabOrderedViewGroup.obtainStyledArray(context, attrs, ATTRIBUTES);
            if (a != null) {
                try {
                    final int n = a.getIndexCount();
                    for (int i=0; i < n; i++) {
                        final int index = a.getIndex(i);
                        if (index == StyleableIds.csDialogViewLayoutGravity) {
                            gravity = FlagUtils.getIntAttr(a, index, gravity);
                        } else {
                            // Any other index in the child styleable is only reported when
                            // assertions are enabled; otherwise it is ignored.
                            if (Assertions.ENABLED) Assertions.expectNotSame(this, "Unhandled Index: " + index);
                        }
                    }
                } finally {
                    a.recycle();
                }
            }
        }

        public DialogLayoutParams(int width, int height) {
            super(width, height);

            // Set defaults
            gravity = 12;
        }

        public DialogLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Gravity is copied only from another DialogLayoutParams; any other params type falls
            // back to 12.
            gravity = (source instanceof DialogLayoutParams) ? ((DialogLayoutParams) source).gravity : 12;
        }
        // </editor-fold>

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="(Fields)">
    private static final int[] ATTRIBUTES = StyleableIds.csDialogView;

    // -- Layout attributes --
    private final DimensionValue maxWidth = new DimensionValue();
    /**
     * onMeasure resolves each limit against the spec size with -1 as the fallback and treats a
     * negative result as no limit.
     */
    private final DimensionValue minWidth = new DimensionValue();
    private final DimensionValue maxHeight = new DimensionValue();
    private final DimensionValue minHeight = new DimensionValue();
    /**
     * Applied only to children whose four paddings are all 0.
     */
    private int padding = 0;
    /**
     * Template background for children that have none; each child receives a drawable derived from
     * it in applyChildDefaults.
     */
    private Drawable background = null;
    // Inset support
    private WindowInsetHelper insetsHelper = null;
    // Misc
    private boolean addingChild = false;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="(Constructors)">
    public CsDialogView(Context context) {
        // Delegates so that every construction path goes through the three-argument constructor
        // and reads the group attributes.
        this(context, null);
    }

    public CsDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, ThemeAttrIds.defStyleAttr);
    }

    public CsDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readLayoutAttributes(TabOrderedViewGroup.obtainStyledArrayWithDefault(context, attrs, defStyle, ATTRIBUTES));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="(Methods)">
    // -- Private --
    private final void readLayoutAttributes(TypedArray a) {
        // Read attributes
        if (a != null) {
            try {
                // The two inset attributes both reach the same branch. This flag builds the helper
                // once, from both indices, whichever one comes first.
                boolean requireInsetsHelper = true;
                final int n = a.getIndexCount();
                for (int i = 0; i < n; i++) {
                    final int index = a.getIndex(i);
                    if (index == StyleableIds.csDialogViewMaxWidth) {
                        // The edit-mode flag goes to the reader so dimensions can be handled for
                        // the layout preview.
                        maxWidth.readFrom(a, index, isInEditMode());
                    } else if (index == StyleableIds.csDialogViewMinWidth) {
                        minWidth.readFrom(a, index, isInEditMode());
                    } else if (index == StyleableIds.csDialogViewMaxHeight) {
                        maxHeight.readFrom(a, index, isInEditMode());
                    } else if (index == StyleableIds.csDialogViewMinHeight) {
                        minHeight.readFrom(a, index, isInEditMode());
                    } else if (index == StyleableIds.csDialogViewPadding) {
                        padding = a.getDimensionPixelSize(index, padding);
                    } else if (index == StyleableIds.csDialogViewChildBackground) {
                        background = ViewUtils.getDrawable(this, a, index);
                    } else if ((index == StyleableIds.csDialogViewInsetsPrimary) || (index == StyleableIds.csDialogViewInsetsSecondary)) {
                        if (requireInsetsHelper) {
                            insetsHelper = WindowInsetHelper.fromAttributes(this, a, StyleableIds.csDialogViewInsetsPrimary, StyleableIds.csDialogViewInsetsSecondary);
                            requireInsetsHelper = false;
                        }
                    } else {
                        if (Assertions.ENABLED) Assertions.expectNotSame(this, "Unhandled Index: " + index);
                    }
                }
            } finally {
                a.recycle();
            }
        }

        // Runs after the null check, so it is reached even when no typed array was obtained and
        // the helper is still null.
        WindowInsetHelper.padEditMode(insetsHelper, this);
    }

    private final void applyChildDefaults(View child) {
        if (child != null) {
            // Set padding, if available (to given child)
            if ((padding > 0) && (child.getPaddingLeft() == 0) && (child.getPaddingTop() == 0) && (child.getPaddingRight() == 0) && (child.getPaddingBottom() == 0)) {
                child.setPadding(padding, padding, padding, padding);
            }

            // Set background, if available (to given child)
            if ((background != null) && (child.getBackground() == null)) {
                // Each child gets its own Drawable instance created from the shared constant state.
                final Drawable.ConstantState state = background.getConstantState();
                // When the drawable has no constant state, the one instance is shared by every
                // child that receives it.
                child.setBackgroundDrawable((state != null) ? state.newDrawable(getResources()) : background);
            }
        }
    }

    // -- Protected --
    @Override
    protected boolean checkChildLayoutParams(ViewGroup.LayoutParams p) {
        // Only DialogLayoutParams pass; onLayout still accepts other params by falling back to
        // gravity 12.
        return (p instanceof DialogLayoutParams);
    }

    @Override
    public final void addView(View child) {
        // ViewGroup's addView overloads call one another, so this flag makes only the outermost
        // call apply defaults, and it does so after the child is attached.
        if (addingChild) {
            super.addView(child);
        } else {
            addingChild = true;
            super.addView(child);
            applyChildDefaults(child);
            addingChild = false;
        }
    }

    @Override
    public final void addView(View child, int index) {
        if (addingChild) {
            super.addView(child, index);
        } else {
            addingChild = true;
            super.addView(child, index);
            applyChildDefaults(child);
            addingChild = false;
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        if (addingChild) {
            super.addView(child, width, height);
        } else {
            addingChild = true;
            super.addView(child, width, height);
            applyChildDefaults(child);
            addingChild = false;
        }
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (addingChild) {
            super.addView(child, index, params);
        } else {
            addingChild = true;
            super.addView(child, index, params);
            applyChildDefaults(child);
            addingChild = false;
        }
    }

    @Override
    public final void addView(View child, ViewGroup.LayoutParams params) {
        if (addingChild) {
            super.addView(child, params);
        } else {
            addingChild = true;
            super.addView(child, params);
            applyChildDefaults(child);
            addingChild = false;
        }
    }

    @Override
    protected DialogLayoutParams createDefaultParams() {
        // Children added without params wrap their content and use gravity 12.
        return new DialogLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected DialogLayoutParams createLayoutParams(AttributeSet attrs) {
        return new DialogLayoutParams(getContext(), attrs);
    }

    @Override
    protected DialogLayoutParams convertLayoutParams(ViewGroup.LayoutParams params) {
        return new DialogLayoutParams(params);
    }

    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // The inset preview is drawn after the children, so it appears on top of them.
        super.dispatchDraw(canvas);

        WindowInsetHelper.drawPreview(insetsHelper, canvas, this, null);
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // The helper's result decides whether the base implementation runs and what is returned.
        // With any other result the insets are not passed to the base, and false is returned.
        switch (WindowInsetHelper.fitSystemWindows(insetsHelper, this, insets)) {
            case fswReturnSuperOfOwner:
                return super.fitSystemWindows(insets);
            case fswReturnFalseAndCallSuperOfOwner:
                super.fitSystemWindows(insets);
                return false;
            default:
                return false;
        }
    }

    @Override
    protected final void onLayout(boolean changed, int paramLeft, int paramTop, int paramRight, int paramBottom) {
        // paddingRight and paddingBottom below are the edge coordinates of the inner box, not
        // padding amounts. For example, width 300 with 20 px padding on each side gives a box from
        // 20 to 280.
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getMeasuredWidth() - getPaddingRight();
        final int paddingBottom = getMeasuredHeight() - getPaddingBottom();

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (TabOrderedViewGroup.isVisible(child)) {
                ViewGroup.LayoutParams lp = child.getLayoutParams();

                // Get child position and dimension
                int childLeft;
                int childTop;
                int childRight;
                int childBottom;

                // Respect gravity
                final int gravity = (lp instanceof DialogLayoutParams) ? ((DialogLayoutParams) lp).gravity : 12;
                // hPos is matched against the horizontal cases and vPos against the vertical ones;
                // any other value falls to the left or top default.
                final int hPos = FlagUtils.startFlags(gravity);
                final int vPos = FlagUtils.endFlags(gravity);
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                switch (hPos) {
                    case 16: // right
                        // For example, in a box from 20 to 280, a 100 px child gets 180..280. A
                        // 300 px child is clamped to 20..280 and so is laid out narrower than it
                        // measured.
                        childLeft = Math.max(paddingLeft, paddingRight - childWidth);
                        childRight = paddingRight;
                        break;
                    case 4: // horizontally centered
                        // For example, in a box from 20 to 280, a 101 px child has half 50 and
                        // center 150, giving 100..201. Using childWidth - halfWidth keeps odd
                        // widths whole.
                        final int halfWidth = (childWidth / 2);
                        final int centerH = ((paddingRight - paddingLeft) / 2) + paddingLeft;
                        childLeft = Math.max(paddingLeft, centerH - halfWidth);
                        childRight = Math.min(paddingRight, centerH + (childWidth - halfWidth));
                        break;
                    default:
                        // Left-aligned; the right edge is clamped so the child never reaches past
                        // the padding box.
                        childLeft = paddingLeft;
                        childRight = Math.min(paddingRight, childLeft + childWidth);
                        break;
                }

                switch (vPos) {
                    case 32: // bottom
                        // Same rule as right alignment, applied to the vertical axis.
                        childTop = Math.max(paddingTop, paddingBottom - childHeight);
                        childBottom = paddingBottom;
                        break;
                    case 8: // vertically centered
                        final int halfHeight = (childHeight / 2);
                        final int centerV = ((paddingBottom - paddingTop) / 2) + paddingTop;
                        // Vertical centering follows the horizontal math, with a top clamp at
                        // paddingTop and a bottom clamp at paddingBottom.
                        childTop = Math.max(paddingTop, centerV - halfHeight);
                        childBottom = Math.min(paddingBottom, centerV + (childHeight - halfHeight));
                        break;
                    default:
                        childTop = paddingTop;
                        childBottom = Math.min(paddingBottom, childTop + childHeight);
                        break;
                }

                // Children are not re-measured when clamped, so a child can be laid out smaller
                // than its measured size.
                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The padding of the control is subtracted from the space available to the children
        final int hPadding = TabOrderedViewGroup.getHorizontalPadding(this);
        final int vPadding = TabOrderedViewGroup.getVerticalPadding(this);

        // Prepare measure spec for children to realise min, max, precise and flexible layout
        int childWidthMeasureSpec = widthMeasureSpec;
        // A value of -1 means no limit. It stays -1 in UNSPECIFIED mode, where the incoming spec
        // is passed on unchanged.
        int childMaxWidth = -1;
        int childMinWidth = -1;
        final int modeW = View.MeasureSpec.getMode(widthMeasureSpec);
        if ((modeW == View.MeasureSpec.AT_MOST) || (modeW == View.MeasureSpec.EXACTLY)) {
            final int sizeW = View.MeasureSpec.getSize(widthMeasureSpec);
            // The max is resolved against the full spec size, then limited by the space left after
            // padding. For example, sizeW 400, hPadding 32 and a max of 300 give min(300, 368) =
            // 300.
            final int w = maxWidth.resolve(sizeW, -1);
            childMaxWidth = Math.max(sizeW - hPadding, 0);
            if (w >= 0) childMaxWidth = Math.min(w, childMaxWidth);
            childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(childMaxWidth, modeW);

            childMinWidth = minWidth.resolve(sizeW, -1);
            // The minimum never exceeds the maximum; an unset minimum stays at -1.
            if (w >= 0) childMinWidth = Math.min(childMinWidth, w);
        }

        int childHeightMeasureSpec = heightMeasureSpec;
        int childMaxHeight = -1;
        int childMinHeight = -1;
        final int modeH = View.MeasureSpec.getMode(heightMeasureSpec);
        if ((modeH == View.MeasureSpec.AT_MOST) || (modeH == View.MeasureSpec.EXACTLY)) {
            final int sizeH = View.MeasureSpec.getSize(heightMeasureSpec);
            final int h = maxHeight.resolve(sizeH, -1);
            // Height uses the same rules as width, applied to the vertical padding and the height
            // limits.
            childMaxHeight = Math.max(sizeH - vPadding, 0);
            if (h >= 0) childMaxHeight = Math.min(h, childMaxHeight);
            childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childMaxHeight, modeH);

            childMinHeight = minHeight.resolve(sizeH, -1);
            if (h >= 0) childMinHeight = Math.min(childMinHeight, h);
        }

        // Measure Children
        int childLayoutWidth = 0;
        int childLayoutHeight = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (TabOrderedViewGroup.isVisible(child)) {
                final ViewGroup.LayoutParams layout = child.getLayoutParams();

                int requestedWidth = (layout == null) ? LayoutParams.WRAP_CONTENT : layout.width;
                int requestedHeight = (layout == null) ? LayoutParams.WRAP_CONTENT : layout.height;

                // Only explicit pixel sizes are clamped; match_parent and wrap_content are
                // negative and stay as they are.
                if ((childMaxWidth > 0) && (requestedWidth > 0) && (requestedWidth > childMaxWidth)) {
                    requestedWidth = childMaxWidth;
                }
                // And also handle maximum height
                if ((childMaxHeight > 0) && (requestedHeight > 0) && (requestedHeight > childMaxHeight)) {
                    requestedHeight = childMaxHeight;
                }

                // Padding is passed as 0 because it has already been removed from the child specs
                // above.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(childWidthMeasureSpec, 0, requestedWidth);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(childHeightMeasureSpec, 0, requestedHeight);
                child.measure(childWidthSpec, childHeightSpec);

                // Handle minimum
                if ((requestedWidth == LayoutParams.WRAP_CONTENT) && (childMinWidth > child.getMeasuredWidth())) {
                    childWidthSpec = ViewGroup.getChildMeasureSpec(childWidthMeasureSpec, 0, childMinWidth);
                    child.measure(childWidthSpec, childHeightSpec);
                }
                if ((requestedHeight == LayoutParams.WRAP_CONTENT) && (childMinHeight > child.getMeasuredHeight())) {
                    // This reuses childWidthSpec, which may already be the min-width spec from the
                    // step above.
                    child.measure(childWidthSpec,
                                  ViewGroup.getChildMeasureSpec(childHeightMeasureSpec, 0, childMinHeight));
                }

                // The group's own size becomes the largest child in each direction plus padding,
                // resolved against the incoming specs.
                childLayoutWidth = Math.max(childLayoutWidth, child.getMeasuredWidth());
                childLayoutHeight = Math.max(childLayoutHeight, child.getMeasuredHeight());
            }
        }

        // Calculate dimension
        setResolvedMeasuredDimension(widthMeasureSpec,
                                      childLayoutWidth + hPadding,
                                      heightMeasureSpec,
                                      childLayoutHeight + vPadding);
    }
    // </editor-fold>

}
