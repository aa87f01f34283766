/*
 * Callback interface receiving a dialog's result together with its owning activity.
 */
package de.zentedor.tools.ui;

public interface ResultListener {
	public abstract void onResult( final BaseActivity activity,final ManagedDialog<?> dialog,final DialogResult result );
}
