/*
 * Callback told which managed dialog finished and with what DialogResult.
 */
package de.zentedor.tools.ui;

public interface DialogResultListener {

	void onDialogResult(ManagedDialog<?> dialog, DialogResult result);
}
