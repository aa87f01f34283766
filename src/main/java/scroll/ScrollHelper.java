package scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag for a view that draws its own content: the content is centred in the padded
 * view, zoomed around the pinch focus within the scale limits and moved by one finger, never
 * further than its edges allow.
 */
public final class ScrollHelper implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
	private final ScrollHost host;
	private final ScaleGestureDetector scaleDetector;
	private final ScrollState state = new ScrollState();
	private final Matrix zoomMatrix = new Matrix();
	private final Point contentSize = new Point();
	private View.OnTouchListener touchListener = null;
	/**
	 * With both limits at 1, pinching cannot zoom until setScaleLimits widens them.
	 */
	private float minZoom = 1, maxZoom = 1;
	private float lastX, lastY;
	private boolean dragging = false;
	/**
	 * Starts dirty so that the first draw applies the zoom matrix.
	 */
	private boolean dirty = true;

	public ScrollHelper(Context context, ScrollHost host) {
		this.host = host;
		scaleDetector = new ScaleGestureDetector(context, this);
		// The helper takes the view's touch events itself; an outside listener set through
		// setTouchListener gets each event afterwards.
		host.setTouchListener(this);
	}

	public final ScrollState getState() {
		return state;
	}

	public final void restoreState(ScrollState saved) {
		// A null state keeps the current zoom and pan, but the layout is redone either way.
		if (saved != null) state.copyFrom(saved);
		invalidateLayout();
	}

	public final void setTouchListener(View.OnTouchListener listener) {
		touchListener = listener;
	}

	public final void setScaleType(ImageView.ScaleType scaleType) {
		host.setScaleType(scaleType);
	}

	public final void setClickable(boolean clickable) {
		host.setClickableFlag(clickable);
	}

	public final void setScaleLimits(float min, float max) {
		minZoom = min;
		// A max below min is raised to min, e.g. (2, 1) gives the range 2..2. The current zoom is
		// clamped at once.
		maxZoom = Math.max(min, max);
		state.zoom = clamp(state.zoom, minZoom, maxZoom);
		invalidateLayout();
	}

	public final void invalidateLayout() {
		dirty = true;
		host.getView().requestLayout();
		host.getView().invalidate();
	}

	/**
	 * Sizes the view from the specs and the content size, lets the host fit its content to that
	 * size and then applies the zoom matrix.
	 */
	public final void measure(int widthMeasureSpec, int heightMeasureSpec, View view) {
		host.fillSize(contentSize);
		final int w = View.resolveSize(contentSize.x + view.getPaddingLeft() + view.getPaddingRight(), widthMeasureSpec);
		final int h = View.resolveSize(contentSize.y + view.getPaddingTop() + view.getPaddingBottom(), heightMeasureSpec);
		// The first reset creates the matrix if needed and gives the host an identity to scale
		// while it fits its content.
		state.resetMatrix();
		host.setMeasuredSizeFromHost(w, h);
		// This drops the host's fitting scale, so that only zoomMatrix places the content.
		state.resetMatrix();
		applyZoom();
	}

	public final void drawContent(Canvas canvas) {
		// The zoom is applied only when something changed since the last apply.
		if (dirty) applyZoom();
	}

	private static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(max, value));
	}

	private float innerWidth() {
		final View v = host.getView();
		return Math.max(0, v.getMeasuredWidth() - v.getPaddingLeft() - v.getPaddingRight());
	}

	private float innerHeight() {
		final View v = host.getView();
		return Math.max(0, v.getMeasuredHeight() - v.getPaddingTop() - v.getPaddingBottom());
	}

	/**
	 * Offset that centres the zoomed content; the pan moves it from there.
	 */
	private float centreX() {
		// Example: inner width 300, content 100 at zoom 2 gives (300 - 200) / 2 = 50, plus the
		// left padding.
		return host.getView().getPaddingLeft() + (innerWidth() - contentSize.x * state.zoom) / 2;
	}

	private float centreY() {
		return host.getView().getPaddingTop() + (innerHeight() - contentSize.y * state.zoom) / 2;
	}

	/**
	 * Content smaller than the view stays centred; larger content may move until its edge meets
	 * the view's edge.
	 */
	private void clampPan() {
		// Example: content 100 at zoom 4 is 400 wide in an inner width of 300, so spare is 50 and
		// pan stays within -50..50. When the content is smaller, spare is 0 and pan is forced to
		// 0.
		final float spareX = Math.max(0, (contentSize.x * state.zoom - innerWidth()) / 2);
		final float spareY = Math.max(0, (contentSize.y * state.zoom - innerHeight()) / 2);
		state.panX = clamp(state.panX, -spareX, spareX);
		state.panY = clamp(state.panY, -spareY, spareY);
	}

	private void applyZoom() {
		dirty = false;
		// The content size is read again because the content may have changed since the last
		// measure.
		host.fillSize(contentSize);
		clampPan();
		zoomMatrix.setScale(state.zoom, state.zoom);
		zoomMatrix.postTranslate(centreX() + state.panX, centreY() + state.panY);
		host.applyMatrix(zoomMatrix);
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// The detector must see the event first, so that isInProgress reflects it below.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// A second finger belongs to the pinch; only a single finger moves the content.
				if (dragging && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					state.panX += event.getX() - lastX;
					state.panY += event.getY() - lastY;
					applyZoom();
				}
				// This tracks the finger even when nothing moves, so a later drag starts without a
				// jump.
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Once a second finger touches down, dragging stays off until the next
				// ACTION_DOWN.
				dragging = false;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		final View.OnTouchListener listener = touchListener;
		if (listener != null) listener.onTouch(v, event);
		// Every event is consumed, so the view's own touch handling never runs; the outside
		// listener's result is ignored.
		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		final float oldZoom = state.zoom;
		final float newZoom = clamp(oldZoom * detector.getScaleFactor(), minZoom, maxZoom);
		// At a zoom limit, the zoom stays equal and the pan is left untouched.
		if (newZoom != oldZoom) {
			// The content point under the focus stays under it.
			final float fx = detector.getFocusX(), fy = detector.getFocusY();
			// px, py are the content coordinates under the focus at the old zoom.
			final float px = (fx - centreX() - state.panX) / oldZoom;
			final float py = (fy - centreY() - state.panY) / oldZoom;
			state.zoom = newZoom;
			// centreX() already uses the new zoom set above, so this order is required. Example:
			// inner 300, content 100, zoom 2 to 3, focus 150, pan 0: px = (150 - 50) / 2 = 50, and
			// panX = 150 - 150 - 0 = 0. applyZoom may still clamp the pan near an edge.
			state.panX = fx - px * newZoom - centreX();
			state.panY = fy - py * newZoom - centreY();
			applyZoom();
		}
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
	}
}
