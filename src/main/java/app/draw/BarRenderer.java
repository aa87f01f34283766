/*
 * Fills a float buffer with bar rectangles from a chart bar data set, four floats per rectangle in
 * the order left, top, right, bottom. draw walks the entries up to entryCount times scaleX. It
 * writes one rectangle per plain entry, or one per stack value when stacking is on, and scales
 * heights by scaleY. It then rewinds, so the next draw overwrites from the start. The buffer size
 * given at construction must cover every rectangle a draw writes.
 */
package app.draw;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarRenderer extends ScaledFloatBuffer<IBarDataSet> {
    protected boolean stacked = false;
    protected boolean inverted = false;
    protected float barWidth = 1.0f;

    /**
     * entryCount is the number of floats in the buffer, not the number of bars; each bar or stack
     * segment takes four slots.
     */
    public BarRenderer(final int entryCount, final int stackSize, boolean isStacked) {
        super(entryCount);
        this.stacked = isStacked;
    }

    /**
     * Advances position by four with no bounds check. Writing past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void putRect(float l, float t, float r, float b) {
        values[position++] = l;
        values[position++] = t;
        values[position++] = r;
        values[position++] = b;
    }

    public void draw(IBarDataSet dataSet) {
        // scaleX acts as a phase over the entry count: 10 entries with scaleX 0.5 visit indices 0
        // to 4, and with 0.55 (limit 5.5) they visit 0 to 5.
        float indexMax = dataSet.getEntryCount() * scaleX;
        // Each bar extends half of barWidth on either side of its x.
        float width = barWidth / 2f;

        for (int rawIndex = 0; rawIndex < indexMax; ++rawIndex) {
            BarEntry e = dataSet.getEntryForIndex(rawIndex);
            if (e == null) {
                continue;
            }
            final float x = e.getX();
            float y = e.getY();
            final float[] stack = e.getYVals();

            if (!stacked || stack == null) {
                float left = x - width;
                float right = x + width;
                float bottom = 0.0f;
                float top = 0.0f;

                // When inverted, the edges swap so bars grow the other way from zero.
                if (inverted) {
                    bottom = y >= 0.0f ? y : 0.0f;
                    top = y <= 0.0f ? y : 0.0f;
                } else {
                    top = y >= 0.0f ? y : 0.0f;
                    bottom = y <= 0.0f ? y : 0.0f;
                }

                // multiply the height of the rect with the phase
                if (top > 0.0f) {
                    top *= scaleY;
                } else {
                    // Only one edge is scaled, the one away from zero. With y -4 and scaleY 0.5,
                    // not inverted, top stays 0 and bottom becomes -2. For y 0 both edges stay 0.
                    bottom *= scaleY;
                }

                putRect(left, top, right, bottom);
                continue;
            }

            float posY = 0.0f;
            // getNegativeSum is the magnitude of the negative values, so negative segments stack
            // upward from the bottom. For the stack {3, -2, -1}, negY starts at -3. -2 spans -3 to
            // -1 and -1 spans -1 to 0, while 3 spans 0 to 3.
            float negY = -e.getNegativeSum();
            float yStart = 0.0f;

            // draw the stack
            for (int k = 0; k < stack.length; k++) {
                float value = stack[k];

                // A zero value while either running total is still 0 gives a zero-height rectangle
                // at 0. When both totals are non-zero, a zero takes the positive branch and sits
                // at the current positive top.
                if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                    // Take care of the situation of a 0.0 value, which overlaps a non-zero bar
                    y = value;
                    yStart = y;
                } else if (value >= 0.0f) {
                    // Positive segments stack from 0 upward: {3, 2} gives 0 to 3, then 3 to 5.
                    y = posY;
                    yStart = posY + value;
                    posY = yStart;
                } else {
                    y = negY;
                    yStart = negY + Math.abs(value);
                    negY += Math.abs(value);
                }

                float left = x - width;
                float right = x + width;
                float bottom = 0.0f;
                float top = 0.0f;

                if (inverted) {
                    bottom = y >= yStart ? y : yStart;
                    top = y <= yStart ? y : yStart;
                } else {
                    top = y >= yStart ? y : yStart;
                    bottom = y <= yStart ? y : yStart;
                }

                // multiply the height of the rect with the phase
                top *= scaleY;
                // Unlike the plain branch, both edges are scaled, so the whole stack shrinks
                // toward 0 together.
                bottom *= scaleY;

                putRect(left, top, right, bottom);
            }
        }

        // Rewinding lets the caller read values from index 0 and makes the next draw overwrite the
        // buffer.
        rewind();
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public void setIndex(int index) {

    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
