/*
 * Holds an Entry made of a URL-decoded value, integer type, width and height, a scope string and a
 * QrType. It is filled from XML attributes either by pull parsing in handleNode or from a DOM node
 * in readXml, and appendNode writes it back to a DOM node. writeToParcel and readFromParcel move
 * it through a Parcel, and their field orders must stay identical.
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

/** An entry with a value, a type, a scope, a size and a {@link QrType}. */
public final class MediaAsset extends Entry {

  private String value;
  private int type;
  private String scope;
  private int width;
  private int height;
  private QrType resolution;

  public MediaAsset() {
    super();
    // These defaults are what clear restores: a null value, an empty rather than null scope, zero
    // numbers and qrtUndefined.
    this.value = null;
    this.type = 0;
    this.scope = "";
    this.width = 0;
    this.height = 0;
    this.resolution = QrType.qrtUndefined;
  }

  public MediaAsset(final int type, final int width, final int height, final QrType resolution, final String scope) {
    super();
    this.type = type;
    this.width = width;
    this.height = height;
    this.resolution = resolution;
    // The value is not a constructor argument and stays null until XML or a parcel supplies it; a
    // null scope is stored as an empty string.
    this.scope = StringUtils.nullToEmpty(scope);
    this.value = null;
  }

  public final String getValue() {
    return this.value;
  }

  @Override
  public final void readFromParcel(final Parcel source) {
    // Fields are read in writeToParcel's order: value, type, scope, width, height, resolution.
    this.value = ParcelUtils.readString(source);
    this.type = ParcelUtils.readInt(source);
    this.scope = ParcelUtils.readStringValue(source);
    this.width = ParcelUtils.readInt(source);
    this.height = ParcelUtils.readInt(source);
    // The current resolution serves as the fallback handed to readEnumOrDefault.
    this.resolution = ParcelUtils.readEnumOrDefault(source, this.resolution);
  }

  public final QrType getResolution() {
    return resolution;
  }

  @Override
  public final boolean handleNode(final XmlPullReader reader, final int base) {
    // Only attribute events are handled; elements and text return false so that the caller can
    // process them.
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
      // "qrt" arrives as an int and is mapped through QrType.fromValue; appendNode turns it back
      // with QrType.toValue.
      this.resolution = QrType.fromValue(reader.getAttribute().getInt());
    } else if (reader.attributeNameIs("sco")) {
      this.scope = reader.getAttribute().toString();
    } else {
      return false;
    }
    return true;
  }

  @Override
  public final void appendNode(final Document document,
                               final Node node) {
    XmlUtils.setInt(document, node, "w", this.width);
    XmlUtils.setInt(document, node, "h", this.height);
    XmlUtils.setAttributeNode(document, node, "sco", this.scope, true);
    XmlUtils.setAttributeNode(document, node, "v", this.value, false);
    XmlUtils.setInt(document, node, "typ", this.type);
    XmlUtils.setInt(document, node, "qrt", QrType.toValue(this.resolution));
  }


  @Override
  public final void clear() {
    this.value = null;
    type = 0;
    this.scope = "";
    width = 0;
    height = 0;
    this.resolution = QrType.qrtUndefined;
  }

  @Override
  public final void readXml(final Node source) {
    // A missing "w", "h", "typ" or "qrt" falls back to 0, and a missing "sco" passes null to
    // nullToEmpty.
    this.value = StringUtils.decodeUrlDefault(XmlUtils.getString(source, "v"));
    this.width = XmlUtils.getIntOr(source, "w", 0);
    this.height = XmlUtils.getIntOr(source, "h", 0);
    this.type = XmlUtils.getIntOr(source, "typ", 0);
    this.resolution = QrType.fromValue(XmlUtils.getIntOr(source, "qrt", 0));
    this.scope = StringUtils.nullToEmpty(XmlUtils.getAttribute(source, "sco", null));
  }

  @Override
  public final void writeToParcel(final Parcel dest,
                                  final int flags) {
    // The order here defines the parcel layout that readFromParcel expects; resolution is stored
    // by enum ordinal.
    ParcelUtils.writeStringOrNull(dest, this.value);
    ParcelUtils.writeInt(dest, this.type);
    ParcelUtils.writeString(dest, this.scope);
    ParcelUtils.writeInt(dest, this.width);
    ParcelUtils.writeInt(dest, this.height);
    ParcelUtils.writeEnumOrdinal(dest, this.resolution);
  }

  public static final Parcelable.Creator<MediaAsset> CREATOR = new ParcelableItem.ParcelableItemCreator<MediaAsset>() {
    @Override
    protected final MediaAsset createInstance() {
      return new MediaAsset();
    }

    @Override
    public final MediaAsset[] newArray(final int size) {
      return new MediaAsset[size];
    }
  };
}
