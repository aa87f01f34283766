/*
 * Extends a scheduled-device base with a device's readings (pressures, battery, counters, network
 * addresses, MQTT flag, operation mode) and eighteen editable settings. Status arrives either as
 * XML name/value attributes through parseAttribute or as JSON keys through parseStatus. Both give
 * the superclass the first chance and then dispatch on the same "getXXX" names. Settings go out
 * either as "setXXX" XML commands from appendXml or as short names added to a LockableStringList
 * by collectCommands. The Parcel constructor, writeParcel and release each cover these fields, and
 * their orders must stay aligned.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.chart.ScheduleHelper;
import app.device2.HeatRecoveryType;
import app.device2.WaterHardnessUnit;
import app.device4.CountdownDuration;
import app.device4.CycleStep;
import app.device4.NodeUtils;
import app.device4.OperationMode;
import app.device4.WaterQuantity;
import app.request.XmlUtils;
import app.settings3.BooleanSetting;
import app.settings3.IntSetting;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;

/**
 * Single device settings
 * @param <GeneralData> base data class
 */
@SuppressWarnings({"WeakerAccess","unused"})
public abstract class DeviceSettings2<GeneralData extends ScheduleHelper.BaseDeviceState> extends ScheduleHelper.Device<GeneralData> {

    // The superclass reads its part of the parcel first. That matches writeParcel, which writes
    // the superclass part first.
    protected DeviceSettings2(Parcel in, GeneralData bdt) {
        super(in, bdt);
        // With no parcel, readings start empty: nullable integers are null, battery is 0.0,
        // addresses are "", and the enums take their DEFAULT constants.
        if (in == null) {
            barValue = null;
            prcValue = null;
            lrcValue = null;
            ibaValue = null;
            batValue = 0.0;
            lfvValue = null;
            lw1Value = null;
            lw2Value = null;
            waterHeatingUnit = WaterHardnessUnit.DEFAULT;
            mqttEnabled = false;
            // The chained assignment sets all four addresses to "", so they start as empty strings
            // rather than null.
            wipAddress = macAddress = wgwAddress = wfcAddress = "";
            status = OperationMode.DEFAULT;
        } else {
            // Plain fields are read in writeParcel's order. Nullable integers pair with
            // writeNullableInt and addresses pair with writeString.
            barValue = ParcelUtils.readNullableInt(in);
            prcValue = ParcelUtils.readNullableInt(in);
            lrcValue = ParcelUtils.readNullableInt(in);
            ibaValue = ParcelUtils.readNullableInt(in);
            batValue = ParcelUtils.readDouble(in);
            lfvValue = ParcelUtils.readNullableInt(in);
            lw1Value = ParcelUtils.readNullableInt(in);
            lw2Value = ParcelUtils.readNullableInt(in);
            waterHeatingUnit = ParcelUtils.readEnumOrDefault(in, WaterHardnessUnit.DEFAULT);
            mqttEnabled = ParcelUtils.readBoolean(in);
            wipAddress = ParcelUtils.readStringValue(in);
            macAddress = ParcelUtils.readStringValue(in);
            wgwAddress = ParcelUtils.readStringValue(in);
            wfcAddress = ParcelUtils.readStringValue(in);
            status = ParcelUtils.readEnumOrDefault(in, OperationMode.DEFAULT);
        }
        // Settings are built whether or not a parcel was given. The third argument is each
        // setting's default, for example rmnSetting 5 and rvtSetting 100. They are read after the
        // plain fields, in the order writeMany writes them.
        waterTempRange = new IntSetting(this, in, 1);
        targetTempRange = new IntSetting(this, in, 20);
        crtSetting = new HeatRecoveryType.HeatRecoveryTypeParceler(this, in, HeatRecoveryType.rtHwe);
        crsSetting = new WaterQuantity.WaterQuantityParceler(this, in, WaterQuantity.cst2_5Liters);
        fcsSetting = new IntSetting(this, in, 0);
        rmnSetting = new IntSetting(this, in, 5);
        cwlSetting = new IntSetting(this, in, 10);
        iwhSetting = new IntSetting(this, in, 20);
        owhSetting = new IntSetting(this, in, 1);
        rcdSetting = new CountdownDuration.CountdownDurationParceler(this, in, CountdownDuration.cdDay);
        rvtSetting = new IntSetting(this, in, 100);
        fvtSetting = new IntSetting(this, in, 100);
        rmtSetting = new IntSetting(this, in, 30);
        fmtSetting = new IntSetting(this, in, 60);
        mflSetting = new BooleanSetting(this, in, false);
        iflSetting = new BooleanSetting(this, in, false);
        ccsSetting = new CycleStep.CycleStepParceler(this, in, CycleStep.DEFAULT);
        dfiSetting = new BooleanSetting(this, in, false);
    }

