/*
 * Status descriptor for a device group that adds optional water detection, elapsed time, humidity
 * and battery values. Each value is read from a short attribute key and carried through parcels.
 * The superclass matches keys first, and unknown keys return false. The parcel constructor and
 * writeToParcel keep the same order for the four values.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper.DeviceGroup;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public abstract class SensorStatus extends DeviceGroup.Descriptor {
	/**
	 * Boxed types let each value stay null until a parcel or a matching attribute supplies it.
	 */
	public Boolean waterDetected = null; //wtd
	public Float elapsedTime = null; //tm
	public Integer humidity = null; //hmd
	public Integer battery = null; //bat


	protected SensorStatus(final int i1, final int i2) {
		super(i1, i2);
	}

	protected SensorStatus(final Parcel in) {
		super(in);

		waterDetected = ParcelUtils.readNullableBoolean(in);
		elapsedTime = ParcelUtils.readNullableFloat(in);
		humidity = ParcelUtils.readNullableInt(in);
		battery = ParcelUtils.readNullableInt(in);
	}

	@Override
	protected final boolean applyAttribute(final String key, final String value) {
		if (super.applyAttribute(key, value)) {
			return true;
		}

		if (key.equalsIgnoreCase("wtd")) {
			waterDetected = StringUtils.toBooleanObject(value);
		} else if (key.equalsIgnoreCase("tm")) {
			elapsedTime = StringUtils.toFloatObj(value);
		} else if (key.equalsIgnoreCase("hmd")) {
			humidity = StringUtils.toIntObj(value);
		} else if (key.equalsIgnoreCase("bat")) {
			// Battery is an integer here, unlike the double battery readings in the device models.
			battery = StringUtils.toIntObj(value);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		ParcelUtils.writeNullableBoolean(dest, waterDetected);
		ParcelUtils.writeNullableFloat(dest, elapsedTime);
		ParcelUtils.writeNullableInt(dest, humidity);
		ParcelUtils.writeNullableInt(dest, battery);
	}
}
