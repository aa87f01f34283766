/*
 * Holds six layout style values in fields inherited from LayoutBase, built from a Parcel through
 * CREATOR. Collage's detail section reads them in the order margins, frame, text style, border
 * style, shadow and effects. It prints each one through its getLabel(context). The setters store
 * whatever value they receive without any check.
 */
package app.collage;

import android.os.Parcel;

import app.model.FreezeproofStatus;
import app.model.SdelAvailability;
import app.model.SdelStatus;
import app.model.ValveSafetyType;
import app.model.WaterTreatmentType;
import app.model.YesNoOption;
import app.model.parcel.LayoutBase;
import app.util3.Converter;

public class LayoutStyle extends LayoutBase {

    private LayoutStyle(Parcel source) {
        super(source);
    }

    /**
     * Collage's ParcelRecord constructor receives this mapper as its last argument, matching the
     * LayoutStyle type parameter.
     */
    final static Converter.Mapper<Parcel, LayoutStyle> CREATOR = (source) -> {
        return new LayoutStyle(source);
    };

    public final SdelAvailability getMargins() {
        return elementType;
    }

    public final SdelStatus getFrame() {
        return elementsType;
    }

    public final YesNoOption getTextStyle() {
        return fillPattern;
    }

    /**
     * addDetailRow reads effects last, after shadow, even though this getter is declared before
     * them.
     */
    public final ValveSafetyType getEffects() {
        return skylightShape;
    }

    public final WaterTreatmentType getBorderStyle() {
        return windowType;
    }

    public final FreezeproofStatus getShadow() {
        return windowGlazing;
    }

    public final void setMargins(SdelAvailability sdelAvailability) {
        elementType = sdelAvailability;
    }

    public final void setFrame(SdelStatus sdelStatus) {
        elementsType = sdelStatus;
    }

    public final void setTextStyle(YesNoOption yesNoOption) {
        fillPattern = yesNoOption;
    }

    public final void setEffects(ValveSafetyType valveSafetyType) {
        skylightShape = valveSafetyType;
    }

    public final void setBorderStyle(WaterTreatmentType waterTreatmentType) {
        windowType = waterTreatmentType;
    }

    public final void setShadow(FreezeproofStatus freezeproofStatus) {
        windowGlazing = freezeproofStatus;
    }
}
