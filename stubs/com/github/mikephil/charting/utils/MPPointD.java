// Stand-in for MPAndroidChart's MPPointD (not served): only the members this app calls.
package com.github.mikephil.charting.utils;

/** A point in chart values. */
public class MPPointD {
    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
