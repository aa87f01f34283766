/*
 * Shows a value, optionally followed by a unit, as the button's text. Numbers are formatted to a
 * set count of decimals by a localized formatter or a plain decimal formatter. XML attributes give
 * the initial value and unit, the formatting flags, and a value type that picks how the value
 * string is parsed. Each numeric setValue overload passes through updateValue, which builds the
 * number string (or an empty one for a hidden zero). That string goes to setValue(String), which
 * adds the unit.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import app.res.StyleableIds;
import app.ui.TextType;
import app.util2.MathUtils;
import app.util2.StringUtils;

public final class CsButton extends Button {

    // <editor-fold defaultstate="collapsed" desc="(Fields)">
    private String unit = null;
    /**
     * When true, numbers go through StringUtils.formatDouble; when false, through
     * MathUtils.formatDecimal.
     */
    private boolean localizedOutput = true;
    /**
     * When false, a numeric value of exactly 0 shows as empty text, without the unit.
     */
    private boolean showZeroValue = true;
    /**
     * This default holds only when no typed array is obtained; loadAttributes otherwise overwrites
     * it with the attribute's default of 0.
     */
    private int decimals = 1;
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="(Constructors)">
    public CsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after Button's constructor, so a non-empty value attribute replaces any text set
        // there.
        loadAttributes(context, attrs);
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="(Methods)">
    // -- Private --
    private final void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = ViewUtils.obtainStyledAttributes(context, attrs, StyleableIds.csButton, 0, 0);
        if (ta != null) {
            try {
                String value = ta.getString(StyleableIds.csButtonValue);
                // The unit and the flags are read before the switch below, so the initial setValue
                // already formats with them and appends the unit.
                unit = ta.getString(StyleableIds.csButtonUnit);
                
                showZeroValue  = ta.getBoolean(StyleableIds.csButtonShowZeroValue, true);
                localizedOutput = ta.getBoolean(StyleableIds.csButtonLocalizedOutput, true);
                decimals = ta.getInt(StyleableIds.csButtonDecimals, 0);

                // The value type picks the parse and the overload. For example, ttInteger reaches
                // setValue(int), which always uses 0 decimals whatever the decimals attribute
                // says.
                TextType valueType = TextType.fromString(ta.getString(StyleableIds.csButtonValueType));
                switch (valueType) {
                    case ttInteger:
                        setValue(StringUtils.fromLocalisedStringAsInt(value));
                        break;
                    case ttFloat:
                        setValue(StringUtils.toFloat(value));
                        break;
                    case ttDouble:
                        setValue(StringUtils.fromLocalisedString(value));
                        break;
                    default:
                        // Untyped values are shown as given, but only when non-empty; otherwise
                        // the text from Button's constructor stays.
                        if (StringUtils.isNotEmpty(value)) {
                            setValue(value);
                        }
                        break;
                }
            } finally {
                // Recycled in finally so the array is released even if parsing throws.
                ta.recycle();
            }
        }
    }
    
    private final void updateValue(double value, int decimals) {
        // The zero test is an exact comparison, so any nonzero value, however small, is still
        // formatted.
        setValue(((value == 0) && !showZeroValue) ? ""
                : (localizedOutput ? StringUtils.formatDouble(value, decimals)
                                   : MathUtils.formatDecimal(value, decimals)));
    }
    // -- Public --
    public final String getUnit() {
        // Never returns null; an unset unit reads as "".
        return unit == null ? "" : unit;
    }
    
    public final void setDecimals(int decimals) {
        // Negative counts are clamped to 0. The new count is used only from the next numeric
        // setValue call; the current text is not reformatted.
        this.decimals = MathUtils.maxInt(decimals, 0);
    }
    
    public final void setLocalizedOutput(boolean localized) {
        localizedOutput = localized;
    }
        
    public final void setShowZeroValue(boolean showZeroValue) {
        this.showZeroValue = showZeroValue;
    }
    
    public final void setUnit(int valueRes) {
        // Passes null as the default, so an unresolvable resource leaves no unit.
        unit = StringUtils.getResourceStringDefault(getContext(), valueRes, null);
    }
    
    public final void setUnit(String value) {
        unit = value;
    }
    
    public final void setValue(double value) {
        updateValue(value, decimals);
    }
    
    public final void setValue(float value) {
        updateValue(value, decimals);
    }
    
    /**
     * Integers ignore the decimals setting and are always formatted with 0 decimals.
     */
    public final void setValue(int value) {
        updateValue(value, 0);
    }
    
    public final void setValue(String value) {
        final boolean hasValue = StringUtils.isNotEmpty(value);
        // For example, value "12.5" with unit "kg" gives "12.5 kg". An empty or null value clears
        // the text, unit included.
        setText(hasValue ? StringUtils.nullToEmpty(value) + (StringUtils.isNotEmpty(unit) ? " " + unit : "") : "");
    }
    // </editor-fold>
    
}
