package app.dialogs;

import de.zentedor.tools.ui.ContentDialog;

/**
 * Information notice: one message and a single positive button.
 */
public final class InfoDialog {

	private InfoDialog() {
	}

	public static final ContentDialog create(int messageResId) {
		// A single positive button, so the notice can only be acknowledged.
		return new ContentDialog().setMessageRes(messageResId).withPositive();
	}
}
