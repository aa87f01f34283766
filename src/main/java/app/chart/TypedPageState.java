package app.chart;

import android.os.Parcel;

/**
 * Overview device of the kinds 35, 38, 39 and 42: the settings page of a leakage protection as its
 * overview reports it. The factory's flag (false only for kind 38) changes nothing in this view.
 */
final class TypedPageState extends SettingsScreens.AbstractSettings<ScheduleHelper.DeviceOverviewInfo> {

	/**
	 * flag is neither stored nor passed on.
	 */
	TypedPageState(final Parcel in, final ScheduleHelper.DeviceOverviewInfo info, final boolean flag) {
		super(in, info);
	}
}
