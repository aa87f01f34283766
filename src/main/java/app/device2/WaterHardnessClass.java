/*
 * Sorts a hardness reading into three bands and maps negative readings to whcInherited; whcUnknown
 * is never produced here.
 */
package app.device2;

public enum WaterHardnessClass {
    whcUnknown,
    whcInherited, // < 0
    whcLow,    // 0 <= x <= 8
    whcMid,    // 8 < x <= 14
    whcHigh;   // > 14

    public static final WaterHardnessClass fromHardness(float value) {
        if (value < 0.0F) return whcInherited;
        // Boundaries belong to the lower band, so 8.0 is low and 14.0 is mid; NaN fails every test
        // and ends as whcHigh.
        if (value <= 8.0F) return whcLow;
        if (value <= 14.0F) return whcMid;
        return whcHigh;
    }

    public static final WaterHardnessClass fromBoxedHardness(Float value) {
            // A null reading gives null rather than a band.
            return (value == null) ? null : fromHardness(value.floatValue());
    }
}
