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

/**
 * Layout style record read from a Parcel; Collage calls getLabel on every getter's result while
 * rendering, so each field needs a value before render runs.
 */
public class LayoutStyle extends LayoutBase {

    private LayoutStyle(Parcel source) {
        super(source);
    }

    /**
     * Used by Collage when its parent record reads this part from the Parcel.
     */
    final static Converter.Mapper<Parcel, LayoutStyle> CREATOR = (source) -> {
        return new LayoutStyle(source);
    };

    public final SdelAvailability getMargins() {
        return margins;
    }

    public final SdelStatus getFrame() {
        return frame;
    }

    public final YesNoOption getTextStyle() {
        return textStyle;
    }

    public final ValveSafetyType getEffects() {
        return effects;
    }

    public final WaterTreatmentType getBorderStyle() {
        return borderStyle;
    }

    public final FreezeproofStatus getShadow() {
        return shadow;
    }

    public final void setMargins(SdelAvailability sdelAvailability) {
        margins = sdelAvailability;
    }

    public final void setFrame(SdelStatus sdelStatus) {
        frame = sdelStatus;
    }

    public final void setTextStyle(YesNoOption yesNoOption) {
        textStyle = yesNoOption;
    }

    public final void setEffects(ValveSafetyType valveSafetyType) {
        effects = valveSafetyType;
    }

    public final void setBorderStyle(WaterTreatmentType waterTreatmentType) {
        borderStyle = waterTreatmentType;
    }

    public final void setShadow(FreezeproofStatus freezeproofStatus) {
        shadow = freezeproofStatus;
    }
}
