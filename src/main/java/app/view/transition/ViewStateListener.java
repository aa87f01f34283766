/*
 * Callback told when a view is becoming visible or hidden.
 */
package app.view.transition;

import android.view.View;

public interface ViewStateListener {
	void onVisibilityChanged(View view, boolean toVisible);
}
