/*
 * Extends a user profile with an ordered list of Stop objects. The stops travel with the profile
 * through three channels: XML pull parsing in handleNode, DOM reading and writing in readXml and
 * appendNode, and Parcel writing and reading. In each channel the superclass handles the profile
 * part first and this class then handles the stops. Two helpers build display text, one from the
 * first stop and one from the profile's registrant.
 */
package app.model3;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.api.Registrant;
import app.api.UserProfile;
import app.callbacks.ParcelableItem;
import app.callbacks.ThreadSafeContextProvider;
import app.settings2.AppSettings;
import app.util.ParcelUtils;
import app.util.XmlNodeBase;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util.XmlUtils;
import app.util2.ListUtils;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** A user profile with a list of stops, kept as "acc" elements inside an "acs" element. */
public final class Itinerary extends UserProfile implements ParcelableItem {

  /**
   * The list is owned by this itinerary: parsing and parcel reads fill it, clear empties it, and
   * getFirstStop and describeFirstStop read it.
   */
  private final List<Stop> stops = new ArrayList<>();

  public static final Itinerary readItinerary(final Parcel source) {
    return ParcelUtils.readNullableParcelableWithCreator(source, Itinerary.CREATOR);
  }

  public static final Itinerary readNullableItinerary(final Parcel source) {
    return ParcelUtils.readParcelableWithCreator(source, Itinerary.CREATOR);
  }

  public static final void writeItinerary(final Parcel dest,
                                          final Itinerary source) {
    ParcelUtils.writeNullableParcelable(dest, source);
  }

  public static final void writeNullableItinerary(final Parcel dest,
                                                  final Itinerary source) {
    ParcelUtils.writeNonNullParcelable(dest, source);
  }

  @Override
  public final void readFromParcel(final Parcel source) {
    // The superclass fields are read before the stops, the same order writeParcel writes them;
    // swapping either side would misread the parcel.
    super.readFromParcel(source);
    Stop.readStops(source, this.stops);
  }

  @Override
  public final boolean handleNode(final XmlPullReader reader, final int base) {
    // The profile gets the first chance at every event, and only what it declines is tried here.
    if (super.handleNode(reader, base)) {
      return true;
    } else if (reader.isAtAttribute(base)) {
      // An "exid" attribute is reported as handled, but its value is not stored anywhere.
      return reader.attributeNameIs("exid");
    } else if (reader.isAtNodeStart(base)) {
      if (reader.nodeNameIs("acs")) {
        // Each "acc" item inside "acs" is parsed into a fresh Stop made by this factory and
        // collected into stops.
        reader.parseList(this.stops, "acc", new XmlReaderBase.ItemFactory<XmlPullReader, Stop>() {
          @Override
          public final Stop create() {
            return new Stop();
          }
        });
      } else {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  public final Stop getFirstStop() {
    return ListUtils.getOrNull(this.stops, 0);
  }

  @Override
  public final void appendNode(final Document document,
                               final Node node) {
    super.appendNode(document, node);
    XmlNodeBase.writeNodeList(document, node, this.stops, "acs", "acc");
  }

  public final String describeFirstStop() {
    // The result stays null when there is no first stop.
    String result = null;
    final Stop stop = getFirstStop();
    if (stop != null) {
      String name = stop.getPlatformName();
      // Only a non-empty platform name gets the colon. For example, name "P1", 3 points and
      // platform names "X Y" give the line "P1:" and the line "3 X Y", joined by \r\n.
      if (StringUtils.isNotEmpty(name)) {
        name = name + ":";
      }
      result = StringUtils.join("\r\n",
                                name,
                                StringUtils.join(" ", "" + stop.getPoints(), stop.getPlatformNames()));
    }
    return result;
  }

  public final String formatDescription(final Context context,
                                        final int plainTextId,
                                        final int personalId,
                                        final int mailTextId) {
    // The registrant's mail flag decides whether mailTextId or personalId supplies the label
    // placed before the first name and surname.
    final Registrant registrant = getOrCreateProfile();
    final String userPart = StringUtils.join(" ",
                                             StringUtils.getResourceStringOrEmpty(context, registrant.isMailFlag() ? mailTextId : personalId),
                                             registrant.getFirstName(),
                                             registrant.getSurname());
    final String cityPart = StringUtils.join(" ", registrant.getZip(), registrant.getState());
    final String result;
    // A zero plainTextId means there is no heading line. Any other id puts its resource text on
    // the first line, above the name, company, address and zip/state lines.
    if (plainTextId != 0) {
      result = StringUtils.join("\r\n",
                                StringUtils.getResourceStringOrEmpty(context, plainTextId),
                                userPart,
                                registrant.getCompany(),
                                registrant.getAddress(),
                                cityPart);
    } else {
      result = StringUtils.join("\r\n",
                                userPart,
                                registrant.getCompany(),
                                registrant.getAddress(),
                                cityPart);
    }
    return result;
  }

  public final boolean matchesCriteria(final ThreadSafeContextProvider context) {
    // The decision is delegated entirely to the AppSettings admin-role check for this itinerary.
    return AppSettings.getInstance(context).hasAdminRole(this);
  }

  @Override
  public final void clear() {
    super.clear();
    // The stops must be emptied here as well, because readXml appends to the existing list instead
    // of replacing it.
    this.stops.clear();
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void readXml(final Node source) {
    super.readXml(source);
    // Stops already in the list are kept, and each "acc" grandchild under "acs" is appended as a
    // new Stop.
    for (final Node node: XmlUtils.getGrandchildren(source, "acs", "acc")) {
      final Stop stop = new Stop();
      stop.readXml(node);
      this.stops.add(stop);
    }
  }

  @Override
  public final void writeParcel(final Parcel dest) {
    // Profile fields are written first and stops second; readFromParcel depends on this order.
    super.writeParcel(dest);
    Stop.writeStops(dest, this.stops);
  }

  @Override
  public final void writeToParcel(final Parcel dest,
                                  final int flags) {
    // The flags are not used; both write entry points share the writeParcel path.
    writeParcel(dest);
  }

  /**
   * createInstance gives the creator a new empty Itinerary, and newArray supplies typed arrays.
   */
  public static final Parcelable.Creator<Itinerary> CREATOR = new ParcelableItem.ParcelableItemCreator<Itinerary>() {
    @Override
    protected final Itinerary createInstance() {
      return new Itinerary();
    }

    @Override
    public final Itinerary[] newArray(final int size) {
      return new Itinerary[size];
    }
  };
}
