package app.res;

import de.zentedor.syr.connect.R;

/**
 * Activity transition animations.
 */
public final class TransitionAnimations {
    /**
     * Each effect is split into an enter and an exit animation that share a name prefix.
     */
    public static final int pushEnter = R.anim.push_enter;
    public static final int pushExit = R.anim.push_exit;
    public static final int revealEnter = R.anim.reveal_enter;
    public static final int revealExit = R.anim.reveal_exit;
    public static final int slideInEnter = R.anim.slide_in_enter;
    public static final int slideInExit = R.anim.slide_in_exit;
    public static final int slideOutEnter = R.anim.slide_out_enter;
    public static final int slideOutExit = R.anim.slide_out_exit;
}
