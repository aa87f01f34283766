/*
 * Holds page style values in StyleBase fields, built from a Parcel through CREATOR. Collage's
 * stats section prints fill, stroke width, opacity and shape, in that order.
 */
package app.collage;

import android.os.Parcel;

import app.model.BuildingType;
import app.model.VentilationType;
import app.model.parcel.StyleBase;
import app.util3.Converter;

public class PageStyle extends StyleBase {

    private PageStyle(Parcel source) {
        super(source);
    }

    final static Converter.Mapper<Parcel, PageStyle> CREATOR = (source) -> {
        return new PageStyle(source);
    };

    public final BuildingType getFill() {
        return unitType;
    }

    public final int getStrokeWidth() {
        return unitAmount;
    }

    public final VentilationType getShape() {
        return variantType;
    }

    public final double getOpacity() {
        return weightCoefficient;
    }

    public final void setFill(BuildingType buildingType) {
        unitType = buildingType;
    }

    /**
     * A negative stroke width becomes 0, and the clamped value is returned.
     */
    public final int setStrokeWidth(int value) {
        value = Math.max(value, 0);
        return (unitAmount = value);
    }

    public final void setShape(VentilationType ventilationType) {
        variantType = ventilationType;
    }

    /**
     * Opacity has only a lower bound: -0.2 becomes 0.0, while 1.7 is kept as is.
     */
    public final double setOpacity(double value) {
        value = Math.max(value, 0.0D);
        return (weightCoefficient = value);
    }
}
