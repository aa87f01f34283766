package resources;

import de.zentedor.syr.connect.R;

/**
 * Drawables of the scan history.
 */
public final class HistoryDrawables {
    /**
     * Resource id; load it through the resources to get the Drawable.
     */
    public static final int dividerDrawable = R.drawable.divider_drawable;
}
