/*
 * Reminder item that arms its upgrade by setting the upgrade data to true and exposes that value
 * as a toggle feature state.
 */
package app.chart;

import android.os.Parcel;

import app.device3.UpgradeAwareDevice;
import app.device4.ReminderItem;
import resources2.StringIds;

/**
 * Reminder item whose upgrade flag is armed in the upgrade data.
 */
public final class DataSetItem extends UpgradeAwareDevice<ScheduleHelper.DeviceWithStatus> implements ReminderItem
{

DataSetItem(Parcel p, ScheduleHelper.DeviceWithStatus context)
  { super(p,context); }

/**
 * Returns whatever updateValue reports for the write.
 */
@Override
public final boolean armUpgrade()
  { return getUpgradeData().updateValue(true); }

@Override
public final int getPeriod()
  { return StringIds.data_period; }

@Override
public final Object getFeatureState()
  { return new FeatureStates.Toggle(getUpgradeData().getValue()); }

}