    // Superclass commands come first. Each setting then adds its "setXXX" command against
    // configNode in the order listed here.
    @Override
    protected void appendXml(XmlUtils.XmlBuilder builder, Node configNode){
        super.appendXml(builder, configNode);
        targetTempRange.addCommand(builder, configNode, "setTPR");
        cwlSetting.addCommand(builder, configNode, "setCWL");
        iwhSetting.addCommand(builder, configNode, "setIWH");
        owhSetting.addCommand(builder, configNode, "setOWH");
        rmnSetting.addCommand(builder, configNode, "setRMN");
        rcdSetting.addCommand(builder, configNode, "setRCD");
        dfiSetting.addCommand(builder, configNode, "setDFI");
        crtSetting.addCommand(builder, configNode, "setCRT");
        rvtSetting.addCommand(builder, configNode, "setRVT");
        rmtSetting.addCommand(builder, configNode, "setRMT");
        crsSetting.addCommand(builder, configNode, "setCRS");
        waterTempRange.addCommand(builder, configNode, "setWTR");
        fcsSetting.addCommand(builder, configNode, "setFCS");
        fvtSetting.addCommand(builder, configNode, "setFVT");
        fmtSetting.addCommand(builder, configNode, "setFMT");
        ccsSetting.addCommand(builder, configNode, "setCCS");
        iflSetting.addCommand(builder, configNode, "setIFL");
        mflSetting.addCommand(builder, configNode, "setMFL");
    }

    // Returns true when the superclass consumed the name. Otherwise the name is matched
    // case-insensitively, and an unmatched name returns false with nothing changed.
    @Override
    protected boolean parseAttribute(Node node, String name, String value){
        if(super.parseAttribute(node, name, value))
            return true;
        // Readings are stored directly and settings receive the raw string through parseValue. For
        // example, "getWHU" with "2" passes code 2 to WaterHardnessUnit.findByCode(2, true).
        if(name.equalsIgnoreCase("getBAR"))
            barValue = XmlUtils.parsePressure(value);
        else if(name.equalsIgnoreCase("getTPR"))
            targetTempRange.parseValue(value);
        else if(name.equalsIgnoreCase("getPRC"))
            prcValue = StringUtils.fromLocalisedStringAsInt(value);
        else if(name.equalsIgnoreCase("getLRC"))
            lrcValue = StringUtils.fromLocalisedStringAsInt(value);
        else if(name.equalsIgnoreCase("getIBA"))
            ibaValue = XmlUtils.parsePressure(value);
        else if(name.equalsIgnoreCase("getBAT"))
            batValue = XmlUtils.parseLeadingDouble(value);
        else if(name.equalsIgnoreCase("getLFV"))
            lfvValue = StringUtils.fromLocalisedStringAsInt(value);
        else if(name.equalsIgnoreCase("getIWH"))
            iwhSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getOWH"))
            owhSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getWHU"))
            waterHeatingUnit = WaterHardnessUnit.findByCode(StringUtils.fromLocalisedStringAsInt(value), true);
        else if(name.equalsIgnoreCase("getLW1"))
            lw1Value = StringUtils.fromLocalisedStringAsInt(value);
        else if(name.equalsIgnoreCase("getLW2"))
            lw2Value = StringUtils.fromLocalisedStringAsInt(value);
        else if(name.equalsIgnoreCase("getCRT"))
            crtSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getCRS"))
            crsSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getCWL"))
            cwlSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getRMN"))
            rmnSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getRCD"))
            rcdSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getRVT"))
            rvtSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getRMT"))
            rmtSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getMQT"))
            mqttEnabled = StringUtils.toBoolean(value);
        else if(name.equalsIgnoreCase("getWIP"))
            wipAddress = StringUtils.nullToEmpty(value);
        else if(name.equalsIgnoreCase("getMAC"))
            macAddress = StringUtils.nullToEmpty(value);
        else if(name.equalsIgnoreCase("getWGW"))
            wgwAddress = StringUtils.nullToEmpty(value);
        else if(name.equalsIgnoreCase("getWFC"))
            wfcAddress = StringUtils.nullToEmpty(value);
        else if(name.equalsIgnoreCase("getMFL"))
            mflSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getDFI"))
            dfiSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getIFL"))
            iflSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getWTR"))
            waterTempRange.parseValue(value);
        else if(name.equalsIgnoreCase("getFCS"))
            fcsSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getFVT"))
            fvtSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getFMT"))
            fmtSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getCCS"))
            ccsSetting.parseValue(value);
        else if(name.equalsIgnoreCase("getSTA"))
            status = OperationMode.fromCode(StringUtils.fromLocalisedStringAsInt(value));
        else
            return false;
        return true;
    }

