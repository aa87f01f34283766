/*
 * Chart data whose items are measurement records, with totals and last-value counters read from
 * the collection's own entries. Every item is kept, and each known counter element fills one
 * field. "ttv" is read and discarded, and unknown names return false.
 */
package app.device3;

import app.chart.AbstractChartData;
import app.util.XmlPullReader;

public abstract class StatisticCounters<Value extends MeasurementValues, StatisticType extends Enum<?>>
        extends AbstractChartData<Value, StatisticType> {
    /**
     * Each counter starts at 0 and stays 0 when its element is absent.
     */
    protected int ttfValue = 0;
    protected int tsfValue = 0;
    protected int tcyvValue = 0;
    protected int tmfValue = 0;
    protected int tfsValue = 0;
    protected int tfvValue = 0;
    protected int lfvValue = 0;
    protected int lfrValue = 0;
    protected int lftValue = 0;

    @Override
    protected final boolean acceptItem(Value value) {
        return true;
    }

    @Override
    protected final boolean parseEntries(XmlPullReader reader) {
        // Stops at the first matching name; names outside this list return false, so another
        // handler may take them.
        if (reader.nodeNameIs("tsf"))
            this.tsfValue = reader.getTextValue().getInt();
        else if (reader.nodeNameIs("ttf"))
            this.ttfValue = reader.getTextValue().getInt();
        else if (reader.nodeNameIs("tcyv"))
            this.tcyvValue = reader.getTextValue().getInt();
        else if (reader.nodeNameIs("tmf"))
            this.tmfValue = reader.getTextValue().getInt();
        else if (reader.nodeNameIs("tfs"))
            this.tfsValue = reader.getTextValue().getInt();
        else if (reader.nodeNameIs("tfv"))
            this.tfvValue = reader.getTextValue().getInt();
        else if (reader.nodeNameIs("ttv"))
            reader.getTextValue().getInt();
        else if (reader.nodeNameIs("lfr"))
            this.lfrValue = reader.getTextValue().getInt();
        else if (reader.nodeNameIs("lfv"))
            this.lfvValue = reader.getTextValue().getInt();
        else if (reader.nodeNameIs("lft"))
            this.lftValue = reader.getTextValue().getInt();
        else
            return false;
        return true;

    }

    /**
     * The statistic type is passed straight to the chart base.
     */
    protected StatisticCounters(StatisticType which) {
        super(which);
    }
}
