/*
 * Positions a label relative to the chart view and its viewport offsets. The label's base x
 * doubles as its width and its base y as its height, and the x and y offsets add to them.
 * horizontalPosition uses the paint alignment, and verticalPosition uses the alignment stored
 * here. drawText stores the result as the draw position and hands the label to the chart to draw.
 * Subclasses call measureText, then the two position methods, then drawText.
 */
package chart.label;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.github.mikephil.charting.components.LabelLayout.Alignment;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Base class for measuring and positioning labels.
 */
public abstract class LabelPlacement extends TextLabel
{
    /**
     * Pixels added to the base height to get the total height; also subtracted as a margin from
     * the edges.
     */
    private float yOffset = 0.0f;

    private float xOffset = 0.0f;

    /**
     * Chooses the vertical placement branch in verticalPosition; the horizontal placement uses the
     * paint alignment instead.
     */
    private Alignment alignment = Alignment.CENTER;

    // <editor-fold defaultstate="collapsed" desc="getters/setters" >
    public final Alignment getAlignment() {
        return alignment;
    }

    public final float getYOffset() {
        return yOffset;
    }

    /**
     * Reads the superclass's y directly. The getBaseY override calls this method, so reading super
     * avoids recursion.
     */
    public final float getBaseHeight() {
        return super.getBaseY();
    }

    /**
     * Example: base 4 plus offset 6 gives 10.
     */
    public final float getTotalHeight() {
        return getBaseHeight() + getYOffset();
    }

    public final LabelPlacement setLeftPadding(final int paddingLeft) {
        super.setLeftBase(paddingLeft);
        return this;
    }

    public final LabelPlacement setXOffset(final int newOffset) {
        xOffset = newOffset;
        return this;
    }

    public final LabelPlacement setAlignment(final Alignment align) {
        alignment = align;
        return this;
    }

    public final LabelPlacement setYOffset(final int newOffset) {
        yOffset = newOffset;
        return this;
    }

    public final LabelPlacement setTopPadding(final int paddingTop) {
        super.setTopBase(paddingTop);
        return this;
    }

    /**
     * Returns the width, which is the superclass's base x, so the base x doubles as the label
     * width.
     */
    @Override
    public final float getBaseX() {
        return getWidth();
    }

    @Override
    public final float getBaseY() {
        return getBaseHeight();
    }
    // </editor-fold>

    protected LabelPlacement() {
        // Starts both base values at zero, so width and height are 0 until the padding setters
        // run.
        baseY = baseX = 0.0f;
    }

    /**
     * Returns the horizontal position of the label for the text alignment.
     * @param fromRight true to measure from the right edge of the view
     */
    final float horizontalPosition(View view, ViewPortHandler limit, boolean fromRight) {
        final float pos, labelWidth;
        final Paint.Align align = getTextAlign();
        // Worked example for view width 1000, right offset 60, width 10 and x offset 4: RIGHT
        // gives 996. CENTER gives 1000 − 4 − (60 − 14)/2 = 973. LEFT gives 1000 − 60 + 10 = 950.
        if (fromRight) {
            pos = view.getWidth();
            switch (align) {
                case RIGHT:
                    labelWidth = getXOffset();
                    break;

                case CENTER:
                    labelWidth = (limit.offsetRight() - getTotalWidth()) / 2;
                    return pos - getXOffset() - labelWidth;

                case LEFT:
                default:
                    return pos - limit.offsetRight() + getWidth();
            }
        } else {
            // Worked example for left offset 50, width 10 and x offset 4: RIGHT gives 46, CENTER
            // gives 10 + (50 − 14)/2 = 28, and LEFT gives 10.
            pos = limit.offsetLeft();
            switch (align) {
                case RIGHT:
                    labelWidth = getXOffset();
                    break;

                case CENTER:
                    labelWidth = (limit.offsetLeft() - getTotalWidth()) / 2;
                    return getWidth() + labelWidth;

                case LEFT:
                default:
                    return getWidth();
            }
        }
        // Only the two RIGHT cases get here; CENTER and LEFT return early.
        return pos - labelWidth;
    }

    /**
     * Gets the vertical position of the text for the given text height.
     * @param fromBottom true to measure from the bottom edge of the view
     */
    final float verticalPosition(View view, ViewPortHandler limit, final float textHeight, final boolean fromBottom) {
        final float pos;
        final float heightOffset;
        final Alignment vAlign = getAlignment();
        if (fromBottom) {
            // compared by the constant's ordinal
            switch (vAlign.ordinal()) {
                case 0:
                    // Example with view height 800, bottom offset 40, base 4 and text 12: 800 − 40
                    // + 4 + 12 = 776.
                    pos = view.getHeight() - limit.offsetBottom() + getBaseHeight();
                    heightOffset = textHeight;
                    break;

                case 2:
                    // No text height is added here, unlike the other branches.
                    return view.getHeight() - getYOffset();

                default:
                    // Example with height 800, y offset 6, bottom offset 40, total height 10 and
                    // text 12: 800 − 6 − 15 + 6 = 785.
                    pos = view.getHeight() - getYOffset() - (limit.offsetBottom() - getTotalHeight()) / 2;
                    heightOffset = textHeight / 2;
            }
        } else {
            switch (vAlign) {
                case TOP:
                    heightOffset = textHeight;
                    pos = getBaseHeight();
                    break;

                case BOTTOM:
                    return limit.offsetTop() - getYOffset();

                default:
                    // Example with base 4, top offset 40, total height 10 and text 12: 4 + 15 + 6
                    // = 25.
                    pos = getBaseHeight() + (limit.offsetTop() - getTotalHeight()) / 2;
                    heightOffset = textHeight / 2;
            }
        }
        return pos + heightOffset;
    }

    /**
     * Moves the label to the given position and draws it.
     */
    protected final void drawText(final float positionX, final float positionY, Canvas c, View v, Paint p, ViewPortHandler bounds) {
        // The position must be stored first, since drawLabel draws the label object itself rather
        // than taking the coordinates.
        super.setDrawPosition(positionX, positionY);
        com.github.mikephil.charting.charts.Chart.drawLabel(c, v, this, p, bounds);
    }

    public final float getWidth() {
        return super.getBaseX();
    }

    public final float getXOffset() {
        return xOffset;
    }

    /**
     * Width plus x offset; the CENTER cases use it to center the label within the viewport margin.
     */
    public final float getTotalWidth() {
        return getWidth() + getXOffset();
    }
}
