// Stand-in for MPAndroidChart's BarData (not served): only the members this app calls.
package com.github.mikephil.charting.data;

/** The bar series of a bar chart and the bar width (in x units). */
public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    /** The x width one group of bars (one of each set) takes, spaces included. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return getDataSets().size() * (barWidth + barSpace) + groupSpace;
    }

    /**
     * Sets the x of the entries so that the i-th entries of all sets stand side by side in group i,
     * groups starting at fromX.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int groups = 0;
        for (BarDataSet set : getDataSets()) groups = Math.max(groups, set.getEntryCount());
        final float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int i = 0; i < groups; i++) {
            float x = fromX + i * groupWidth + groupSpace / 2f;
            for (BarDataSet set : getDataSets()) {
                x += barSpace / 2f + barWidth / 2f;
                if (i < set.getEntryCount()) set.getEntryForIndex(i).setX(x);
                x += barWidth / 2f + barSpace / 2f;
            }
        }
    }

    @Override
    public float[] calcMinMax() {
        final float[] range = super.calcMinMax();
        // Always widened by half a bar. MPAndroidChart's bar chart does this only with fitBars
        // set.
        range[0] -= barWidth / 2f;
        range[1] += barWidth / 2f;
        return range;
    }
}
