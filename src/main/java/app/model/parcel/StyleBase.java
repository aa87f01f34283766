/*
 * Stores a building kind, a unit count, a weight coefficient and a ventilation kind, and copies
 * them to and from an Android Parcel and the XML attributes u, ua, wc and v. Passing null to the
 * constructor gives Undefined enums and zero numbers. The Parcel order is enum, int, double, enum;
 * it is positional and must match between the constructor and writeParcel.
 */
package app.model.parcel;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.model.BuildingType;
import app.model.VentilationType;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlWriter;

import java.io.IOException;

public abstract class StyleBase extends Object
  implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {
  
  
  
  protected BuildingType unitType;
  
  protected int unitAmount;
  
  protected double weightCoefficient;
  
  protected VentilationType variantType;
  
  
  /**
   * Reads in writeParcel's order. Swapping readInt and readDouble would misread every later value.
   */
  protected StyleBase(Parcel source) {
    super();
    
    if (source == null) {
      unitType = BuildingType.buUndefined;
      unitAmount = 0;
      weightCoefficient = 0.0D;
      variantType = VentilationType.bvUndefined;
    } else {
      unitType = ParcelUtils.readEnumOrDefault(source, BuildingType.buUndefined);
      unitAmount = ParcelUtils.readInt(source);
      weightCoefficient = ParcelUtils.readDouble(source);
      variantType = ParcelUtils.readEnumOrDefault(source, VentilationType.bvUndefined);
    }
    
  }
  
  
  /**
   * The enums go through their own writeTo, while the two numbers use the writer's conditional
   * attribute helpers. handleNode matches these same four names.
   */
  @Override
  public final void writeTo(XmlWriter writer) throws IOException {
    
    unitType.writeTo(writer, "u");
    
    writer.
        intAttributeIf("ua", unitAmount, false).
        doubleAttributeIf("wc", weightCoefficient, false);
    
    variantType.writeTo(writer, "v");
    
  }
  
  
  /**
   * Enum attributes hold integer indexes mapped by fromIndex, and the number attributes are parsed
   * directly. Anything else, including attributes not on the tag at TagIndex, returns false.
   */
  @Override
  public final boolean handleNode(XmlPullReader reader, int TagIndex) {
    if (reader.isAtAttribute(TagIndex)) {
      if (reader.attributeNameIs("u")) {
        unitType = BuildingType.fromIndex(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("ua")) {
        unitAmount = reader.getAttribute().getInt();
        return true;
      }else if (reader.attributeNameIs("wc")) {
        weightCoefficient = reader.getAttribute().getDouble();
        return true;
      } else if (reader.attributeNameIs("v")) {
        variantType = VentilationType.fromIndex(reader.getAttribute().getInt());
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Writes in the same positional order the constructor reads back.
   */
  @Override
  public final void writeParcel(Parcel parcel) {
    ParcelUtils.writeEnumOrdinal(parcel, unitType);
    ParcelUtils.writeInt(parcel, unitAmount);
    ParcelUtils.writeDouble(parcel, weightCoefficient);
    ParcelUtils.writeEnumOrdinal(parcel, variantType);
  }
  
}
