// Stand-in for the forked MPAndroidChart's Validatable (not served): only the members this app calls.
package com.github.mikephil.charting.components;

/** Something the chart draws only while it is valid. */
public interface Validatable {
    boolean isValid();
}
