/*
 * Holds box style values read from a Parcel through the inherited BoxBase constructor and exposes
 * them as background, padding, border, font, spacing and alignment over inherited fields.
 * Instances come only from the package-level CREATOR mapper, because the constructor is private.
 * Collage reads these values into the six rows of its box style section.
 */
package app.collage;

import android.os.Parcel;

import app.model.PipeMaterial;
import app.model.ProtectionAmount;
import app.model.ProtectionAmountFloat;
import app.model.WaterFilterType;
import app.model.parcel.BoxBase;
import app.util3.Converter;

public class BoxStyle extends BoxBase {

    private BoxStyle(Parcel source) {
        super(source);
    }

    /**
     * Collage's ParcelRecord constructor receives this mapper so it can build the box style from
     * the same Parcel as the rest of the record.
     */
    final static Converter.Mapper<Parcel, BoxStyle> CREATOR = (source) -> {
        return new BoxStyle(source);
    };

    public final ProtectionAmount getBackground() {
        return hcType;
    }

    public final int getPadding() {
        return iaCount;
    }

    public final ProtectionAmountFloat getBorder() {
        return msType;
    }

    public final PipeMaterial getFont() {
        return pmType;
    }

    public final double getSpacing() {
        return spacing;
    }

    public final WaterFilterType getAlign() {
        return wfType;
    }

    public final void setBackground(ProtectionAmount protectionAmount) {
        hcType = protectionAmount;
    }

    /**
     * A negative padding is clamped to zero before it is stored, and the stored value is returned.
     * For example, setPadding(-3) stores and returns 0, and setPadding(5) keeps 5.
     */
    public final int setPadding(int value) {
        value = Math.max(value, 0);
        return (iaCount = value);
    }

    public final void setBorder(ProtectionAmountFloat protectionAmountFloat) {
        msType = protectionAmountFloat;
    }

    public final void setFont(PipeMaterial pipeMaterial) {
        pmType = pipeMaterial;
    }

    /**
     * This uses the same lower clamp as padding: setSpacing(-0.5) stores and returns 0.0, while
     * 1.25 is kept unchanged.
     */
    public final double setSpacing(double value) {
        value = Math.max(value, 0.0D);
        return (spacing = value);
    }

    public final void setAlign(WaterFilterType waterFilterType) {
        wfType = waterFilterType;
    }
}
