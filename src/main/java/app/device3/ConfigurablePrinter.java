package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper;
import app.device2.CartridgeType;
import app.util.ParcelUtils;

/**
 * Schedule entry settings with an optional cartridge type that stays null until it is parsed.
 */
public abstract class ConfigurablePrinter extends ScheduleHelper.Entry.Settings2 {

	public CartridgeType cctType;

	protected ConfigurablePrinter(int index, int defaultLabel) {
		super(index, defaultLabel);
		cctType = null;
	}

	protected ConfigurablePrinter(Parcel in) {
		super(in);
		// May be null; it is read and written with the nullable enum helpers.
		cctType = ParcelUtils.readNullableEnumOfClass(in, CartridgeType.class);
	}

	@Override
	protected final boolean handleAttribute(String key, String value) {
		if (super.handleAttribute(key, value))
			return true;
		else if (key.equalsIgnoreCase("cct"))
			cctType = CartridgeType.fromString(value);
		else
			return false;

		return true;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written after the base data to mirror the Parcel constructor.
		ParcelUtils.writeNullableEnum(dest, cctType);
	}
}
