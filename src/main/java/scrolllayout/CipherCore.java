package scrolllayout;

import android.widget.Adapter;

/**
 * The scrolling layout whose item views are attached, recycled and scrolled.
 */
public interface CipherCore {

	/**
	 * The adapter that supplies the item views.
	 */
	Adapter getViewAdapter();

	/**
	 * Whether positions wrap around at the ends.
	 */
	boolean isCircular();
}
