/*
 * Base for chart-item records that carry an optional flag setting beside the base data. The
 * setting is read after the base fields in the parcel constructor, written back by writeParcel,
 * and released with the record. It is created on first use through getUpgradeHelper. appendXml
 * sends it as a setUPG command only when it exists.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.chart.ChartItems;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.FlagSetting;

public abstract class BaseRecord<GeneralData extends AlarmDeviceBase<?>> extends ChartItems.BaseChartItem<GeneralData>
{
  /**
   * Null when the parcel held none and getUpgradeHelper was never called.
   */
  private FlagSetting upgradeHelper;

  protected BaseRecord(Parcel parcel, GeneralData info)
  {
    super(parcel, info);
    // fromParcel2 may yield null, which is why every later use checks or tolerates null.
    this.upgradeHelper = FlagSetting.fromParcel2(this, parcel);
  }

  @Override
  protected final void appendXml(XmlUtils.XmlBuilder xml, Node app)
  {
    super.appendXml(xml, app);
    if (this.upgradeHelper !=null)
    {
      this.upgradeHelper.addCommandAndReset(xml, app, "setUPG", true);
    }
  }

  protected final FlagSetting getUpgradeHelper()
  {
    // Created lazily with a null parcel, so records without the setting pay nothing until it is
    // needed.
    if (this.upgradeHelper == null)
      this.upgradeHelper = new FlagSetting(this, null);
    return this.upgradeHelper;
  }

  @Override
  public final void writeParcel(Parcel parcel)
  {
    super.writeParcel(parcel);
    // Written as nullable so the layout matches fromParcel2 in the constructor.
    FlagSetting.writeNullable(this.upgradeHelper, parcel);
  }

  @Override
  public final void release()
  {
    super.release();
    NodeUtils.releaseOne(this.upgradeHelper);
  }
}
