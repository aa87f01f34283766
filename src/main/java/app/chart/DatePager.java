/*
 * Pages through a list of DateItem statistics, keeping a cursor that starts before the first item.
 * getCurrent selects the first item on first use, and moveNext and movePrevious step the cursor
 * within bounds and return null at either end. getSelectedLabel formats the current item's date
 * with a pattern chosen from the ReminderPeriod. buildEntries and buildSections turn the aggregate
 * counters inherited from StatisticCounters into labeled rows. The nested factory limits the
 * allowed periods and types and passes itself to a range computation.
 */
package app.chart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import app.device3.StatisticCounters;
import app.device3.UiConfig;
import app.device4.ReminderPeriod;
import app.device.StatisticType;
import app.format.IntFormat;
import resources2.StringIds;
import app.util.AppContext;
import app.util.DisplayName;
import app.util2.TaskThread;
import execution.Operation;

public final class DatePager extends StatisticCounters<DateItem, StatisticType> {
   private final DateFormat dateFormat;
   private AbstractChartData.ChartLabelPair.ChartLabelList sectionCache;
   /**
    * -1 means nothing is selected yet: hasPrevious is false, getSelectedLabel returns null and
    * getCurrent advances to index 0.
    */
   private int selectedIndex;

   private DatePager(ReminderPeriod interval, StatisticType kind) {
      super(kind);
      this.sectionCache = null;
      this.selectedIndex = -1;
      this.dateFormat = createDateFormat(interval);
   }

   private static final DateFormat createDateFormat(ReminderPeriod interval) {
      SimpleDateFormat format;
      // srMonth shows the month name and a four-digit year; every other period, srYear included,
      // shows the year alone.
      switch(interval) {
      case srMonth:
         format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
         break;
      default:
         format = new SimpleDateFormat("yyyy", Locale.getDefault());
      }

      return format;
   }

   public final boolean hasNext() {
      boolean result;
      // With 3 items and the cursor at -1, 3 > 0 is true; at index 2, 3 > 3 is false, so the last
      // item has no next.
      if (this.size() > this.selectedIndex + 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public final boolean hasPrevious() {
      boolean result;
      // At index 0 this gives -1 >= 0, which is false, so the first item has no previous and the
      // unset cursor -1 has none either.
      if (this.selectedIndex - 1 >= 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Period codes 1 to 4 each map to their own title resource; any other code, including 0 and
    * negatives, falls back to periodTitleOther. buildSections passes lfrValue here.
    */
   public static final int getPeriodTitle(int period) {
      int title;
      switch(period) {
      case 1:
         title = StringIds.periodTitle1;
         break;
      case 2:
         title = StringIds.periodTitle2;
         break;
      case 3:
         title = StringIds.periodTitle3;
         break;
      case 4:
         title = StringIds.periodTitle4;
         break;
      default:
         title = StringIds.periodTitleOther;
      }

      return title;
   }

   @Override
   protected final void buildEntries(AbstractChartData.ChartLabelPair.ChartLabelList list) {
      IntFormat.IntFormatBase format = IntFormat.IntFormatBase.createIntFormat(true);
      list.addFormattedRange(StringIds.sfLabel, tsfValue, format).addFormattedRange(StringIds.tfLabel, ttfValue, format).addFormattedRange(StringIds.cfLabel, tcyvValue, format).addFormattedRange(StringIds.mfLabel, tmfValue, format).addFormattedRange(StringIds.fsLabel, tfsValue, format).addFormattedRangeWith(StringIds.fvLabel, tfvValue, format, this.statisticType.getResourceId());
   }

   @Override
   protected final DateItem createItem(int index) {
      return new DateItem();
   }

   public final DateItem getCurrent() {
      DateItem item;
      // On the first call the cursor is still -1, so moveNext moves it to 0; with an empty list
      // moveNext returns null and the cursor stays at -1.
      if (this.selectedIndex >= 0) {
         item = this.get(this.selectedIndex);
      } else {
         item = this.moveNext();
      }

      return item;
   }

   public final DateItem moveNext() {
      DateItem item;
      if (this.hasNext()) {
         int index = this.selectedIndex + 1;
         this.selectedIndex = index;
         item = this.get(index);
      } else {
         item = null;
      }

      return item;
   }

   public final DateItem movePrevious() {
      DateItem item;
      if (this.hasPrevious()) {
         int index = this.selectedIndex - 1;
         this.selectedIndex = index;
         item = this.get(index);
      } else {
         item = null;
      }

      return item;
   }

   public final String getSelectedLabel() {
      String label;
      // Both bounds are checked, so the unset cursor -1 or an index past the end of a shrunk list
      // yields null instead of a failed lookup.
      if (this.size() > this.selectedIndex && this.selectedIndex >= 0) {
         label = this.get(this.selectedIndex).formatLabel(this.dateFormat);
      } else {
         label = null;
      }

      return label;
   }

   public final List<AbstractChartData.ChartLabelPair> buildSections() {
      // Built once per pager; counters that change later are not reflected in the cached rows.
      if (this.sectionCache == null) {
         IntFormat.IntFormatBase format = IntFormat.IntFormatBase.createIntFormat(true);
         // Three rows: the period title resolved from lfrValue, then two formatted values, the
         // first with the statistic type's resource and the second with the overall unit.
         this.sectionCache = (new AbstractChartData.ChartLabelPair.ChartLabelList()).addRange(StringIds.periodLabel, getPeriodTitle(this.lfrValue)).addFormattedRangeWith(StringIds.fvLabel, this.lfvValue, format, this.statisticType.getResourceId()).addFormattedRangeWith(StringIds.overallLabel, this.lftValue, format, StringIds.overallUnit);
      }

      return this.sectionCache;
   }

   /**
    * Factory that gives the range computation only srMonth or srYear as periods and stStandard as
    * the type; createResult builds a fresh pager for each chosen pair.
    */
   public static final class DatePagerFactory extends AbstractChartData.ChartStatisticsGroup<ReminderPeriod, StatisticType, DatePager, DatePager.DatePagerFactory> {
      private static final EnumSet<ReminderPeriod> allowedModes = EnumSet.of(ReminderPeriod.srMonth, ReminderPeriod.srYear);
      private static final EnumSet<StatisticType> allowedTypes = EnumSet.of(StatisticType.stStandard);

      @Override
      final DatePager createResult(ReminderPeriod interval, StatisticType kind) {
         return new DatePager(interval, kind);
      }

      @Override
      public final Operation.CloseableOperation<? super TaskThread, Object, DatePager.DatePagerFactory> createBuilder(AppContext context, UiConfig config, DisplayName displayName, String title, String subtitle) {
         // The data key comes from the REST API helper and is bundled into the params with
         // context, titles, both allowed sets and this factory.
         String key = config.getRestApi().buildRootedDataPath(10);
         return new AbstractChartData.ChartRangeComputation<>(new AbstractChartData.ChartRangeComputation.ChartRangeParams<>(context, config, displayName, key, title, subtitle, allowedModes, allowedTypes, this));
      }
   }
}
