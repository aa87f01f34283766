// Test helper: carries a BleUartDevice (stubs/standin) over Robolectric's Bluetooth shadows, playing the phone's Bluetooth stack: discovery broadcasts, GATT connection and services, writes to the device, its notifications back.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public final class BleRadio {
  private final BleUartDevice device;
  private final BluetoothDevice remote;
  /** Every packet the phone wrote to the device, in order. */
  public final List<byte[]> written = new ArrayList<>();
  /**
   * One thread carries everything sent over the air. Notifications and the connection event reach
   * the app off the test thread, in the order they were sent.
   */
  private final ExecutorService air = Executors.newSingleThreadExecutor();

  /** The device with this serial, switched on near the phone; the phone's Bluetooth is on. */
  public BleRadio(BleUartDevice device, String address) {
    this.device = device;
    shadowOf(adapter()).setEnabled(true);
    remote = adapter().getRemoteDevice(address);
    // Discovery reports the device by this name, "SYR " and the serial.
    shadowOf(remote).setName("SYR " + device.getSerial());
    // This runs when the app opens a GATT connection to this address.
    shadowOf(remote).setGattConnectionInterceptor(this::connected);
  }

  private static BluetoothAdapter adapter() {
    return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
  }

  /** While the phone discovers, the device shows up (Android reports it with its name). */
  public void inReach() throws InterruptedException {
    // The broadcasts go out only after the app has started discovery, so they arrive while it is
    // scanning.
    Screens.waitUntil(() -> adapter().isDiscovering());
    final Context context = RuntimeEnvironment.getApplication();
    context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
    context.sendBroadcast(new Intent(BluetoothDevice.ACTION_NAME_CHANGED)
        .putExtra(BluetoothDevice.EXTRA_DEVICE, remote).putExtra(BluetoothDevice.EXTRA_NAME, remote.getName()));
  }

  /** Android's discovery ends (after about 12 s on a phone). */
  public void discoveryEnds() {
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
  }

  /** The phone opened a GATT connection: the device accepts it and offers its service. */
  private void connected(BluetoothGatt gatt) {
    final ShadowBluetoothGatt shadow = shadowOf(gatt);
    // The app's own callback is kept before it is replaced below. The wrapper forwards every event
    // to it.
    final BluetoothGattCallback app = shadow.getGattCallback();
    shadow.addDiscoverableService(device.createService());
    device.connect(packet -> air.execute(() -> {
      // The characteristic is looked up per packet, on the air thread, after the service was added
      // above.
      final BluetoothGattCharacteristic notifying = gatt.getService(BleUartDevice.SERVICE).getCharacteristic(BleUartDevice.RX);
      notifying.setValue(packet);
      app.onCharacteristicChanged(gatt, notifying);
    }));
    shadow.setGattCallback(new BluetoothGattCallback() {
      @Override
      public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
      }

      @Override
      public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
      }

      @Override
      public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        // The device sees the descriptor write before the app hears that it succeeded, so its
        // notifications are switched on before the app goes on.
        device.onDescriptorWrite(descriptor.getUuid(), descriptor.getValue());
        app.onDescriptorWrite(g, descriptor, status);
      }

      @Override
      public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        // The value is copied because the same characteristic object is reused for the next write.
        final byte[] packet = characteristic.getValue().clone();
        // Writes can come from threads other than the test's, so readers of written should lock it
        // too.
        synchronized (written) {
          written.add(packet);
        }
        device.onWrite(packet);
        app.onCharacteristicWrite(g, characteristic, status);
      }
    });
    // The connection is reported only after the wrapper is installed, so every later callback
    // passes through it.
    air.execute(() -> shadow.notifyConnection(remote.getAddress()));
  }
}
