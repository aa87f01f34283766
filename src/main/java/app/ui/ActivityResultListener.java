/*
 * Receives an activity result together with the BaseActivity it arrived at.
 */
package app.ui;

import android.content.Intent;

import de.zentedor.tools.ui.BaseActivity;

public interface ActivityResultListener {
	public void onActivityResult(BaseActivity activity, int requestCode, int responseCode, Intent data);
}