    // JSON counterpart of parseAttribute, covering the same readings and settings. Integers come
    // from asInt rather than the localised parser. Pressures and battery are first turned into
    // strings so they go through the same parsers as the XML path. The MAC accepts either "getMAC"
    // or "MAC".
    @Override
    protected boolean parseStatus(JsonParser reader, int version){
        if(super.parseStatus(reader, version))
            return true;
        // All checks form one else chain; a matched key returns true.
        if(reader.textEquals("getBAR"))
            barValue = XmlUtils.parsePressure(reader.getValue().toString());
        else if(reader.textEquals("getTPR"))
            targetTempRange.setFromConfig(reader);
        else if(reader.textEquals("getPRC"))
            prcValue = reader.getValue().asInt();
        else if(reader.textEquals("getLRC"))
            lrcValue = reader.getValue().asInt();
        else if(reader.textEquals("getIBA"))
            ibaValue = XmlUtils.parsePressure(reader.getValue().toString());
        else if(reader.textEquals("getBAT"))
            batValue = XmlUtils.parseLeadingDouble(reader.getValue().toString());
        else if(reader.textEquals("getLFV"))
            lfvValue = reader.getValue().asInt();
        else if(reader.textEquals("getIWH"))
            iwhSetting.setFromConfig(reader);
        else if(reader.textEquals("getOWH"))
            owhSetting.setFromConfig(reader);
        else if(reader.textEquals("getWHU"))
            waterHeatingUnit = WaterHardnessUnit.findByCode(reader.getValue().asInt(), true);
        else if(reader.textEquals("getLW1"))
            lw1Value = reader.getValue().asInt();
        else if(reader.textEquals("getLW2"))
            lw2Value = reader.getValue().asInt();
        else if(reader.textEquals("getCRT"))
            crtSetting.setFromConfig(reader);
        else if(reader.textEquals("getCRS"))
            crsSetting.setFromConfig(reader);
        else if(reader.textEquals("getCWL"))
            cwlSetting.setFromConfig(reader);
        else if(reader.textEquals("getRMN"))
            rmnSetting.setFromConfig(reader);
        else if(reader.textEquals("getRCD"))
            rcdSetting.setFromConfig(reader);
        else if(reader.textEquals("getRVT"))
            rvtSetting.setFromConfig(reader);
        else if(reader.textEquals("getRMT"))
            rmtSetting.setFromConfig(reader);
        else if(reader.textEquals("getMQT"))
            mqttEnabled = reader.getValue().isTrue();
        else if(reader.textEqualsAny("getMAC", "MAC"))
            macAddress = reader.getValue().toString();
        else if(reader.textEquals("getWIP"))
            wipAddress = reader.getValue().toString();
        else if(reader.textEquals("getWGW"))
            wgwAddress = reader.getValue().toString();
        else if(reader.textEquals("getWFC"))
            wfcAddress = reader.getValue().toString();
        else if(reader.textEquals("getMFL"))
            mflSetting.setFromConfig(reader);
        else if(reader.textEquals("getDFI"))
            dfiSetting.setFromConfig(reader);
        else if(reader.textEquals("getIFL"))
            iflSetting.setFromConfig(reader);
        else if(reader.textEquals("getWTR"))
            waterTempRange.setFromConfig(reader);
        else if(reader.textEquals("getFCS"))
            fcsSetting.setFromConfig(reader);
        else if(reader.textEquals("getFVT"))
            fvtSetting.setFromConfig(reader);
        else if(reader.textEquals("getFMT"))
            fmtSetting.setFromConfig(reader);
        else if(reader.textEquals("getCCS"))
            ccsSetting.setFromConfig(reader);
        else if(reader.textEquals("getSTA"))
            status = OperationMode.fromCode(reader.getValue().asInt());
        else
            return false;
        return true;
    }

    // Writes the superclass part first, then plain fields, then settings, mirroring the
    // constructor step by step.
    @Override
    public void writeParcel(Parcel out){
        super.writeParcel(out);
        ParcelUtils.writeNullableInt(out, barValue);
        ParcelUtils.writeNullableInt(out, prcValue);
        ParcelUtils.writeNullableInt(out, lrcValue);
        ParcelUtils.writeNullableInt(out, ibaValue);
        ParcelUtils.writeDouble(out, batValue);
        ParcelUtils.writeNullableInt(out, lfvValue);
        ParcelUtils.writeNullableInt(out, lw1Value);
        ParcelUtils.writeNullableInt(out, lw2Value);
        // Both enums are written with writeEnumOrdinal and read back in the constructor with
        // readEnumOrDefault.
        ParcelUtils.writeEnumOrdinal(out, waterHeatingUnit);
        ParcelUtils.writeBoolean(out, mqttEnabled);
        ParcelUtils.writeString(out, wipAddress);
        ParcelUtils.writeString(out, macAddress);
        ParcelUtils.writeString(out, wgwAddress);
        ParcelUtils.writeString(out, wfcAddress);
        ParcelUtils.writeEnumOrdinal(out, status);
        // The setting order here must match the order of construction, because each setting reads
        // its own part of the parcel there.
        ParcelWritable.ParcelWriters.writeMany(out,
                waterTempRange, targetTempRange, crtSetting, crsSetting, fcsSetting, rmnSetting, cwlSetting, iwhSetting,
                owhSetting, rcdSetting, rvtSetting, fvtSetting, rmtSetting, fmtSetting, mflSetting, iflSetting, ccsSetting,
                dfiSetting
        );
    }

