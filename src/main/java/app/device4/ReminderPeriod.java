package app.device4;

import app.callbacks.Sortable;

/**
 * Time range of a statistic; the sort key is the range code of the statistics request ("rtyp").
 */
public enum ReminderPeriod implements Sortable {
   /**
    * Codes are explicit, not ordinals, so reordering keeps the rtyp values.
    */
   srDay(0),
   srWeek(1),
   srMonth(2),
   srYear(3);

   private final int code;

   private ReminderPeriod(int code) {
      this.code = code;
   }

   @Override
   public final int getSortKey() {
      return code;
   }
}
