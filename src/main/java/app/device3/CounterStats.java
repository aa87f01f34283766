/*
 * Holds seven integer counters for chart statistics, all zero until XML elements with matching
 * names set them. parseEntries sets the counter named by the current node and returns false for
 * any other name, leaving that node to other handling. acceptItem keeps every entry.
 */
package app.device3;

import app.chart.AbstractChartData;
import app.util.XmlPullReader;

public abstract class CounterStats<Value extends TimedFloatSeries, StatisticType extends Enum<?>> extends AbstractChartData<Value, StatisticType>
{
  protected int lfvValue;
  protected int cwvValue;
  protected int cmvValue;
  protected int cyvValue;
  protected int lyvValue;
  protected int crcValue;
  protected int lrcValue;

  protected CounterStats(StatisticType type)
  {
    super(type);
    this.lfvValue = 0;
    this.cwvValue = 0;
    this.cmvValue = 0;
    this.cyvValue = 0;
    this.lyvValue = 0;
    this.crcValue = 0;
    this.lrcValue = 0;
  }

  protected final boolean acceptItem(Value entry)
  {
    return true;
  }

  /**
   * Each counter is overwritten, not added to, so a repeated element leaves its last value;
   * element names are distinct, so the order of the checks does not matter.
   */
  protected final boolean parseEntries(XmlPullReader reader)
  {
    if (reader.nodeNameIs("cmv"))
      this.cmvValue = reader.getTextValue().getInt();
    else if (reader.nodeNameIs("lfv"))
      this.lfvValue = reader.getTextValue().getInt();
    else if (reader.nodeNameIs("crc"))
      this.crcValue = reader.getTextValue().getInt();
    else if (reader.nodeNameIs("cwv"))
      this.cwvValue = reader.getTextValue().getInt();
    else if (reader.nodeNameIs("cyv"))
      this.cyvValue = reader.getTextValue().getInt();
    else if (reader.nodeNameIs("lrc"))
      this.lrcValue = reader.getTextValue().getInt();
    else if (reader.nodeNameIs("lyv"))
      this.lyvValue = reader.getTextValue().getInt();
    else
      return false;
    return true;
  }
}
