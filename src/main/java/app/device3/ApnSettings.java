package app.device3;

import android.os.Parcel;

import app.util.ParcelUtils;

/**
 * Adds an optional APN string to the water heater info.
 */
public abstract class ApnSettings extends WaterHeaterInfo {
	public String apn;
	
	protected ApnSettings(final int hSet, final int hSetDtf) {
		super(hSet, hSetDtf);
		this.apn = null;
	}//end default constructor
	
	protected ApnSettings(final Parcel source) {
		super(source);
		apn = ParcelUtils.readString(source);
	}//end Parcel constructor
	
	/**
	 * Superclass fields win; "apn" is matched without regard to case.
	 */
	@Override protected final boolean applyAttribute(final String key, final String val) {
		if(super.applyAttribute(key, val)) return true;
		else if(key.equalsIgnoreCase("apn")) apn = val;
		else return false; //not found
		return true; //any other case
	}//end setField()
	
	@Override public final void writeToParcel(final Parcel target, final int flags) {
		super.writeToParcel(target, flags);
		// Written null-aware because apn starts null in the default constructor.
		ParcelUtils.writeStringOrNull(target, apn);
	}//end writeToParcel()
	
}//end ApnSettings
