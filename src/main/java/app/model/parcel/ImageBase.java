/*
 * Keeps a heating enum and a connection availability enum and moves them through an Android Parcel
 * and the XML attributes ih and ic. A null Parcel in the constructor yields both Undefined
 * constants. Otherwise the two are read in the order writeParcel writes them.
 */
package app.model.parcel;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.model.ConnectionAvailability;
import app.model.HeatingAvailability;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlWriter;

import java.io.IOException;

public abstract class ImageBase extends Object
  implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

  

  protected HeatingAvailability ihType;
  protected ConnectionAvailability icType;


  protected ImageBase(Parcel source) {
    super();

    if (source == null) {
      ihType = HeatingAvailability.ihUndefined;
      icType = ConnectionAvailability.icUndefined;
    } else {
      ihType = ParcelUtils.readEnumOrDefault(source, HeatingAvailability.ihUndefined);
      icType = ParcelUtils.readEnumOrDefault(source, ConnectionAvailability.icUndefined);
    }

  }


  @Override
  public final void writeTo(XmlWriter writer) throws IOException {

    ihType.writeTo(writer, "ih");
    icType.writeTo(writer, "ic");

  }


  /**
   * Claims only ih and ic on the tag at TagIndex, mapping each integer with fromIndex. Everything
   * else returns false.
   */
  @Override
  public final boolean handleNode(XmlPullReader reader, int TagIndex) {
    if (reader.isAtAttribute(TagIndex)) {
      if (reader.attributeNameIs("ih")) {
        ihType = HeatingAvailability.fromIndex(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("ic")) {
        icType = ConnectionAvailability.fromIndex(reader.getAttribute().getInt());
        return true;
      }
    }
    return false;
  }


  /**
   * Writes ihType first, then icType, which is the order the constructor reads.
   */
  @Override
  public final void writeParcel(Parcel parcel) {
    ParcelUtils.writeEnumOrdinal(parcel, ihType);
    ParcelUtils.writeEnumOrdinal(parcel, icType);

  }

}
