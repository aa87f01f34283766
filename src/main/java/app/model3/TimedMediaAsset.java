/*
 * Holds an Entry like MediaAsset but with an integer points field in place of a scope, alongside a
 * URL-decoded value, type, width, height and a QrType. It is filled from XML attributes by
 * handleNode or readXml and written back by appendNode. It moves through a Parcel via
 * writeToParcel and readFromParcel, which must keep the same field order.
 */
package app.model3;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.qrcode2.QrType;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.util2.StringUtils;

/** An entry with a value, a type, points, a size and a {@link QrType}. */
public final class TimedMediaAsset extends Entry {

  private String value;
  private int type;
  private int points;
  private int width;
  private int height;
  private QrType resolution;

  public TimedMediaAsset() {
    super();
    // These defaults are what clear restores: a null value, zero numbers and qrtUndefined.
    this.value = null;
    this.type = 0;
    this.points = 0;
    this.width = 0;
    this.height = 0;
    this.resolution = QrType.qrtUndefined;
  }

  public TimedMediaAsset(final int type, final int width, final int height, final QrType resolution, final int points) {
    super();
    this.type = type;
    this.width = width;
    this.height = height;
    this.resolution = resolution;
    this.points = points;
    // The value is not passed in and stays null until XML or a parcel supplies it.
    this.value = null;
  }

  @Override
  public final boolean handleNode(final XmlPullReader reader, final int base) {
    // Only attribute events are handled; anything else returns false to the caller.
    if (!reader.isAtAttribute(base)) {
      return false;
    } else if (reader.attributeNameIs("v")) {
      // The "v" text is URL-decoded once before it is stored.
      this.value = StringUtils.decodeUrlDefault(reader.getAttribute().toString());
    } else if (reader.attributeNameIs("w")) {
      this.width = reader.getAttribute().getInt();
    } else if (reader.attributeNameIs("h")) {
      this.height = reader.getAttribute().getInt();
    } else if (reader.attributeNameIs("typ")) {
      this.type = reader.getAttribute().getInt();
    } else if (reader.attributeNameIs("qrt")) {
      // The "qrt" int is mapped through QrType.fromValue; appendNode reverses it with toValue.
      this.resolution = QrType.fromValue(reader.getAttribute().getInt());
    } else if (reader.attributeNameIs("pts")) {
      this.points = reader.getAttribute().getInt();
    } else {
      return false;
    }
    return true;
  }

  @Override
  public final void readFromParcel(final Parcel source) {
    // Fields are read as value, type, points, width, height, resolution, matching writeToParcel.
    this.value = ParcelUtils.readString(source);
    this.type = ParcelUtils.readInt(source);
    this.points = ParcelUtils.readInt(source);
    this.width = ParcelUtils.readInt(source);
    this.height = ParcelUtils.readInt(source);
    // The current resolution is the fallback handed to readEnumOrDefault.
    this.resolution = ParcelUtils.readEnumOrDefault(source, this.resolution);
  }

  @Override
  public final void appendNode(final Document document,
                               final Node node) {
    XmlUtils.setInt(document, node, "w", this.width);
    XmlUtils.setInt(document, node, "h", this.height);
    // "pts" is written through setIntAttr with a true flag, unlike the other ints, which use
    // setInt.
    XmlUtils.setIntAttr(document, node, "pts", this.points, true);
    XmlUtils.setAttributeNode(document, node, "v", this.value, false);
    XmlUtils.setInt(document, node, "typ", this.type);
    XmlUtils.setInt(document, node, "qrt", QrType.toValue(this.resolution));
  }


  @Override
  public final void clear() {
    this.value = null;
    type = 0;
    points = 0;
    width = 0;
    height = 0;
    this.resolution = QrType.qrtUndefined;
  }

  @Override
  public final void readXml(final Node source) {
    this.value = StringUtils.decodeUrlDefault(XmlUtils.getString(source, "v"));
    this.width = XmlUtils.getIntOr(source, "w", 0);
    this.height = XmlUtils.getIntOr(source, "h", 0);
    this.type = XmlUtils.getIntOr(source, "typ", 0);
    this.resolution = QrType.fromValue(XmlUtils.getIntOr(source, "qrt", 0));
    // Unlike the other numbers, "pts" is read with getInt and no explicit default, so a missing
    // attribute yields whatever XmlUtils.getInt returns.
    this.points = XmlUtils.getInt(source, "pts");
  }

  @Override
  public final void writeToParcel(final Parcel dest,
                                  final int flags) {
    // This order defines the parcel layout, with resolution stored by ordinal.
    ParcelUtils.writeStringOrNull(dest, this.value);
    ParcelUtils.writeInt(dest, this.type);
    ParcelUtils.writeInt(dest, this.points);
    ParcelUtils.writeInt(dest, this.width);
    ParcelUtils.writeInt(dest, this.height);
    ParcelUtils.writeEnumOrdinal(dest, this.resolution);
  }

  public static final Parcelable.Creator<TimedMediaAsset> CREATOR = new ParcelableItem.ParcelableItemCreator<TimedMediaAsset>() {
    @Override
    protected final TimedMediaAsset createInstance() {
      return new TimedMediaAsset();
    }

    @Override
    public final TimedMediaAsset[] newArray(final int size) {
      return new TimedMediaAsset[size];
    }
  };
}
