/*
 * Forwards the Drawable calls it overrides to one wrapped inner drawable, so a subclass can change
 * chosen behavior, such as intrinsic size, while drawing, state, filters and alpha still reach the
 * inner object. setBounds stores the bounds on the wrapper itself and then hands them to
 * applyBounds, which a subclass can override to place the inner drawable differently. Opacity,
 * state, constant state, transparent region and changing configurations are final and always come
 * straight from the inner drawable.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

public abstract class DrawableWrapper extends Drawable {
	/**
	 * Set once in the constructor and dereferenced by every override, so it must not be null.
	 */
	protected final Drawable drawable;

	protected DrawableWrapper(Drawable inner) {
		this.drawable = inner;
	}

	/**
	 * By default the inner drawable gets exactly the wrapper's bounds; overriding this moves the
	 * inner drawable without changing what the wrapper's own getBounds() reports.
	 */
	protected void applyBounds(int left, int top, int right, int bottom) {
		drawable.setBounds(left, top, right, bottom);
	}

	@Override
	public void clearColorFilter() {
		drawable.clearColorFilter();
	}

	@Override
	public void draw(Canvas canvas) {
		drawable.draw(canvas);
	}

	@Override
	public final int getChangingConfigurations() {
		return drawable.getChangingConfigurations();
	}

	@Override
	public final Drawable.ConstantState getConstantState() {
		return drawable.getConstantState();
	}

	@Override
	public int getIntrinsicHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	public int getIntrinsicWidth() {
		return drawable.getIntrinsicWidth();
	}

	@Override
	public final int getOpacity() {
		return drawable.getOpacity();
	}

	@Override
	public final int[] getState() {
		return drawable.getState();
	}

	@Override
	public final Region getTransparentRegion() {
		return drawable.getTransparentRegion();
	}

	@Override
	public final boolean isStateful() {
		return drawable.isStateful();
	}

	@Override
	public void jumpToCurrentState() {
		drawable.jumpToCurrentState();
	}

	@Override
	public void setAlpha(int alpha) {
		drawable.setAlpha(alpha);
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// Calling super first means the wrapper's getBounds() already holds the new rectangle when
		// applyBounds runs.
		super.setBounds(left, top, right, bottom);
		applyBounds(left, top, right, bottom);
	}

	@Override
	public void setChangingConfigurations(int configs) {
		drawable.setChangingConfigurations(configs);
	}

	@Override
	public void setColorFilter(int color, PorterDuff.Mode mode) {
		drawable.setColorFilter(color, mode);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		drawable.setColorFilter(cf);
	}

	@Override
	public void setDither(boolean dither) {
		drawable.setDither(dither);
	}

	@Override
	public boolean setState(int[] stateSet) {
		return drawable.setState(stateSet);
	}
}
