/*
 * Keeps a timestamp alongside the base device state, parcelled after the base fields and set to
 * the current time when built without a parcel or reset. The command and status-record hooks are
 * final pass-throughs, so subclasses cannot change them.
 */
package app.device3;

import android.os.Parcel;

import java.util.Date;

import app.chart.ScheduleHelper;
import app.settings.SettingsProvider;
import app.util.JsonParser;
import app.util.ParcelUtils;

public abstract class DatedItem extends ScheduleHelper.BaseDeviceState {

    protected final SettingsProvider.ConnectConfig.ConnectSettings.ItemBase owner;
    protected Date timestamp;

    protected DatedItem(Parcel parcel, SettingsProvider.ConnectConfig.ConnectSettings.ItemBase owner) {
        super(parcel);
        this.owner = owner;
        // A null parcel means a fresh item, so the current time stands in for a stored one.
        timestamp = parcel == null ? new Date() : ParcelUtils.readDateOrNow(parcel);
    }

    @Override
    protected final void onReset() {
        super.onReset();
        timestamp = new Date();
    }

    @Override
    public final void writeParcel(Parcel parcel) {
        super.writeParcel(parcel);
        // Written after the base fields, mirroring the constructor's read order; swapping either
        // side shifts every later field.
        ParcelUtils.writeDate(parcel, timestamp);
    }

    @Override
    protected final void collectCommands(LockableStringList check) {
        super.collectCommands(check);
    }

    @Override
    protected final boolean parseStatusRecord(JsonParser parser, int offset) {
        return super.parseStatusRecord(parser, offset);
    }
}
