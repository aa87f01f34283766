package res;

import de.zentedor.syr.connect.R;

/**
 * Colours of the barcode viewfinder.
 */
public final class ZxingColor {
    /**
     * Colour resource ids of the viewfinder; resolve them through the resources before painting.
     */
    public static final int possible_result_points = R.color.possible_result_points;
    public static final int result_border = R.color.result_border;
    public static final int result_points = R.color.result_points;
    public static final int viewfinder_frame = R.color.viewfinder_frame;
    public static final int viewfinder_laser = R.color.viewfinder_laser;
    public static final int viewfinder_mask = R.color.viewfinder_mask;
}
