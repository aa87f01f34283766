package chart.label;

import com.github.mikephil.charting.components.Validatable;

/**
 * Utility class for label-related operations.
 */
public final class LabelUtils
{
    /**
     * Returns the label only if it's valid, else <tt>null</tt>.
     */
    public static final <E extends Validatable> E ifValid(E l) {
        // Null and invalid labels are both collapsed to null, so callers test one case only.
        return l == null || !l.isValid() ? null : l;
    }
}
