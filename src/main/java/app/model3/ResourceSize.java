/*
 * Holds an Entry made of a value string, width, height and a QrCodeType, stored as the XML
 * attributes "v", "w", "h" and "qrt". It is read by pull parsing or from a DOM node and written
 * back by appendNode. It also moves through a Parcel, where writeToParcel and readFromParcel share
 * one fixed field order.
 */
package app.model3;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.qrcode2.QrCodeType;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.util2.StringUtils;

/** An entry with a value, a width, a height and a {@link QrCodeType}. */
public final class ResourceSize extends Entry {

  private String value;
  private int width;
  private int height;
  private QrCodeType qualityType;

  public ResourceSize() {
    super();
    // These defaults match what clear restores: a null value, zero size and qctDefault.
    this.value = null;
    this.width = 0;
    this.height = 0;
    this.qualityType = QrCodeType.qctDefault;
  }

  public final String getValue() {
    return this.value;
  }

  @Override
  public final void readFromParcel(final Parcel source) {
    // Fields are read as value, width, height and then the enum, mirroring writeToParcel; the
    // current qualityType is the fallback.
    this.value = ParcelUtils.readString(source);
    this.width = ParcelUtils.readInt(source);
    this.height = ParcelUtils.readInt(source);
    this.qualityType = ParcelUtils.readEnumOrDefault(source, this.qualityType);
  }

  public final QrCodeType getQualityType() {
    return qualityType;
  }

  @Override
  public final boolean handleNode(final XmlPullReader reader, final int base) {
    // Non-attribute events are declined so that the caller can handle them.
    if (!reader.isAtAttribute(base)) {
      return false;
    } else if (reader.attributeNameIs("v")) {
      // Two rounds of URL decoding mean that a twice-encoded attribute such as "a%2520b" ends as
      // "a b".
      this.value = StringUtils.decodeUrlDefault(StringUtils.decodeUrlDefault(reader.getAttribute().toString()));
    } else if (reader.attributeNameIs("w")) {
      this.width = reader.getAttribute().getInt();
    } else if (reader.attributeNameIs("h")) {
      this.height = reader.getAttribute().getInt();
    } else if (reader.attributeNameIs("qrt")) {
      // The int is mapped through QrCodeType.fromValue, and appendNode reverses the mapping with
      // toValue.
      this.qualityType = QrCodeType.fromValue(reader.getAttribute().getInt());
    } else {
      return false;
    }
    return true;
  }
  
  @Override
  public final void appendNode(final Document document, final Node node) {
    XmlUtils.setAttribute(document, node, "v", this.value);
    XmlUtils.setInt(document, node, "w", this.width);
    XmlUtils.setInt(document, node, "h", this.height);
    XmlUtils.setInt(document, node, "qrt", QrCodeType.toValue(this.qualityType));
  }

  @Override
  public final void clear() {
    this.value = null;
    width = 0;
    height = 0;
    this.qualityType = QrCodeType.qctDefault;
  }

  @Override
  public final void readXml(final Node source) {
    // Uses the same double decoding as handleNode, so both XML paths give the same value.
    this.value = StringUtils.decodeUrlDefault(StringUtils.decodeUrlDefault(XmlUtils.getAttr(source, "v")));
    this.width = XmlUtils.getIntAttr(source, "w", 0);
    this.height = XmlUtils.getIntAttr(source, "h", 0);
    // A missing qrt is read as 0 and passed through fromValue.
    this.qualityType = QrCodeType.fromValue(XmlUtils.getIntAttr(source, "qrt", 0));
  }


  @Override
  public final void writeToParcel(final Parcel dest,
                                  final int flags) {
    // Writing value, width, height and then qualityType by ordinal produces the layout that
    // readFromParcel reads back.
    ParcelUtils.writeStringOrNull(dest, this.value);
    ParcelUtils.writeInt(dest, this.width);
    ParcelUtils.writeInt(dest, this.height);
    ParcelUtils.writeEnumOrdinal(dest, this.qualityType);
  }

  public static final Parcelable.Creator<ResourceSize> CREATOR = new ParcelableItem.ParcelableItemCreator<ResourceSize>() {
    @Override
    protected final ResourceSize createInstance() {
      return new ResourceSize();
    }

    @Override
    public final ResourceSize[] newArray(final int size) {
      return new ResourceSize[size];
    }
  };
}
