/*
 * Lets a caller start an activity for a result with a request code, without knowing how its intent
 * is built.
 */
package app.ui;

import android.app.Activity;

public interface ActivityLaunchable {
	public abstract void launch(Activity activity, int requestCode);
}
