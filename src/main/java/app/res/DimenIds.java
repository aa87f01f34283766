package app.res;

import de.zentedor.syr.connect.R;

/**
 * Margins and sizes shared by lists and thumbnails.
 */
public final class DimenIds {
    /**
     * Dimension ids; reading them through Resources gives the size for the current screen density.
     */
    public static final int defaultMargin = R.dimen.defaultMargin;
    public static final int defaultThumbnailWidth = R.dimen.defaultThumbnailWidth;
    public static final int marginInner = R.dimen.marginInner;
    public static final int marginOuter = R.dimen.marginOuter;
    public static final int maxImageSize = R.dimen.maxImageSize;
    public static final int minTextSize = R.dimen.minTextSize;
    public static final int separatorHeight = R.dimen.separatorHeight;
}
