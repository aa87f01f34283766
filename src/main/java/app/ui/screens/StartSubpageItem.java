package app.ui.screens;

import android.app.Activity;

import de.zentedor.syr.connect.ui.activity.MainActivity;

/**
 * The start page of the app, its main page, which the login screen returns to.
 */
public final class StartSubpageItem {

	/**
	 * Holds only a static method and is never instantiated.
	 */
	private StartSubpageItem() {}

	/**
	 * Opens the main page as the only screen of the task.
	 */
	public static final void open(final Activity activity) {
		MainActivity.start(activity, true);
	}
}
