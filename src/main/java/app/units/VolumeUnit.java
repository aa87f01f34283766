package app.units;

import android.content.Context;

import app.util2.EnumUtil;
import app.util2.StringUtils;
import resources2.StringIds;

/**
 * Unit of a volume in the device statistics; codes are ordinals.
 */
public enum VolumeUnit {
    vtL(StringIds.statisticUnitLitres),
    vtM3(StringIds.statisticUnitCubicMetres);

    private final int labelRes;

    private VolumeUnit(int labelRes) {
        this.labelRes = labelRes;
    }

    public static final VolumeUnit fromCode(int code) {
        // Codes are ordinals (vtL 0, vtM3 1), so the order of the constants must not change.
        return EnumUtil.fromOrdinalOrFirst(values(), code);
    }

    public final String format(Context context) {
        return StringUtils.getResourceStringOrEmpty(context, labelRes);
    }
}
