package app.device4;

import app.chart.PeriodSummary;
import app.chart.ReminderItem;

/**
 * A device view in a self-learning cycle: the summary of its phases and its profiles.
 */
public interface PhaseStatus extends DeviceView {
   /**
    * The summary of the phases of the self-learning cycle.
    */
   PeriodSummary getSummary();

   ReminderItem.ReminderList getProfileList();
}
