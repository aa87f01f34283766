/*
 * Declares a callback that gets the outcome of a permission request made from a BaseActivity, with
 * request code, extra data and grant results.
 */
package app.callbacks;

import de.zentedor.tools.ui.BaseActivity;

public interface PermissionResultCallback
{
	public void onPermissionsResult(BaseActivity callingContext, int permissionRequestCode, String[] extraData, int[] grantResults, boolean forRestarting, boolean exitOnDeny);
}
