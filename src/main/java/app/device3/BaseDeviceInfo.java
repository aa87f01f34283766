/*
 * Holds the serial number and version common to devices and fills them from XML attributes, JSON
 * status records or a Parcel. The other hooks do nothing here, so subclasses override them. Parcel
 * order is serial number, then version.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.device4.Attachable;
import app.device4.NodeUtils.Releasable;
import app.device4.ValueSink;
import app.request.XmlUtils.XmlBuilder;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public abstract class BaseDeviceInfo
        extends BaseStatusMarker
        implements ValueSink, Attachable, Releasable {
    protected String serialNumber;
    protected String version;

    protected void appendXml(XmlBuilder xmlBuilder, Node node) {
    }

    protected void collectCommands(final LockableStringList list) {
    }

    protected boolean parseAttribute(Node node, String name, String value) {
        // After storing the serial number, onSerialRead lets subclasses read further values from
        // the same node.
        if (name.equalsIgnoreCase("getSRN")) {
            this.serialNumber = StringUtils.nullToEmpty(value);
            onSerialRead(node);
        } else if (name.equalsIgnoreCase("getVER")) {
            this.version = StringUtils.nullToEmpty(value);
        } else {
            return false;
        }
        return true;
    }

    protected boolean parseChildNode(boolean isAttribute, String name, Node node) {
        return false;
    }

    /**
     * Only string entries are considered; each key matches with or without its "get" prefix. TYP
     * is consumed but not kept, and non-string entries return false.
     */
    protected boolean parseStatusRecord(JsonParser jsonParser, int length) {
        if (jsonParser.isStringAt(length)) {
            if (jsonParser.textEqualsAny("getSRN", "SRN"))
                serialNumber = jsonParser.getValue().toString();
            else if (jsonParser.textEqualsAny("getVER", "VER"))
                version = jsonParser.getValue().toString();
            else if (jsonParser.textEqualsAny("getTYP", "TYP")) {
                // the type is recognised but not stored
            } else
                return false;
            return true;
        } else
            return false;
    }

    protected void onReset() {
    }

    protected void onSerialRead(Node node) {
    }

    protected BaseDeviceInfo(Parcel parcel) {
        // Without a Parcel both strings start empty rather than null; otherwise they are read in
        // writeParcel's order.
        if (parcel == null)
            this.serialNumber = this.version = "";
        else {
            this.serialNumber = ParcelUtils.readStringValue(parcel);
            this.version = ParcelUtils.readStringValue(parcel);
        }
    }

    @Override
    public void writeParcel(Parcel parcel) {
        ParcelUtils.writeString(parcel, this.serialNumber);
        ParcelUtils.writeString(parcel, this.version);
    }

    @Override
    public void release() {
    }
}
