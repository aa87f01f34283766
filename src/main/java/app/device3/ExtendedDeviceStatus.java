/*
 * Base device model that combines a motion-driven voltage record with level, UL, temperature and
 * T1 settings and scalar readings. It is filled from XML replies and turned back into XML
 * commands. onInitialize parses the firmware version and derives ltState from the sensor values,
 * and onLoadComplete then starts the voltage record's motion. The parcel constructor and
 * writeParcel share one order: scalars, then version, then the eight settings.
 */
package app.device3;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ParcelWritable.ParcelWriters;
import app.chart.ScheduleHelper.Device;
import app.device2.ModeUnit;
import app.device2.ShutterState;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.DateSetting;
import app.settings3.IntSetting;
import app.settings3.ReminderSetting;
import app.util.ParcelUtils;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.util2.Version;

import org.w3c.dom.Node;

public abstract class ExtendedDeviceStatus<GeneralData extends AlarmDeviceBase<?>> extends Device<GeneralData> {
	protected int celsius;
	protected double battery;
	protected int pressure;
	protected ModeUnit ltState;
	protected final IntSetting t1Sensor;

	protected long volume;
	protected int availableVolume;
	protected int ulSensitivity;
	protected final IntSetting levelSensor;
	protected final IntSetting ulSensor;
	protected int levelMax;

	protected final IntSetting ulMeter;
	protected final ReminderSetting tempSensor;
	protected final DateSetting ulSd;
	protected final DateSetting ulEd;

	protected final ShutterState.ShutterStateRecord voltageSensor;
	protected final Version dataStore;
	protected String cellNumber;


	protected ExtendedDeviceStatus(final Parcel in, final GeneralData generalData) {
		super(in, generalData);

		final ModeUnit defaultState = ModeUnit.ltDeactivated;

		if (in == null) {
			ltState = defaultState;
			// levelMax stays -1 until a getLE reply carries a "max" attribute.
			levelMax = -1;
			ulSensitivity = 0;
			volume = 0L;
			availableVolume = 0;
			celsius = 0;
			pressure = 0;
			battery = 0;
			cellNumber = null;
			// Without a parcel a fresh Version is created, and onInitialize later fills it from
			// the device's version text.
			dataStore = new Version();
		} else {
			ltState = ParcelUtils.readEnumOrDefault(in, defaultState);
			levelMax = ParcelUtils.readInt(in);
			ulSensitivity = ParcelUtils.readInt(in);
			volume = ParcelUtils.readLong(in);
			availableVolume = ParcelUtils.readInt(in);
			celsius = ParcelUtils.readInt(in);
			pressure = ParcelUtils.readInt(in);
			battery = ParcelUtils.readDouble(in);
			cellNumber = ParcelUtils.readString(in);
			dataStore = Version.readNullableVersion(in);
		}

		// The settings are built in the same order writeMany writes them, since each is given the
		// parcel in turn.
		voltageSensor = new ShutterState.ShutterStateRecord(this, in);
		levelSensor = new IntSetting(this, in, 0);
		ulSensor = new IntSetting(this, in, 0);
		ulMeter = new IntSetting(this, in, 0);
		ulSd = new DateSetting(this, in);
		ulEd = new DateSetting(this, in);
		tempSensor = new ReminderSetting(this, in);
		t1Sensor = new IntSetting(this, in, 0);
	}

	@Override
	protected final void appendXml(final XmlUtils.XmlBuilder xmlBuilder, final Node cmdNode) {
		// The voltage and temperature commands are added in every mode.
		voltageSensor.addCommand(xmlBuilder, cmdNode, "setAB");

		tempSensor.addCommand(xmlBuilder, cmdNode, "setTMP");

		// While the temperature reminder is enabled, only the alarm XML from data follows; the
		// superclass, level, UL and T1 commands are left out.
		if (tempSensor.isEnabled()) {
			data.appendAlarmXml(xmlBuilder, cmdNode);
		} else {
			super.appendXml(xmlBuilder, cmdNode);

			levelSensor.addCommand(xmlBuilder, cmdNode, "setLE");

			final Node ulNode;

			// In ltAway mode the UL setting writes setUL itself. In any other mode, setUL is sent
			// only when ulMeter changed, with value 0 and an "m" attribute unless the meter is 0.
			if (ltState == ModeUnit.ltAway) {
				ulNode = ulSensor.addCommand(xmlBuilder, cmdNode, "setUL");
			} else {
				Node mNode = null;

				if (ulMeter.hasChanged()) {
					mNode = xmlBuilder.addIntValue(cmdNode, "setUL", 0);

					if (ulMeter.getValue() != 0) {
						xmlBuilder.setString(mNode, "m", ulMeter.getValueString());
					}
				}

				ulNode = mNode;
			}

			// ulsd and uled attach to whichever setUL node already exists, or to one empty setUL
			// node created once. For example, with no UL node and both dates changed, a single
			// setUL carries both attributes.
			Node subNode = ulNode;
			if (ulSd.hasChanged()) {
				if (subNode == null) {
					subNode = xmlBuilder.addValue(cmdNode, "setUL", "");
				}

				xmlBuilder.setStringFlagged(subNode, "ulsd", ulSd.getValueString(), true);
			}
			if (ulEd.hasChanged()) {
				subNode = subNode == null ? xmlBuilder.addValue(cmdNode, "setUL", "") : subNode;
				xmlBuilder.setStringFlagged(subNode, "uled", ulEd.getValueString(), true);
			}
			t1Sensor.addCommand(xmlBuilder, cmdNode, "setT1");
		}
	}

