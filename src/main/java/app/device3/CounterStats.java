package app.device3;

import app.chart.AbstractChartData;
import app.util.XmlPullReader;

/**
 * Chart data that also holds seven integer counters taken from XML tags. Each counter stays 0
 * until its tag is seen.
 */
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

  /**
   * Every entry is accepted; no filtering happens at this level.
   */
  protected final boolean isValidEntry(Value entry)
  {
    return true;
  }

  /**
   * Returns false for any tag other than the seven counters, so the caller can handle it; a
   * repeated tag overwrites the earlier value.
   */
  protected final boolean parseEntry(XmlPullReader reader)
  {
    if (reader.isName("cmv"))
      this.cmvValue = reader.getValue().toInt();
    else if (reader.isName("lfv"))
      this.lfvValue = reader.getValue().toInt();
    else if (reader.isName("crc"))
      this.crcValue = reader.getValue().toInt();
    else if (reader.isName("cwv"))
      this.cwvValue = reader.getValue().toInt();
    else if (reader.isName("cyv"))
      this.cyvValue = reader.getValue().toInt();
    else if (reader.isName("lrc"))
      this.lrcValue = reader.getValue().toInt();
    else if (reader.isName("lyv"))
      this.lyvValue = reader.getValue().toInt();
    else
      return false;
    return true;
  }
}
