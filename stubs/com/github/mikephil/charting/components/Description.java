// Stand-in for MPAndroidChart's Description (not served): only the members this app calls.
package com.github.mikephil.charting.components;

/** The chart's description text; this app sets none (it only removes it), so it has no text. */
public class Description extends ComponentBase {
}
