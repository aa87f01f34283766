/*
 * Shows one labelled value row made of a title TextView and a value TextView. The title comes from
 * a styled attribute, and the value is filled in by the setters. Both views are looked up once
 * during construction, after the attribute array has been read and recycled. The numeric setters
 * format a value with an optional unit, and a zero value with its flag set becomes the
 * not-available string. setItem switches between a title-only row and a title-plus-text row by
 * hiding or showing the value view.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import resources2.StringIds;
import app.res.StyleableIds;
import res.ViewIds;

import app.text2.SensorInfo;
import app.util.Assertions;
import app.util2.StringUtils;

import report.layout.TextItem;

public final class UiScDevicesOvItemDescriptionItemView extends InflatingLayout {
    private static final int[] attrs = StyleableIds.UiScDevicesOvItemDescriptionItemView;
    private TextView titleView;
    private TextView valueView = null;
    /**
     * Base title, kept so setAdditionalTitleText can rebuild the label from it on every call.
     */
    private String title = null;

    public UiScDevicesOvItemDescriptionItemView(Context context) {
        super(context);
        readLayoutAttributes(obtainOwnContextStyledArray(attrs));
    }

    public UiScDevicesOvItemDescriptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readLayoutAttributes(obtainOwnStyledArray(attrs, UiScDevicesOvItemDescriptionItemView.attrs));
    }

    private final void readLayoutAttributes(TypedArray a) {
        this.title = null;
        if (a != null) {
            try {
                int N = a.getIndexCount();
                for (int i = 0; i < N; i++) {
                    int attr = a.getIndex(i);
                    if (attr == StyleableIds.UiScDevicesOvItemDescriptionItemView_title) {
                        this.title = a.getString(attr);
                    } else if (Assertions.ENABLED) {
                        Assertions.expectNotSame(this, "Unhandled Index: " + attr);
                    }
                }
            } finally {
                // Recycled in finally so the array is released even if reading an attribute
                // throws.
                a.recycle();
            }
        }
        // In the layout editor, an unset title is replaced by a preview string so the row is not
        // blank.
        if (this.title == null && isInEditMode()) {
            this.title = resolveString(StringIds.description_item_preview_title);
        }
        this.titleView = (TextView) findViewInternal(ViewIds.description_item_title);
        this.valueView = (TextView) findViewInternal(ViewIds.description_item_value);
        ViewUtils.setTextSafe(this.titleView, this.title);
    }

    private final String formatValue(double value, int precision, String unit, boolean showUnitIfZero) {
        // With the flag set, a zero becomes the not-available string instead of a number. For
        // example, (0.0, 1, "bar", true) yields that string, while (0.0, 1, "bar", false) yields
        // the formatted zero followed by a space and "bar".
        if (showUnitIfZero && value == 0.0d) {
            return resolveString(StringIds.value_not_available);
        }
        String valueStr = StringUtils.formatDouble(value, precision, true);
        if (StringUtils.isEmpty(unit)) {
            return valueStr;
        }
        return valueStr + " " + unit;
    }

    private final String formatIntValue(int value, String unit, boolean showUnitIfZero) {
        if (showUnitIfZero && value == 0) {
            return resolveString(StringIds.value_not_available);
        }
        String valueStr = StringUtils.formatInt(value);
        if (StringUtils.isEmpty(unit)) {
            return valueStr;
        }
        return valueStr + " " + unit;
    }

    private final String joinUnits(String unitA, String unitB, boolean showFallbackDash) {
        // An empty first unit yields either the not-available string or an empty string, and the
        // second unit is then dropped even if it is present.
        if (StringUtils.isEmpty(unitA)) {
            return showFallbackDash ? resolveString(StringIds.value_not_available) : "";
        }
        if (StringUtils.isEmpty(unitB)) {
            return unitA;
        }
        return unitA + " " + unitB;
    }

    public final void setIntValue(int value, boolean showUnitIfZero) {
        SensorInfo info = SensorInfo.of(this);
        // The unit and the converted value both come from the same SensorInfo for this view, so
        // they match each other.
        String unit = resolveString(info.getVolumeUnit());
        setIntText(info.convert(value), unit, showUnitIfZero);
    }

    @Override
    protected final int getLayoutId() {
        return LayoutIds.ui_sc_devices_ov_item_description_item_view;
    }

    public final void setAdditionalTitleText(String desc) {
        // An empty desc restores the plain title. Otherwise the title gets a suffix: title "Flow"
        // with desc "max" gives "Flow (max)". With no title, desc is shown alone.
        if (StringUtils.isEmpty(desc)) {
            desc = this.title;
        } else if (!StringUtils.isEmpty(this.title)) {
            desc = this.title + " (" + desc + ")";
        }
        ViewUtils.setTextSafe(this.titleView, desc);
    }

    public final void setItem(int stringResId) {
        ViewUtils.setTextResource(this.titleView, stringResId);
        // Title-only row. The value view stays hidden until setItem(TextItem) shows it again; none
        // of the value setters make it visible.
        ViewUtils.setVisible(this.valueView, false);
    }

    public final void setItem(TextItem item) {
        ViewUtils.setVisible(this.valueView, true);
        // A null item maps to resource id 0 and null text.
        ViewUtils.setTextResource(this.titleView, item == null ? 0 : item.getIndex());
        ViewUtils.setTextSafe(this.valueView, item == null ? null : item.getText());
    }

    public final void setRatio(double value, int precision, String unit, boolean showUnitIfZero,
                               String unitA, String unitB, boolean showFallbackDash) {
        String valueStr = formatValue(value, precision, unit, showUnitIfZero);
        String unitsStr = joinUnits(unitA, unitB, showFallbackDash);
        // The result is the formatted value, a slash, then the joined units, so a missing first
        // unit leaves the text ending in the slash or the not-available string.
        ViewUtils.setTextSafe(this.valueView, valueStr + "/" + unitsStr);
    }

    public final void setRatioValues(double value, int precision, String unit, boolean showUnitIfZero,
                                     double value2, int precision2, String unit2, boolean showUnitIfZero2) {
        String valueStr1 = formatValue(value, precision, unit, showUnitIfZero);
        String valueStr2 = formatValue(value2, precision2, unit2, showUnitIfZero2);
        // Each half is formatted on its own, so either one can become the not-available string
        // independently.
        ViewUtils.setTextSafe(this.valueView, valueStr1 + "/" + valueStr2);
    }

    public final void setValueText(double value, int precision, String unit, boolean showUnitIfZero) {
        ViewUtils.setTextSafe(this.valueView, formatValue(value, precision, unit, showUnitIfZero));
    }

    public final void setIntText(int value, String unit, boolean showUnitIfZero) {
        ViewUtils.setTextSafe(this.valueView, formatIntValue(value, unit, showUnitIfZero));
    }
}
