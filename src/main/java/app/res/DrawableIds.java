package app.res;

import de.zentedor.syr.connect.R;

/**
 * Drawable resources of rows, icons, markers and the pipes overview.
 */
public final class DrawableIds {
    /**
     * Ids are generated at build time and can change between builds, so never persist their
     * values.
     */
    public static final int action_icon = R.drawable.action_icon;
    public static final int addressIcon = R.drawable.address_icon;
    public static final int background = R.drawable.background;
    public static final int bothBackground = R.drawable.both_background;
    /**
     * One drawable per category level: off, low, mid and high.
     */
    public static final int category_high = R.drawable.category_high;
    public static final int category_low = R.drawable.category_low;
    public static final int category_mid = R.drawable.category_mid;
    public static final int category_off = R.drawable.category_off;
    public static final int checkmark = R.drawable.checkmark;
    public static final int collapsedIcon = R.drawable.collapsed_icon;
    public static final int defaultArrow = R.drawable.default_arrow;
    public static final int defaultBackground = R.drawable.default_background;
    public static final int defaultMarker = R.drawable.default_marker;
    public static final int defaultMode = R.drawable.default_mode;
    public static final int defaultRowBackground = R.drawable.default_row_background;
    public static final int emailIcon = R.drawable.email_icon;
    public static final int expandedIcon = R.drawable.expanded_icon;
    public static final int firstBackground = R.drawable.first_background;
    public static final int ic_info = R.drawable.ic_info;
    public static final int indicatorDrawable = R.drawable.indicator_drawable;
    public static final int lastBackground = R.drawable.last_background;
    public static final int nextPage = R.drawable.next_page;
    public static final int notificationSmallIcon = R.drawable.notification_small_icon;
    public static final int phoneIcon = R.drawable.phone_icon;
    /**
     * Every pipes start area and the border have a highlighted variant; the mid areas do not.
     */
    public static final int pipes_area_border = R.drawable.pipes_area_border;
    public static final int pipes_area_border_highlighted = R.drawable.pipes_area_border_highlighted;
    public static final int pipes_left_area_mid = R.drawable.pipes_left_area_mid;
    public static final int pipes_left_area_start = R.drawable.pipes_left_area_start;
    public static final int pipes_left_area_start_highlighted = R.drawable.pipes_left_area_start_highlighted;
    public static final int pipes_right_area_mid = R.drawable.pipes_right_area_mid;
    public static final int pipes_right_area_start = R.drawable.pipes_right_area_start;
    public static final int pipes_right_area_start_highlighted = R.drawable.pipes_right_area_start_highlighted;
    public static final int selectorDrawable = R.drawable.selector_drawable;
    public static final int websiteIcon = R.drawable.website_icon;
}
