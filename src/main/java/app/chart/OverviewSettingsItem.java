package app.chart;

import android.os.Parcel;

/**
 * Settings item for the overview info type. All of its behavior comes from GeneralSettingsBase.
 */
final class OverviewSettingsItem extends GeneralSettingsBase<BaseRowView.DeviceOverviewInfo>
{
OverviewSettingsItem(Parcel p, BaseRowView.DeviceOverviewInfo o)
  { super(p,o); }
}
