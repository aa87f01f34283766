/*
 * Gives Device a constructor that takes a Parcel and a data object, adding no behaviour of its
 * own.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper.BaseDeviceState;
import app.chart.ScheduleHelper.Device;

public abstract class GenericComponentBase<GeneralData extends BaseDeviceState> extends Device<GeneralData> {
    protected GenericComponentBase(Parcel parcel, GeneralData data) {
        super(parcel, data);
    }
}
