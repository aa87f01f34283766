package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper.DeviceGroup.Descriptor;
import app.util.ParcelUtils;
import app.util2.StringUtils;

/**
 * Descriptor of a report section: the selection its rows are built from ("sel").
 */
public abstract class FileUtils extends Descriptor
{
	public String selection;

	protected FileUtils(int kind, int subtype)
	{
		super(kind, subtype);
		selection = "";
	}

	protected FileUtils(Parcel parcel)
	{
		super(parcel);
		selection = ParcelUtils.readStringValue(parcel);
	}

	@Override
	protected boolean applyAttribute(String name, String value)
	{
		if (super.applyAttribute(name, value)) {
			return true;
		} else if (name.equalsIgnoreCase("sel")) {
			selection = StringUtils.nullToEmpty(value);
			return true;
		}
		return false;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		super.writeToParcel(parcel, flags);
		ParcelUtils.writeString(parcel, selection);
	}
}
