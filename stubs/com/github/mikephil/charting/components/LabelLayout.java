// Stand-in for the forked MPAndroidChart's LabelLayout (not served): only the members this app calls.
package com.github.mikephil.charting.components;

/** Placement options of the axis captions. */
public interface LabelLayout {
    /** Vertical alignment of a caption within its margin. */
    enum Alignment {
        TOP, CENTER, BOTTOM
    }
}
