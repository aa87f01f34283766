// Stand-in for MPAndroidChart's Legend (not served): only the members this app calls.
package com.github.mikephil.charting.components;

/** The list of series names with their colours, drawn under the chart while enabled. */
public class Legend extends ComponentBase {
}
