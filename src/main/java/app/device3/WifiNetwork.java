/*
 * Models a Wi-Fi network entry read from JSON, keeping only its SSID. Two collections of entries
 * are provided: a parcelable list used as a range whose item labels are the SSIDs, and a
 * JSON-filled list that drops repeated SSIDs when reading finishes. DedupedNetworkList.handle
 * reads the getWFL or WFL array and creates a WifiNetwork for each element, which then handles its
 * own keys.
 */
package app.device3;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.callbacks.ParcelableItem;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.ListUtils;
import app.util2.StringUtils;
import widget.range.RangeBase;

public final class WifiNetwork
    implements JsonParser.Visitor, Parcelable
{
  /**
   * Starts empty, so an entry without an ssid key reports an empty string.
   */
  private String ssid = "";

  public static final Parcelable.Creator<WifiNetwork> CREATOR = new Parcelable.Creator<WifiNetwork>()
  {
    public final WifiNetwork createFromParcel(Parcel parcel)
    {
      return new WifiNetwork(parcel);
    }

    public final WifiNetwork[] newArray(int size)
    {
      return new WifiNetwork[size];
    }
  };

  /**
   * Only string-valued entries are considered; security and rssi are reported as handled but their
   * values are discarded.
   */
  public final boolean handle(JsonParser parser, int type)
  {
    boolean changed = false;
    if (parser.isStringAt(type))
      if (parser.textEquals("ssid"))
      {
        this.ssid = parser.getValue().toString();
        changed = true;
      }
      else if (parser.textEqualsAny("security", "rssi")) {
        changed = true;
      }
    return changed;
  }

  public final int describeContents()
  {
    return 0;
  }

  public final String getSsid()
  {
    return this.ssid;
  }

  public final void writeToParcel(Parcel parcel, int flags)
  {
    // Only the SSID is parcelled, matching the parcel constructor.
    ParcelUtils.writeString(parcel, this.ssid);
  }

  private WifiNetwork()
  {
  }

  private WifiNetwork(Parcel parcel)
  {
    this.ssid = ParcelUtils.readStringValue(parcel);
  }

  public static final class NetworkList extends RangeBase
  {
    public static final Parcelable.Creator<NetworkList> CREATOR = new ParcelableItem.ParcelableItemCreator()
    {
      @Override
      protected final NetworkList createInstance()
      {
        return new NetworkList();
      }

      public final NetworkList[] newArray(int size)
      {
        return new NetworkList[size];
      }
    };
    private final ArrayList<WifiNetwork> networks;

    public void writeToParcel(Parcel parcel, int flags)
    {
      super.writeToParcel(parcel, flags);
      ParcelUtils.writeTypedList(parcel, this.networks);
    }

    /**
     * Keeps the given list object itself and sets the range count to its size.
     */
    public NetworkList(ArrayList<WifiNetwork> networks)
    {
      this.networks = networks;
      this.setCount(networks.size());
    }

    private NetworkList()
    {
      // Used by CREATOR; the list is then filled by readFromParcel.
      this.networks = new ArrayList();
    }

    /**
     * Reads the superclass state and then the networks, the same order writeToParcel uses.
     */
    public final void readFromParcel(Parcel parcel)
    {
      super.readFromParcel(parcel);
      ParcelUtils.readTypedList(parcel, this.networks, WifiNetwork.CREATOR);
    }

    protected String formatValue(Context context, int index)
    {
      // Returns null for an index outside the list.
      return ListUtils.isValidIndex(this.networks, index) ? this.networks.get(index).ssid : null;
    }
  }

  public static final class DedupedNetworkList extends ArrayList<WifiNetwork> implements JsonParser.Finishable
  {
    // removes later entries whose SSID repeats an earlier one
    public final void finish()
    {
      // Example: [a, b, a, a] keeps the first a, removes index 2 and steps j back, removes the
      // next a the same way, and ends as [a, b]. Each removal lowers count and j so the shifted
      // element is not skipped.
      int i = 0;

      while (i < this.size())
      {
        String ssid = this.get(i).getSsid();
        ++i;
        for (int j = i, count = this.size(); j < count; ++j)
        {
          if (StringUtils.equalsNullSafe(ssid, this.get(j).getSsid()))
          {
            this.remove(j);
            --count;
            --j;
          }
        }
      }
    }

    public final boolean handle(JsonParser parser, int type)
    {
      boolean changed = false;
      // Claims the array only when the key is getWFL or WFL; each element becomes a new
      // WifiNetwork added to this list.
      if (parser.isArrayBeginAt(type) && parser.textEqualsAny("getWFL", "WFL"))
      {
        changed = true;
        parser.readList(this, new JsonParser.Factory<WifiNetwork>()
        {
          @Override
          public final WifiNetwork create()
          {
            return new WifiNetwork();
          }
        });
      }
      return changed;
    }
  }
}
