package app.device4;

import de.zentedor.tools.ui.ManagedDialog;

/**
 * A device view that asks through a dialog before it changes; the dialog answer decides.
 */
public interface DialogProvider extends DeviceView {
   /**
    * The dialog whose answer is then judged by isEnabled.
    */
   ManagedDialog<?> getDialog();

   /**
    * Returns null when the answer is not this view's, otherwise whether it goes on.
    */
   Boolean isEnabled(int result);
}
