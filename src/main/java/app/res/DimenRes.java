package app.res;

import de.zentedor.syr.connect.R;

/**
 * Header, mainpage and chart dimensions.
 */
public final class DimenRes {
    /**
     * Dimension ids, scaled to the current screen density when read.
     */
    public static final int chartLabelOffset = R.dimen.chartLabelOffset;
    public static final int chartLabelPadding = R.dimen.chartLabelPadding;
    public static final int headerLogoPaddingVertical = R.dimen.headerLogoPaddingVertical;
    public static final int mainpageGapBottom = R.dimen.mainpageGapBottom;
}
