// Stand-in for MPAndroidChart's LineData (not served): only the members this app calls.
package com.github.mikephil.charting.data;

/** The lines of a line chart. */
public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
