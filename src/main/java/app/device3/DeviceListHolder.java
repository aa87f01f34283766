/*
 * Owns a list of devices and forwards load completion, Parcel writing and release to all of them,
 * through ValveStatusBase.writeValves and NodeUtils.releaseAll.
 */
package app.device3;

import android.os.Parcel;

import java.util.List;

import app.callbacks.ParcelWritable;
import app.device.ValveStatusBase;
import app.device4.NodeUtils;
import app.device4.NodeUtils.Releasable;

public abstract class DeviceListHolder<DeviceType extends DeviceBase<? extends AlarmDeviceBase<?>>>
        implements ParcelWritable, Releasable {
    /**
     * Holds the list reference passed to the constructor.
     */
    protected final List<? extends DeviceType> devices;

    public final void refreshAll() {
        // Calls onLoadComplete on each device, in list order.
        for (DeviceType device : this.devices) {
            device.onLoadComplete();
        }
    }

    @Override
    public final void writeParcel(Parcel parcel) {
        ValveStatusBase.writeValves(parcel, this.devices);
    }

    @Override
    public final void release() {
        NodeUtils.releaseAll(this.devices);
    }

    protected DeviceListHolder(List<? extends DeviceType> list) {
        this.devices = list;
    }
}
