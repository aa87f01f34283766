/*
 * Holds, for each water hardness unit, two integer scales, a "range" scale and a "mode" scale,
 * each with its own bounds and setter name. It also converts between codes on a scale and
 * zero-based indices into it. The scale objects built here and the index mappings start from the
 * same minimum, so index 0 on a built scale stands for that minimum code.
 */
package app.device2;

import app.formatter.IntRangeFormatter;
import app.util2.MathUtils;
import widget.range.RangeBase;

enum HardnessRangeInfo {
    /**
     * whviUnknown has null setter names, and both of its scales collapse to the single code 0.
     */
    whviUnknown(WaterHardnessUnit.whUnknown, null,       0, 0,  null,           0,  0),
    whviD(      WaterHardnessUnit.whDh,      "setDHR",  1,  50, "setDHM",        0, 12),
    whviGb(     WaterHardnessUnit.whE,       "setEHR",  1,  65, "setEHM",        0, 16),
    whviF(      WaterHardnessUnit.whFh,      "setFHR",  1, 100, "setFHM",        0, 20),
    whviUs(     WaterHardnessUnit.whPpm,     "setUSR",  1, 100, "setUSM",        0, 20);

    private final WaterHardnessUnit unit;
    private final String rangeSetter;
    private final int rangeMax;
    private final int rangeMin;
    private final String modeSetter;
    private final int modeMin;
    private final int modeMax;

    private HardnessRangeInfo(WaterHardnessUnit unit, String rangeSetter, int rangeMin, int rangeMax, String modeSetter, int modeMin, int modeMax) {
        this.unit = unit;
        this.rangeSetter = rangeSetter;
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        this.modeSetter = modeSetter;
        this.modeMin = modeMin;
        this.modeMax = modeMax;
    }

    public final RangeBase createModeScale() {
        // The entry count includes both bounds: whviD's mode scale runs 0..12, so it has 13
        // entries starting at 0 with step 1.
        RangeBase baseRange = IntRangeFormatter.createRangeFlagged(this.modeMin, 1, (this.modeMax - this.modeMin) + 1, true);
        // The suffix resource comes from the unit, so each scale is labelled with its own unit.
        baseRange.getSuffix().setResId(unit.getPrecision());
        return baseRange;
    }

    public final RangeBase createRangeScale() {
        RangeBase baseRange = IntRangeFormatter.createRangeFlagged(this.rangeMin, 1, (this.rangeMax - this.rangeMin) + 1, true);
        baseRange.getSuffix().setResId(this.unit.getPrecision());
        return baseRange;
    }

    protected final int toModeIndex(int code) {
        // A code outside the mode bounds maps to -1 rather than being clamped.
        if (!MathUtils.isInRangeInt(code, this.modeMin, this.modeMax)) {
            return -1;
        }
        return code - this.modeMin;
    }

    protected final int fromModeIndex(int index) {
        // Example for whviF's mode scale (0..20): index 5 gives code 5, while index -3 gives -3,
        // which fails the check and falls back to 0.
        int code = index + this.modeMin;
        if (MathUtils.isInRangeInt(code, this.modeMin, this.modeMax)) {
            return code;
        }
        return this.modeMin;
    }

    protected final int toRangeIndex(int code) {
        if (!MathUtils.isInRangeInt(code, this.rangeMin, this.rangeMax)) {
            return -1;
        }
        // Example for whviGb's range scale (1..65): code 10 gives index 9, and code 0 gives -1.
        return code - this.rangeMin;
    }

    protected final int fromRangeIndex(int index) {
        int code = index + this.rangeMin;
        // An index past the end, such as 70 on whviGb, gives code 71, which fails the check and
        // falls back to rangeMin 1.
        if (MathUtils.isInRangeInt(code, this.rangeMin, this.rangeMax)) {
            return code;
        }
        return this.rangeMin;
    }

    protected final String getModeSetter() {
        return this.modeSetter;
    }

    protected final String getRangeSetter() {
        return this.rangeSetter;
    }

    protected final WaterHardnessUnit getUnit() {
        return this.unit;
    }
}
