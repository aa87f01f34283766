/*
 * Declares the connection side of a device view: indexed items, creating a BluetoothController
 * view, and choosing Bluetooth or internet transport. ConnectionHelper derives the transport and a
 * channel index from usesBluetooth and from whether item 0 exists.
 */
package app.device4;

import app.device.protocol.SearchResultListener;
import app.device2.CommType;
import ble.BluetoothController;
import app.text2.ElementVisitor;
import de.zentedor.tools.ui.BaseActivity;

public interface ConnectionHost extends DeviceView {
   void setListener(ElementVisitor listener);

   void refresh();

   ResourceOwner.LifecycleResource getItem(int index);

   BluetoothController createView(BaseActivity activity, SearchResultListener listener, int index);

   boolean usesBluetooth();

   void setConnectionType(CommType connectionType);

   public static final class ConnectionHelper {
      public static final CommType getConnectionType(ConnectionHost host) {
         return host.usesBluetooth() ? CommType.dctBluetooth : CommType.dctInternet;
      }

      public static final int getChannelIndex(ConnectionHost host) {
         boolean bluetoothFirst;
         // Example: item 0 present and usesBluetooth true gives index 0; a missing item 0, or
         // internet transport, gives 1.
         if (hasFirstItem(host) && getConnectionType(host) == CommType.dctBluetooth) {
            bluetoothFirst = true;
         } else {
            bluetoothFirst = false;
         }

         return bluetoothFirst ? 0 : 1;
      }

      public static final boolean hasFirstItem(ConnectionHost host) {
         return host.getItem(0) != null;
      }
   }
}
