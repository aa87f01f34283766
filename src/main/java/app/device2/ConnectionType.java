package app.device2;

/**
 * How the app reaches a device: through the cloud or directly over Bluetooth.
 */
public enum ConnectionType {
    dctInternet,
    dctBluetooth
}
