package res;

import de.zentedor.syr.connect.R;

/**
 * Colour resources of charts, buttons and list items.
 */
public final class ColorRes {
    /**
     * These are resource ids, not colour values; resolve them through the resources before
     * drawing. The ids are generated per build, so never store them across builds.
     */
    public static final int barColorPrimary = R.color.barColorPrimary;
    public static final int barColorSecondary = R.color.barColorSecondary;
    public static final int bar_current = R.color.bar_current;
    public static final int bar_previous = R.color.bar_previous;
    public static final int chartPrimary = R.color.chartPrimary;
    public static final int chartSecondary = R.color.chartSecondary;
    public static final int chart_color3 = R.color.chart_color3;
    public static final int chart_color4 = R.color.chart_color4;
    public static final int colMapArea = R.color.colMapArea;
    public static final int cold = R.color.cold;
    public static final int headerButtonText = R.color.headerButtonText;
    public static final int infoable_text_default = R.color.infoable_text_default;
    public static final int infoable_text_variant1 = R.color.infoable_text_variant1;
    public static final int infoable_text_variant10 = R.color.infoable_text_variant10;
    public static final int itemBackground = R.color.itemBackground;
    public static final int pieColor = R.color.pieColor;
    public static final int pipes_area_background = R.color.pipes_area_background;
    public static final int warm = R.color.warm;
}
