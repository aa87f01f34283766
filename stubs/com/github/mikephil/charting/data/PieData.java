// Stand-in for MPAndroidChart's PieData (not served): only the members this app calls.
package com.github.mikephil.charting.data;

/** The slices of a pie chart. */
public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
