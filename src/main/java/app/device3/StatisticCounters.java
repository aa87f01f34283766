package app.device3;

import app.chart.AbstractChartData;
import app.util.XmlPullReader;

/**
 * Total counters from a statistics response; the items themselves are always accepted.
 */
public abstract class StatisticCounters<Value extends MeasurementValues, StatisticType extends Enum<?>>
        extends AbstractChartData<Value, StatisticType> {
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
        // Unknown keys return false so the caller can deal with them.
        if (reader.isKey("tsf"))
            this.tsfValue = reader.getValue().toInt();
        else if (reader.isKey("ttf"))
            this.ttfValue = reader.getValue().toInt();
        else if (reader.isKey("tcyv"))
            this.tcyvValue = reader.getValue().toInt();
        else if (reader.isKey("tmf"))
            this.tmfValue = reader.getValue().toInt();
        else if (reader.isKey("tfs"))
            this.tfsValue = reader.getValue().toInt();
        else if (reader.isKey("tfv"))
            this.tfvValue = reader.getValue().toInt();
        else if (reader.isKey("ttv"))
            reader.getValue().toInt();
        else if (reader.isKey("lfr"))
            this.lfrValue = reader.getValue().toInt();
        else if (reader.isKey("lfv"))
            this.lfvValue = reader.getValue().toInt();
        else if (reader.isKey("lft"))
            this.lftValue = reader.getValue().toInt();
        else
            return false;
        return true;

    }

    protected StatisticCounters(StatisticType which) {
        super(which);
    }
}
