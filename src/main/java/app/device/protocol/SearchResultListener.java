/*
 * Callback handed a BluetoothController as a search result.
 */
package app.device.protocol;

import ble.BluetoothController;

public interface SearchResultListener {
    void onResult(BluetoothController bluetooth);
}
