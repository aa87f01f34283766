package res;

import de.zentedor.syr.connect.R;

/**
 * Theme attributes of the system bar colours.
 */
public final class Attrs {
    /**
     * These are theme attribute ids; resolve them through a theme, not as colours.
     */
    public static final int navigationBarColor = R.attr.navigationBarColor;
    public static final int statusBarColor = R.attr.statusBarColor;
}
