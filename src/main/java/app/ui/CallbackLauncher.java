/*
 * Adds a launch that carries an optional ElementIdState along with the request.
 */
package app.ui;

import android.app.Activity;

public interface CallbackLauncher extends ActivityLaunchable {
	void launchWithCallback(Activity activity, int requestCode, ElementIdState callbackState);
}