	@Override
	protected final boolean parseAttribute(final Node xmlNode, final String valueName, final String text) {
		final boolean result = super.parseAttribute(xmlNode, valueName, text);

		if (result) {
			return true;
		}

		IntSetting targetSetting = null;

		if (valueName.equalsIgnoreCase("getVLV")) {
			voltageSensor.parseValue(text);

			return true;
		} else if (valueName.equalsIgnoreCase("getLE")) {
			levelSensor.parseValue(text);
			// The "max" attribute is optional; when it is missing, the previous levelMax is kept.
			levelMax = XmlUtils.getInt(xmlNode, "max", levelMax);

			return true;
		} else if (valueName.equalsIgnoreCase("getUL")) {
			ulSensor.parseValue(text);
			// Missing m, ulsd and uled attributes come back null and are passed to the settings as
			// null; iis defaults to 0.
			ulMeter.parseValue(app.util.XmlUtils.getAttribute(xmlNode, "m", null));
			ulSd.parseValue(app.util.XmlUtils.getAttribute(xmlNode, "ulsd", null));
			ulEd.parseValue(app.util.XmlUtils.getAttribute(xmlNode, "uled", null));
			ulSensitivity = XmlUtils.getInt(xmlNode, "iis", 0);

			return true;
		} else if (valueName.equalsIgnoreCase("getTMP")) {
			// getTMP and getT1 only choose a target here; the shared parse at the end applies the
			// text.
			targetSetting = tempSensor;
		} else if (valueName.equalsIgnoreCase("getT1")) {
			targetSetting = t1Sensor;
		} else if (valueName.equalsIgnoreCase("getVOL")) {
			// Only the first parsed volume is kept, and 0 is stored when none parses.
			final Long firstVolume = ListUtils.getOrNull(XmlUtils.parseVolumes(text, 1), 0);
			volume = firstVolume == null ? 0L : firstVolume;

			return true;
		} else if (valueName.equalsIgnoreCase("getAVO")) {
			// The literal "mL" is removed before parsing, so "250mL" is read as "250".
			availableVolume = StringUtils.fromLocalisedStringAsInt(StringUtils.replaceLiteral(text, "mL", ""));

			return true;
		} else if (valueName.equalsIgnoreCase("getCEL")) {
			celsius = StringUtils.fromLocalisedStringAsInt(text);

			return true;
		} else if (valueName.equalsIgnoreCase("getBAR")) {
			pressure = XmlUtils.parsePressure(text);

			return true;
		} else if (valueName.equalsIgnoreCase("getBAT")) {
			battery = XmlUtils.parseLeadingDouble(text);

			return true;
		} else if (valueName.equalsIgnoreCase("getCNO")) {
			// Stored as the raw reply text, without conversion.
			cellNumber = text;

			return true;
		}
		if (targetSetting == null) {
			return false;
		} else {
			targetSetting.parseValue(text);

			return true;
		}
	}

	@Override
	protected final void onInitialize(final Context ctx) {
		super.onInitialize(ctx);

		dataStore.parseVersion(VersionParser.extractVersion(this.data.version));

		// Overwrites any ltState read from the parcel, so after initialization the mode follows
		// the current sensor values.
		ltState = ModeUnit.fromSensorValues(tempSensor.getValue(), ulSensor.getValue(), levelSensor.getValue());
	}

	@Override
	protected final void onLoadComplete() {
		super.onLoadComplete();

		voltageSensor.startMotion();
	}

	@Override
	public final void writeParcel(final Parcel out) {
		super.writeParcel(out);

		ParcelUtils.writeEnumOrdinal(out, ltState);
		ParcelUtils.writeInt(out, levelMax);
		ParcelUtils.writeInt(out, ulSensitivity);
		ParcelUtils.writeLong(out, volume);
		ParcelUtils.writeInt(out, availableVolume);
		ParcelUtils.writeInt(out, celsius);
		ParcelUtils.writeInt(out, pressure);
		ParcelUtils.writeDouble(out, battery);
		ParcelUtils.writeStringOrNull(out, cellNumber);
		Version.writeNullableVersion(out, dataStore);

		ParcelWriters.writeMany(out, voltageSensor, levelSensor, ulSensor, ulMeter, ulSd, ulEd, tempSensor, t1Sensor);
	}

	@Override
	public final void release() {
		super.release();
		// Releases the same eight settings that writeParcel writes.
		NodeUtils.releaseEach(voltageSensor, levelSensor, ulSensor, ulMeter, ulSd, ulEd, tempSensor, t1Sensor);
	}
}
