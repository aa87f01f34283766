/*
 * Adds an optional cct value, a nullable HeatRecoveryType, to a device-group descriptor. It starts
 * as null, is read from a Parcel after the base fields and written back in the same order. It is
 * set from the case-insensitive "cct" attribute only when the base class does not claim the key.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper;
import app.device2.HeatRecoveryType;
import app.util.ParcelUtils;

public abstract class ConfigurablePrinter extends ScheduleHelper.DeviceGroup.Descriptor {

	public HeatRecoveryType cctType;

	protected ConfigurablePrinter(int index, int defaultLabel) {
		super(index, defaultLabel);
		cctType = null;
	}

	protected ConfigurablePrinter(Parcel in) {
		super(in);
		cctType = ParcelUtils.readNullableEnumOfClass(in, HeatRecoveryType.class);
	}

	@Override
	protected final boolean applyAttribute(String key, String value) {
		if (super.applyAttribute(key, value))
			return true;
		else if (key.equalsIgnoreCase("cct"))
			cctType = HeatRecoveryType.fromNullableString(value);
		else
			return false;

		return true;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelUtils.writeNullableEnum(dest, cctType);
	}
}
