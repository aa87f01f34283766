/*
 * Provides a device group entry that writes a level row from the settings' bar reading, together
 * with the parcelable parameter type that creates it.
 */
package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import app.callbacks.ThreadSafeContextHost;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.device3.VersionParser;
import report.layout.Item;

final class TimedModeItem extends VersionParser.BaseRequest {
    @Override
    protected final void fillRows(ThreadSafeContextHost context, Item.ItemBuilder hygieneBuilder, boolean visible) {
        if (visible) {
            Integer bar = getSettings().barReading;
            // A null reading passes null; otherwise the reading is divided by 1000, so 2500 gives
            // 2.5.
            BaseTankController.writeLevelRow(context, hygieneBuilder, getConfig(), bar == null ? null : ((double) bar.intValue()) / 1000.0d);
        }
    }

    public static final class TimedModeEntry extends VersionParser.BaseRequest.Params {
        /**
         * Rebuilds instances through the private Parcel constructor.
         */
        public static final Parcelable.Creator<TimedModeEntry> CREATOR = new Parcelable.Creator<TimedModeEntry>() {
            @Override
            public final TimedModeEntry createFromParcel(Parcel parcel) {
                return new TimedModeEntry(parcel);
            }

            @Override
            public final TimedModeEntry[] newArray(int size) {
                return new TimedModeEntry[size];
            }
        };

        TimedModeEntry(int type, int sleepTimeout) {
            super(type, sleepTimeout);
        }

        private TimedModeEntry(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected final ScheduleHelper.DeviceGroup createItem(PlaceRecord record, ConnectSettings.AbstractEntry config) {
            return new TimedModeItem(record, config, this);
        }
    }

    private TimedModeItem(PlaceRecord place, ConnectSettings.AbstractEntry settings, TimedModeEntry params) {
        super(place, settings, params);
    }
}
