/*
 * A descriptor that adds three nullable values, "ss", "owh" and "whu", parsed from attribute
 * name/value pairs and carried in a Parcel after the superclass data. applyAttribute tries the
 * superclass first, then matches case-insensitively, and returns false for unmatched names. With
 * the numeric constructor all three values start null.
 */
package app.device3;

import android.os.Parcel;

import app.chart.ScheduleHelper;
import app.device2.WaterHardnessUnit;
import app.util.ParcelUtils;
import app.util2.StringUtils;

/**
 * Settings with sensitivity, outlet height and water hardness unit values
 */
@SuppressWarnings("WeakerAccess")
public abstract class WaterHeaterInfo extends ScheduleHelper.DeviceGroup.Descriptor {

    protected WaterHeaterInfo(int coilVolume, int highTreshold) {
        super(coilVolume, highTreshold);
        sensitivity = null;
        outletHeight = null;
        waterUnit = null;
    }

    /**
     * Reads after the superclass part, in writeToParcel's order.
     */
    protected WaterHeaterInfo(Parcel in) {
        super(in);
        sensitivity = ParcelUtils.readNullableInt(in);
        outletHeight = ParcelUtils.readNullableInt(in);
        waterUnit = ParcelUtils.readNullableEnumOfClass(in, WaterHardnessUnit.class);
    }

    @Override
    protected boolean applyAttribute(String name, String value) {
        // For example, "whu" with "1" is converted by toIntObj and then by
        // WaterHardnessUnit.fromNullableCode. "ss" and "owh" are stored as Integer objects.
        if (super.applyAttribute(name, value))
            return true;
        else if (name.equalsIgnoreCase("ss"))
            sensitivity = StringUtils.toIntObj(value);
        else if (name.equalsIgnoreCase("owh"))
            outletHeight = StringUtils.toIntObj(value);
        else if (name.equalsIgnoreCase("whu"))
            waterUnit = WaterHardnessUnit.fromNullableCode(StringUtils.toIntObj(value));
        else
            return false;
        return true;
    }

    /**
     * The superclass part is written first, then the three values in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        super.writeToParcel(out, i);
        ParcelUtils.writeNullableInt(out, sensitivity);
        ParcelUtils.writeNullableInt(out, outletHeight);
        ParcelUtils.writeNullableEnum(out, waterUnit);
    }

    // "ss" value
    public Integer sensitivity;
    // "owh" value
    public Integer outletHeight;
    // "whu" value
    public WaterHardnessUnit waterUnit;
}
