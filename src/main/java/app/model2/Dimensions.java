/*
 * Carries seven integer measurements and a fireproof flag for a building, and copies them to and
 * from a Parcel and XML attributes. The Parcel path works by position: the constructor reads seven
 * ints and then one boolean, in the order writeParcel writes them. The XML path works by key:
 * writeTo emits each field under a short attribute name, and handleNode sets the matching field
 * when that name is read back, so both methods must use the same keys.
 */
package app.model2;

import android.os.Parcel;

import app.util.XmlPullReader;
import app.util.XmlWriter;
import app.callbacks.ParcelWritable;

import java.io.IOException;

import static app.util.ParcelUtils.readBoolean;
import static app.util.ParcelUtils.readInt;
import static app.util.ParcelUtils.writeBoolean;
import static app.util.ParcelUtils.writeInt;

public abstract class Dimensions implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

    protected int breadth;
    protected int capacity;
    protected int depth;
    protected int elevation;
    protected int floors;
    protected int groundLevel;
    protected int height;
    protected boolean fireproof;

    /**
     * A null source sets every int to zero and fireproof to false, which is the blank state before
     * any data is read.
     */
    protected Dimensions(Parcel source) {
        if (source == null) {
            breadth = capacity = depth = elevation = floors = groundLevel = height = 0;
            fireproof = false;
        } else {
            breadth = readInt(source);
            capacity = readInt(source);
            depth = readInt(source);
            elevation = readInt(source);
            floors = readInt(source);
            groundLevel = readInt(source);
            height = readInt(source);
            fireproof = readBoolean(source);
        }
    }

    /**
     * The keys do not follow the field initials: breadth is s, capacity b, depth wb, elevation d,
     * floors wm, groundLevel c and height u. handleNode uses the same pairs.
     */
    @Override
    public final void writeTo(XmlWriter writer) throws IOException {
        // @formatter:off
        writer.intAttributeIf("s", breadth, false)
                .intAttributeIf("b", capacity, false)
                .intAttributeIf("wb", depth, false)
                .intAttributeIf("d", elevation, false)
                .intAttributeIf("wm", floors, false)
                .intAttributeIf("c", groundLevel, false)
                .intAttributeIf("u", height, false)
                .boolAttribute("f", fireproof, true);
    }

    @Override
    public final boolean handleNode(XmlPullReader reader, final int tag) {
        // Anything that is not an attribute of this tag, or whose name matches none of the eight
        // keys, returns false so the caller knows it was not consumed.
        if (!reader.isAtAttribute(tag))
            return false;

        if (reader.attributeNameIs("s"))
            breadth = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("b"))
            capacity = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("wb"))
            depth = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("d"))
            elevation = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("wm"))
            floors = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("c"))
            groundLevel = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("u"))
            height = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("f"))
            fireproof = reader.getAttribute().getBoolean();
        else
            return false;

        return true;
    }

    /**
     * Eight writes in constructor order. Any mismatch would shift every later value into the wrong
     * field on read.
     */
    @Override
    public final void writeParcel(Parcel dest) {
        writeInt(dest, breadth);
        writeInt(dest, capacity);
        writeInt(dest, depth);
        writeInt(dest, elevation);
        writeInt(dest, floors);
        writeInt(dest, groundLevel);
        writeInt(dest, height);
        writeBoolean(dest, fireproof);
    }
}
