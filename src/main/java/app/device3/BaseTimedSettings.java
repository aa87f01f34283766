/*
 * Stores the values of a timed schedule entry: a float time, two nullable flags and a nullable
 * threshold. They are filled from XML attributes in applyAttribute or restored from a Parcel, and
 * writeToParcel writes them back after the base descriptor in the same order the parcel
 * constructor reads them.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper.DeviceGroup.Descriptor;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public abstract class BaseTimedSettings extends Descriptor
{
	public float timeValue;
	public Boolean firstFeedDelay;
	public Boolean secondFeedDelay;
	public Integer threshold;
	
	/**
	 * Fresh entry: time zero and the three nullable values null, meaning not set.
	 */
	protected BaseTimedSettings(int titleId, int messageId)
	{
		super(titleId, messageId);
		timeValue = 0;
		firstFeedDelay = null;
		secondFeedDelay = null;
		threshold = null;
	}
	
	protected BaseTimedSettings(Parcel parcel)
	{
		// Reads after the base descriptor in the order writeToParcel writes: float, two nullable
		// booleans, nullable int.
		super(parcel);
		timeValue = ParcelUtils.readFloat(parcel);
		firstFeedDelay = ParcelUtils.readNullableBoolean(parcel);
		secondFeedDelay = ParcelUtils.readNullableBoolean(parcel);
		threshold = ParcelUtils.readNullableInt(parcel);
	}
	
	@Override
	protected final boolean applyAttribute(String name, String value)
	{
		// Names are matched ignoring case after the base class has had its turn; tm, fd1, fd2 and
		// bap map to the four fields.
		if (super.applyAttribute(name, value)) {
			return true;
		} else if (name.equalsIgnoreCase("tm")) {
			timeValue = StringUtils.toFloat(value);
		} else if (name.equalsIgnoreCase("fd1")) {
			firstFeedDelay = StringUtils.toBooleanObject(value);
		} else if (name.equalsIgnoreCase("fd2")) {
			secondFeedDelay = StringUtils.toBooleanObject(value);
		} else if (name.equalsIgnoreCase("bap")) {
			threshold = StringUtils.toIntObj(value);
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public final void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);
		ParcelUtils.writeFloat(parcel, timeValue);
		ParcelUtils.writeNullableBoolean(parcel, firstFeedDelay);
		ParcelUtils.writeNullableBoolean(parcel, secondFeedDelay);
		ParcelUtils.writeNullableInt(parcel, threshold);
	}
}
