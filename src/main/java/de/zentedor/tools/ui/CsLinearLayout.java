package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import app.drawable.ScaledDrawable;
import app.res.StyleableIds;
import app.ui.ViewBorder;
import app.util.Assertions;
import app.util.BitFlags;

/**
 * Stylable replacement for {@link LinearLayout}.
 *
 * The following XML attributes are handled by this class:
 * <ul>
 *     <li>
 *         <b>anchorId (int, AnchorLayoutParams)</b> - ID of a sibling view; while that view is GONE the
 *                                                     child is measured with no size, default is <code>0</code>.
 *     </li>
 *     <li>
 *         <b>tabOrderBegin (int, CsLinearLayout)</b> - Begin of tab order range of the layout,
 *                                                      default is <code>-1</code>.
 *     </li>
 * </ul>
 *
 * <div class="note">
 * This class extends {@link LinearLayout} and is listed so that it can be used in Layout XML files.
 * </div>
 *
 * @see LinearLayout
 */
public class CsLinearLayout extends LinearLayout {
    /**
     * Flag whether padding for the leading divider has been added.
     */
    private boolean dividerPadded = false;
    /**
     * Border helper.
     */
    private ViewBorder dividerHelper = null;
    /**
     * Fallback divider drawable.
     */
    private Drawable fallbackDivider = null;
    /**
     * Begin of tab order range.
     */
    private int tabOrderBegin = -1;
    /**
     * A flag which determines if the state should propagated to children.
     */
    private boolean stateEnabled = true;
    /**
     * Attribute ids.
     */
    private static final int[] styleableAttrs = StyleableIds.csLinearLayoutAttrs;


    /**
     * Class for storing anchor ID in linear layout params.
     */
    public static final class AnchorLayoutParams extends LinearLayout.LayoutParams {
        /**
         * Attribute ids.
         */
        private static final int[] styleableAttrs = StyleableIds.csLinearLayoutParamsAttrs;
        /**
         * Anchor ID, default is <code>0</code>.
         */
        private int anchorId = 0;
        /**
         * Anchor resolved flag.
         */
        private boolean anchorResolved = false;
        /**
         * Anchored view.
         */
        private View anchorView = null;


        /**
         * Creates a new set of layout parameters with the specified width and height.
         * @param width Valid values: {@link #WRAP_CONTENT}, {@link #MATCH_PARENT} or a fixed pixel
         *              value.
         * @param height Valid values: {@link #WRAP_CONTENT}, {@link #MATCH_PARENT} or a fixed pixel
         *               value.
         */
        public AnchorLayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Creates a new set of layout parameters. The values are extracted from the supplied
         * attributes set and context. The XML attributes mapped to this set of layout parameters
         * are specific to the parent ViewGroup that will host the child.
         * @param c
         * <code>(Context)</code>[can be NULL]<br/>
         * The application environment.
         * @param attrs
         * <code>(AttributeSet)</code><br/>
         * The set of attributes from which to extract values.
         * @see app.res.StyleableIds#anchorIdAttr
         */
        public AnchorLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            // Obtain the styled result.
            if (c != null) {
                // The context may be null here, and no attributes are read in that case; anchorId
                // then stays 0 and the child is always measured normally.
                applyAttributes(TabOrderedViewGroup.obtainStyledArray(c, attrs, styleableAttrs));
            }
        }

