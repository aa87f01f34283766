/*
 * Keeps two availability enums and carries them through an Android Parcel and the XML attributes
 * ph and pi. The constructor takes a Parcel to restore from, or null to get both Undefined
 * constants. Parcel values are positional, so writeParcel must keep the order the constructor
 * reads.
 */
package app.model.parcel;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.model.ProtectionShutterAvailability;
import app.model.ProtectionSwitchAvailability;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlWriter;

import java.io.IOException;

public abstract class BrushBase extends Object
  implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

  

  protected ProtectionShutterAvailability phoneType;
  protected ProtectionSwitchAvailability phoneIdentifier;


  protected BrushBase(Parcel source) {
    super();

    if (source == null) {
      phoneType = ProtectionShutterAvailability.pshUndefined;
      phoneIdentifier = ProtectionSwitchAvailability.pscUndefined;
    } else {
      phoneType = ParcelUtils.readEnumOrDefault(source, ProtectionShutterAvailability.pshUndefined);
      phoneIdentifier = ParcelUtils.readEnumOrDefault(source, ProtectionSwitchAvailability.pscUndefined);
    }

  }


  @Override
  public final void writeTo(XmlWriter writer) throws IOException {

    phoneType.writeTo(writer, "ph");
    phoneIdentifier.writeTo(writer, "pi");

  }


  /**
   * Claims only the ph and pi attributes of the tag at TagIndex, mapping each integer through
   * fromIndex. Any other node returns false and changes nothing.
   */
  @Override
  public final boolean handleNode(XmlPullReader reader, int TagIndex) {
    if (reader.isAtAttribute(TagIndex)) {
      if (reader.attributeNameIs("ph")) {
        phoneType = ProtectionShutterAvailability.fromIndex(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("pi")) {
        phoneIdentifier = ProtectionSwitchAvailability.fromIndex(reader.getAttribute().getInt());
        return true;
      }
    }
    return false;
  }


  /**
   * The ordinal order matches the constructor: phoneType first, then phoneIdentifier.
   */
  @Override
  public final void writeParcel(Parcel parcel) {
    ParcelUtils.writeEnumOrdinal(parcel, phoneType);
    ParcelUtils.writeEnumOrdinal(parcel, phoneIdentifier);

  }

}
