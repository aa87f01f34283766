package app.settings;

import android.content.Context;

/**
 * Checked before showing a button or menu item.
 */
public interface Availability {
	/**
	 * Test if an instance should be visible or available
	 * @param context
	 * @return true if visible or available
	 */
	boolean isAvailable(Context context);
}
