/*
 * Pairs a name string with a network handle and makes the pair parcelable. LoadTask uses the name
 * as the URL prefix for each command and binds the handle to each request.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import app.network.NetworkHandle;
import app.util.ParcelUtils;

public final class NamedValue
    implements Parcelable
{
  public static final Parcelable.Creator<NamedValue> CREATOR = new Parcelable.Creator<NamedValue>()
  {
    public final NamedValue createFromParcel(Parcel parcel)
    {
      return new NamedValue(parcel);
    }

    public final NamedValue[] newArray(int size)
    {
      return new NamedValue[size];
    }
  };

  public static final NamedValue fromParcel(Parcel parcel)
  {
    // Goes through CREATOR, so the parcel must hold the name and then the handle, as writeToParcel
    // wrote them.
    return ParcelUtils.readParcelableWithCreator(parcel, CREATOR);
  }

  public static final void writeTo(Parcel parcel, NamedValue value)
  {
    ParcelUtils.writeNonNullParcelable(parcel, value);
  }

  private final String name;
  private final NetworkHandle value;

  /**
   * Read order is name, then handle, the same as writeToParcel.
   */
  private NamedValue(Parcel parcel)
  {
    this.name = ParcelUtils.readStringValue(parcel);
    this.value = NetworkHandle.readHandle(parcel);
  }

  public NamedValue(String mdc, NetworkHandle creator)
  {
    this.name = mdc;
    this.value = creator;
  }

  public final int describeContents()
  {
    return 0;
  }

  final NetworkHandle getValue()
  {
    return this.value;
  }

  final String getName()
  {
    return this.name;
  }

  public final String toString()
  {
    // Only the name is returned, so string conversion never shows the handle.
    return this.name;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeString(parcel, this.name);
    NetworkHandle.writeHandle(parcel, this.value);
  }
}