    // Releases the superclass first, then the same eighteen settings written to the parcel.
    @Override
    public void release(){
        super.release();
        NodeUtils.releaseEach(waterTempRange, targetTempRange, crtSetting, crsSetting, fcsSetting, rmnSetting, cwlSetting, iwhSetting,
                owhSetting, rcdSetting, rvtSetting, fvtSetting, rmtSetting, fmtSetting, mflSetting, iflSetting, ccsSetting,
                dfiSetting);
    }

    // Adds short names without the "set" prefix, after the superclass's commands. TPR, RMN, RCD,
    // RVT, RMT, FVT and FMT use addSetCommandAndFlush with true, and the rest use addSetCommand.
    @Override
    protected void collectCommands(LockableStringList commands)
    {
        super.collectCommands(commands);
        targetTempRange.addSetCommandAndFlush(commands, "TPR", true);
        cwlSetting.addSetCommand(commands, "CWL");
        iwhSetting.addSetCommand(commands, "IWH");
        owhSetting.addSetCommand(commands, "OWH");
        rmnSetting.addSetCommandAndFlush(commands, "RMN", true);
        rcdSetting.addSetCommandAndFlush(commands, "RCD", true);
        dfiSetting.addSetCommand(commands, "DFI");
        crtSetting.addSetCommand(commands, "CRT");
        rvtSetting.addSetCommandAndFlush(commands, "RVT", true);
        rmtSetting.addSetCommandAndFlush(commands, "RMT", true);
        crsSetting.addSetCommand(commands, "CRS");
        waterTempRange.addSetCommand(commands, "WTR");
        fcsSetting.addSetCommand(commands, "FCS");
        fvtSetting.addSetCommandAndFlush(commands, "FVT", true);
        fmtSetting.addSetCommandAndFlush(commands, "FMT", true);
        ccsSetting.addSetCommand(commands, "CCS");
        iflSetting.addSetCommand(commands, "IFL");
        mflSetting.addSetCommand(commands, "MFL");
    }

    // "getBAR" value
    protected Integer barValue;
    // "getPRC" value
    protected Integer prcValue;
    // "getLRC" value
    protected Integer lrcValue;
    // "getIBA" value
    protected Integer ibaValue;
    // "getBAT" value
    protected double batValue;
    // "getLFV" value
    protected Integer lfvValue;
    // "getLW1" value
    protected Integer lw1Value;
    // "getLW2" value
    protected Integer lw2Value;
    // "getWHU" value
    protected WaterHardnessUnit waterHeatingUnit;
    // "getMQT" value
    protected boolean mqttEnabled;
    // "getWIP" value
    protected String wipAddress;
    // "getMAC" value
    protected String macAddress;
    // "getWGW" value
    protected String wgwAddress;
    // "getWFC" value
    protected String wfcAddress;
    // "getSTA" value
    protected OperationMode status;
    // WTR setting
    protected final IntSetting waterTempRange;
    // TPR setting
    protected final IntSetting targetTempRange;
    // CRT setting
    protected final HeatRecoveryType.HeatRecoveryTypeParceler crtSetting;
    // CRS setting
    protected final WaterQuantity.WaterQuantityParceler crsSetting;
    // FCS setting
    protected final IntSetting fcsSetting;
    // RMN setting
    protected final IntSetting rmnSetting;
    // CWL setting
    protected final IntSetting cwlSetting;
    // IWH setting
    protected final IntSetting iwhSetting;
    // OWH setting
    protected final IntSetting owhSetting;
    // RCD setting
    protected final CountdownDuration.CountdownDurationParceler rcdSetting;
    // RVT setting
    protected final IntSetting rvtSetting;
    // FVT setting
    protected final IntSetting fvtSetting;
    // RMT setting
    protected final IntSetting rmtSetting;
    // FMT setting
    protected final IntSetting fmtSetting;
    // MFL setting
    protected final BooleanSetting mflSetting;
    // IFL setting
    protected final BooleanSetting iflSetting;
    // CCS setting
    protected final CycleStep.CycleStepParceler ccsSetting;
    // DFI setting
    protected final BooleanSetting dfiSetting;
}
