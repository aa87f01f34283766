/*
 * Extends a device-group descriptor with two optional values read from the XML attributes "bar"
 * and "tpr". Both are carried through parcels after the superclass data.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper;
import app.device4.DpaType;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public abstract class ReadingParams extends ScheduleHelper.DeviceGroup.Descriptor
{
  public DpaType barInfo;
  public Integer tprValue;

  protected ReadingParams(int api, int cmd)
  {
    super(api, cmd);
    // New descriptors leave both values null until an attribute sets them.
    this.barInfo = null;
    this.tprValue = null;
  }

  protected ReadingParams(Parcel parcel)
  {
    super(parcel);
    this.barInfo = ParcelUtils.readNullableEnumOfClass(parcel, DpaType.class);
    this.tprValue = ParcelUtils.readNullableInt(parcel);
  }

  /**
   * The superclass gets the attribute first; names it did not take are checked here, ignoring
   * case. The bar text is parsed as a localised int and then mapped with DpaType.fromCode.
   */
  protected final boolean applyAttribute(String name, String attrValue)
  {
    boolean changed = super.applyAttribute(name, attrValue);
    if (!changed)
    {
      if (name.equalsIgnoreCase("bar"))
      {
        this.barInfo = DpaType.fromCode(StringUtils.fromLocalisedStringAsInt(attrValue));
        changed = true;
      }
      else if (name.equalsIgnoreCase("tpr"))
      {
        this.tprValue = StringUtils.toIntObj(attrValue);
        changed = true;
      }
    }

    return changed;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    // Write order barInfo then tprValue must match the parcel constructor.
    ParcelUtils.writeNullableEnum(parcel, this.barInfo);
    ParcelUtils.writeNullableInt(parcel, this.tprValue);
  }
}
