/*
 * Holds device-wide settings: plain fields such as floor, barometer, temperature unit and network
 * names, plus fourteen setting objects that each own one configurable value. Values are filled
 * from XML attributes named get*, from JSON status keys without that prefix, or from a Parcel.
 * Outgoing changes are emitted as XML set* commands by appendXml and as short command names by
 * collectCommands. The constructor and writeParcel must keep the same field order, and each
 * setting object is released by release.
 */
package app.device3;

import android.os.Parcel;

import java.util.List;

import org.w3c.dom.Node;

import app.callbacks.ParcelWritable;
import app.chart.ScheduleHelper;
import app.device4.NodeUtils;
import app.device4.WaterTemperature;
import app.request.XmlUtils;
import app.settings3.BooleanSetting;
import app.settings3.IntSetting;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.MathUtils;
import app.util2.DateUtil;
import app.util2.StringUtils;

public abstract class BaseDeviceSettings<GeneralData extends ScheduleHelper.BaseDeviceState> extends ScheduleHelper.Device<GeneralData>
{
	/**
	 * Nullable, so null stands for a value that was not reported or did not parse; both are kept
	 * in the parcel as nullable ints.
	 */
	protected Integer floor;
	protected Integer barometer;
	protected int celsius;
	protected int pressureOffset;
	
	/**
	 * The four strings start as empty strings rather than null, and parsed XML values go through
	 * nullToEmpty to keep that rule.
	 */
	protected boolean mqtFlag;
	protected String wipName;
	protected String macAddress;
	protected String wgwAddress;
	protected String wfcName;

	/**
	 * Each setting is built with this object as its owner and reads its own state from the parcel,
	 * or uses its default when the parcel is null.
	 */
	protected final WaterTemperature.WaterTemperatureParceler wtyConfig;
	protected final BooleanSetting fd1Config;
	protected final BooleanSetting fd2Config;
	protected final BooleanSetting fd3Config;
	protected final BooleanSetting buzzerConfig;
	protected final IntSetting rcpConfig;
	protected final IntSetting stpConfig;
	protected final IntSetting stvConfig;
	protected final IntSetting tttConfig;
	protected final IntSetting f2wConfig;
	protected final IntSetting f2tConfig;
	protected final IntSetting mtfConfig;
	protected final IntSetting f3pConfig;
	protected final IntSetting f3vConfig;
	
	protected BaseDeviceSettings(Parcel parcel, GeneralData data)
	{
		super(parcel, data);
		
		// A null parcel gives defaults: null floor and barometer, zeros, false and empty strings.
		if (parcel == null) {
			floor = null;
			barometer = null;
			celsius = 0;
			pressureOffset = 0;
			mqtFlag = false;
			wfcName = "";
			wipName = macAddress = wgwAddress = "";
		} else {
			// celsius is read before floor even though it is declared after it; this follows
			// writeParcel, which writes celsius first.
			celsius = ParcelUtils.readInt(parcel);
			floor = ParcelUtils.readNullableInt(parcel);
			barometer = ParcelUtils.readNullableInt(parcel);
			pressureOffset = ParcelUtils.readInt(parcel);
			mqtFlag = ParcelUtils.readBoolean(parcel);
			wipName = ParcelUtils.readStringValue(parcel);
			macAddress = ParcelUtils.readStringValue(parcel);
			wgwAddress = ParcelUtils.readStringValue(parcel);
			wfcName = ParcelUtils.readStringValue(parcel);
		}
		
		// The setting objects are read after the plain fields and in this exact order, which must
		// match the writeMany list in writeParcel.
		wtyConfig = new WaterTemperature.WaterTemperatureParceler(this, parcel, WaterTemperature.DEFAULT);
		fd1Config = new BooleanSetting(this, parcel, false);
		fd2Config = new BooleanSetting(this, parcel, false);
		fd3Config = new BooleanSetting(this, parcel, false);
		buzzerConfig = new BooleanSetting(this, parcel, false);
		// Default 43200, half of 24 * 60 * 60.
		rcpConfig = new IntSetting(this, parcel, 24 * 60 * 60 / 2);
		// Default 2880, that is 24 * 60 * 2.
		stpConfig = new IntSetting(this, parcel, 24 * 60 * 2);
		stvConfig = new IntSetting(this, parcel, 10);
		tttConfig = new IntSetting(this, parcel, 25);
		f2wConfig = new IntSetting(this, parcel, 20);
		f2tConfig = new IntSetting(this, parcel, 30);
		mtfConfig = new IntSetting(this, parcel, 5);
		// Default 720, that is 60 * 12.
		f3pConfig = new IntSetting(this, parcel, 60 * 12);
		f3vConfig = new IntSetting(this, parcel, 10);
	}
	
