/*
 * Callback handed a whole ArrayList of DeviceParcel entries at once.
 */
package app.device.protocol;

import java.util.ArrayList;

import bluetooth.device.DeviceParcel;

public interface ListListener {
    void onList(ArrayList<DeviceParcel> list);
}
