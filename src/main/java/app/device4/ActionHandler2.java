/*
 * Declares device actions dispatched with a binding registry, host, UI config and request, plus
 * nested callbacks for toggles, selection checks, value provision, results and item clicks, each
 * given the DeviceHost and an int id. DeviceHost.showOptions and showPicker take the ValueProvider
 * and SelectionChecker types.
 */
package app.device4;

import app.callbacks.ThreadSafeContextHost;
import app.chart.ManagedRequest;
import app.device3.UiConfig;
import app.picker.PickerBase;
import app.ui.ExtendedIntent;
import de.zentedor.tools.ui.ManagedDialog;

public interface ActionHandler2 extends DeviceView, BindingItem.BindingTarget {
   void dispatchAction(BindingItem.BindingRegistry registry, ThreadSafeContextHost host, UiConfig config, ManagedRequest request);

   public interface ToggleHandler extends ActionHandler2 {
      /**
       * Returns a boxed Boolean, so null is a possible answer besides true and false.
       */
      Boolean onToggle(DeviceHost host, int id, int position, boolean checked);
   }

   public interface SelectionChecker extends DeviceView {
      Boolean isSelected(DeviceHost host, int id, PickerBase picker);
   }

   public interface ValueProvider extends DeviceView {
      Boolean provideValue(DeviceHost host, int id, int position, ManagedDialog<?> dialog);
   }

   public interface ResultHandler extends ActionHandler2 {
      void onResult(DeviceHost host, int id);
   }

   public interface ItemClickListener extends DeviceView {
      void onItemClick(DeviceHost host, int id, int position, ExtendedIntent intent);
   }
}
