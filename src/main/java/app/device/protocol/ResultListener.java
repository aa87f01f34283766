package app.device.protocol;

import ble.BluetoothController;

public interface ResultListener {
    /**
     * Single-method callback, usable as a lambda, that receives a BluetoothController.
     */
    void onResult(BluetoothController bluetooth);
}
