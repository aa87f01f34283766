/*
 * Holds self-learning schedule values: start and end values, flags, a mode, start and end dates,
 * and an optional clearable flag. The three values come from the getSLV, getSLT and getSLF tags in
 * matches, while the mode and dates come from the attributes m, sd and ed in applyXml. The clear
 * flag is sent as clrSLD only after getClearable has created it or a Parcel has restored it.
 */
package app.device3;

import android.os.Parcel;

import java.util.Date;

import org.w3c.dom.Node;

import app.chart.ObservableItem;

import app.device4.NodeUtils;
import app.settings3.BooleanSetting;
import app.util2.StringUtils;
import app.util.ParcelUtils;
import app.request.XmlUtils;
import app.request.XmlUtils.XmlBuilder;

public abstract class ScheduledSettings extends ObservableItem {
	protected int startValue, endValue, flags, mode;
	protected Date startDate, endDate;
	private BooleanSetting clearable;
	
	protected ScheduledSettings(final Parcel source) {
		super(source);
		// A null source zeroes the numbers and leaves the dates null, which writeParcel handles
		// through writeNullableDate.
		if(source == null) { startValue = endValue = flags = mode = 0; startDate = endDate = null; }
		else {
			startValue = ParcelUtils.readInt(source); endValue = ParcelUtils.readInt(source);
			flags = ParcelUtils.readInt(source); mode = ParcelUtils.readInt(source);
			startDate = ParcelUtils.readDate(source); endDate = ParcelUtils.readDate(source);
		}
		// Receives the source whether or not it is null, and the result may be null, hence the
		// null checks in applyTo and writeNullable.
		clearable = BooleanSetting.fromParcel(this, source);
	}//end Parcel constructor
	
	@Override public final void applyTo(final XmlBuilder target, final Node cfg) {
		super.applyTo(target, cfg);
		// Emitted only when the flag object exists, so nothing is sent before getClearable has
		// been called or a restore has supplied it.
		if(clearable != null) clearable.addCommandAndReset(target, cfg, "clrSLD", true);
	}//end applyTo()
	
	@Override public final boolean matches(final Node n, final String name, final String val) {
		if(super.matches(n, name, val)) return true;
		else if(name.equalsIgnoreCase("getSLV")) startValue = StringUtils.fromLocalisedStringAsInt(val);
		else if(name.equalsIgnoreCase("getSLT")) endValue = StringUtils.fromLocalisedStringAsInt(val);
		else if(name.equalsIgnoreCase("getSLF")) flags = StringUtils.fromLocalisedStringAsInt(val);
		else return false; //not found
		return true;
	}//end matches()
	
	@Override protected final void applyXml(final Node to) {
		super.applyXml(to);
		// The current mode is passed as getInt's fallback, while both dates are replaced outright
		// from sd and ed.
		mode = XmlUtils.getInt(to, "m", mode); startDate = XmlUtils.getDate(to, "sd"); endDate = XmlUtils.getDate(to, "ed");
	}//end applyXml()
	
	protected final BooleanSetting getClearable() {
		// Created with a null source and false, as a fresh setting.
		if(clearable == null) clearable = new BooleanSetting(this, null, false);
		return clearable;
	}//end getClearable()
	
	@Override public final void writeParcel(final Parcel target) {
		super.writeParcel(target);
		ParcelUtils.writeInt(target, startValue); ParcelUtils.writeInt(target, endValue);
		ParcelUtils.writeInt(target, flags); ParcelUtils.writeInt(target, mode);
		ParcelUtils.writeNullableDate(target, startDate); ParcelUtils.writeNullableDate(target, endDate);
		BooleanSetting.writeNullable(clearable, target);
	}//end writeParcel()
	
	@Override public final void release() { super.release(); NodeUtils.releaseOne(clearable); }
	
}//end ScheduledSettings
