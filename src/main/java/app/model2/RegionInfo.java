/*
 * Holds four region strings (code, state, zone, type) and moves them between a Parcel, by
 * position, and XML attributes, by the keys c, s, z and t.
 */
package app.model2;

import android.os.Parcel;

import app.util.XmlPullReader;
import app.util.XmlWriter;
import app.callbacks.ParcelWritable;

import java.io.IOException;

import static app.util.ParcelUtils.readStringValue;
import static app.util.ParcelUtils.writeString;

public abstract class RegionInfo implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

    protected String code;
    protected String state;
    protected String zone;
    protected String type;

    /**
     * A null source gives four empty strings. Otherwise the strings are read in the same order
     * writeParcel writes them.
     */
    protected RegionInfo(Parcel source) {
        if (source == null) {
            code = state = zone = type = "";
        } else {
            code = readStringValue(source);
            state = readStringValue(source);
            zone = readStringValue(source);
            type = readStringValue(source);
        }
    }

    @Override
    public final void writeTo(XmlWriter writer) throws IOException {
        writer.stringAttributeIf("c", code, false)
                .stringAttributeIf("s", state, false)
                .stringAttributeIf("z", zone, false)
                .stringAttributeIf("t", type, false);
    }

    @Override
    public final boolean handleNode(XmlPullReader reader, final int tag) {
        // Non-attribute nodes and unknown names return false, and each of the four known keys
        // stores the attribute text.
        if (!reader.isAtAttribute(tag))
            return false;

        if (reader.attributeNameIs("c"))
            code = reader.getAttribute().toString();
        else if (reader.attributeNameIs("s"))
            state = reader.getAttribute().toString();
        else if (reader.attributeNameIs("z"))
            zone = reader.getAttribute().toString();
        else if (reader.attributeNameIs("t"))
            type = reader.getAttribute().toString();
        else
            return false;

        return true;
    }

    /**
     * The order must stay code, state, zone, type to match the constructor.
     */
    @Override
    public final void writeParcel(Parcel dest) {
        writeString(dest, code);
        writeString(dest, state);
        writeString(dest, zone);
        writeString(dest, type);
    }
}
