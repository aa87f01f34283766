/*
 * Holds one house connection's settings (three enum values, an int and three flags) and moves them
 * between an Android Parcel and XML attributes, written by writeTo and read back by handleNode.
 * The Parcel constructor and writeParcel must handle the fields in the same order, because the
 * Parcel stores no field names. The XML keys (hc, wp, ms, pm, pr, f, ws) are shared by writeTo and
 * handleNode, so renaming a key on only one side would drop that field on reload. Subclasses
 * supply the concrete type, and all serialization methods here are final.
 */
package app.model2;

import android.os.Parcel;

import app.model.ProtectionAmount;
import app.model.ProtectionAmountFloat;
import app.model.PipeMaterial;
import app.util.XmlPullReader;
import app.util.XmlWriter;
import app.callbacks.ParcelWritable;

import java.io.IOException;

import static app.util.ParcelUtils.readBoolean;
import static app.util.ParcelUtils.readEnumOrDefault;
import static app.util.ParcelUtils.readInt;
import static app.util.ParcelUtils.writeBoolean;
import static app.util.ParcelUtils.writeEnumOrdinal;
import static app.util.ParcelUtils.writeInt;

public abstract class ConnectionSettings implements ParcelWritable, XmlWriter.WriteAction, XmlPullReader.TagListener {

    protected ProtectionAmount connectionClass;
    protected int waterPressure;
    protected ProtectionAmountFloat measurementSystem;
    protected PipeMaterial pressureMode;
    protected boolean primary;
    protected boolean fixed;
    protected boolean wallSealed;

    /**
     * A null source gives the undefined enum constants, zero pressure and all flags false.
     * Otherwise the values are read in exactly the order writeParcel writes them, so a new field
     * must go in at the same position in both places.
     */
    protected ConnectionSettings(Parcel source) {
        if (source == null) {
            connectionClass = ProtectionAmount.bhcUndefined;
            measurementSystem = ProtectionAmountFloat.bmsUndefined;
            pressureMode = PipeMaterial.ipmUndefined;
            waterPressure = 0;
            primary = false;
            fixed = false;
            wallSealed = false;
        } else {
            // Each enum read names its undefined constant as the fallback, the same value the null
            // branch assigns.
            connectionClass = readEnumOrDefault(source, ProtectionAmount.bhcUndefined);
            waterPressure = readInt(source);
            measurementSystem = readEnumOrDefault(source, ProtectionAmountFloat.bmsUndefined);
            pressureMode = readEnumOrDefault(source, PipeMaterial.ipmUndefined);
            primary = readBoolean(source);
            fixed = readBoolean(source);
            wallSealed = readBoolean(source);
        }
    }

    @Override
    public final void writeTo(XmlWriter writer) throws IOException {
        // Each enum writes itself under its own key, and handleNode turns the stored int back into
        // a constant through fromIndex.
        connectionClass.writeTo(writer, "hc");
        writer.intAttributeIf("wp", waterPressure, false);
        measurementSystem.writeTo(writer, "ms");
        pressureMode.writeTo(writer, "pm");
        // @formatter:off
        writer.boolAttribute("pr", primary, true)
                .boolAttribute("f", fixed, true)
                .boolAttribute("ws", wallSealed, true);
    }

    @Override
    public final boolean handleNode(XmlPullReader reader, final int tag) {
        // Elements and attributes with unknown names return false, which tells the caller this
        // listener did not consume the node.
        if (!reader.isAtAttribute(tag))
            return false;

        if (reader.attributeNameIs("hc"))
            connectionClass = ProtectionAmount.fromIndex(reader.getAttribute().getInt());
        else if (reader.attributeNameIs("wp"))
            waterPressure = reader.getAttribute().getInt();
        else if (reader.attributeNameIs("ms"))
            measurementSystem = ProtectionAmountFloat.fromIndex(reader.getAttribute().getInt());
        else if (reader.attributeNameIs("pm"))
            pressureMode = PipeMaterial.fromIndex(reader.getAttribute().getInt());
        else if (reader.attributeNameIs("pr"))
            primary = reader.getAttribute().getBoolean();
        else if (reader.attributeNameIs("f"))
            fixed = reader.getAttribute().getBoolean();
        else if (reader.attributeNameIs("ws"))
            wallSealed = reader.getAttribute().getBoolean();
        else
            return false;

        return true;
    }

    /**
     * Mirrors the Parcel constructor: connectionClass, waterPressure, measurementSystem,
     * pressureMode, then primary, fixed and wallSealed.
     */
    @Override
    public final void writeParcel(Parcel dest) {
        writeEnumOrdinal(dest, connectionClass);
        writeInt(dest, waterPressure);
        writeEnumOrdinal(dest, measurementSystem);
        writeEnumOrdinal(dest, pressureMode);
        writeBoolean(dest, primary);
        writeBoolean(dest, fixed);
        writeBoolean(dest, wallSealed);
    }
}
