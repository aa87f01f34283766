// Stand-in for MPAndroidChart's BarDataSet (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** The bars of one series. */
public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {
    private int maxValue;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * The fork's value cap: a bar reaching it (when above 0) gets its value label inside its top
     * rather than above it, so the label stays inside the chart.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
    float getYMin(BarEntry e) {
        return e.isStacked() ? -e.getNegativeSum() : e.getY();
    }

    @Override
    float getYMax(BarEntry e) {
        return e.isStacked() ? e.getPositiveSum() : e.getY();
    }
}
