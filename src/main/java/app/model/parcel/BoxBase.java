/*
 * Holds four enum settings, a spacing value and a count, and moves them between an Android Parcel
 * and XML attributes. A subclass constructor passes a Parcel to restore from, or null to start
 * with each enum at its Undefined constant and both numbers at zero. Parcel values are read back
 * by position, so writeParcel and the constructor must keep the same field order. The XML side
 * pairs each field with a short attribute name, so writeTo and handleNode must use the same names.
 */
package app.model.parcel;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.model.PipeMaterial;
import app.model.ProtectionAmount;
import app.model.ProtectionAmountFloat;
import app.model.WaterFilterType;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlWriter;

import java.io.IOException;

public abstract class BoxBase extends Object
  implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {


    
  protected ProtectionAmount hcType;
  
  protected ProtectionAmountFloat msType;
  
  protected WaterFilterType wfType;
  
  protected PipeMaterial pmType;
  
  protected double spacing;
  
  protected int iaCount;
  
  
  /**
   * Reads the fields in exactly the order writeParcel writes them, passing each enum's Undefined
   * constant to readEnumOrDefault as the default.
   */
  protected BoxBase(Parcel source) {
    super();
    
    if (source == null) {
      hcType = ProtectionAmount.bhcUndefined;
      msType = ProtectionAmountFloat.bmsUndefined;
      wfType = WaterFilterType.iwfUndefined;
      pmType = PipeMaterial.ipmUndefined;
      spacing = 0.0;
      iaCount = 0;
    } else {
      hcType = ParcelUtils.readEnumOrDefault(source, ProtectionAmount.bhcUndefined);
      msType = ParcelUtils.readEnumOrDefault(source, ProtectionAmountFloat.bmsUndefined);
      wfType = ParcelUtils.readEnumOrDefault(source, WaterFilterType.iwfUndefined);
      pmType = ParcelUtils.readEnumOrDefault(source, PipeMaterial.ipmUndefined);
      spacing = ParcelUtils.readDouble(source);
      iaCount = ParcelUtils.readInt(source);
    }
    
  }



  /**
   * Each enum writes itself under its short name and the two numbers follow; handleNode reads
   * these same six names back.
   */
  @Override
  public final void writeTo(XmlWriter writer) throws IOException {
    
    hcType.writeTo(writer, "hc");
    msType.writeTo(writer, "ms");
    wfType.writeTo(writer, "wf");
    pmType.writeTo(writer, "pm");
    
    writer.
        doubleAttributeIf("sp", spacing, false).
        intAttributeIf("ia", iaCount, false);
    
  }


  /**
   * Returns true only when the reader is at an attribute of the tag at TagIndex and its name is
   * one of the six this class writes. Any other node returns false and leaves the fields
   * untouched. Enum attributes hold integer indexes that are mapped through fromIndex.
   */
  @Override
  public final boolean handleNode(XmlPullReader reader, int TagIndex) {
    if (reader.isAtAttribute(TagIndex)) {
      if (reader.attributeNameIs("hc")) {
        hcType = ProtectionAmount.fromIndex(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("ms")) {
        msType = ProtectionAmountFloat.fromIndex(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("wf")) {
        wfType = WaterFilterType.fromIndex(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("pm")) {
        pmType = PipeMaterial.fromIndex(reader.getAttribute().getInt());
        return true;
      }else if (reader.attributeNameIs("sp")) {
        spacing = reader.getAttribute().getDouble();
        return true;
      }else if (reader.attributeNameIs("ia")) {
        iaCount = reader.getAttribute().getInt();
        return true;
      }
    }
    return false;
  }
  
  /**
   * This order defines the Parcel layout the constructor reads: four enum ordinals, then the
   * double, then the int. Reordering or inserting a field here without the same change there
   * misreads every later value.
   */
  @Override
  public final void writeParcel(Parcel parcel) {
    ParcelUtils.writeEnumOrdinal(parcel, hcType);
    ParcelUtils.writeEnumOrdinal(parcel, msType);
    ParcelUtils.writeEnumOrdinal(parcel, wfType);
    ParcelUtils.writeEnumOrdinal(parcel, pmType);
    ParcelUtils.writeDouble(parcel, spacing);
    ParcelUtils.writeInt(parcel, iaCount);
  }
  
}