	@Override
	protected void appendXml(XmlUtils.XmlBuilder builder, Node parent)
	{
		// Base commands first; each setting then adds its own set* element, whose name pairs with
		// the get* attribute parsed in parseAttribute.
		super.appendXml(builder, parent);
		wtyConfig.addCommand(builder, parent, "setWTY");
		fd1Config.addCommand(builder, parent, "setFD1");
		fd2Config.addCommand(builder, parent, "setFD2");
		fd3Config.addCommand(builder, parent, "setFD3");
		buzzerConfig.addCommand(builder, parent, "setBUZ");
		rcpConfig.addCommand(builder, parent, "setRCP");
		stpConfig.addCommand(builder, parent, "setSTP");
		stvConfig.addCommand(builder, parent, "setSTV");
		tttConfig.addCommand(builder, parent, "setTTT");
		f2wConfig.addCommand(builder, parent, "setF2W");
		f2tConfig.addCommand(builder, parent, "setF2T");
		mtfConfig.addCommand(builder, parent, "setMTF");
		f3pConfig.addCommand(builder, parent, "setF3P");
		f3vConfig.addCommand(builder, parent, "setF3V");
	}
	
	@Override
	protected boolean parseAttribute(Node parent, String name, String value)
	{
		// Attribute names are matched ignoring case, and the base class is tried first so its
		// names take priority.
		if (super.parseAttribute(parent, name, value)) {
			return true;
		} else if (name.equalsIgnoreCase("getWTY")) {
			wtyConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getCEL")) {
			// CEL and BAP are parsed as localised integers, while FLO uses toIntObj and so keeps
			// the nullable form.
			celsius = StringUtils.fromLocalisedStringAsInt(value);
		} else if (name.equalsIgnoreCase("getFD1")) {
			fd1Config.parseValue(value);
		} else if (name.equalsIgnoreCase("getFD2")) {
			fd2Config.parseValue(value);
		} else if (name.equalsIgnoreCase("getFD3")) {
			fd3Config.parseValue(value);
		} else if (name.equalsIgnoreCase("getBAP")) {
			pressureOffset = StringUtils.fromLocalisedStringAsInt(value);
		} else if (name.equalsIgnoreCase("getFLO")) {
			floor = StringUtils.toIntObj(value);
		} else if (name.equalsIgnoreCase("getBAR")) {
			// The barometer goes through the same parsePressure helper that parseStatus uses for
			// the BAR key.
			barometer = XmlUtils.parsePressure(value);
		} else if (name.equalsIgnoreCase("getBUZ")) {
			buzzerConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getRCP")) {
			rcpConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getSTP")) {
			stpConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getSTV")) {
			stvConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getTTT")) {
			tttConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getF2W")) {
			f2wConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getF2T")) {
			f2tConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getMTF")) {
			mtfConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getF3P")) {
			f3pConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getF3V")) {
			f3vConfig.parseValue(value);
		} else if (name.equalsIgnoreCase("getMQT")) {
			mqtFlag = StringUtils.toBoolean(value);
		} else if (name.equalsIgnoreCase("getWIP")) {
			// String values go through nullToEmpty so that the empty-string default holds after
			// parsing.
			wipName = StringUtils.nullToEmpty(value);
		} else if (name.equalsIgnoreCase("getMAC")) {
			macAddress = StringUtils.nullToEmpty(value);
		} else if (name.equalsIgnoreCase("getWGW")) {
			wgwAddress = StringUtils.nullToEmpty(value);
		} else if (name.equalsIgnoreCase("getWFC")) {
			wfcName = StringUtils.nullToEmpty(value);
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	protected boolean parseStatus(JsonParser parser, int tokenId)
	{
		// JSON counterpart of parseAttribute: the same values under the keys without the get
		// prefix, with the base class tried first.
		if (super.parseStatus(parser, tokenId)) {
			return true;
		} else if (parser.textEquals("WTY")) {
			wtyConfig.setFromConfig(parser);
		} else if (parser.textEquals("CEL")) {
			celsius = parser.getValue().asInt();
		} else if (parser.textEquals("FD1")) {
			fd1Config.setFromConfig(parser);
		} else if (parser.textEquals("FD2")) {
			fd2Config.setFromConfig(parser);
		} else if (parser.textEquals("FD3")) {
			fd3Config.setFromConfig(parser);
		} else if (parser.textEquals("BAP")) {
			pressureOffset = parser.getValue().asInt();
		} else if (parser.textEquals("FLO")) {
			// asIntegerObject keeps FLO nullable, matching the nullable floor field.
			floor = parser.getValue().asIntegerObject();
		} else if (parser.textEquals("BAR")) {
			// The value is read as a string or null and parsed like the XML attribute, so both
			// paths give the same barometer result.
			barometer = XmlUtils.parsePressure(parser.getValue().asStringOrNull());
		} else if (parser.textEquals("BUZ")) {
			buzzerConfig.setFromConfig(parser);
		} else if (parser.textEquals("RCP")) {
			rcpConfig.setFromConfig(parser);
		} else if (parser.textEquals("STP")) {
			stpConfig.setFromConfig(parser);
		} else if (parser.textEquals("STV")) {
			stvConfig.setFromConfig(parser);
		} else if (parser.textEquals("TTT")) {
			tttConfig.setFromConfig(parser);
		} else if (parser.textEquals("F2W")) {
			f2wConfig.setFromConfig(parser);
		} else if (parser.textEquals("F2T")) {
			f2tConfig.setFromConfig(parser);
		} else if (parser.textEquals("MTF")) {
			mtfConfig.setFromConfig(parser);
		} else if (parser.textEquals("F3P")) {
			f3pConfig.setFromConfig(parser);
		} else if (parser.textEquals("F3V")) {
			f3vConfig.setFromConfig(parser);
		} else if (parser.textEquals("MQT")) {
			mqtFlag = parser.getValue().isTrue();
		} else if (parser.textEquals("WIP")) {
			wipName = parser.getValue().toString();
		} else if (parser.textEqualsAny("getMAC", "MAC")) {
			macAddress = parser.getValue().toString();
		} else if (parser.textEquals("WGW")) {
			wgwAddress = parser.getValue().toString();
		} else if (parser.textEquals("WFC")) {
			wfcName = parser.getValue().toString();
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public void writeParcel(Parcel parcel)
	{
		// Base state first, then the plain fields in the constructor's read order: celsius, floor,
		// barometer, offset, flag and the four strings.
		super.writeParcel(parcel);
		
		ParcelUtils.writeInt(parcel, celsius);
		ParcelUtils.writeNullableInt(parcel, floor);
		ParcelUtils.writeNullableInt(parcel, barometer);
		ParcelUtils.writeInt(parcel, pressureOffset);
		ParcelUtils.writeBoolean(parcel, mqtFlag);
		ParcelUtils.writeString(parcel, wipName);
		ParcelUtils.writeString(parcel, macAddress);
		ParcelUtils.writeString(parcel, wgwAddress);
		ParcelUtils.writeString(parcel, wfcName);
		
		// Setting objects follow in the same order the constructor builds them; changing either
		// list alone would misalign every later value on read.
		ParcelWritable.ParcelWriters.writeMany(parcel,
			wtyConfig,
			fd1Config,
			fd2Config,
			fd3Config,
			buzzerConfig,
			rcpConfig,
			stpConfig,
			stvConfig,
			tttConfig,
			f2wConfig,
			f2tConfig,
			mtfConfig,
			f3pConfig,
			f3vConfig);
	}
	
	@Override
	public void release()
	{
		super.release();
		// Releases all fourteen setting objects after the base class.
		NodeUtils.releaseEach(
			wtyConfig,
			fd1Config,
			fd2Config,
			fd3Config,
			buzzerConfig,
			rcpConfig,
			stpConfig,
			stvConfig,
			tttConfig,
			f2wConfig,
			f2tConfig,
			mtfConfig,
			f3pConfig,
			f3vConfig);
	}

	@Override
	protected void collectCommands(LockableStringList list)
	{
		// Adds a set command for each setting under its short name, after the base class's
		// commands.
		super.collectCommands(list);
		wtyConfig.addSetCommand(list, "WTY");
		fd1Config.addSetCommand(list, "FD1");
		fd2Config.addSetCommand(list, "FD2");
		fd3Config.addSetCommand(list, "FD3");
		buzzerConfig.addSetCommand(list, "BUZ");
		rcpConfig.addSetCommand(list, "RCP");
		stpConfig.addSetCommand(list, "STP");
		stvConfig.addSetCommand(list, "STV");
		tttConfig.addSetCommand(list, "TTT");
		f2wConfig.addSetCommand(list, "F2W");
		f2tConfig.addSetCommand(list, "F2T");
		mtfConfig.addSetCommand(list, "MTF");
		f3pConfig.addSetCommand(list, "F3P");
		f3vConfig.addSetCommand(list, "F3V");
	}
	
	@Override
	protected final void addCommands(List<String> commands, boolean includeDate)
	{
		// When a date is wanted, a clock command with the current seconds goes first, then the
		// floor query, and only then the base class's commands.
		if (includeDate) {
			commands.add("set/RTC/" + MathUtils.longToString(DateUtil.currentSeconds()));
		}
		
		commands.add("get/FLO");
		super.addCommands(commands, includeDate);
	}
}
