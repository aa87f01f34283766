/*
 * Shared LazyResId handles for fade, slide and scale in/out animations and a bounce animation, one
 * per animation resource.
 */
package app.view.transition;

import app.util.LazyResId;

import app.res.AnimationRes;

public final class ViewTransitions {
	public static final LazyResId fadeIn = new LazyResId(AnimationRes.fadeIn), fadeOut = new LazyResId(AnimationRes.fadeOut),
			slideIn = new LazyResId(AnimationRes.slideIn), slideOut = new LazyResId(AnimationRes.slideOut),
			scaleIn = new LazyResId(AnimationRes.scaleIn), scaleOut = new LazyResId(AnimationRes.scaleOut),
			bounce = new LazyResId(AnimationRes.bounce);
}
