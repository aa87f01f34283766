// Stand-in for MPAndroidChart's AxisBase (not served): only the members this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/** Range, label positions and look of an axis. */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter;
    private int labelCount = 6;
    private float granularity = 1f;
    private boolean granularityEnabled = false;
    private boolean centerAxisLabels = false;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private boolean customMin = false;
    private boolean customMax = false;
    private float axisMinimum = 0f;
    private float axisMaximum = 0f;
    /**
     * Grid line positions of the last calculation, the shift from them to the labels (half an
     * interval with centred labels) and the labels' number of decimals.
     */
    public float[] entries = new float[0];
    public float labelOffset;
    public int decimals;

    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    public void resetAxisMinimum() {
        customMin = false;
    }

    public void resetAxisMaximum() {
        customMax = false;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setCenterAxisLabels(boolean enabled) {
        centerAxisLabels = enabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        granularityEnabled = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** Space added below and above the data range, as parts of the range. */
    protected float spaceMin() {
        return 0f;
    }

    protected float spaceMax() {
        return 0f;
    }

    /** Sets the axis range from the data range unless it is fixed, then the label positions. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMin ? axisMinimum : dataMin;
        float max = customMax ? axisMaximum : dataMax;
        final float range = Math.abs(max - min);
        if (range == 0f) {
            if (!customMax) max += 1f;
            if (!customMin) min -= 1f;
        }
        if (!customMin) min -= range * spaceMin();
        if (!customMax) max += range * spaceMax();
        axisMinimum = min;
        axisMaximum = max;
        computeEntries(min, max);
    }

    /** Sets the label positions for the visible range [min, max]. */
    public void computeEntries(float min, float max) {
        final double range = Math.abs(max - min);
        if (range == 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            entries = new float[0];
            return;
        }
        // A round interval (1, 2, 5 times a power of ten) giving about labelCount labels.
        double interval = range / labelCount;
        final double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        final double digit = interval / magnitude;
        // Only 1, 2, 5 or 10 times a power of ten here. MPAndroidChart keeps the rounded first
        // digit, so intervals of 3 or 4 can occur there.
        interval = (digit > 5 ? 10 : digit > 2 ? 5 : digit > 1 ? 2 : 1) * magnitude;
        if (granularityEnabled && interval < granularity) interval = granularity;
        double first = Math.ceil(min / interval) * interval;
        if (centerAxisLabels) first -= interval;
        final double last = Math.floor(max / interval) * interval;
        int n = 0;
        for (double f = first; f <= last + interval * 1e-6; f += interval) n++;
        final float[] values = new float[n];
        double f = first;
        for (int i = 0; i < n; i++, f += interval) {
            values[i] = (float) f;
        }
        entries = values;
        labelOffset = centerAxisLabels ? (float) interval / 2f : 0f;
        decimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval)) : 0;
    }

    public String getFormattedLabel(float value) {
        // Without a formatter this gives plain digits with no grouping. MPAndroidChart's default
        // axis formatter groups thousands.
        return valueFormatter != null ? valueFormatter.getFormattedValue(value)
                : String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }
}
