/*
 * Callback that receives the details button view when it is clicked.
 */
package app.model;

import de.zentedor.syr.connect.ui.view.UiDetailsButtonView;

public interface DetailsButtonListener
{
	void onDetailsButtonClick(UiDetailsButtonView v);
}
