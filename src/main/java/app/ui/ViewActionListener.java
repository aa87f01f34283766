/*
 * Called with the View on which an action took place.
 */
package app.ui;

import android.view.View;

public interface ViewActionListener {
	public void onViewAction(View view);
}
