// Stand-in for MPAndroidChart's DataSet (not served): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The entries of one series with its colours and value-label options. */
public abstract class DataSet<E extends Entry> {
    private final List<E> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;
    private boolean highlightEnabled = true;

    protected DataSet(List<E> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<E>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public int getEntryCount() {
        return entries.size();
    }

    public E getEntryForIndex(int index) {
        return entries.get(index);
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public int getColor(int index) {
        // An empty colour list gives gray here. MPAndroidChart's throws.
        return colors.isEmpty() ? Color.GRAY : colors.get(index % colors.size());
    }

    public void setColor(int color) {
        colors = new ArrayList<>();
        colors.add(color);
    }

    public void setColors(int... colors) {
        this.colors = new ArrayList<>();
        for (int c : colors) this.colors.add(c);
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : ValueFormatter.DEFAULT;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    /** The index of the entry whose x is nearest to the given x, or -1 without entries. */
    public int getEntryIndex(float x) {
        int best = -1;
        float dist = Float.MAX_VALUE;
        // Scans every entry, so x order doesn't matter. MPAndroidChart's binary search needs
        // entries sorted by x.
        for (int i = 0; i < entries.size(); i++) {
            final float d = Math.abs(entries.get(i).getX() - x);
            if (d < dist) {
                dist = d;
                best = i;
            }
        }
        return best;
    }

    float getYMin(E e) {
        return e.getY();
    }

    float getYMax(E e) {
        return e.getY();
    }

    /** [xMin, xMax, yMin, yMax] widened to the entries of this set. */
    void calcMinMax(float[] range) {
        for (E e : entries) {
            range[0] = Math.min(range[0], e.getX());
            range[1] = Math.max(range[1], e.getX());
            range[2] = Math.min(range[2], getYMin(e));
            range[3] = Math.max(range[3], getYMax(e));
        }
    }
}
