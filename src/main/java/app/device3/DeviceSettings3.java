/*
 * Extends a device model with status readings (WTD flag, battery, cell signal, humidity, APT level
 * and four network strings) and seven integer settings, and keeps them in step across four paths.
 * Those paths are a Parcel read in the constructor and written by writeParcel, XML attributes in
 * parseAttribute, JSON status keys in parseStatus, and outgoing commands in appendXml and
 * collectCommands. Each override calls the superclass first, so parent data comes before these
 * fields in the Parcel and parent names win in parsing. The constructor and writeParcel must keep
 * the same field order, or a restored object reads shifted values.
 */
package app.device3;

import android.os.Parcel;

import androidx.annotation.NonNull;

import app.callbacks.ParcelWritable;
import app.chart.ScheduleHelper.BaseDeviceState;
import app.chart.ScheduleHelper.Device;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.IntSetting;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;

import org.w3c.dom.Node;

/** Абстрактный класс устройства с дополнительными значениями (WTD, BAT, CEL, HMD, APT, MAC, WIP, WGW, WFC)
 * и настройками MIT, MXT, MIH, MXH, WMP, ALD, RCP.
 */
public abstract class DeviceSettings3<GeneralData extends BaseDeviceState> extends Device<GeneralData> {
    /**
     * A null Parcel builds a fresh device with zero readings and empty strings. Otherwise the
     * fields are read in exactly the order writeParcel writes them, after the superclass has
     * consumed its own part of the Parcel.
     */
    protected DeviceSettings3(Parcel in, GeneralData deviceInfo) {
        super(in, deviceInfo);
        if (in == null) {
            wtdEnabled = false;
            battery = 0;
            cellSignal = 0;
            humidity = 0;
            aptLevel = 0;
            wirelessIp = wirelessFirmware = macAddress = wirelessGateway = "";
        } else {
            wtdEnabled = ParcelUtils.readBoolean(in);
            battery = ParcelUtils.readInt(in);
            cellSignal = ParcelUtils.readInt(in);
            humidity = ParcelUtils.readInt(in);
            aptLevel = ParcelUtils.readInt(in);
            wirelessIp = ParcelUtils.readStringValue(in);
            macAddress = ParcelUtils.readStringValue(in);
            wirelessGateway = ParcelUtils.readStringValue(in);
            wirelessFirmware = ParcelUtils.readStringValue(in);
        }
        // The seven settings are read after the plain fields in both branches. IntSetting receives
        // the same Parcel, null included, with 0 as its default, and this order must match the
        // writeMany call in writeParcel.
        minIdleTime = new IntSetting(this, in, 0);
        maxIdleTime = new IntSetting(this, in, 0);
        minIdleHits = new IntSetting(this, in, 0);
        maxIdleHits = new IntSetting(this, in, 0);
        wmpSetting = new IntSetting(this, in, 0);
        aldSetting = new IntSetting(this, in, 0);
        rcpSetting = new IntSetting(this, in, 0);
    }

    @Override
    protected void appendXml(@NonNull XmlUtils.XmlBuilder builder, @NonNull Node item) {
        // Adds one set command per setting after the parent's commands; whether a given IntSetting
        // actually emits anything is decided inside addCommand.
        super.appendXml(builder, item);
        minIdleTime.addCommand(builder, item, "setMIT");
        maxIdleTime.addCommand(builder, item, "setMXT");
        minIdleHits.addCommand(builder, item, "setMIH");
        maxIdleHits.addCommand(builder, item, "setMXH");
        wmpSetting.addCommand(builder, item, "setWMP");
        aldSetting.addCommand(builder, item, "setALD");
        rcpSetting.addCommand(builder, item, "setRCP");
    }

