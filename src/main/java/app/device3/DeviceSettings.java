/*
 * Base device model that adds flow, alarm, battery, MQTT and Wi-Fi readings to a device. The
 * values are filled from XML attribute replies or from JSON status and carried through parcels.
 * Both parsers give the superclass the first chance and try their own keys only when it declines.
 * The parcel constructor and writeParcel must read and write the fields in the same order, with
 * lfvSensor last. release frees that setting after the base release.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper.BaseDeviceState;
import app.chart.ScheduleHelper.Device;
import app.device4.DpaType;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.BooleanSetting;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;

import org.w3c.dom.Node;

public abstract class DeviceSettings<GeneralData extends BaseDeviceState> extends Device<GeneralData> {
	protected int flow;
	protected int flowLimit;
	/**
	 * Boxed so it can stay null until a parcel or a reply supplies a value.
	 */
	protected Integer flowAlarm;
	protected int ibaValue;
	protected DpaType lrcState;
	protected boolean batteryLow;
	protected boolean mqttEnabled;
	protected String wifiKey;
	protected String macAddress;
	protected String wifiGateway;
	protected final BooleanSetting lfvSensor;
	protected String wifiFirmware;


	protected DeviceSettings(final Parcel in, final GeneralData generalData) {
		super(in, generalData);

		// With no parcel, every reading starts at zero, false or an empty string, and the enum and
		// the alarm start at null; lfvSensor is still built and receives the null parcel with
		// default false.
		if (in == null) {
			flow = 0;
			flowLimit = 0;
			flowAlarm = null;
			lrcState = null;
			ibaValue = 0;
			batteryLow = false;
			mqttEnabled = false;
			wifiKey = "";
			macAddress = "";
			wifiGateway = "";
			wifiFirmware = "";
		} else {
			flow = ParcelUtils.readInt(in);
			flowLimit = ParcelUtils.readInt(in);
			flowAlarm = ParcelUtils.readNullableInt(in);
			lrcState = ParcelUtils.readNullableEnumOfClass(in, DpaType.class);
			ibaValue = ParcelUtils.readInt(in);
			batteryLow = ParcelUtils.readBoolean(in);
			mqttEnabled = ParcelUtils.readBoolean(in);
			wifiKey = ParcelUtils.readStringValue(in);
			macAddress = ParcelUtils.readStringValue(in);
			wifiGateway = ParcelUtils.readStringValue(in);
			wifiFirmware = ParcelUtils.readStringValue(in);
		}

		// Built after the scalar fields because its parcel data follows them; writeParcel writes
		// it last to match.
		lfvSensor = new BooleanSetting(this, in, false);
	}

	@Override
	protected void collectCommands(final LockableStringList commands) {
		super.collectCommands(commands);
	}

	@Override
	protected void appendXml(final XmlUtils.XmlBuilder xmlBuilder, final Node cmdNode) {
		super.appendXml(xmlBuilder, cmdNode);
	}

	@Override
	protected boolean parseAttribute(final Node xmlNode, final String valueName, final String text) {
		// Superclass keys win: a true result returns at once, so a name both classes understand is
		// never applied here.
		boolean result = super.parseAttribute(xmlNode, valueName, text);

		if (result) {
			return true;
		}

		// Names compare ignoring case, so a reply named "getflo" also sets flow.
		if (valueName.equalsIgnoreCase("getFLO")) {
			flow = StringUtils.fromLocalisedStringAsInt(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getTPR")) {
			flowLimit = StringUtils.fromLocalisedStringAsInt(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getPRC")) {
			flowAlarm = StringUtils.fromLocalisedStringAsInt(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getLRC")) {
			lrcState = DpaType.fromCode(StringUtils.fromLocalisedStringAsInt(text));

			result = true;
		} else if (valueName.equalsIgnoreCase("getIBA")) {
			ibaValue = StringUtils.fromLocalisedStringAsInt(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getBAT")) {
			// Here getBAT is a boolean low-battery flag, while DeviceStatus and
			// ExtendedDeviceStatus parse the same name as a number.
			batteryLow = StringUtils.toBoolean(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getLFV")) {
			// The setting parses its own text instead of a field being assigned.
			lfvSensor.parseValue(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getMQT")) {
			mqttEnabled = StringUtils.toBoolean(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getWIP")) {
			// nullToEmpty keeps the Wi-Fi and MAC strings non-null when a reply carries no text.
			wifiKey = StringUtils.nullToEmpty(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getMAC")) {
			macAddress = StringUtils.nullToEmpty(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getWGW")) {
			wifiGateway = StringUtils.nullToEmpty(text);

			result = true;
		} else if (valueName.equalsIgnoreCase("getWFC")) {
			wifiFirmware = StringUtils.nullToEmpty(text);

			result = true;
		}
		return result;
	}

	@Override
	protected boolean parseStatus(final JsonParser reader, final int pos) {
		boolean result = super.parseStatus(reader, pos);

		if (result) {
			return true;
		}

		if (reader.textEquals("getFLO")) {
			flow = reader.getValue().asInt();

		}

		if (reader.textEquals("getTPR")) {
			flowLimit = reader.getValue().asInt();

		}

		if (reader.textEquals("getPRC")) {
			flowAlarm = reader.getValue().asInt();

		}

		if (reader.textEquals("getLRC")) {
			lrcState = DpaType.fromCode(reader.getValue().asInt());

		}

		if (reader.textEquals("getIBA")) {
			ibaValue = reader.getValue().asInt();

			result = true;
		} else if (reader.textEquals("getBAT")) {
			batteryLow = reader.getValue().isTrue();

			result = true;
		} else if (reader.textEquals("getLFV")) {
			// The setting reads its value straight from the parser at the current token.
			lfvSensor.setFromConfig(reader);

			result = true;
		} else if (reader.textEquals("getMQT")) {
			mqttEnabled = reader.getValue().isTrue();

			result = true;
		} else if (reader.textEqualsAny("getMAC", "MAC")) {
			macAddress = reader.getValue().toString();

			result = true;
		} else if (reader.textEquals("getWIP")) {
			wifiKey = reader.getValue().toString();

			result = true;
		} else if (reader.textEquals("getWGW")) {
			wifiGateway = reader.getValue().toString();

			result = true;
		} else if (reader.textEquals("getWFC")) {
			wifiFirmware = reader.getValue().toString();

			result = true;
		}
		return result;
	}

	@Override
	public void writeParcel(final Parcel out) {
		super.writeParcel(out);

		ParcelUtils.writeInt(out, flow);
		ParcelUtils.writeInt(out, flowLimit);
		// flowAlarm and lrcState go through nullable writers so a null survives the round trip,
		// matching the nullable reads in the constructor.
		ParcelUtils.writeNullableInt(out, flowAlarm);
		ParcelUtils.writeNullableEnum(out, lrcState);
		ParcelUtils.writeInt(out, ibaValue);
		ParcelUtils.writeBoolean(out, batteryLow);
		ParcelUtils.writeBoolean(out, mqttEnabled);
		ParcelUtils.writeString(out, wifiKey);
		ParcelUtils.writeString(out, macAddress);
		ParcelUtils.writeString(out, wifiGateway);
		ParcelUtils.writeString(out, wifiFirmware);
		lfvSensor.writeParcel(out);
	}

	@Override
	public void release() {
		super.release();
		// Frees the one sub-setting this class owns, after the base release.
		NodeUtils.releaseOne(lfvSensor);
	}
}