        /**
         * Creates a new set of layout parameters from the given source.
         * @param p
         * <code>(ViewGroup.LayoutParams)</code><br/>
         * The source layout parameters.
         */
        public AnchorLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }


        /**
         * Resolves the anchored view of this child.
         * @param layout
         * <code>(CsLinearLayout)</code><br/>
         * The parent layout.
         * @return Returns <code>View</code> object or NULL if resolving fails.
         */
        private final View resolveAnchor(CsLinearLayout layout) {
            View result = null;

            // An anchorId of 0 means no anchor, so the lookup is skipped and null is returned
            // without touching the cached state.
            if (anchorId != 0) {
                // The lookup runs once per params object and its result is cached, even when it is
                // null; a sibling added later with the same ID is therefore never found unless
                // applyAttributes resets the flag.
                if (!anchorResolved) {
                    anchorResolved = true;
                    anchorView = layout.findViewById(anchorId);
                }

                result = anchorView;
            }

            return result;
        }

        /**
         * Apply attributes.
         * @param attrs
         * <code>(TypedArray)</code><br/>
         * Attributes array.
         * @see app.res.StyleableIds#anchorIdAttr
         */
        private final void applyAttributes(TypedArray attrs) {
            if (attrs != null) {
                try {
                    // Obtain constraint attributes
                    if (attrs.hasValue(StyleableIds.anchorIdAttr))
                        anchorId = attrs.getResourceId(StyleableIds.anchorIdAttr, anchorId);
                }
                finally {
                    // Release the TypedArray so that it can be reused.
                    attrs.recycle();
                }
            }

            // Reset resolved state
            anchorResolved = false;
            // Clearing the cache here makes the next resolveAnchor call look the view up again
            // with the anchorId just read.
            anchorView = null;
        }
    }

    /**
     * Constructor with context object.
     * @param c
     * <code>(Context)</code><br/>
     * Defines the view's theme to use to inflate child items and obtain the default values for
     * view attributes.
     * @see app.res.StyleableIds#tabOrderAttr
     */
    public CsLinearLayout(Context c) {
        // Super constructor
        super(c);
        // Apply styled attributes
        applyAttributes(TabOrderedViewGroup.obtainContextStyledArray(getContext(), styleableAttrs));
    }

    /**
     * Constructor with context object and view attributes.
     * @param c
     * <code>(Context)</code><br/>
     * Defines the view's theme to use to inflate child items and obtain the default values for
     * view attributes.
     * @param attrs
     * <code>(AttributeSet)</code><br/>
     * The view attributes.
     * @see app.res.StyleableIds#tabOrderAttr
     */
    public CsLinearLayout(Context c, AttributeSet attrs) {
        // Super constructor
        super(c, attrs);
        // Apply styled attributes
        applyAttributes(TabOrderedViewGroup.obtainStyledArray(getContext(), attrs, styleableAttrs));
    }

    /**
     * Constructor with context object, view attributes and default style.
     * @param c
     * <code>(Context)</code><br/>
     * Defines the view's theme to use to inflate child items and obtain the default values for
     * view attributes.
     * @param attrs
     * <code>(AttributeSet)</code><br/>
     * The view attributes.
     * @param defStyle
     * <code>(int)</code><br/>
     * Style resource ID that supplies default values for the view.
     * @see app.res.StyleableIds#tabOrderAttr
     */
    public CsLinearLayout(Context c, AttributeSet attrs, int defStyle) {
        // Super constructor
        super(c, attrs, defStyle);
        // Apply styled attributes
        applyAttributes(TabOrderedViewGroup.obtainStyledArrayWithDefault(getContext(), attrs, defStyle,
                                                                         styleableAttrs));
    }

    /**
     * Utility to apply attributes
     * @param attrs
     * <code>(TypedArray)</code><br/>
     * Attributes array.
     * @see app.res.StyleableIds#tabOrderAttr
     */
    private final void applyAttributes(TypedArray attrs) {
        // A null array skips all attribute handling but still applies the border helper below,
        // which may itself be null.
        if (attrs != null) {
            Drawable divider = null;
            int dividerWidth = -1;

            try {
                int count = attrs.getIndexCount();
                boolean first = true;

                // Traverse all indexes
                for (int i = 0; i < count; i++) {
                    int attr = attrs.getIndex(i);

                    if (attr == StyleableIds.tabOrderAttr) {
                        tabOrderBegin = attrs.getInt(attr, tabOrderBegin);
                    }
                    else if ((attr == StyleableIds.borderWidthAttr) || (attr == StyleableIds.borderColorAttr) ||
                             (attr == StyleableIds.cornerRadiusAttr)) {
                        // The three border attributes are read together by one call, so only the
                        // first of them met in the loop builds the helper; the others would just
                        // rebuild the same object.
                        if (first) {
                            dividerHelper = ViewBorder.fromAttributes(attrs, StyleableIds.cornerRadiusAttr,
                                                                      StyleableIds.borderWidthAttr,
                                                                      StyleableIds.borderColorAttr);
                            first = false;
                        }
                    }
                    else if (attr == StyleableIds.dividerDrawableAttr)
                        divider = ViewUtils.getDrawable(this, attrs, attr);
                    else if (attr == StyleableIds.dividerWidthAttr)
                        dividerWidth = attrs.getDimensionPixelSize(attr, dividerWidth);
                    else if (attr == StyleableIds.stateEnabledAttr)
                        stateEnabled = attrs.getBoolean(attr, stateEnabled);
                    else if (Assertions.ENABLED)
                        Assertions.expectNotSame(this, "Unhandled Index: " + attr);
                }
            }
            finally {
                // Release the TypedArray so that it can be reused.
                attrs.recycle();
            }

            // Assign divider width?!
            if (dividerWidth > 0) {
                // Check divider
                if (divider == null)
                    divider = new ColorDrawable(ViewUtils.getColor(getContext(), android.R.color.transparent));
                // Check orientation
                if (getOrientation() == LinearLayout.HORIZONTAL) {
                    // A divider with no intrinsic width, such as the transparent ColorDrawable
                    // made above, would be drawn zero pixels wide, so it is wrapped to force the
                    // requested size along the layout axis.
                    if (divider.getIntrinsicWidth() <= 0)
                        divider = new ScaledDrawable(divider, dividerWidth, true);
                }
                else {
                    // Vertical layouts stack dividers by height, so the intrinsic height is
                    // checked here instead of the width.
                    if (divider.getIntrinsicHeight() <= 0)
                        divider = new ScaledDrawable(divider, dividerWidth, false);
                }

                // Apply divider drawable
                setDividerDrawable(divider);
            }
        }

        // Apply border helper
        ViewBorder.applyTo(dividerHelper, this);
    }

    /**
     * Adjust divider padding if necessary.
     * @param divider
     * <code>(Drawable)</code><br/>
     * Divider drawable.
     * @param reset
     * <code>(boolean)</code><br/>
     * If TRUE, the padding will be removed, otherwise it will be added.
     */
    private final void applyDividerPadding(Drawable divider, boolean reset) {
        // The leading divider sits left of the first child in horizontal layouts and above it in
        // vertical ones, so only that one padding edge is changed.
        boolean horizontal = (getOrientation() == LinearLayout.HORIZONTAL);
        int size = horizontal ? divider.getIntrinsicWidth() : divider.getIntrinsicHeight();
        // Dividers without an intrinsic size on the layout axis change no padding and leave the
        // flag as it was, so later calls try again.
        if (size > 0) {
            // Set flag
            dividerPadded = !reset;
            // Apply padding
            setPadding(Math.max(0, getPaddingLeft() + (horizontal ? size : 0) * (reset ? -1 : 1)),
                       Math.max(0, getPaddingTop() + (horizontal ? 0 : size) * (reset ? -1 : 1)),
                       getPaddingRight(), getPaddingBottom());
        }
    }

    /**
     * Adjusts left or top padding if divider is set and GONE view at first position.
     */
    private final void adjustDividerPadding() {
        // Legacy
        // BEGIN_INCLUDE(DVL_Legacy)
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) &&
            BitFlags.allBitsSet(getShowDividers(), LinearLayout.SHOW_DIVIDER_BEGINNING)) {
            // On releases before M, a leading divider is still drawn when the first child is GONE;
            // the padding is shifted by the divider size so the content does not overlap it, and
            // removed again once the child is visible. The flag keeps the shift from being applied
            // twice.
            int count = getChildCount();
            if (count > 0) {
                // Get first child
                View view = getChildAt(0);
                if (view != null) {
                    // Get visibility state
                    boolean gone = (view.getVisibility() == View.GONE);
                    // Get divider drawable
                    Drawable divider = getDividerDrawableIntern();

                    // Adjust padding if necessary
                    if (divider != null) {
                        // For example, with a 4 px divider and a top padding of 10, hiding the
                        // first child raises the padding to 14, and showing it lowers it back to
                        // 10; the result is clamped at 0.
                        if (gone && !dividerPadded)
                            applyDividerPadding(divider, false);
                        else if (!gone && dividerPadded)
                            applyDividerPadding(divider, true);
                    }
                }
            }
        }
        // END_INCLUDE(DVL_Legacy)
    }

    /**
     * Returns divider drawable
     * @return Returns <code>Drawable</code> object.
     * @see #getDividerDrawable
     */
    private final Drawable getDividerDrawableIntern() {
        // BEGIN_INCLUDE(DVL_Drawable)
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? getDividerDrawable() : fallbackDivider;
        // END_INCLUDE(DVL_Drawable)
    }

    /**
     * Returns the set of layout parameters with a height of {@link ViewGroup.LayoutParams#WRAP_CONTENT}
     * and a width of {@link ViewGroup.LayoutParams#WRAP_CONTENT} for horizontal or
     * {@link ViewGroup.LayoutParams#MATCH_PARENT} for vertical orientation.
     */
    @Override
    protected final AnchorLayoutParams generateDefaultLayoutParams() {
        // BEGIN_INCLUDE(GDLP)
        // Get current orientation
        int orientation = getOrientation();
        // Check orientation
        if (orientation == LinearLayout.HORIZONTAL)
            return new AnchorLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        else if (orientation == LinearLayout.VERTICAL)
            return new AnchorLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Any orientation other than HORIZONTAL or VERTICAL yields null here.
        return null;
        // END_INCLUDE(GDLP)
    }

    /**
     * Returns a new set of layout parameters based on the supplied
     * attributes.
     * @param attrs
     * <code>(AttributeSet)</code><br/>
     * The attributes to build the layout parameters from.
     * @return an AnchorLayoutParams instance
     */
    @Override
    public final AnchorLayoutParams generateLayoutParams(AttributeSet attrs) {
        // Return anchor layout parameters
        return new AnchorLayoutParams(getContext(), attrs);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only AnchorLayoutParams pass, so any other params type is converted through
        // generateLayoutParams(ViewGroup.LayoutParams) and its anchorId starts at 0.
        return (p instanceof AnchorLayoutParams);
    }

    @Override
    protected final AnchorLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Return anchor layout parameters
        return new AnchorLayoutParams(p);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void drawableStateChanged() {
        // BEGIN_INCLUDE(DSC)
        // Get divider drawable
        Drawable divider = getDividerDrawableIntern();
        // Adjust drawable state
        if (divider != null)
            divider.setState(getDrawableState());
        // Call super member
        super.drawableStateChanged();
        // END_INCLUDE(DSC)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // When state propagation is disabled, only this view's own state is restored and the
        // children's saved state is ignored.
        if (Assertions.ENABLED)
            Assertions.expectSame(this, "dispatchRestoreInstanceState");
        if (isStateEnabled())
            super.dispatchRestoreInstanceState(container);
        else
            super.dispatchThawSelfOnly(container);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        if (Assertions.ENABLED)
            Assertions.expectSame(this, "dispatchSaveInstanceState");
        // The saving side mirrors the restoring side, so children are neither saved nor restored
        // when propagation is off.
        if (isStateEnabled())
            super.dispatchSaveInstanceState(container);
        else
            super.dispatchFreezeSelfOnly(container);
    }

    /**
     * Returns a flag which determines if the state should propagated to children.
     * @return Returns <code>boolean</code> value.
     */
    protected boolean isStateEnabled() {
        return stateEnabled;
    }

    /**
     * Returns begin of tab order range.
     * @return Returns <code>int</code> value or -1 if not set.
     */
    protected final int getTabOrderBegin() {
        return tabOrderBegin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void jumpDrawablesToCurrentState() {
        // BEGIN_INCLUDE(JDTCS)
        // Get divider drawable
        Drawable divider = getDividerDrawableIntern();
        // Jump to current state
        if (divider != null)
            divider.jumpToCurrentState();
        // Call super member
        super.jumpDrawablesToCurrentState();
        // END_INCLUDE(JDTCS)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // BEGIN_INCLUDE(MVL_ChildHidden)
        // Check child
        if (child != null) {
            // Get layout params
            ViewGroup.LayoutParams layout = child.getLayoutParams();
            // Check instance
            if (layout instanceof AnchorLayoutParams) {
                // Resolve anchor
                View anchor = ((AnchorLayoutParams)layout).resolveAnchor(this);
                // A child is never hidden by its own ID; it gets zero size only while a different
                // sibling it is anchored to is GONE. This check is repeated in
                // measureChildWithMargins because LinearLayout may call either path.
                if ((anchor != null) && (anchor != child) && (anchor.getVisibility() == GONE)) {
                    // Measure child with no size
                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                                  MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                    // Return
                    return;
                }
            }
        }

        // Call super member
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        // END_INCLUDE(MVL_ChildHidden)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                                 int parentHeightMeasureSpec, int heightUsed) {
        // BEGIN_INCLUDE(MVL_ChildHiddenMargins)
        // Check child
        if (child != null) {
            // Get layout params
            ViewGroup.LayoutParams layout = child.getLayoutParams();
            // Check instance
            if (layout instanceof AnchorLayoutParams) {
                // Resolve anchor
                View anchor = ((AnchorLayoutParams)layout).resolveAnchor(this);
                // This is the same zero-size rule as in measureChild, applied to the margin-aware
                // measuring path.
                if ((anchor != null) && (anchor != child) && (anchor.getVisibility() == GONE)) {
                    // Measure child with no size
                    child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                                  MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                    // Return
                    return;
                }
            }
        }

        // Call super member
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
        // END_INCLUDE(MVL_ChildHiddenMargins)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // BEGIN_INCLUDE(OD)
        // Draw border helper
        ViewBorder.draw(dividerHelper, this, canvas);
        // Call super member
        super.onDraw(canvas);
        // END_INCLUDE(OD)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // BEGIN_INCLUDE(OM)
        // Adjust divider
        adjustDividerPadding();

        // Call super member
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // END_INCLUDE(OM)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBackground(Drawable background) {
        // Call super member
        super.setBackground(background);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDividerDrawable(Drawable divider) {
        // BEGIN_INCLUDE(SDD)
        // Set fallback drawable
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            fallbackDivider = divider;
        // Call super member
        super.setDividerDrawable(divider);
        // END_INCLUDE(SDD)
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(boolean enabled) {
        // BEGIN_INCLUDE(SE)
        // Call super member
        super.setEnabled(enabled);

        // Apply state to all child views
        int count = getChildCount();
        // Every direct child gets the same enabled state, which overrides any state it had before;
        // grandchildren are reached only if the children pass the call on themselves.
        for (int i = 0; i < count; i++) {
            // Get child
            View child = getChildAt(i);

            if (child != null)
                child.setEnabled(enabled);
        }
        // END_INCLUDE(SE)
    }

    /**
     * Set begin of tab order range.
     * @param begin
     * <code>(int)</code><br/>
     * Tab order begin index or -1 to disable.
     */
    public final void setTabOrderBegin(int begin) {
        // No range check is made; -1 means unset, matching the attribute default.
        tabOrderBegin = begin;
    }
}
