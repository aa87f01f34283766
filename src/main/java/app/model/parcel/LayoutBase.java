/*
 * Holds six enum settings and carries them through an Android Parcel and the XML attributes el,
 * els, fp, wt, wg and ss. A null Parcel in the constructor gives each field its Undefined
 * constant. Two encodings are in play. The Parcel always stores enum ordinals, while in XML the
 * first two fields use writeTo paired with fromIndex on reading and the last four use writeValue
 * paired with fromCode. Changing one side of a pair without the other would read back a different
 * constant.
 */
package app.model.parcel;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.model.FreezeproofStatus;
import app.model.SdelAvailability;
import app.model.SdelStatus;
import app.model.ValveSafetyType;
import app.model.WaterTreatmentType;
import app.model.YesNoOption;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlWriter;

import java.io.IOException;

public abstract class LayoutBase extends Object
  implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

  

  protected SdelAvailability elementType;
  protected SdelStatus elementsType;
  protected YesNoOption fillPattern;
  protected WaterTreatmentType windowType;
  protected FreezeproofStatus windowGlazing;
  protected ValveSafetyType skylightShape;


  /**
   * The field order must match writeParcel, since Parcel values are read by position.
   */
  protected LayoutBase(Parcel source) {
    super();

    if (source == null) {
      elementType = SdelAvailability.sdelUndefined;
      elementsType = SdelStatus.sdelsUndefined;
      fillPattern = YesNoOption.sdfpUndefined;
      windowType = WaterTreatmentType.sdwtUndefined;
      windowGlazing = FreezeproofStatus.sdwgUndefined;
      skylightShape = ValveSafetyType.sdssUndefined;
    } else {
      elementType = ParcelUtils.readEnumOrDefault(source, SdelAvailability.sdelUndefined);
      elementsType = ParcelUtils.readEnumOrDefault(source, SdelStatus.sdelsUndefined);
      fillPattern = ParcelUtils.readEnumOrDefault(source, YesNoOption.sdfpUndefined);
      windowType = ParcelUtils.readEnumOrDefault(source, WaterTreatmentType.sdwtUndefined);
      windowGlazing = ParcelUtils.readEnumOrDefault(source, FreezeproofStatus.sdwgUndefined);
      skylightShape = ParcelUtils.readEnumOrDefault(source, ValveSafetyType.sdssUndefined);
    }

  }


  @Override
  public final void writeTo(XmlWriter writer) throws IOException {

    elementType.writeTo(writer, "el");
    elementsType.writeTo(writer, "els");
    fillPattern.writeValue(writer, "fp");
    windowType.writeValue(writer, "wt");
    windowGlazing.writeValue(writer, "wg");
    skylightShape.writeValue(writer, "ss");

  }


  /**
   * Returns true only for the six names, and only when the reader is at an attribute of the tag at
   * TagIndex. Otherwise the fields stay unchanged and false is returned.
   */
  @Override
  public final boolean handleNode(XmlPullReader reader, int TagIndex) {
    if (reader.isAtAttribute(TagIndex)) {
      if (reader.attributeNameIs("el")) {
        elementType = SdelAvailability.fromIndex(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("els")) {
        elementsType = SdelStatus.fromIndex(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("fp")) {
        fillPattern = YesNoOption.fromCode(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("wt")) {
        windowType = WaterTreatmentType.fromCode(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("wg")) {
        windowGlazing = FreezeproofStatus.fromCode(reader.getAttribute().getInt());
        return true;
      } else if (reader.attributeNameIs("ss")) {
        skylightShape = ValveSafetyType.fromCode(reader.getAttribute().getInt());
        return true;
      }
    }
    return false;
  }


  /**
   * Writes ordinals for all six fields, in the constructor's read order, including the four that
   * XML stores through writeValue.
   */
  @Override
  public final void writeParcel(Parcel parcel) {
    ParcelUtils.writeEnumOrdinal(parcel, elementType);
    ParcelUtils.writeEnumOrdinal(parcel, elementsType);
    ParcelUtils.writeEnumOrdinal(parcel, fillPattern);
    ParcelUtils.writeEnumOrdinal(parcel, windowType);
    ParcelUtils.writeEnumOrdinal(parcel, windowGlazing);
    ParcelUtils.writeEnumOrdinal(parcel, skylightShape);

  }

}
