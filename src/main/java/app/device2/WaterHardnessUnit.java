/*
 * Lists hardness units, each with a primary code, an alternative code and a HardnessUnitInfo that
 * supplies labels and conversion. Codes from either scheme are resolved through findByCode. The
 * nested record stores a unit as an int in the scheme chosen when the record was created, and uses
 * that scheme for both reading and writing. Formatting and conversion delegate to the info object.
 */
package app.device2;

import android.content.Context;
import android.os.Parcel;

import app.util2.StringUtils;

import app.device4.ValueSink;
import app.settings3.IntEnumSetting;
import app.units.HardnessUnitInfo;

public enum WaterHardnessUnit {
    /**
     * -1 marks a missing code; findByCode rejects negative codes, so whUnknown and units with -1
     * in a scheme cannot be looked up in that scheme.
     */
    whUnknown(   -1, -1, HardnessUnitInfo.whUnconverted),
    whDh(         0,  0, HardnessUnitInfo.whDh),
    whFh(         1,  2, HardnessUnitInfo.whFh),
    whE(          2,  1, HardnessUnitInfo.whE),
    whMgCaCo3PerL(3, -1, HardnessUnitInfo.whMgCaCo3PerL),
    whPpm(        4,  3, HardnessUnitInfo.whPpm),
    whMmolPerL(   5, -1, HardnessUnitInfo.whMmolPerL),
    whMvalPerL(   6, -1, HardnessUnitInfo.whMvalPerL);

    public static final WaterHardnessUnit DEFAULT = whDh;

    private final int code;
    private final int altCode;
    private final HardnessUnitInfo info;

    private WaterHardnessUnit(int code, int altCode, HardnessUnitInfo info) {
        this.code = code;
        this.altCode = altCode;
        this.info = info;
    }

    public static final WaterHardnessUnit parseUnit(String typeName) {
        // Matching ignores case; any other name falls back to DEFAULT, even names of other units
        // listed here. typeName must not be null.
        if (typeName.equalsIgnoreCase("dH")) {
            return whDh;
        }
        if (typeName.equalsIgnoreCase("e")) {
            return whE;
        }
        return DEFAULT;
    }

    public static final WaterHardnessUnit findByCode(int actualCode, boolean useAltCode) {
        // Example: code 2 finds whFh by alternative code but whE by primary code; a negative or
        // unmatched code gives whUnknown.
        if (actualCode >= 0) {
            WaterHardnessUnit unit;
            WaterHardnessUnit[] values = values();
            int length = values.length;
            if (useAltCode) {
                for (int i = 0; i < length; i++) {
                    unit = values[i];
                    if (unit.altCode == actualCode) {
                        return unit;
                    }
                }
            } else {
                for (int i = 0; i < length; i++) {
                    unit = values[i];
                    if (unit.code == actualCode) {
                        return unit;
                    }
                }
            }
        }
        return whUnknown;
    }

    public static final WaterHardnessUnit fromNullableCode(Integer code) {
        return findNullableByCode(code, false);
    }

    public static final WaterHardnessUnit findNullableByCode(Integer code, boolean useAltCode) {
        // A null code stays null instead of mapping to whUnknown.
        if (code == null) {
            return null;
        }
        return findByCode(code.intValue(), useAltCode);
    }

    public final double convert(double value, WaterHardnessUnit targetUnit) {
        // A null target unit passes a null info to HardnessUnitInfo.convert.
        return this.info.convert(value, targetUnit == null ? null : targetUnit.info);
    }

    public final String formatValue(Context context, Integer value) {
            return (value == null) ? null
                    : StringUtils.formatInt(value) + ' ' + getLabel(context);
    }

    public static final class WaterHardnessUnitRecord extends IntEnumSetting<WaterHardnessUnit> {
        /**
         * Selects the code scheme used both to read and to write the stored int.
         */
        private final boolean alternate;

        public WaterHardnessUnitRecord(ValueSink value$sink, Parcel source, WaterHardnessUnit defaultValue) {
            this(value$sink, source, defaultValue, false);
        }

        public WaterHardnessUnitRecord(ValueSink value$sink, Parcel source, WaterHardnessUnit defaultValue, boolean alternate) {
            super(value$sink, source, defaultValue);
            this.alternate = alternate;
        }

        @Override
        protected final WaterHardnessUnit enumFromInt(int value) {
            return WaterHardnessUnit.findByCode(value, this.alternate);
        }

        @Override
        protected final int intFromEnum(WaterHardnessUnit inst) {
            // A unit whose code in the chosen scheme is -1, such as whMgCaCo3PerL with alternate
            // set, is written as -1 and read back as whUnknown.
            return inst.getCode(this.alternate);
        }
    }

    public final int getLabelRes() {
        return this.info.getLabelRes();
    }

    public final String getLabel(Context context) {
        return this.info.getLabel(context);
    }

    public final int getPrecision() {
        // Returns the label resource, the same id as getLabelRes; HardnessRangeInfo sets it as the
        // suffix of its scales.
        return this.info.getLabelRes();
    }

    public final int getCode(boolean useAltCode) {
        return useAltCode ? this.altCode : this.code;
    }
}
