/*
 * Status descriptor for a device group that adds optional barometer, temperature, percent and
 * cycle-count values. Each value is read from a short attribute key and carried through parcels.
 * applyAttribute lets the superclass match first and returns false for unknown keys. The parcel
 * constructor and writeToParcel handle the four values in the same order.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper.DeviceGroup;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public abstract class ExtraStatusData extends DeviceGroup.Descriptor {
	public Integer barometer = null; //bar
	public Integer temperature = null; //tpr
	public Integer percent = null; //prc
	public Integer cycleCount = null; //ccl


	/**
	 * This constructor leaves all four values null until attributes arrive.
	 */
	protected ExtraStatusData(final int i1, final int i2) {
		super(i1, i2);
	}

	protected ExtraStatusData(final Parcel in) {
		super(in);

		barometer = ParcelUtils.readNullableInt(in);
		temperature = ParcelUtils.readNullableInt(in);
		percent = ParcelUtils.readNullableInt(in);
		cycleCount = ParcelUtils.readNullableInt(in);
	}

	@Override
	protected final boolean applyAttribute(final String key, final String value) {
		if (super.applyAttribute(key, value)) {
			return true;
		}

		// Keys compare ignoring case, so "BAR" also sets barometer.
		if (key.equalsIgnoreCase("bar")) {
			barometer = StringUtils.toIntObj(value);
		} else if (key.equalsIgnoreCase("tpr")) {
			temperature = StringUtils.toIntObj(value);
		} else if (key.equalsIgnoreCase("prc")) {
			percent = StringUtils.toIntObj(value);
		} else if (key.equalsIgnoreCase("ccl")) {
			cycleCount = StringUtils.toIntObj(value);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		ParcelUtils.writeNullableInt(dest, barometer);
		ParcelUtils.writeNullableInt(dest, temperature);
		ParcelUtils.writeNullableInt(dest, percent);
		ParcelUtils.writeNullableInt(dest, cycleCount);
	}
}
