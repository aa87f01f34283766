/*
 * Extends a trip summary with a level, a floor delay, work phase and warning texts, a quiet mode,
 * three regeneration flags and an optional profile setting. Values arrive from device XML through
 * parseAttribute and move between components through writeParcel and the Parcel constructor. If a
 * profile exists, appendXml sends it back to the device as setSIR. The profile is created lazily:
 * either when a Parcel marks it as present, or on the first call to getOrCreateProfile, for
 * example from isStartNowSelected.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.chart.ScheduleHelper.DeviceWithStatus;
import app.chart.TripSummaryBase;
import app.device4.NodeUtils;
import app.settings3.FlagSetting;
import app.util2.StringUtils;
import app.util.ParcelUtils;
import app.request.XmlUtils.XmlBuilder;

public abstract class ExtendedSettings extends TripSummaryBase {
	protected int level, floorDelay;
	protected String workPhase, workWarning;
	protected boolean quietMode;
	/**
	 * Fixed at three entries; readBooleanArray fills this array in place, so the Parcel must carry
	 * exactly three values.
	 */
	protected final boolean[] flags = {false, false, false};
	private FlagSetting profile;
	
	protected ExtendedSettings(Parcel source, DeviceWithStatus device) {
		super(source, device);
		// A null source builds a blank object; the strings start empty rather than null so
		// writeParcel can pass them to writeString.
		if(source == null) { level = floorDelay = 0; quietMode = false; workPhase = workWarning = ""; }
		else {
			level = ParcelUtils.readInt(source); floorDelay = ParcelUtils.readInt(source);
			workPhase = ParcelUtils.readStringValue(source); workWarning = ParcelUtils.readStringValue(source);
			quietMode = ParcelUtils.readBoolean(source);
			ParcelUtils.readBooleanArray(source, flags);
			// A leading boolean tells whether a profile was written; it pairs with the marker
			// written in writeParcel.
			if(ParcelUtils.readBoolean(source)) profile = new FlagSetting(this, source);
		}
	}//end Parcel constructor
	
	@Override protected void appendXml(final XmlBuilder parent, final Node cfg) {
		super.appendXml(parent, cfg);
		// Emitted only once a profile exists, so no setSIR command goes out until a restore or
		// getOrCreateProfile has created one.
		if(profile != null) profile.addCommand(parent, cfg, "setSIR");
	}//end appendXml()
	
	@Override protected boolean parseAttribute(final Node n, final String name, final String value) {
		if(super.parseAttribute(n, name, value)) return true;
		else if(name.equalsIgnoreCase("getCEL")) level = StringUtils.fromLocalisedStringAsInt(value);
		else if(name.equalsIgnoreCase("getFLO")) floorDelay = StringUtils.fromLocalisedStringAsInt(value) * 60;
		else if(name.equalsIgnoreCase("getWIP")) workPhase = StringUtils.nullToEmpty(value);
		else if(name.equalsIgnoreCase("getWGW")) workWarning = StringUtils.nullToEmpty(value);
		else if(name.equalsIgnoreCase("getMQT")) quietMode = StringUtils.toBoolean(value);
		else if(name.equalsIgnoreCase("getRG1")) flags[0] = StringUtils.toBoolean(value);
		else if(name.equalsIgnoreCase("getRG2")) flags[1] = StringUtils.toBoolean(value);
		else if(name.equalsIgnoreCase("getRG3")) flags[2] = StringUtils.toBoolean(value);
		else return false; //not found
		// Reached by every matched branch; only the final else reports the tag as unknown.
		return true;
	}//end parseAttribute()
	
	protected final FlagSetting getOrCreateProfile() {
		// Built with a null source, so it starts as a fresh setting rather than one read from a
		// Parcel.
		if(profile == null) profile = new FlagSetting(this, null);
		return profile;
	}//end getOrCreateProfile()
	
	@Override public void writeParcel(final Parcel target) {
		super.writeParcel(target);
		ParcelUtils.writeInt(target, level); ParcelUtils.writeInt(target, floorDelay);
		ParcelUtils.writeString(target, workPhase); ParcelUtils.writeString(target, workWarning);
		ParcelUtils.writeBoolean(target, quietMode);
		ParcelUtils.writeBooleanArray(target, flags);
		// Writes the presence marker that the constructor reads before it decides whether to build
		// a profile.
		if(profile == null) ParcelUtils.writeBoolean(target, false);
		else { ParcelUtils.writeBoolean(target, true); profile.writeParcel(target); }
	}//end writeParcel()
	
	@Override public void release() { super.release(); NodeUtils.releaseOne(profile); }
	
	/**
	 * True while any of the three regeneration flags (RG1 to RG3) is set.
	 */
	@Override public final boolean hasAnyEnabled() { return flags[0] || flags[1] || flags[2]; }
	
	/**
	 * Marks a regeneration to start now; appendXml sends it as setSIR.
	 */
	@Override public final boolean isStartNowSelected() { return getOrCreateProfile().updateValue(true); }
	
}//end ExtendedSettings
