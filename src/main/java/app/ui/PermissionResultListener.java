/*
 * Receives permission results for a request code with a grant result per permission.
 */
package app.ui;

import de.zentedor.tools.ui.BaseActivity;

public interface PermissionResultListener {
	public boolean onPermissionResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults, boolean runtimeAction);
}
