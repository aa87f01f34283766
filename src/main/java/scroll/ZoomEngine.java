package scroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import app.ui.ViewActionListener;

/**
 * Pinch zoom and drag of an image view: the image is fitted into the view (or placed by the scale
 * type), then scaled between the zoom range and moved, never leaving the view uncovered where it
 * is large enough. A double tap toggles between fitted and the largest zoom.
 */
public final class ZoomEngine implements View.OnTouchListener {

	private final ZoomHost host;
	private final ZoomState state = new ZoomState();
	private final Matrix matrix = new Matrix();
	private final Point drawableSize = new Point();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private float minZoom = 1f;
	private float maxZoom = 3f;
	private float lastX;
	private float lastY;
	private GestureDetector.OnDoubleTapListener doubleTapListener;
	private ViewActionListener actionListener;
	private View.OnTouchListener userTouchListener;

	public ZoomEngine(final Context context, final ZoomHost host) {
		this.host = host;
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(final ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(final MotionEvent e) {
				return doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onDoubleTap(final MotionEvent e) {
				if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
					return true;
				}
				// Above the smallest zoom, a double tap goes back to it, otherwise to the largest.
				// Dividing by the current zoom turns the target into a factor. For example, zoom 2
				// and min 1 gives 0.5.
				zoomBy((state.zoom > minZoom ? minZoom : maxZoom) / state.zoom, e.getX(), e.getY());
				return true;
			}
		});
		host.setClickable(true);
		// MATRIX makes the view draw through setImageMatrix. The scaleType field only chooses the
		// unzoomed fit.
		host.setScaleType(ImageView.ScaleType.MATRIX);
		host.setOnTouchListener(this);
	}

	public final ImageView.ScaleType getScaleType() {
		return scaleType;
	}

	/**
	 * The scale type places the unzoomed image; the view itself always draws through the matrix.
	 */
	public final void setScaleType(final ImageView.ScaleType scaleType) {
		// Null and MATRIX are ignored because the engine owns the matrix.
		if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX) {
			this.scaleType = scaleType;
			fitToView();
		}
	}

	public final void setZoomRange(final float min, final float max) {
		minZoom = min;
		maxZoom = max;
		// The current zoom is pulled into the new range. If min is above max, it becomes min.
		state.zoom = Math.max(min, Math.min(max, state.zoom));
	}

	public final ZoomState getState() {
		return state;
	}

	/**
	 * The zoom rounded up to a whole factor, e.g. for decoding the image at enough detail.
	 */
	public final int getCurrentZoom() {
		// For example, 1.2 gives 2.
		return (int) Math.ceil(state.zoom);
	}

	public final void restoreState(final ZoomState saved) {
		if (saved != null) {
			state.set(saved);
			fitToView();
		}
	}

	public final void setOnDoubleTapListener(final GestureDetector.OnDoubleTapListener listener) {
		doubleTapListener = listener;
	}

	public final void setOnTouchImageViewListener(final ViewActionListener listener) {
		actionListener = listener;
	}

	public final void setOnTouchListener(final View.OnTouchListener listener) {
		userTouchListener = listener;
	}

	/**
	 * Sets the measured size: the offered size, or the drawable's size where the spec leaves it
	 * open.
	 */
	public final void measure(final int widthSpec, final int heightSpec, final View view) {
		host.fillDrawableSize(drawableSize);
		final int width = View.resolveSize(drawableSize.x + view.getPaddingLeft() + view.getPaddingRight(), widthSpec);
		final int height = View.resolveSize(drawableSize.y + view.getPaddingTop() + view.getPaddingBottom(), heightSpec);
		host.setMeasuredDimension(width, height);
	}

	/**
	 * Applies the current zoom before the view draws.
	 */
	public final void draw(final Canvas canvas) {
		// Recomputed every frame, so a new view size or drawable takes effect without an explicit
		// call.
		fitToView();
	}

	/**
	 * Computes the image matrix from the scale type, the view size and the zoom state.
	 */
	public final void fitToView() {
		final View view = host.getSelfView();
		host.fillDrawableSize(drawableSize);
		final float viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		final float viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		// With no drawable size or no laid-out view, the previous matrix and the unclamped offsets
		// stay as they are.
		if (drawableSize.x <= 0 || drawableSize.y <= 0 || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		final float fitScale;
		switch (scaleType) {
			case CENTER:
				fitScale = 1f;
				break;
			case CENTER_CROP:
				fitScale = Math.max(viewWidth / drawableSize.x, viewHeight / drawableSize.y);
				break;
			case CENTER_INSIDE:
				// CENTER_INSIDE never enlarges. For example, a 100 px image in a 300 px view keeps
				// scale 1.
				fitScale = Math.min(1f, Math.min(viewWidth / drawableSize.x, viewHeight / drawableSize.y));
				break;
			default:
				fitScale = Math.min(viewWidth / drawableSize.x, viewHeight / drawableSize.y);
				break;
		}
		final float scale = fitScale * state.zoom;
		final float imageWidth = drawableSize.x * scale;
		final float imageHeight = drawableSize.y * scale;
		state.offsetX = clampOffset(state.offsetX, imageWidth, viewWidth);
		state.offsetY = clampOffset(state.offsetY, imageHeight, viewHeight);
		matrix.setScale(scale, scale);
		// Offsets are measured from the centered position. For example, a 600 px image in a 400 px
		// view starts at -100, shifted by an offset within ±100.
		matrix.postTranslate((viewWidth - imageWidth) / 2f + state.offsetX, (viewHeight - imageHeight) / 2f + state.offsetY);
		host.setImageMatrix(matrix);
	}

	/**
	 * An image larger than the view may move until its edge meets the view's edge; a smaller one
	 * stays centered.
	 */
	private static float clampOffset(final float offset, final float imageSize, final float viewSize) {
		// For example, an image of 600 in a view of 400 gives room 100. An image smaller than the
		// view gives 0.
		final float room = Math.max(0f, (imageSize - viewSize) / 2f);
		return Math.max(-room, Math.min(room, offset));
	}

	private void zoomBy(final float factor, final float focusX, final float focusY) {
		final float zoom = Math.max(minZoom, Math.min(maxZoom, state.zoom * factor));
		// The factor actually used after clamping. For example, zoom 2.8, max 3 and factor 1.5
		// give 3 / 2.8.
		final float applied = zoom / state.zoom;
		final View view = host.getSelfView();
		final float centerX = view.getWidth() / 2f;
		final float centerY = view.getHeight() / 2f;
		// Scales the distance between the focus and the image centre, so the point under the
		// fingers stays put until fitToView clamps it.
		state.offsetX = (state.offsetX - (focusX - centerX)) * applied + (focusX - centerX);
		state.offsetY = (state.offsetY - (focusY - centerY)) * applied + (focusY - centerY);
		state.zoom = zoom;
		fitToView();
		if (actionListener != null) {
			actionListener.onViewAction(view);
		}
	}

	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		// Both detectors see every event before the panning below.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves during a pinch do not pan. lastX and lastY are still updated so that
				// panning resumes without a jump.
				if (!scaleDetector.isInProgress()) {
					state.offsetX += event.getX() - lastX;
					state.offsetY += event.getY() - lastY;
					fitToView();
					if (actionListener != null) {
						actionListener.onViewAction(view);
					}
				}
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// When a finger lifts, panning continues from another pointer still down (index 1
				// if index 0 lifted, else 0), so the image does not jump.
				final int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(remaining);
				lastY = event.getY(remaining);
				break;
			default:
				break;
		}
		if (userTouchListener != null) {
			userTouchListener.onTouch(view, event);
		}
		// Always consumed, so the rest of the gesture keeps arriving. The user listener's return
		// value is ignored.
		return true;
	}
}
