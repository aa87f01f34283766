/*
 * Adds an optional upgrade flag to the generic settings base. The flag may stay null until
 * getUpgradeInfo creates it, so appendXml, writeParcel and release all cope with a null value.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.chart.SettingsScreens;
import app.device4.NodeUtils;
import app.request.XmlUtils;
import app.settings3.FlagSetting;

public abstract class BaseUpgradableDevice<GeneralData extends AlarmDeviceBase<?>> extends SettingsScreens.AbstractSettings<GeneralData>
{
	private FlagSetting upgradeInfo;
	
	protected BaseUpgradableDevice(Parcel parcel, GeneralData data)
	{
		super(parcel, data);
		// fromParcel2 may leave the field null, which is why later methods check for null.
		upgradeInfo = FlagSetting.fromParcel2(this, parcel);
	}
	
	@Override
	protected final void appendXml(XmlUtils.XmlBuilder builder, Node parent)
	{
		super.appendXml(builder, parent);
		
		FlagSetting info = upgradeInfo;
		// Adds a setUPG command only when the flag exists, then resets it through
		// addCommandAndReset.
		if (info != null) {
			info.addCommandAndReset(builder, parent, "setUPG", true);
		}
	}
	
	protected final FlagSetting getUpgradeInfo()
	{
		FlagSetting info = upgradeInfo;
		if (info == null) {
			// Created on first request with a null parcel, so later calls return the same object.
			upgradeInfo = info = new FlagSetting(this, null);
		}
		return info;
	}
	
	@Override
	public final void writeParcel(Parcel parcel)
	{
		super.writeParcel(parcel);
		// Written in nullable form so a missing flag survives the parcel round trip.
		FlagSetting.writeNullable(upgradeInfo, parcel);
	}
	
	@Override
	public final void release()
	{
		super.release();
		NodeUtils.releaseOne(upgradeInfo);
	}
}
