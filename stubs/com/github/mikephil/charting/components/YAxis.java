// Stand-in for MPAndroidChart's YAxis (not served): only the members this app calls.
package com.github.mikephil.charting.components;

/** A vertical axis, left or right of the chart. */
public class YAxis extends AxisBase {
    /** The axis a series is plotted against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    /** 10 % of the data range is left free below and above the data. */
    @Override
    protected float spaceMin() {
        return 0.1f;
    }

    @Override
    protected float spaceMax() {
        return 0.1f;
    }
}
