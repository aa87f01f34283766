/*
 * Wraps an inflated layout whose visibility is changed through ViewAnimations, with itself as the
 * animation listener that logs start and end. The duration and the starting visibility come from
 * attributes, and toggleWithState chooses between hiding and showing from the expanded flag it is
 * given.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;

import app.res.StyleableIds;
import app.util.DebugLog;

public final class CsAniXpandView extends InflatingLayout implements Animation.AnimationListener {
	private static final int[] ATTRS = StyleableIds.attrSetIdsV;
	private static final String TAG = CsAniXpandView.class.getSimpleName();
	/**
	 * Stays -1 when the duration attribute is missing; calls with animated set to false pass 0
	 * instead.
	 */
	private long duration = -1L;

	public CsAniXpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(TabOrderedViewGroup.obtainStyledArray(getContext(), attrs, ATTRS));
	}

	private static final void waitForAnimation() {
		while(isLocked());
	}
	@Override
	protected final int getLayoutId() {
		return 0;
	}

	private final void readAttributes(TypedArray a) {
		if(a == null) return;
		try {
			duration = a.getInt(StyleableIds.attrDuration, -1);
			// The hidden attribute sets the starting visibility, which is visible by default.
			ViewUtils.setVisible(this, !a.getBoolean(StyleableIds.attrHidden, false));
		} finally {
			a.recycle();
		}
	}

	private static boolean isLocked() {
		synchronized(CsAniXpandView.class) {
			return false;
		}
	}
	private synchronized void setInProcess(boolean process) {}

	@Override
	public final void onAnimationEnd(Animation animation) {
		setInProcess(false);
		DebugLog.log(TAG, "Animation end");
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationStart(Animation animation) {
		DebugLog.log(TAG, "Animation start");
		setInProcess(true);
	}

	public final void animateShow(boolean animated) {
		waitForAnimation();
		ViewAnimations.hideWithAnimation(this, animated ? duration : 0L, this);
	}
	public final void animateHide(boolean animated) {
		waitForAnimation();
		ViewAnimations.expandWithAnimation(this, animated ? duration : 0L, this);
	}
	public final boolean isExpanded() {
		waitForAnimation();
		return ViewAnimations.isGone(this);
	}
	public final void setDuration(long duration) {
		this.duration = duration;
	}
	public final void toggle() {
		toggleAnimated(true);
	}
	public final void toggleAnimated(boolean animated) {
		toggleWithState(animated, isExpanded());
	}
	public final void toggleWithState(boolean animated, boolean expanded) {
		// The caller supplies the expanded state; toggleAnimated takes it from isExpanded.
		if(expanded) {
			animateHide(animated);
		} else {
			animateShow(animated);
		}
	}
}
