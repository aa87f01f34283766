/*
 * Builds the preview labels for water heater groups: the top label shows the sensitivity as a
 * water level, and the bottom label shows the outlet height with its hardness unit.
 */
package app.chart;

import account.PlaceRecord;
import app.callbacks.ThreadSafeContextHost;
import app.device2.WaterHardnessUnit;
import app.device3.WaterHeaterInfo;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import report.layout.Item;

public abstract class TripSummaryItem extends ScheduleHelper.DeviceGroup {

   protected TripSummaryItem(PlaceRecord profile, ConnectSettings.AbstractEntry device, WaterHeaterInfo settings) {
      super(profile, device, settings);
   }

   @Override
   protected void fillRows(ThreadSafeContextHost context, Item.ItemBuilder out, boolean preview) {
      if(preview) {
         WaterHeaterInfo settings = this.getSettings();
         Integer height = settings.sensitivity;
         Integer temp = settings.outletHeight;
         WaterHardnessUnit type = settings.waterUnit;
         String top = height == null?null:WaterLevel.formatLevelFor(context, height.intValue());
         // Each label is null when any value it needs is missing; e.g. an outlet height without a
         // unit gives no bottom label.
         String bottom = temp == null?null:(type == null?null:TripSummaryBase.formatEntry(context, temp.intValue(), type));
         TripSummaryBase.putLabels(context, out, top, bottom);
      }

   }

   @Override
   protected WaterHeaterInfo getSettings() {
      // Narrows the inherited settings so fillRows can read the heater fields directly; settings
      // of another type fail here with a ClassCastException.
      return (WaterHeaterInfo)super.getSettings();
   }
}
