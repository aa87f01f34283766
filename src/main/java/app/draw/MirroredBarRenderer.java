/*
 * Lays out bars with the same rules as BarRenderer but writes each rectangle with the axes
 * swapped. The value extents go into the first and third slots and the x extents into the second
 * and fourth, with right before left. In the stacked branch a zero value has no special case.
 */
package app.draw;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class MirroredBarRenderer extends BarRenderer {
    public MirroredBarRenderer(final int entryCount, final int stackSize, boolean isStacked) {
        super(entryCount, stackSize, isStacked);
    }

    @Override
    public void draw(IBarDataSet dataSet) {
        // Same phase rule as the base class: only the first entryCount times scaleX entries are
        // visited.
        float indexMax = dataSet.getEntryCount() * scaleX;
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
                    bottom *= scaleY;
                }

                // Slot order is bottom, right, top, left. With x 2, barWidth 1, y 3, scaleY 1 and
                // no inversion, it writes 0, 2.5, 3, 1.5.
                putRect(bottom, right, top, left);
                continue;
            }

            float posY = 0.0f;
            float negY = -e.getNegativeSum();
            float yStart = 0.0f;

            // draw the stack
            for (int k = 0; k < stack.length; k++) {
                float value = stack[k];

                // Zero always takes the positive branch, giving a zero-length segment at the
                // current positive total; {2, 0} yields 0 to 2, then 2 to 2.
                if (value >= 0.0f) {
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
                bottom *= scaleY;

                // Same swapped slot order as the plain branch, so readers of the buffer treat
                // every rectangle alike.
                putRect(bottom, right, top, left);
            }
        }

        rewind();
    }
}
