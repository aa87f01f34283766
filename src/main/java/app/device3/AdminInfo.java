/*
 * Holds a device's administration values (firmware, bootloader, MAC, Bluetooth link type, and two
 * MQTT port flags with renew dates), fills them from parsed XML and carries them through a Parcel.
 * Name/value pairs reach the first matches overload and node entries reach the second. Each
 * overload returns true only when it consumed the entry, so a caller can offer unmatched entries
 * to other matchers. The MAC can come from either "getMAC" or the "ci" node's "m" attribute, and
 * whichever is applied last wins. The Parcel constructor and writeParcel must keep the same field
 * order.
 */
package app.device3;

import android.os.Parcel;

import java.util.Date;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.device4.FlagNodeMatcher;
import app.device4.NodeMatcher;
import app.request.XmlUtils;
import app.util.ParcelUtils;
import app.util2.StringUtils;

/**
 * Device administration info
 */
@SuppressWarnings("WeakerAccess,unused")
public abstract class AdminInfo implements FlagNodeMatcher, NodeMatcher, ParcelWritable {

    // "f" attribute of the "ci" node
    protected String firmware;
    // "b" attribute of the "ci" node
    protected String bootloader;
    // MAC address ("getMAC" value or "m" attribute of the "ci" node)
    protected String mac;
    // "getBLT" value
    protected int bluetoothLinkType;

    // "p1883" flag
    protected boolean mqttPlainEnabled;
    // "p1883rd" date
    protected Date mqttPlainRenewDate;
    // "p8883" flag
    protected boolean mqttTlsEnabled;
    // "p8883rd" date
    protected Date mqttTlsRenewDate;

    /**
     * A null parcel yields empty defaults (false, null, 0). Otherwise fields are read in exactly
     * the order writeParcel writes them.
     */
    protected AdminInfo(Parcel in) {
        if(in == null) {
            mqttTlsEnabled = false;
            mqttTlsRenewDate = null;
            mqttPlainEnabled = false;
            mqttPlainRenewDate = null;
            bluetoothLinkType = 0;
            mac = null;
            bootloader = null;
            firmware = null;
        } else {
            // Reading order is firmware, bootloader, mac, link type, plain flag, plain date, TLS
            // flag, TLS date, the same as writeParcel. Changing one side alone shifts every later
            // field.
            firmware = ParcelUtils.readString(in);
            bootloader = ParcelUtils.readString(in);
            mac = ParcelUtils.readString(in);
            bluetoothLinkType = ParcelUtils.readInt(in);
            mqttPlainEnabled = ParcelUtils.readBoolean(in);
            mqttPlainRenewDate = ParcelUtils.readDate(in);
            mqttTlsEnabled = ParcelUtils.readBoolean(in);
            mqttTlsRenewDate = ParcelUtils.readDate(in);
        }
    }

    /**
     * Matches case-insensitively and calls equalsIgnoreCase on name, so name must not be null.
     * "getBLT" goes through the localised integer conversion, and the MAC value is stored as
     * given.
     */
    @Override
    public final boolean matches(Node node, String name, String value) {
        if (name.equalsIgnoreCase("getMAC"))
            mac = value;
        else
            if (name.equalsIgnoreCase("getBLT"))
                bluetoothLinkType = StringUtils.fromLocalisedStringAsInt(value);
            else
                return false;
        return true;
    }

    @Override
    public final boolean matches(boolean zeroIndex, String name, Node node) {
        // The else after the innermost "return false" binds to if(zeroIndex). With zeroIndex true
        // only the four MQTT names are tried, and with it false only "ci" is. For example,
        // "p8883rd" with zeroIndex false returns false and changes nothing.
        if(zeroIndex)
            if(name.equalsIgnoreCase("p1883"))
                mqttPlainEnabled = StringUtils.toBoolean(XmlUtils.getDecodedText(node));
            else
                if(name.equalsIgnoreCase("p1883rd"))
                    mqttPlainRenewDate = XmlUtils.getDateFromNode(node);
                else
                    if (name.equalsIgnoreCase("p8883"))
                        mqttTlsEnabled = StringUtils.toBoolean(XmlUtils.getDecodedText(node));
                    else
                        if (name.equalsIgnoreCase("p8883rd"))
                            mqttTlsRenewDate = XmlUtils.getDateFromNode(node);
                        else
                            return false;
        else
            if (name.equalsIgnoreCase("ci")) {
                // Missing attributes default to null and overwrite earlier values, including a MAC
                // already set from "getMAC".
                firmware = XmlUtils.getAttribute(node, "f", null);
                bootloader = XmlUtils.getAttribute(node, "b", null);
                mac = XmlUtils.getAttribute(node, "m", null);
                return true;
            } else
                return false;
        return true;
    }

    /**
     * Writes in the same order the Parcel constructor reads.
     */
    @Override
    public final void writeParcel(Parcel out) {
        ParcelUtils.writeStringOrNull(out, firmware);
        ParcelUtils.writeStringOrNull(out, bootloader);
        ParcelUtils.writeStringOrNull(out, mac);
        ParcelUtils.writeInt(out, bluetoothLinkType);
        ParcelUtils.writeBoolean(out, mqttPlainEnabled);
        ParcelUtils.writeNullableDate(out, mqttPlainRenewDate);
        ParcelUtils.writeBoolean(out, mqttTlsEnabled);
        ParcelUtils.writeNullableDate(out, mqttTlsRenewDate);
    }
}
