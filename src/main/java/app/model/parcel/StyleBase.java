package app.model.parcel;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.model.BuildingType;
import app.model.VentilationType;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlWriter;

import java.io.IOException;

/**
 * Parcel and XML forms must keep the same fields; the field order of the parcel form is fixed.
 */
public abstract class StyleBase extends Object
  implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {
  
  
  
  protected BuildingType unitType;
  
  protected int unitAmount;
  
  protected double weightCoefficient;
  
  protected VentilationType variantType;
  
  
  /**
   * A null parcel gives the undefined defaults; otherwise fields are read in exactly the order
   * writeParcel writes them.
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
  
  
  @Override
  public final void writeTo(XmlWriter writer) throws IOException {
    
    unitType.writeTo(writer, "u");
    
    writer.
        intAttributeIf("ua", unitAmount, false).
        doubleAttributeIf("wc", weightCoefficient, false);
    
    variantType.writeTo(writer, "v");
    
  }
  
  
  @Override
  public final boolean handleNode(XmlPullReader reader, int TagIndex) {
    if (reader.isAttribute(TagIndex)) {
      if (reader.isName("u")) {
        unitType = BuildingType.fromIndex(reader.value().asInt());
        return true;
      } else if (reader.isName("ua")) {
        unitAmount = reader.value().asInt();
        return true;
      }else if (reader.isName("wc")) {
        weightCoefficient = reader.value().asDouble();
        return true;
      } else if (reader.isName("v")) {
        variantType = VentilationType.fromIndex(reader.value().asInt());
        return true;
      }
    }
    return false;
  }
  
  
  @Override
  public final void writeParcel(Parcel parcel) {
    ParcelUtils.writeEnumOrdinal(parcel, unitType);
    ParcelUtils.writeInt(parcel, unitAmount);
    ParcelUtils.writeDouble(parcel, weightCoefficient);
    ParcelUtils.writeEnumOrdinal(parcel, variantType);
  }
  
}
