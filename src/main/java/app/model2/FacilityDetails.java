/*
 * Stores the details of a facility: an orientation and a pipe material as enums, a new-build flag,
 * area and wall height, a pressure range as doubles, a floor depth, three float bounds and three
 * heat integers. Like the other settings classes, it serializes the same fields by position to and
 * from a Parcel and as named XML attributes through writeTo and handleNode. The Parcel layout
 * mixes types (enum ordinal, boolean, int, double, float), so the constructor and writeParcel must
 * agree on both the position and the type of each value. Subclasses supply the concrete class,
 * while all serialization stays final here.
 */
package app.model2;

import android.os.Parcel;

import app.building.BuildingType;
import app.model.PipeMaterial;
import app.util.XmlPullReader;
import app.util.XmlWriter;
import app.callbacks.ParcelWritable;

import java.io.IOException;

import static app.util.ParcelUtils.readBoolean;
import static app.util.ParcelUtils.readDouble;
import static app.util.ParcelUtils.readEnumOrDefault;
import static app.util.ParcelUtils.readFloat;
import static app.util.ParcelUtils.readInt;
import static app.util.ParcelUtils.writeBoolean;
import static app.util.ParcelUtils.writeDouble;
import static app.util.ParcelUtils.writeEnumOrdinal;
import static app.util.ParcelUtils.writeFloat;
import static app.util.ParcelUtils.writeInt;

public abstract class FacilityDetails implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

    protected BuildingType orientation;

    protected boolean newBuild;
    protected int usableArea;
    protected int wallHeight;
    protected PipeMaterial pipeMaterial;
    /**
     * The pressure pair is carried as doubles in both the Parcel and the XML, unlike the float
     * bounds below.
     */
    protected double minPressure;
    protected double maxPressure;
    protected int depthFloor;

    protected float boundLeft;
    protected float boundWidth;
    protected float boundHeight;

    protected int heatRating;
    protected int heatBase;
    protected int heatAbove;

    /**
     * With a null source, both enums take their undefined constants and every number is zero. The
     * 0.0F literals widen to 0.0 for the double pressure fields.
     */
    protected FacilityDetails(Parcel source) {
        if (source == null) {
            orientation = BuildingType.oUndefined;
            pipeMaterial = PipeMaterial.ipmUndefined;

            newBuild = false;
            usableArea = wallHeight = heatRating = heatBase = heatAbove = 0;
            minPressure = maxPressure = 0.0F;
            depthFloor = 0;
            boundLeft = boundWidth = boundHeight = 0.0F;
        } else {
            // @formatter:off
            orientation = readEnumOrDefault(source, BuildingType.oUndefined);

            // Order after orientation: the flag, two ints, the pipe material, two doubles,
            // depthFloor, three floats and three heat ints. writeParcel repeats this order
            // exactly.
            newBuild = readBoolean(source);
            usableArea = readInt(source);
            wallHeight = readInt(source);
            pipeMaterial = readEnumOrDefault(source, PipeMaterial.ipmUndefined);
            minPressure = readDouble(source);
            maxPressure = readDouble(source);
            depthFloor = readInt(source);

            boundLeft = readFloat(source);
            boundWidth = readFloat(source);
            boundHeight = readFloat(source);

            heatRating = readInt(source);
            heatBase = readInt(source);
            heatAbove = readInt(source);
        }
    }

    @Override
    public final void writeTo(XmlWriter writer) throws IOException {
        // Orientation goes out through writeValue under key o, while the pipe material uses
        // writeTo under key pm. handleNode reads both back as ints through fromIndex.
        orientation.writeValue(writer, "o");
        // @formatter:off
        writer.boolAttribute("nb", newBuild, true)
                .intAttributeIf("ua", usableArea, false)
                .intAttributeIf("wh", wallHeight, false);
        // The attribute chain is split because the enum writes itself between the two runs, which
        // keeps the attributes in field-declaration order.
        pipeMaterial.writeTo(writer, "pm");
        writer.doubleAttributeIf("sp", minPressure, false)
                .doubleAttributeIf("wc", maxPressure, false)
                .intAttributeIf("dh", depthFloor, false)
                .floatAttributeIf("bl", boundLeft, false)
                .floatAttributeIf("bw", boundWidth, false)
                .floatAttributeIf("bh", boundHeight, false)
                .intAttributeIf("hr", heatRating, false)
                .intAttributeIf("hb", heatBase, false)
                .intAttributeIf("ha", heatAbove, false);
    }

    @Override
    public final boolean handleNode(XmlPullReader reader, final int tag) {
        // Returns false for non-attributes and for names outside the fourteen keys, so only
        // attributes this class writes are consumed.
        if (!reader.isAtAttribute(tag))
            return false;

        // The keys sp and wc hold minPressure and maxPressure and are parsed with getDouble. The
        // bl, bw and bh bounds use getFloat, matching the types writeTo emits.
        if (reader.attributeNameIs("o"))
            orientation = BuildingType.fromIndex(reader.getAttribute().getInt());
        else if (reader.attributeNameIs("nb"))
            newBuild = reader.getAttribute().getBoolean();
        else if (reader.attributeNameIs("ua"))
            usableArea = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("wh"))
            wallHeight = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("pm"))
            pipeMaterial = PipeMaterial.fromIndex(reader.getAttribute().getInt());
        else if (reader.attributeNameIs("sp"))
            minPressure = reader.getAttribute().getDouble();
        else if (reader.attributeNameIs("wc"))
            maxPressure = reader.getAttribute().getDouble();
        else if (reader.attributeNameIs("dh"))
            depthFloor = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("bl"))
            boundLeft = reader.getAttribute().getFloat();
        else if (reader.attributeNameIs("bw"))
            boundWidth = reader.getAttribute().getFloat();
        else if (reader.attributeNameIs("bh"))
            boundHeight = reader.getAttribute().getFloat();
        else if (reader.attributeNameIs("hr"))
            heatRating = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("hb"))
            heatBase = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("ha"))
            heatAbove = reader.getAttribute().getInt();
        else
            return false;

        return true;
    }

    /**
     * Writes the same fourteen values in constructor order. Changing one type here, for example
     * int to float, without changing the constructor would misread every later field.
     */
    @Override
    public final void writeParcel(Parcel dest) {
        writeEnumOrdinal(dest, orientation);

        writeBoolean(dest, newBuild);
        writeInt(dest, usableArea);
        writeInt(dest, wallHeight);
        writeEnumOrdinal(dest, pipeMaterial);
        writeDouble(dest, minPressure);
        writeDouble(dest, maxPressure);
        writeInt(dest, depthFloor);
        writeFloat(dest, boundLeft);
        writeFloat(dest, boundWidth);
        writeFloat(dest, boundHeight);
        writeInt(dest, heatRating);
        writeInt(dest, heatBase);
        writeInt(dest, heatAbove);
    }
}
