package res;

import de.zentedor.syr.connect.R;

/**
 * Style resources.
 */
public final class ValueIds {
    /**
     * Style resource id; pass it wherever a style resource is expected.
     */
    public static final int itemStyle = R.style.itemStyle;
}
