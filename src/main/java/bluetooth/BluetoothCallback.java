/*
 * Listener contract for Bluetooth events: it combines DeviceListener add and remove notifications
 * for BluetoothReceiver objects with callbacks for incoming data, a device connection, a ready
 * result and GATT service discovery.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Parcelable;

import java.util.List;

import ble.BluetoothReceiver;

public interface BluetoothCallback extends DeviceListener<BluetoothReceiver> {

	public abstract void onDataReceived(final BluetoothDevice device, final Parcelable[] any);
	public abstract void onDeviceConnected(final Context context, final BluetoothDevice device);
	public abstract void onResultReady(final BluetoothReceiver object);
	public abstract void onServicesDiscovered(final BluetoothGatt gatt, final List<BluetoothGattService> services);
}
