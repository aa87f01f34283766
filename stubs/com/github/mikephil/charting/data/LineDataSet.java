// Stand-in for MPAndroidChart's LineDataSet (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The points of one line. */
public class LineDataSet extends DataSet<Entry> {
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /**
     * Unclamped dp here; MPAndroidChart clamps it to 0–20 and stores pixels.
     */
    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }
}
