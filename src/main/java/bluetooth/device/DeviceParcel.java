/*
 * Carries an SsidType key, fixed at construction, and a changeable name across Android Parcels.
 * The parcel holds the key's ordinal followed by the name, and the creator reads them back in that
 * order.
 */
package bluetooth.device;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

import app.device.protocol.SsidType;

public final class DeviceParcel
  implements Parcelable
{
  private String name = null;
  private final SsidType key;
  public static final Parcelable.Creator<DeviceParcel> CREATOR = new Parcelable.Creator()
  {
    @Override
    public DeviceParcel createFromParcel(Parcel localParcel)
    {
      // The key must be read before the name to match writeToParcel; wstKnownSsid is the default
      // handed to readEnumOrDefault.
      DeviceParcel localDeviceParcel = new DeviceParcel(ParcelUtils.readEnumOrDefault(localParcel, SsidType.wstKnownSsid));
      localDeviceParcel.setName(ParcelUtils.readString(localParcel));
      return localDeviceParcel;
    }

    @Override
    public DeviceParcel[] newArray(int paramInt)
    {
      return new DeviceParcel[paramInt];
    }
  };

  public DeviceParcel(SsidType paramSsidType)
  {
    this.key = paramSsidType;
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }

  public final String getName()
  {
    return this.name;
  }

  public final SsidType getKey()
  {
    return this.key;
  }

  public final void setName(String paramString)
  {
    this.name = paramString;
  }

  @Override
  public final void writeToParcel(Parcel paramParcel, int paramInt)
  {
    // This order is the layout that createFromParcel expects.
    ParcelUtils.writeEnumOrdinal(paramParcel, this.key);
    ParcelUtils.writeStringOrNull(paramParcel, this.name);
  }
}
