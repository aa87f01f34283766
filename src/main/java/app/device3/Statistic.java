/*
 * Chart data that also reads five summary numbers from XML: an integer count from "mtv" and four
 * floats from "cdc", "cwc", "cyc" and "lyc". All five start at zero, every entry is accepted, and
 * finish only defers to the base class.
 */
package app.device3;

import app.chart.AbstractChartData;
import app.util.XmlPullReader;

public abstract class Statistic<Value extends TimedStatistic, StatisticType extends Enum<?>> extends AbstractChartData<Value, StatisticType> {

    protected int count;
    protected float valueA, valueB, valueC, valueD;

    protected Statistic(StatisticType type) {
        super(type);
        valueD = valueC = valueB = valueA = 0;
        count = 0;
    }

    @Override
    public final void finish() {
        super.finish();
    }

    @Override
    protected final boolean parseEntries(XmlPullReader reader) {
        // A repeated tag overwrites the earlier value; an unknown tag returns false so the caller
        // can handle it.
        if (reader.nodeNameIs("mtv")) {
            count = reader.getTextValue().getInt();
        } else if (reader.nodeNameIs("cdc")) {
            valueA = reader.getTextValue().getFloat();
        } else if (reader.nodeNameIs("cwc")) {
            valueB = reader.getTextValue().getFloat();
        } else if (reader.nodeNameIs("cyc")) {
            valueC = reader.getTextValue().getFloat();
        } else if (reader.nodeNameIs("lyc")) {
            valueD = reader.getTextValue().getFloat();
        } else return false;
        return true;
    }

    @Override
    protected final boolean acceptItem(Value entry) {
        return true;
    }
}
