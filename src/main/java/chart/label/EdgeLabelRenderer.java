/*
 * Draws one axis label at the top edge, the bottom edge or both, chosen by the axis side. The text
 * is measured once into the scratch rectangle, and its height feeds both vertical positions. The
 * enabled flag decides whether the shared x position is measured from the right edge.
 */
package chart.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.github.mikephil.charting.components.XAxis.XAxisPosition;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Renders edge labels.
 */
public final class EdgeLabelRenderer extends LabelPlacement
{
    // <editor-fold defaultstate="collapsed" desc="property enabled">
    private boolean enabled = false;

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns this so it can be chained with the other setters.
     */
    public final EdgeLabelRenderer setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }
    // </editor-fold>

    /**
     * Draws the label at the top, the bottom or both, as given by the side.
     */
    public final void drawEdge(Canvas c, Paint p, Rect scratch, View v, ViewPortHandler bounds, final XAxisPosition axisSide)
    {
        // Must run first, since the text height below is read from the rectangle this fills.
        measureText(p, scratch);

        final float textHeight = scratch.height();
        final boolean drawTop, drawBottom;
        switch (axisSide) {
            case TOP: drawTop = true;
                drawBottom = false;
                break;
            case BOTTOM:
                drawBottom = true;
                drawTop = false;
                break;
            case BOTH_SIDED: drawBottom = drawTop = true;
                break;

            // Any other side draws nothing.
            default: drawBottom = drawTop = false;
                break;
        }

        if (drawTop || drawBottom) {
            final float xPosition = horizontalPosition(v, bounds, isEnabled());

            if (drawTop) {
                // The top label passes false and the bottom label passes true, so each measures
                // from its own edge.
                drawText(xPosition, verticalPosition(v, bounds, textHeight, false), c, v, p, bounds);
            }
            if (drawBottom) {
                drawText(xPosition, verticalPosition(v, bounds, textHeight, true), c, v, p, bounds);
            }
        }
    }
}
