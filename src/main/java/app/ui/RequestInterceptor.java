/*
 * Inspects an activity result given as an ExtendedIntent and answers with a boolean.
 */
package app.ui;

import de.zentedor.tools.ui.BaseActivity;

public interface RequestInterceptor {
	public boolean handleRequest(BaseActivity activity, int requestCode, int responseCode, ExtendedIntent bundle);
}
