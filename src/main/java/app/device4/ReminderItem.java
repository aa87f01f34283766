package app.device4;

import app.chart.ScheduleHelper;

/**
 * A device view with a pending reminder (an update or a service); getPeriod is the text resource
 * of the reminder, 0 for none.
 */
public interface ReminderItem extends SelectableView<ScheduleHelper.DeviceWithStatus> {
   boolean armUpgrade();

   int getPeriod();
}
