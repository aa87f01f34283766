/*
 * A device group whose settings object is a ReportSectionState. The state parcels itself and
 * creates the group, passing itself as the settings. The group can therefore cast its settings
 * back and write their cctType value as its only row.
 */
package app.chart;

import account.PlaceRecord;
import android.os.Parcel;
import android.os.Parcelable;
import app.callbacks.ThreadSafeContextHost;
import app.device3.ConfigurablePrinter;
import app.settings.SettingsProvider;
import report.layout.Item;

/**
 * Group of the configurable devices (kind 80, subtype 7); its row names the heat recovery type kept
 * in its parcelable state.
 */
final class ReportSection extends ScheduleHelper.DeviceGroup {

    public static final class ReportSectionState extends ConfigurablePrinter {

        /**
         * Parcelable creator; state round-trips through the ConfigurablePrinter parcel constructor.
         */
        public static final Parcelable.Creator<ReportSectionState> CREATOR = new Parcelable.Creator<ReportSectionState>() {
            @Override
            public ReportSectionState createFromParcel(Parcel in) {
                return new ReportSectionState(in);
            }

            @Override
            public ReportSectionState[] newArray(int size) {
                return new ReportSectionState[size];
            }
        };

        ReportSectionState(int latest, int earliest) {
            super(latest, earliest);
        }

        private ReportSectionState(Parcel in) {
            super(in);
        }

        /**
         * Binds the new group to this state, which is what lets getSettings cast safely to
         * ReportSectionState.
         */
        @Override
        protected ScheduleHelper.DeviceGroup createItem(PlaceRecord record, SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry entry) {
            return new ReportSection(record, entry, this);
        }

    }

    private ReportSection(PlaceRecord record, SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry parent, ReportSectionState state) {
        super(record, parent, state);
    }

    @Override
    protected ReportSectionState getSettings() {
        // The only constructor takes a ReportSectionState, and this cast depends on that.
        return (ReportSectionState) super.getSettings();
    }

    @Override
    protected final void fillRows(ThreadSafeContextHost host, Item.ItemBuilder builder, boolean small) {
        // Writes the same row whether or not small is set.
        HvaAlarmItem.writeValue(host, builder, getSettings().cctType);
    }

}
