// Stand-in for MPAndroidChart's BarEntry (not served): only the members this app calls.
package com.github.mikephil.charting.data;

/** A bar; with stack values it is a stacked bar whose y is the sum of the values. */
public class BarEntry extends Entry {
    private float[] yVals;
    private float negativeSum;
    private float positiveSum;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public float[] getYVals() {
        return yVals;
    }

    public void setVals(float[] vals) {
        yVals = vals;
        negativeSum = 0f;
        positiveSum = 0f;
        if (vals != null) {
            for (float v : vals) {
                if (v < 0f) negativeSum -= v;
                else positiveSum += v;
            }
        }
        setY(positiveSum - negativeSum);
    }

    public boolean isStacked() {
        return yVals != null;
    }

    /** The sum of the negative stack values, as a positive number. */
    public float getNegativeSum() {
        return negativeSum;
    }

    float getPositiveSum() {
        return isStacked() ? positiveSum : Math.max(getY(), 0f);
    }
}
