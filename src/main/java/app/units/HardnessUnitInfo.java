package app.units;

import android.content.Context;

import app.util2.StringUtils;
import resources2.StringIds;

/**
 * A unit of water hardness: its label and its size in mg/l of CaCO3, through which values are
 * converted. whUnconverted converts nothing.
 */
public enum HardnessUnitInfo {
    /**
     * A factor of 0 marks whUnconverted; convert checks for it before dividing.
     */
    whUnconverted(StringIds.hardnessUnitNone, 0),
    whDh(StringIds.hardnessUnitDh, 17.848),
    whFh(StringIds.hardnessUnitFh, 10.0),
    whE(StringIds.hardnessUnitE, 14.254),
    whMgCaCo3PerL(StringIds.hardnessUnitMgCaCo3, 1.0),
    /**
     * ppm and mg/l share the factor 1.0, so converting between them leaves the value unchanged.
     */
    whPpm(StringIds.hardnessUnitPpm, 1.0),
    whMmolPerL(StringIds.hardnessUnitMmol, 100.09),
    whMvalPerL(StringIds.hardnessUnitMval, 50.045);

    private final int labelRes;
    private final double mgCaCo3;

    private HardnessUnitInfo(int labelRes, double mgCaCo3) {
        this.labelRes = labelRes;
        this.mgCaCo3 = mgCaCo3;
    }

    /**
     * The value in the target unit; with whUnconverted on either side, or no target, the value
     * stays as it is.
     */
    public final double convert(double value, HardnessUnitInfo target) {
        if (target == null || this.mgCaCo3 == 0 || target.mgCaCo3 == 0) return value;
        // Goes through mg/l of CaCO3: 1 °dH to °fH is 1 × 17.848 / 10 ≈ 1.78.
        return value * this.mgCaCo3 / target.mgCaCo3;
    }

    public final String getLabel(Context context) {
        return StringUtils.getResourceStringOrEmpty(context, labelRes);
    }

    public final int getLabelRes() {
        return labelRes;
    }
}
