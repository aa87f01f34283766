package res;

import de.zentedor.syr.connect.R;

/**
 * Backgrounds and icons of the infoable buttons.
 */
public final class DrawableRes {
    /**
     * Drawable resource ids; they are generated per build, so never store them across builds.
     */
    public static final int infoable_bg_default = R.drawable.infoable_bg_default;
    public static final int infoable_bg_variant1 = R.drawable.infoable_bg_variant1;
    public static final int infoable_bg_variant10 = R.drawable.infoable_bg_variant10;
    public static final int infoable_icon_type1 = R.drawable.infoable_icon_type1;
    public static final int infoable_icon_type2 = R.drawable.infoable_icon_type2;
}
