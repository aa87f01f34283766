package app.chart;

import app.device.StatisticType;
import app.device3.CounterStatistics;
import app.device3.TimedReading;
import app.device3.UiConfig;
import app.device4.ReminderPeriod;
import app.format.IntFormat;
import app.util.AppContext;
import app.util.DisplayName;
import app.util2.DateUtil;
import app.util2.ListUtils;
import app.util2.TaskThread;
import chart.label.XLabelSource;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import execution.Operation;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import resources2.StringIds;

/**
 * Counter statistic of the standard (default) device statistic: readings of one year by month,
 * compared with the year before, plus the ltv, cdc, cwc, cyc and lyc counters as label rows.
 */
public final class DayHistory extends CounterStatistics<DayHistory.DayEntry, StatisticType> implements XLabelSource {

    private final Date today;
    private final DateFormat monthFormat, yearFormat;

    private DayHistory(StatisticType type) {
        super(type);
        // Taken once at creation; both year lists use this date, not the time of the call.
        this.today = new Date();
        // Default locale, so month labels follow the device language.
        this.monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        this.yearFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
    }

    @Override
    public String getLabel(float index) {
        // The float chart index is truncated; a missing entry gives an empty label.
        DayEntry entry = ListUtils.getOrNull(this, (int) index);
        return entry != null ? entry.getLabel(monthFormat) : "";
    }

    @Override
    protected void buildEntries(AbstractChartData.ChartLabelPair.ChartLabelList labelList) {
        IntFormat.IntFormatBase format = IntFormat.IntFormatBase.createIntFormat(true);
        // The statistic type's resource id is the unit of every row.
        int unit = statisticType.getResourceId();
        labelList
                .addFormattedRangeWith(StringIds.statCount, this.lastTotalValue, format, unit)
                .addFormattedRangeWith(StringIds.statMinimum, this.cdcValue, format, unit)
                .addFormattedRangeWith(StringIds.statAverage, this.cwcValue, format, unit)
                .addFormattedRangeWith(StringIds.statTotal, this.cycValue, format, unit)
                .addFormattedRangeWith(StringIds.statMaximum, this.lycValue, format, unit);
    }

    @Override
    protected DayEntry createItem(int i) {
        return new DayEntry(i);
    }

    /**
     * The readings of the year of the given date, each placed at its zero-based month; null when
     * fewer than two match.
     */
    private List<BarEntry> entriesOfYear(Date date) {
        List<BarEntry> result = new ArrayList<>();
        for (DayEntry item : this) {
            Date d = item.getDate();
            // Matches by four-digit year in the default time zone.
            if (d != null && yearFormat.format(date).equals(yearFormat.format(d))) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                // Sets x, month 0 to 11, on the list's own entry, so the value stays on the item
                // after the call.
                item.setX(cal.get(Calendar.MONTH));
                result.add(item);
            }
        }
        return result.size() <= 1 ? null : result;
    }

    public List<BarEntry> getCurrentMonth() {
        return entriesOfYear(today);
    }

    public List<BarEntry> getLastYearEntries() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // One calendar year back; from 29 February it lands on 28 February, still in the previous
        // year.
        cal.add(Calendar.YEAR, -1);
        return entriesOfYear(cal.getTime());
    }

    static final class DayEntry extends TimedReading {

        private String label = null;

        DayEntry(int index) {
            super(index);
        }

        final Date getDate() {
            return timestamp;
        }

        final String getLabel(DateFormat format) {
            // Cached from the first format passed; later calls with another format return the
            // first label.
            if (label == null)
                label = DateUtil.formatOrEmpty(format, timestamp);
            return label;
        }
    }

    /**
     * Requests the standard statistic of the week range from the default statistic path.
     */
    public static final class Factory extends AbstractChartData.ChartStatisticsGroup<ReminderPeriod, StatisticType, DayHistory, Factory> {

        private static final EnumSet<ReminderPeriod> ranges = EnumSet.of(ReminderPeriod.srWeek);
        private static final EnumSet<StatisticType> types = EnumSet.of(StatisticType.stStandard);

        private ValueFormatter formatter = null;

        @Override
        public Operation.CloseableOperation<? super TaskThread, Object, Factory> createBuilder(
                AppContext context, UiConfig ui, DisplayName dpaType, String universalId, String deviceName) {
            // path 4 is mStatisticDefault
            String path = ui.getRestApi().buildRootedDataPath(4);
            return new AbstractChartData.ChartRangeComputation<>(new AbstractChartData.ChartRangeComputation.ChartRangeParams<>(
                    context, ui, dpaType, path, universalId, deviceName, ranges, types, this));
        }

        @Override
        DayHistory createResult(ReminderPeriod range, StatisticType type) {
            return new DayHistory(type);
        }

        public ValueFormatter getFormatter() {
            if (formatter == null)
                formatter = new MonthEntry.ValueFormatter();
            return formatter;
        }
    }
}
