package app.res;

import de.zentedor.syr.connect.R;

/**
 * Request codes of the Wi-Fi setup steps, held as integer resources (read by LazyResId).
 */
public final class AnimationRes {
    /**
     * These are R.integer ids, so read them as integers, e.g. with Resources.getInteger.
     */
    public static final int bounce = R.integer.bounce;
    public static final int fadeIn = R.integer.fade_in;
    public static final int fadeOut = R.integer.fade_out;
    public static final int scaleIn = R.integer.scale_in;
    public static final int scaleOut = R.integer.scale_out;
    public static final int slideIn = R.integer.slide_in;
    public static final int slideOut = R.integer.slide_out;
}
