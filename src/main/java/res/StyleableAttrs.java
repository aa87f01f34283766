package res;

import de.zentedor.syr.connect.R;

/**
 * Styleable array and indices of the linear recycler view.
 */
public final class StyleableAttrs {
    /**
     * Every index below is valid only in a TypedArray obtained with linearAttrs; used with another
     * styleable array, it reads the wrong attribute.
     */
    public static final int firstDividerAttr = R.styleable.CsRecyclerViewLinear_firstDivider;
    public static final int firstIncludePaddingAttr = R.styleable.CsRecyclerViewLinear_firstIncludePadding;
    public static final int firstPaddingEndAttr = R.styleable.CsRecyclerViewLinear_firstPaddingEnd;
    public static final int firstPaddingStartAttr = R.styleable.CsRecyclerViewLinear_firstPaddingStart;
    public static final int firstSizeAttr = R.styleable.CsRecyclerViewLinear_firstSize;
    public static final int firstSpanAttr = R.styleable.CsRecyclerViewLinear_firstSpan;
    /**
     * Pass this array to obtainStyledAttributes; the *Attr fields are indices into the TypedArray
     * it returns, not attribute ids.
     */
    public static final int[] linearAttrs = R.styleable.CsRecyclerViewLinear;
    public static final int orientationAttr = R.styleable.CsRecyclerViewLinear_orientation;
    public static final int secondDividerAttr = R.styleable.CsRecyclerViewLinear_secondDivider;
    public static final int secondIncludePaddingAttr = R.styleable.CsRecyclerViewLinear_secondIncludePadding;
    public static final int secondPaddingEndAttr = R.styleable.CsRecyclerViewLinear_secondPaddingEnd;
    public static final int secondPaddingStartAttr = R.styleable.CsRecyclerViewLinear_secondPaddingStart;
    public static final int secondSizeAttr = R.styleable.CsRecyclerViewLinear_secondSize;
    public static final int secondSpanAttr = R.styleable.CsRecyclerViewLinear_secondSpan;
    public static final int thirdDividerAttr = R.styleable.CsRecyclerViewLinear_thirdDivider;
    public static final int thirdIncludePaddingAttr = R.styleable.CsRecyclerViewLinear_thirdIncludePadding;
    public static final int thirdPaddingEndAttr = R.styleable.CsRecyclerViewLinear_thirdPaddingEnd;
    public static final int thirdPaddingStartAttr = R.styleable.CsRecyclerViewLinear_thirdPaddingStart;
    public static final int thirdSizeAttr = R.styleable.CsRecyclerViewLinear_thirdSize;
    public static final int thirdSpanAttr = R.styleable.CsRecyclerViewLinear_thirdSpan;
}
