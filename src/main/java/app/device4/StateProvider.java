package app.device4;

import app.chart.ReminderItem;

/**
 * A device view with a list of profiles to show.
 */
public interface StateProvider extends DeviceView {
   /**
    * The profiles this view shows.
    */
   ReminderItem.ReminderList getState();
}
