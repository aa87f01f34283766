package app.res;

import de.zentedor.syr.connect.R;

/**
 * View animations.
 */
public final class AnimationRes {
    public static final int bounce = R.anim.bounce;
    public static final int fadeIn = R.anim.fade_in;
    public static final int fadeOut = R.anim.fade_out;
    public static final int scaleIn = R.anim.scale_in;
    public static final int scaleOut = R.anim.scale_out;
    public static final int slideIn = R.anim.slide_in;
    public static final int slideOut = R.anim.slide_out;
}
