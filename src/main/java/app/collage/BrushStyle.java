/*
 * Holds a brush and colour pair in fields inherited from BrushBase, built from a Parcel only
 * through the CREATOR mapper. Collage's brush section prints the colour first and the brush
 * second.
 */
package app.collage;

import android.os.Parcel;

import app.model.ProtectionShutterAvailability;
import app.model.ProtectionSwitchAvailability;
import app.model.parcel.BrushBase;
import app.util3.Converter;

public class BrushStyle extends BrushBase {

    private BrushStyle(Parcel source) {
        super(source);
    }

    /**
     * Collage's ParcelRecord constructor receives this mapper so this block is read from the
     * shared Parcel.
     */
    final static Converter.Mapper<Parcel, BrushStyle> CREATOR = (source) -> {
        return new BrushStyle(source);
    };

    public ProtectionSwitchAvailability getBrush() {
        return phoneIdentifier;
    }

    public final ProtectionShutterAvailability getColor() {
        return phoneType;
    }

    public void setBrush(ProtectionSwitchAvailability brush) {
        this.phoneIdentifier = brush;
    }

    public final void setColor(ProtectionShutterAvailability color) {
        this.phoneType = color;
    }
}
