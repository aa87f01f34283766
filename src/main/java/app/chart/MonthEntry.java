/*
 * A monthly statistic item dated by lastDate, with a cached text label and a bar value formatter.
 */
package app.chart;

import app.device3.TimedStatistic;
import app.device.StatisticType;
import app.util2.DateUtil;
import java.text.DateFormat;
import java.util.Date;

final class MonthEntry extends TimedStatistic {

    private String label;

    MonthEntry(int index, StatisticType stage) {
        super(index, stage);
        this.label = null;
    }

    final Date getDate() {
        return lastDate;
    }

    final String getLabel(DateFormat format) {
        // Cached on the first call, so later calls return that text even when given another
        // format.
        if (label == null)
            label = DateUtil.formatOrEmpty(format, lastDate);
        return label;
    }

    static final class ValueFormatter extends com.github.mikephil.charting.formatter.ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            // Zero prints nothing; values below 10 get one decimal, such as 3.25, and larger ones
            // get none, such as 42.
            return (value == 0f) ? "" : app.util2.StringUtils.formatFloat(value, (value < 10F) ? 1 : 0, false);
        }

    }

}
