/*
 * Overview-info settings item built from a Parcel through GeneralSettingsBase.
 */
package app.chart;

import android.os.Parcel;

final class OverviewSettingsItem extends GeneralSettingsBase<ScheduleHelper.DeviceOverviewInfo>
{
OverviewSettingsItem(Parcel p, ScheduleHelper.DeviceOverviewInfo o)
  { super(p,o); }
}
