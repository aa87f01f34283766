/*
 * General-settings base that can carry an optional upgrade flag setting and send it as a setUPG
 * command. The setting may be absent after reading a parcel. getUpgradeData creates it on demand,
 * and appendXml, writeParcel and release all allow for the null case.
 */
package app.device3;

import android.os.Parcel;

import app.chart.GeneralSettingsBase;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.FlagSetting;
import app.settings3.Setting;

import org.w3c.dom.Node;

public abstract class UpgradeAwareDevice<GeneralData extends AlarmDeviceBase<?>> extends GeneralSettingsBase<GeneralData> {
	private FlagSetting upgradeData;


	protected UpgradeAwareDevice(final Parcel in, final GeneralData generalData) {
		super(in, generalData);

		upgradeData = FlagSetting.fromParcel2(this, in);
	}

	@Override
	protected final void appendXml(final XmlUtils.XmlBuilder xmlBuilder, final Node cmdNode) {
		super.appendXml(xmlBuilder, cmdNode);

		final Setting setting = upgradeData;
		if (setting != null) {
			// Only a present setting emits setUPG, and the setting is reset as part of adding the
			// command.
			setting.addCommandAndReset(xmlBuilder, cmdNode, "setUPG", true);
		}
	}

	protected final FlagSetting getUpgradeData() {
		if (upgradeData == null) {
			upgradeData = new FlagSetting(this, null);
		}
		return upgradeData;
	}

	@Override
	public final void writeParcel(final Parcel out) {
		super.writeParcel(out);
		FlagSetting.writeNullable(upgradeData, out);
	}

	@Override
	public final void release() {
		super.release();
		NodeUtils.releaseOne(upgradeData);
	}
}
