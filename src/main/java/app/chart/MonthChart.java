/*
 * Builds bar chart data per statistic type from monthly statistic items. A Factory asks a
 * ChartRangeComputation for the week period and one or two statistic types, and creates one
 * MonthChart per type. Each chart formats its summary rows, labels items by month abbreviation,
 * and selects the items of one calendar year as bar entries placed by month. today is fixed when a
 * chart is built, so the current and last-year selections are relative to that moment.
 */
package app.chart;

import app.device3.Statistic;
import app.device3.UiConfig;
import app.device4.ReminderPeriod;
import app.device.StatisticType;
import app.format.FloatFormat;
import app.format.IntFormat;
import chart.label.XLabelSource;
import resources2.StringIds;
import app.util.AppContext;
import app.util.DisplayName;
import app.util2.ListUtils;
import app.util2.TaskThread;
import execution.Operation;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Statistic over MonthEntry items for one StatisticType; also supplies axis labels by item index.
 */
public final class MonthChart extends Statistic<MonthEntry, StatisticType> implements XLabelSource {

    private final Date today;
    /**
     * SimpleDateFormat is not thread-safe, so one chart's labels and year matching should run on
     * one thread at a time; both formats use the default locale.
     */
    private final DateFormat monthFormat, yearFormat;

    private MonthChart(StatisticType type) {
        super(type);
        this.today = new Date();
        this.monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        this.yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    }

    @Override
    public String getLabel(float index) {
        // The float axis value is truncated to an item index, and a null item gives an empty
        // label.
        MonthEntry entry = ListUtils.getOrNull(this, (int) index);
        return entry != null ? entry.getLabel(monthFormat) : "";
    }

    @Override
    protected void buildEntries(AbstractChartData.ChartLabelPair.ChartLabelList labelList) {
        IntFormat.IntFormatBase intFormatter = IntFormat.IntFormatBase.createIntFormat(true);
        FloatFormat.FloatFormatBase floatFormatter = FloatFormat.FloatFormatRoot.createFormatOption(true,
                0, false);
        int digits = statisticType.getResourceId();
        // Water shows count, minimum and average with the resource from getResourceId, plus total
        // and maximum divided by 1000 with the one from getUnitRes. Other types show only average,
        // total and maximum, unscaled, using a formatter created with 1 instead of 0.
        if (statisticType == StatisticType.stWater) {
            int gallonDigits = statisticType.getUnitRes();
            labelList
                    .addFormattedRangeWith(StringIds.statCount, this.count, intFormatter, digits)
                    .addFloatRange(StringIds.statMinimum, this.valueA, floatFormatter, digits)
                    .addFloatRange(StringIds.statAverage, this.valueB, floatFormatter, digits)
                    .addFloatRange(StringIds.statTotal, this.valueC / 1000f, floatFormatter, gallonDigits)
                    .addFloatRange(StringIds.statMaximum, this.valueD / 1000f, floatFormatter, gallonDigits)
            ;
        } else {
            FloatFormat.FloatFormatBase floatFormatter1 = FloatFormat.FloatFormatRoot.createFormatOption(true,
                    1, false);
            labelList
                    .addFloatRange(StringIds.statAverage, this.valueB, floatFormatter1, digits)
                    .addFloatRange(StringIds.statTotal, this.valueC, floatFormatter1, digits)
                    .addFloatRange(StringIds.statMaximum, this.valueD, floatFormatter1, digits)
            ;
        }
    }

    @Override
    protected MonthEntry createItem(int i) {
        return new MonthEntry(i, statisticType);
    }

    public List<BarEntry> entriesForMonth(Date date) {
        List<BarEntry> result = new ArrayList<>();
        for (MonthEntry item : this) {
            Date d = item != null ? item.getDate() : null;
            // Items are matched by formatted year only, so the month of date is ignored; items
            // without a date are skipped.
            if ((d != null) && yearFormat.format(date).equals(yearFormat.format(d))) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                // Overwrites the item's x with the zero-based month, so a March date gives 2; the
                // same item is rewritten on every call.
                item.setX(cal.get(Calendar.MONTH));
                result.add(item);
            }
        }
        // Fewer than two matching items give null, not an empty list.
        return result.size() <= 1 ? null : result;
    }

    public List<BarEntry> currentEntries() {
        return entriesForMonth(today);
    }

    public List<BarEntry> lastYearEntries() {
        // One year back from the chart's construction time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        cal.add(Calendar.YEAR, -1);
        return entriesForMonth(cal.getTime());
    }

    public static final class Factory extends AbstractChartData.ChartStatisticsGroup<ReminderPeriod, StatisticType, MonthChart, Factory> {

        /**
         * Every factory uses only the week period; the water flag adds stWater to stSalt.
         */
        private static final EnumSet<ReminderPeriod> weekScope = EnumSet.of(ReminderPeriod.srWeek);
        private static final EnumSet<StatisticType> waterStages = EnumSet.of(StatisticType.stWater, StatisticType.stSalt);
        private static final EnumSet<StatisticType> saltStages = EnumSet.of(StatisticType.stSalt);

        private ValueFormatter formatter;
        private final boolean water;

        public Factory(boolean water) {
            this.formatter = null;
            this.water = water;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Operation.CloseableOperation<? super TaskThread, Object, Factory> createBuilder(
                AppContext context, UiConfig a1, DisplayName a2,
                String layoutKey, String logTag) {
            String log = a1.getRestApi().buildRootedDataPath(12);
            EnumSet<ReminderPeriod> range = weekScope;
            EnumSet<StatisticType> types = water ? waterStages : saltStages;
            AbstractChartData.ChartRangeComputation.ChartRangeParams<ReminderPeriod, StatisticType, Factory> params =
                    new AbstractChartData.ChartRangeComputation.ChartRangeParams<>(context, a1, a2, log, layoutKey, logTag,
                            range, types, this);
            return new AbstractChartData.ChartRangeComputation<>(params);
        }

        @Override
        MonthChart createResult(ReminderPeriod ignored, StatisticType stage) {
            return new MonthChart(stage);
        }

        public ValueFormatter getFormatter() {
            // Created on the first call and reused afterwards.
            if (formatter == null)
                formatter = new MonthEntry.ValueFormatter();
            return formatter;
        }
    }

}
