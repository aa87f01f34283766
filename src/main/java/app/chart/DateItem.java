/*
 * Adds two lazily built caches to a MeasurementValues record: a date label formatted from its
 * timestamp and a list of labeled rows built from its six value fields. Each cache is filled on
 * the first call and then returned as is. Later changes to the fields are not reflected, and
 * neither is a different DateFormat passed on a later call.
 */
package app.chart;

import java.text.DateFormat;
import java.util.List;

import app.device3.MeasurementValues;
import app.device.StatisticType;
import app.format.IntFormat;
import resources2.StringIds;
import app.util2.DateUtil;

public final class DateItem extends MeasurementValues {
   private String cachedLabel;
   private AbstractChartData.ChartLabelPair.ChartLabelList cachedSections;

   DateItem() {
      this.cachedLabel = null;
      this.cachedSections = null;
   }

   public final String formatLabel(DateFormat format) {
      // Only the first DateFormat passed is used; later calls return the stored string whatever
      // format they pass.
      if (this.cachedLabel == null) {
         this.cachedLabel = DateUtil.formatOrEmpty(format, this.timestamp);
      }

      return this.cachedLabel;
   }

   public final List<AbstractChartData.ChartLabelPair> getSections() {
      if (this.cachedSections == null) {
         IntFormat.IntFormatBase format = IntFormat.IntFormatBase.createIntFormat(true);
         // The last row alone also carries the standard statistic's resource id, alongside the
         // shared integer format.
         this.cachedSections = (new AbstractChartData.ChartLabelPair.ChartLabelList()).addFormattedRange(StringIds.sfLabel, this.sfValue, format).addFormattedRange(StringIds.tfLabel, this.tfValue, format).addFormattedRange(StringIds.cfLabel, this.cfValue, format).addFormattedRange(StringIds.mfLabel, this.mfValue, format).addFormattedRange(StringIds.fsLabel, this.fsValue, format).addFormattedRangeWith(StringIds.fvLabel, this.fvValue, format, StatisticType.stStandard.getResourceId());
      }

      return this.cachedSections;
   }
}
