package chart.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Renders center labels.
 */
public final class CenterLabelRenderer extends LabelPlacement
{
    // <editor-fold defaultstate="collapsed" desc="property centerEnabled">
    private boolean enabled = false;

    /**
     * Whether the vertical position is measured from the bottom edge.
     */
    public final boolean isCenterEnabled() {
        return enabled;
    }
    // </editor-fold>

    /**
     * Measures the label and draws it at its computed position.
     * @param fromRight true to measure the horizontal position from the right edge of the view
     */
    public final void drawCentered(Canvas c, Paint p, final Rect scratch, View v, ViewPortHandler bounds, final boolean fromRight)
    {
        // scratch is overwritten by the measurement and must be measured before its height is
        // read.
        measureText(p, scratch);

        final float xPosition = horizontalPosition(v, bounds, fromRight);
        // The center flag decides whether the vertical position is taken from the bottom edge.
        final float yPosition = verticalPosition(v, bounds, scratch.height(), isCenterEnabled());
        drawText(xPosition, yPosition, c, v, p, bounds);
    }
}
