package chart.label;

import android.graphics.Paint;
import android.graphics.Rect;

import com.github.mikephil.charting.components.BaseLabel;
import com.github.mikephil.charting.components.ComponentBase;

/**
 * Stores text, measures text, and deals with the base position (x, y).
 */
public class TextLabel extends BaseLabel
{
    public final void measureText(final Paint p, final Rect bounds) {
        // Applies the label's text styling to the paint before measuring, so the bounds match the
        // drawn text.
        com.github.mikephil.charting.charts.Chart.prepareLabelPaint(this, p);
        final String text = getText();
        // Throws if getText returns null; bounds receives the measured size, reused by callers for
        // the text height.
        p.getTextBounds(text, 0, text.length(), bounds);
    }

    // <editor-fold defaultstate="collapsed" desc="getters/setters">
    public final TextLabel setBaseColor(int color) {
        this.color = color;
        return this;
    }

    public final TextLabel applyStyle(final ComponentBase style) {
        // The colour from the style is narrowed to int before being stored.
        setBaseColor(style.getTextColor());
        setFontStyle(style.getTypeface());
        setFontSize(style.getTextSize());
        return this;
    }

    /**
     * Sets the x of the base.
     * @param base the new value (px)
     */
    public TextLabel setLeftBase(int base) {
        baseX = base;
        return this;
    }

    /**
     * Sets the y of the base.
     * @param base the new value (px)
     */
    public TextLabel setTopBase(int base) {
        baseY = base;
        return this;
    }
    // </editor-fold>
}
