// Stand-in for the android-wheel library's OnWheelChangedListener (not served): only what this app calls.
package kankan.wheel.widget;

/** Told when the current item of a wheel changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
