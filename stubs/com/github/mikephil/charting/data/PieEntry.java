// Stand-in for MPAndroidChart's PieEntry (not served): only the members this app calls.
package com.github.mikephil.charting.data;

/** One slice of a pie; its size is the value. */
public class PieEntry extends Entry {
    private final String label;

    public PieEntry(float value) {
        this(value, null);
    }

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
