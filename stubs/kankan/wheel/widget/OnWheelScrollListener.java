// Stand-in for the android-wheel library's OnWheelScrollListener (not served): only what this app calls.
package kankan.wheel.widget;

/** Told when the user starts and stops turning a wheel. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
