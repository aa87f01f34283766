/*
 * Lists the selectable hardness settings, each a sort code paired with a HardnessRangeInfo, and
 * forwards every scale, index, setter and unit query to that entry. Each Fix setting shares its
 * entry with the plain one; for example, whtDFix and whtD both use whviD, so the two differ only
 * in getSortKey.
 */
package app.device2;

import app.callbacks.Sortable;
import widget.range.RangeBase;

public enum WaterHardnessSetting implements Sortable {
    whtUnkown(-1, HardnessRangeInfo.whviUnknown),
    whtDFix(0,  HardnessRangeInfo.whviD),
    whtGbFix(1, HardnessRangeInfo.whviGb),
    whtFFix(2,  HardnessRangeInfo.whviF),
    whtUsFix(3, HardnessRangeInfo.whviUs),
    whtD(4,     HardnessRangeInfo.whviD),
    whtGb(5,    HardnessRangeInfo.whviGb),
    whtF(6,     HardnessRangeInfo.whviF),
    whtUs(7,    HardnessRangeInfo.whviUs);

    private final int code;
    private final HardnessRangeInfo spec;

    private WaterHardnessSetting(int code, HardnessRangeInfo spec) {
        this.code = code;
        this.spec = spec;
    }

    public static final WaterHardnessSetting fromCode(int code) {
        return Sortable.SortableUtils.getElement(values(), code);
    }

    public final RangeBase createModeScale() {
        return this.spec.createModeScale();
    }

    @Override
    public final int getSortKey() {
        // Serves as the setting's code, from -1 for whtUnkown up to 7 for whtUs.
        return this.code;
    }

    public final RangeBase createRangeScale() {
        return this.spec.createRangeScale();
    }

    /**
     * Index conversions follow the entry's bounds: whtGb.toRangeIndex(10) is 9, and codes outside
     * the bounds give -1.
     */
    public final int toModeIndex(int code) {
        return this.spec.toModeIndex(code);
    }

    public final int fromModeIndex(int code) {
        // Out-of-range indices fall back to the entry's minimum code, which is 0 for every mode
        // scale here.
        return this.spec.fromModeIndex(code);
    }

    public final int toRangeIndex(int code) {
        return this.spec.toRangeIndex(code);
    }

    public final int fromRangeIndex(int code) {
        return this.spec.fromRangeIndex(code);
    }

    /**
     * The unit of the level and rate values; HvaAlarmItem shows its text (getCount) next to them.
     */
    public final WaterHardnessUnit getLevelRange() {
        return this.spec.getUnit();
    }

    public final String getModeSetter() {
        return this.spec.getModeSetter();
    }

    public final String getRangeSetter() {
        return this.spec.getRangeSetter();
    }

    /**
     * Returns the same unit as getLevelRange.
     */
    public final WaterHardnessUnit getUnit() {
        return this.spec.getUnit();
    }
}
