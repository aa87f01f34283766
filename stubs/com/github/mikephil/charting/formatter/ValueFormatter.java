// Stand-in for MPAndroidChart's ValueFormatter (not served): only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

/** Turns axis values and bar values into label texts. */
public abstract class ValueFormatter {
    /** Used where no formatter is set: one decimal. */
    public static final ValueFormatter DEFAULT = new ValueFormatter() {
    };

    public String getFormattedValue(float value) {
        // MPAndroidChart's own returns String.valueOf(value), unrounded.
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /** The label of one value of a stacked bar (the fork passes its index in the stack). */
    public String getBarStackedLabel(float value, BarEntry entry, int stackIndex) {
        return getFormattedValue(value);
    }
}
