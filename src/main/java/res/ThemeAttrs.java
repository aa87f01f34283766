package res;

import de.zentedor.syr.connect.R;

/**
 * Theme colour attributes.
 */
public final class ThemeAttrs {
    /**
     * Attribute ids; resolve them through the current theme to get colours.
     */
    public static final int borderColor = R.attr.borderColor;
    public static final int mainColor = R.attr.mainColor;
    public static final int subtleColor = R.attr.subtleColor;
}
