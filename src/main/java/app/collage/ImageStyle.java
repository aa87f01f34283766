/*
 * Holds an image style pair in fields inherited from ImageBase, built only from a Parcel through
 * the CREATOR mapper. Collage's image section prints the label first and the icon second.
 */
package app.collage;

import android.os.Parcel;

import app.model.ConnectionAvailability;
import app.model.HeatingAvailability;
import app.model.parcel.ImageBase;
import app.util3.Converter;

public class ImageStyle extends ImageBase {

    private ImageStyle(Parcel source) {
        super(source);
    }

    /**
     * Collage's ParcelRecord constructor receives this mapper.
     */
    final static Converter.Mapper<Parcel, ImageStyle> CREATOR = (source) -> {
        return new ImageStyle(source);
    };

    public ConnectionAvailability getIcon() {
        return icType;
    }

    public HeatingAvailability getLabel() {
        return ihType;
    }

    public void setIcon(ConnectionAvailability icon) {
        this.icType = icon;
    }

    public void setLabel(HeatingAvailability label) {
        this.ihType = label;
    }
}
