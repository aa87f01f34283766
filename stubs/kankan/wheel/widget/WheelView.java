// Stand-in for the android-wheel library's WheelView (not served): only what this app calls.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items; the current item sits in the middle. Dragging turns it one item per
 * item height, and listeners hear of changes and of the start and end of a drag.
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private Drawable foreground;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
	private final FrameLayout itemParent;
	private float lastY;
	private float dragged;

	public WheelView(final Context context) {
		super(context);
		itemParent = new FrameLayout(context);
	}

	public void setViewAdapter(final WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Indexes outside the adapter's items are ignored.
	 */
	public void setCurrentItem(final int index) {
		final int count = (viewAdapter == null) ? 0 : viewAdapter.getItemsCount();
		if (index < 0 || index >= count || index == currentItem) {
			return;
		}
		final int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void setVisibleItems(final int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(final OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setWheelBackground(final int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(final int resource) {
		foreground = (resource == 0) ? null : getContext().getDrawable(resource);
		invalidate();
	}

	private int getItemHeight() {
		final View item = (viewAdapter == null) ? null : viewAdapter.getItem(currentItem, null, itemParent);
		if (item == null) {
			return 1;
		}
		item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(1, item.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int height = resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) {
			return;
		}
		final int itemHeight = getItemHeight();
		final int width = getWidth();
		final int center = getHeight() / 2;
		final int half = visibleItems / 2;
		for (int i = -half; i <= half; i++) {
			final View item = viewAdapter.getItem(currentItem + i, null, itemParent);
			if (item != null) {
				item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				item.layout(0, 0, width, itemHeight);
				canvas.save();
				canvas.translate(0, center - itemHeight / 2f + i * itemHeight);
				item.draw(canvas);
				canvas.restore();
			}
		}
		if (foreground != null) {
			foreground.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
			foreground.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				dragged = 0;
				for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
					listener.onScrollingStarted(this);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				dragged += event.getY() - lastY;
				lastY = event.getY();
				final int itemHeight = getItemHeight();
				// There is no scroller or fling: the item changes at once for each whole item
				// height dragged, unlike the library.
				while (Math.abs(dragged) >= itemHeight) {
					setCurrentItem(currentItem + (dragged > 0 ? -1 : 1));
					dragged += (dragged > 0) ? -itemHeight : itemHeight;
				}
				return true;
			// Fires when the finger lifts; the library waits for its fling and snap animation to
			// end.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
					listener.onScrollingFinished(this);
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
