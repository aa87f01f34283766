package app.device4;

import app.chart.ScheduleHelper;

/**
 * A device view with a name the user can change and a status text.
 */
public interface NamedItem<E extends ScheduleHelper.BaseDeviceState> extends SelectableView<E> {
   String getName();

   /**
    * Replaces the user-editable name that getName returns.
    */
   void setName(String name);

   /**
    * The text resource of the current status.
    */
   int getCount();
}
