/*
 * Declares what a device screen's host adds to ThreadSafeContextHost: dialogs, options and pickers
 * opened with a request code, a busy flag, and access to and binding of the ManagedRequest model.
 */
package app.device4;

import java.util.EnumSet;

import app.callbacks.ThreadSafeContextHost;
import app.chart.ManagedRequest;
import app.picker.PickerBase;
import app.ui.CallbackLauncher;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;

public interface DeviceHost extends ThreadSafeContextHost {
   void showDialog(CallbackLauncher launcher, int requestCode);

   void setBusy(boolean busy);

   void showOptions(ActionHandler2.ValueProvider provider, ManagedDialog<?> dialog, EnumSet<DialogResult> results, int requestCode);

   ManagedRequest getModel();

   void bindModel(ManagedRequest.RequestListener listener);

   void showPicker(ActionHandler2.SelectionChecker checker, PickerBase picker, int requestCode);
}
