/*
 * A device whose state is parsed from XML get-keys, written back as set-commands and carried
 * through a Parcel. Plain fields hold values that are only read, such as cct, vlv, the rcp pair,
 * the hardness type and measurements. The setting objects and the admin info handle their own
 * parsing, XML output and parcelling. The hardness type set by getHNU decides which setters the
 * raw and mix slots use when XML is built. The admin info gets the first chance at a key after the
 * base class.
 */
package app.device3;

import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.chart.ScheduleHelper;
import app.device.SlotContainer;
import app.device2.HeatRecoveryType;
import app.device2.FillingType;
import app.device2.ShutterState;
import app.device2.WaterHardnessSetting;
import app.device4.MatcherUtils;
import app.device4.NodeUtils;
import app.util3.Converter;
import app.request.XmlUtils;
import app.settings3.IntSetting;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.StringUtils;

import org.w3c.dom.Node;

public abstract class ExtendedPrinter<GeneralData extends AlarmDeviceBase<?>,
		AdminInfos extends AdminInfo>
		extends ScheduleHelper.Device<GeneralData> {
	protected HeatRecoveryType cctType;
	protected ShutterState vlvType;
	protected int rcpLeft;
	protected int rcpRight;
	protected int fmoCode;
	protected WaterHardnessSetting hnuType;
	protected int lwgValue;

	// get only
	protected int barValue;
	protected double batValue;

	protected final AdminInfos adminInfo;

	protected final FillingType.FillingTypeParceler fmoSetting;
	protected final SlotContainer rawData;
	protected final SlotContainer mixData;
	protected final IntSetting sdbSetting;

	/**
	 * Parcel order must match writeParcel: the nine plain values, then the admin info from the
	 * mapper, then fmoSetting, rawData, mixData and sdbSetting. With no Parcel the enums start at
	 * their unknown values and the numbers at zero; readEnumOrDefault gets the same unknown values
	 * as fallbacks.
	 */
	protected ExtendedPrinter(Parcel in, GeneralData generalData, Converter.Mapper<Parcel, ? extends AdminInfos> adminTablet) {
		super(in, generalData);

		double bat;

		if (in == null) {
			cctType = HeatRecoveryType.rtUnknown;
			vlvType = ShutterState.vbUnknown;
			rcpLeft = 0;
			rcpRight = 0;
			fmoCode = 0;
			hnuType = WaterHardnessSetting.whtUnkown;
			lwgValue = 0;

			barValue = 0;
			bat = 0d;
		} else {
			cctType = ParcelUtils.readEnumOrDefault(in, HeatRecoveryType.rtUnknown);
			vlvType = ParcelUtils.readEnumOrDefault(in, ShutterState.vbUnknown);
			rcpLeft = ParcelUtils.readInt(in);
			rcpRight = ParcelUtils.readInt(in);
			fmoCode = ParcelUtils.readInt(in);
			hnuType = ParcelUtils.readEnumOrDefault(in, WaterHardnessSetting.whtUnkown);
			lwgValue = ParcelUtils.readInt(in);

			barValue = ParcelUtils.readInt(in);
			bat = ParcelUtils.readDouble(in);
		}

		batValue = bat;
		adminInfo = adminTablet.map(in);

		fmoSetting = new FillingType.FillingTypeParceler(this, in);
		rawData = new SlotContainer(this, in);
		mixData = new SlotContainer(this, in);
		sdbSetting = new IntSetting(this, in, 0);
	}

	@Override
	protected final void appendXml(XmlUtils.XmlBuilder xml, Node root) {
		super.appendXml(xml, root);

		fmoSetting.addCommand(xml, root, "setFMO");
		// Both slots write through setters picked from the current hnuType, so the hardness type
		// must be parsed before the XML is built.
		rawData.apply(xml, root, hnuType.getRangeSetter(), hnuType);
		mixData.apply(xml, root, hnuType.getModeSetter(), hnuType);

		sdbSetting.addCommand(xml, root, "setSDB");
	}

	@Override
	protected final boolean parseAttribute(Node currNode, String key, String value) {
		// The base class is tried first and then the admin info; a match by either ends the
		// search.
		if (super.parseAttribute(currNode, key, value)
				|| MatcherUtils.matchRequired(currNode, key, value, adminInfo))
			return true;
		else if (key.equalsIgnoreCase("getCCT"))
			cctType = HeatRecoveryType.fromStringOrDefault(value);
		else if (key.equalsIgnoreCase("getVLV"))
			vlvType = ShutterState.fromCode(StringUtils.fromLocalisedStringAsInt(value));
		else if (key.equalsIgnoreCase("getRCP")) {
			// Splits on spaces and strips parentheses and L from the second token, so "12 (34L)"
			// gives rcpLeft 12 and rcpRight 34. A missing token is passed on as null.
			String[] handles = StringUtils.splitOrEmpty(value, " ");
			rcpLeft = StringUtils.fromLocalisedStringAsInt(ArrayUtils.getOrNull(handles, 0));
			rcpRight = StringUtils.fromLocalisedStringAsInt(StringUtils.replaceAllPairs(ArrayUtils.getOrNull(handles, 1), "(", "", ")", "", "L", ""));
		} else if (key.equalsIgnoreCase("getFMO")) {
			fmoSetting.parseValue(value);
			// The code comes from the node's fc attribute, with 0 as the default.
			fmoCode = XmlUtils.getInt(currNode, "fc", 0);
		} else if (key.equalsIgnoreCase("getHNU"))
			hnuType = WaterHardnessSetting.fromCode(StringUtils.fromLocalisedStringAsInt(value));
		else if (key.equalsIgnoreCase("getRAW"))
			rawData.parseValue(value);
		else if (key.equalsIgnoreCase("getMIX"))
			mixData.parseValue(value);
		else if (key.equalsIgnoreCase("getLWG")) {
			lwgValue = StringUtils.fromLocalisedStringAsInt(value);
		} else if (key.equalsIgnoreCase("getSDB")) {
			// The unit is stripped before the int setting parses the number.
			sdbSetting.parseValue(XmlUtils.stripUnit(value));
		} else if (key.equalsIgnoreCase("getBAR"))
			barValue = XmlUtils.parsePressure(value);
		else if (key.equalsIgnoreCase("getBAT"))
			batValue = XmlUtils.parseLeadingDouble(value);
		else
			return false;

		return true;
	}

	@Override
	protected final boolean parseNodeEntry(boolean inBlock, String cmd, Node currNode) {
		// Node entries go to the base class first, then to the admin info through matchFlagged.
		return super.parseNodeEntry(inBlock, cmd, currNode)
				|| MatcherUtils.matchFlagged(inBlock, cmd, currNode, adminInfo);
	}

	@Override
	public final void writeParcel(Parcel dest) {
		super.writeParcel(dest);
		// Same order as the Parcel constructor reads; enums are stored by ordinal.
		ParcelUtils.writeEnumOrdinal(dest, cctType);
		ParcelUtils.writeEnumOrdinal(dest, vlvType);
		ParcelUtils.writeInt(dest, rcpLeft);
		ParcelUtils.writeInt(dest, rcpRight);
		ParcelUtils.writeInt(dest, fmoCode);
		ParcelUtils.writeEnumOrdinal(dest, hnuType);
		ParcelUtils.writeInt(dest, lwgValue);
		ParcelUtils.writeInt(dest, barValue);
		ParcelUtils.writeDouble(dest, batValue);

		ParcelWritable.ParcelWriters.writeMany(dest, adminInfo, fmoSetting, rawData, mixData, sdbSetting);
	}

	@Override
	public void release() {
		super.release();
		NodeUtils.releaseEach(fmoSetting, rawData, mixData, sdbSetting);
	}
}
