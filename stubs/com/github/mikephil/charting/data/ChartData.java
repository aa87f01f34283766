// Stand-in for MPAndroidChart's ChartData (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;

import java.util.Arrays;
import java.util.List;

/** The series a chart shows. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<T> dataSets;

    @SafeVarargs
    protected ChartData(T... dataSets) {
        // Fixed size, so sets can't be added, unlike MPAndroidChart's growable list.
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int n = 0;
        for (T set : dataSets) n += set.getEntryCount();
        return n;
    }

    /** [xMin, xMax, yMin, yMax] of all entries; meaningless when there are none. */
    public float[] calcMinMax() {
        final float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (T set : dataSets) set.calcMinMax(range);
        return range;
    }

    /** The entry a highlight points at: in its data set, the one nearest to its x. */
    public Entry getEntryForHighlight(Highlight h) {
        if (h == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= dataSets.size()) return null;
        final T set = dataSets.get(h.getDataSetIndex());
        final int index = set.getEntryIndex(h.getX());
        return index < 0 ? null : set.getEntryForIndex(index);
    }
}