    @Override
    protected boolean parseAttribute(Node attrParent, @NonNull String name, @NonNull String value) {
        // Names the parent recognises are consumed there and never reach these checks. Matching
        // ignores case, so getBat and GETBAT both set battery. Unknown names return false so the
        // caller can try elsewhere.
        if (super.parseAttribute(attrParent, name, value)) {
            return true;
        }
        if (name.equalsIgnoreCase("getWTD")) {
            wtdEnabled = StringUtils.toBoolean(value);
            return true;
        }
        if (name.equalsIgnoreCase("getBAT")) {
            // Numeric readings go through the localised integer parser, while setting attributes
            // are handed to IntSetting.parseValue instead.
            battery = StringUtils.fromLocalisedStringAsInt(value);
            return true;
        }
        if (name.equalsIgnoreCase("getCEL")) {
            cellSignal = StringUtils.fromLocalisedStringAsInt(value);
            return true;
        }
        if (name.equalsIgnoreCase("getMIT")) {
            minIdleTime.parseValue(value);
            return true;
        }
        if (name.equalsIgnoreCase("getMXT")) {
            maxIdleTime.parseValue(value);
            return true;
        }
        if (name.equalsIgnoreCase("getHMD")) {
            humidity = StringUtils.fromLocalisedStringAsInt(value);
            return true;
        }
        if (name.equalsIgnoreCase("getMIH")) {
            minIdleHits.parseValue(value);
            return true;
        }
        if (name.equalsIgnoreCase("getMXH")) {
            maxIdleHits.parseValue(value);
            return true;
        }
        if (name.equalsIgnoreCase("getWMP")) {
            wmpSetting.parseValue(value);
            return true;
        }
        if (name.equalsIgnoreCase("getALD")) {
            aldSetting.parseValue(value);
            return true;
        }
        if (name.equalsIgnoreCase("getRCP")) {
            rcpSetting.parseValue(value);
            return true;
        }
        if (name.equalsIgnoreCase("getAPT")) {
            aptLevel = StringUtils.fromLocalisedStringAsInt(value);
            return true;
        }
        if (name.equalsIgnoreCase("getMAC")) {
            // A null attribute value is stored as an empty string, matching the non-null strings
            // the constructor sets up.
            macAddress = StringUtils.nullToEmpty(value);
            return true;
        }
        if (name.equalsIgnoreCase("getWIP")) {
            wirelessIp = StringUtils.nullToEmpty(value);
            return true;
        }
        if (name.equalsIgnoreCase("getWGW")) {
            wirelessGateway = StringUtils.nullToEmpty(value);
            return true;
        }
        if (name.equalsIgnoreCase("getWFC")) {
            wirelessFirmware = StringUtils.nullToEmpty(value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean parseStatus(JsonParser parser, int id0) {
        // Plain readings take the current JSON value directly, while settings read it through
        // IntSetting.setFromConfig. The MAC, WIP and WGW keys match with or without the get
        // prefix; every other key matches only in its short form, such as WFC.
        if (super.parseStatus(parser, id0)) {
            return true;
        }
        if (parser.textEquals("WTD")) {
            wtdEnabled = parser.getValue().isTrue();
            return true;
        }
        if (parser.textEquals("BAT")) {
            battery = parser.getValue().asInt();
            return true;
        }
        if (parser.textEquals("CEL")) {
            cellSignal = parser.getValue().asInt();
            return true;
        }
        if (parser.textEquals("MIT")) {
            minIdleTime.setFromConfig(parser);
            return true;
        }
        if (parser.textEquals("MXT")) {
            maxIdleTime.setFromConfig(parser);
            return true;
        }
        if (parser.textEquals("HMD")) {
            humidity = parser.getValue().asInt();
            return true;
        }
        if (parser.textEquals("MIH")) {
            minIdleHits.setFromConfig(parser);
            return true;
        }
        if (parser.textEquals("MXH")) {
            maxIdleHits.setFromConfig(parser);
            return true;
        }
        if (parser.textEquals("WMP")) {
            wmpSetting.setFromConfig(parser);
            return true;
        }
        if (parser.textEquals("ALD")) {
            aldSetting.setFromConfig(parser);
            return true;
        }
        if (parser.textEquals("RCP")) {
            rcpSetting.setFromConfig(parser);
            return true;
        }
        if (parser.textEquals("APT")) {
            aptLevel = parser.getValue().asInt();
            return true;
        }
        if (parser.textEqualsAny("getMAC", "MAC")) {
            // String fields store the value's toString form.
            macAddress = parser.getValue().toString();
            return true;
        }
        if (parser.textEqualsAny("getWIP", "WIP")) {
            wirelessIp = parser.getValue().toString();
            return true;
        }
        if (parser.textEqualsAny("getWGW", "WGW")) {
            wirelessGateway = parser.getValue().toString();
            return true;
        }
        if (parser.textEquals("WFC")) {
            wirelessFirmware = parser.getValue().toString();
            return true;
        }
        return false;
    }

    @Override
    public void writeParcel(@NonNull Parcel out) {
        // Writes after the parent data in the order the constructor reads: flag, four ints, IP,
        // MAC, gateway, firmware, then the seven settings.
        super.writeParcel(out);
        ParcelUtils.writeBoolean(out, wtdEnabled);
        ParcelUtils.writeInt(out, battery);
        ParcelUtils.writeInt(out, cellSignal);
        ParcelUtils.writeInt(out, humidity);
        ParcelUtils.writeInt(out, aptLevel);
        ParcelUtils.writeString(out, wirelessIp);
        ParcelUtils.writeString(out, macAddress);
        ParcelUtils.writeString(out, wirelessGateway);
        ParcelUtils.writeString(out, wirelessFirmware);
        ParcelWritable.ParcelWriters.writeMany(out, minIdleTime, maxIdleTime, minIdleHits, maxIdleHits, wmpSetting, aldSetting, rcpSetting);
    }

    @Override
    public void release() {
        super.release();
        // Releases the seven setting objects after the parent has released its own state.
        NodeUtils.releaseEach(minIdleTime, maxIdleTime, minIdleHits, maxIdleHits, wmpSetting, aldSetting, rcpSetting);
    }

    @Override
    protected void collectCommands(@NonNull LockableStringList out) {
        // Adds each setting's set command under its short name, for example MIT rather than the
        // setMIT used in XML.
        super.collectCommands(out);
        minIdleTime.addSetCommand(out, "MIT");
        maxIdleTime.addSetCommand(out, "MXT");
        minIdleHits.addSetCommand(out, "MIH");
        maxIdleHits.addSetCommand(out, "MXH");
        wmpSetting.addSetCommand(out, "WMP");
        aldSetting.addSetCommand(out, "ALD");
        rcpSetting.addSetCommand(out, "RCP");
    }

    protected boolean wtdEnabled;
    protected int battery;
    protected int cellSignal;
    /**
     * The settings are final and created in the constructor, so the objects stay the same for the
     * device's lifetime and only their values change.
     */
    protected final IntSetting minIdleTime;
    protected final IntSetting maxIdleTime;
    protected int humidity;
    protected final IntSetting minIdleHits;
    protected final IntSetting maxIdleHits;
    protected final IntSetting wmpSetting;
    protected final IntSetting aldSetting;
    protected final IntSetting rcpSetting;
    protected int aptLevel;
    protected String macAddress;
    protected String wirelessIp;
    protected String wirelessGateway;
    protected String wirelessFirmware;
}
