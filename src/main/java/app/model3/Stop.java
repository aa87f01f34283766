/*
 * Represents one stop of an itinerary: a name, a start time, points, a platform name, a
 * platform-names string and an AccessType. Like the Entry types, it is read from XML attributes by
 * pull parsing in handleNode or from a DOM node in readXml, written by appendNode, and carried
 * through a Parcel. Itinerary uses the static list helpers to move all of its stops at once and
 * reads the package-private getters to build its first-stop text.
 */
package app.model3;

import android.os.Parcel;
import android.os.Parcelable;

import app.api.XmlRecord;
import app.callbacks.ParcelableItem;
import app.qrcode2.AccessType;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** One stop of an {@link Itinerary}, kept in the "acc" elements of its "acs" list. */
public final class Stop extends XmlRecord implements ParcelableItem {

  private String name = null;
  private String startTime = null;
  private int points = 0;
  private String platformName = null;
  private String platformNames = null;
  private AccessType accessType = AccessType.atUndefined;

  /**
   * The constructor is package-private, so only this package creates stops, as Itinerary's parser
   * factory and readXml do.
   */
  Stop() {
    super();
  }
  
  static final void readStops(final Parcel dest,
                              final List<Stop> target) {
    // Reads a typed list through CREATOR; the parameter named dest is the parcel being read.
    ParcelUtils.readTypedList(dest, target, CREATOR);
  }
  
  static final void writeStops(final Parcel target,
                               final List<Stop> source) {
    // This is the counterpart of readStops, and each stop is written by its own writeToParcel.
    ParcelUtils.writeTypedList(target, source);
  }
  
  final String getPlatformNames() {
    return this.platformNames;
  }

  @Override
  public final void readFromParcel(final Parcel source) {
    // Fields must be read in writeToParcel's order: name, startTime, points, platformName,
    // platformNames, accessType.
    this.name = ParcelUtils.readString(source);
    this.startTime = ParcelUtils.readString(source);
    this.points = ParcelUtils.readInt(source);
    this.platformName = ParcelUtils.readString(source);
    this.platformNames = ParcelUtils.readString(source);
    // The current accessType is the fallback when the stored enum cannot be read.
    this.accessType = ParcelUtils.readEnumOrDefault(source, this.accessType);
  }

  final int getPoints() {
    return this.points;
  }

  @Override
  public final boolean handleNode(final XmlPullReader reader, final int base) {
    // Only attribute events are handled; any other event returns false.
    if (!reader.isAtAttribute(base)) {
      return false;
    } else if (reader.attributeNameIs("n")) {
      this.name = reader.getAttribute().toString();
    } else if (reader.attributeNameIs("sta")) {
      this.startTime = reader.getAttribute().toString();
    } else if (reader.attributeNameIs("pts")) {
      this.points = reader.getAttribute().getInt();
    } else if (reader.attributeNameIs("ptn")) {
      this.platformName = reader.getAttribute().toString();
    } else if (reader.attributeNameIs("ptns")) {
      this.platformNames = reader.getAttribute().toString();
    } else if (reader.attributeNameIs("atid")) {
      // "atid" arrives as an int and is mapped through AccessType.fromValue.
      this.accessType = AccessType.fromValue(reader.getAttribute().getInt());
    } else {
      return false;
    }
    return true;
  }
  
  /**
   * Writes name, start time, points, the two platform fields and accessType.
   */
  @Override
  public final void appendNode(final Document document, final Node node) {
    XmlUtils.setAttribute(document, node, "n", this.name);
    XmlUtils.setAttribute(document, node, "sta", this.startTime);
    XmlUtils.setInt(document, node, "pts", this.points);
    XmlUtils.setAttribute(document, node, "ptn", this.platformName);
    XmlUtils.setAttribute(document, node, "ptns", this.platformNames);
    XmlUtils.setInt(document, node, "atid", this.accessType.ordinal());
  }

  @Override
  public final void clear() {
    // Restores exactly the values a new Stop starts with.
    this.name = null;
    this.startTime = null;
    this.points = 0;
    this.platformName = null;
    this.platformNames = null;
    this.accessType = AccessType.atUndefined;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  protected void readXml(final Node source) {
    this.name = XmlUtils.getAttr(source, "n");
    this.startTime = XmlUtils.getAttr(source, "sta");
    // A missing "pts" attribute reads as 0.
    this.points = XmlUtils.getIntAttr(source, "pts", 0);
    this.platformName = XmlUtils.getAttr(source, "ptn");
    this.platformNames = XmlUtils.getAttr(source, "ptns");
    // atid is read without a default; what a missing attribute yields depends on XmlUtils.getInt
    // and fromValue.
    this.accessType = AccessType.fromValue(XmlUtils.getInt(source, "atid"));
  }

  public final AccessType getAccessType() {
    return accessType;
  }

  final String getPlatformName() {
    return this.platformName;
  }

  @Override
  public final void writeToParcel(final Parcel dest, final int flags) {
    // Strings are written with writeStringOrNull so that unset fields can be written as null; the
    // order must match readFromParcel.
    ParcelUtils.writeStringOrNull(dest, this.name);
    ParcelUtils.writeStringOrNull(dest, this.startTime);
    ParcelUtils.writeInt(dest, this.points);
    ParcelUtils.writeStringOrNull(dest, this.platformName);
    ParcelUtils.writeStringOrNull(dest, this.platformNames);
    // accessType is stored by ordinal through writeEnumOrdinal.
    ParcelUtils.writeEnumOrdinal(dest, accessType);
  }

  /**
   * createInstance gives the creator a new empty Stop, and readStops relies on this creator.
   */
  public static final Parcelable.Creator<Stop> CREATOR = new ParcelableItem.ParcelableItemCreator<Stop>() {
    @Override
    protected final Stop createInstance() {
      return new Stop();
    }

    @Override
    public final Stop[] newArray(final int size) {
      return new Stop[size];
    }
  };
}
