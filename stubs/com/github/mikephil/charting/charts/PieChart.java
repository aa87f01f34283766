// Stand-in for MPAndroidChart's PieChart (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Slices of a circle, one per entry, sized by value; optional hole and transparent ring in the
 * middle (radii in percent of the pie radius), value labels, and rotation by dragging.
 */
public class PieChart extends Chart<PieData> {
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawEntryLabels = true;
    private boolean rotationEnabled = true;
    private float rotationAngle = 270f;
    private float lastTouchAngle = Float.NaN;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Whether each slice shows its value. */
    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    private PieDataSet set() {
        return data.getDataSets().get(0);
    }

    private float total() {
        float sum = 0f;
        for (int j = 0; j < set().getEntryCount(); j++) sum += Math.abs(set().getEntryForIndex(j).getY());
        return sum == 0f ? 1f : sum;
    }

    private RectF circle() {
        final float shift = set().getSelectionShift() * density;
        final float r = Math.max(1f, Math.min(getWidth(), getHeight()) / 2f - shift);
        return new RectF(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
    }

    private float angleOf(float x, float y) {
        return (float) ((Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f)) + 360.0) % 360.0);
    }

    /** Start angle and sweep of slice j. */
    private float[] slice(int j) {
        float start = rotationAngle;
        for (int i = 0; i < j; i++) start += Math.abs(set().getEntryForIndex(i).getY()) / total() * 360f;
        return new float[] {start, Math.abs(set().getEntryForIndex(j).getY()) / total() * 360f};
    }

    private void drawSlice(Canvas canvas, int j, RectF oval) {
        final float[] s = slice(j);
        final float gap = Math.min(set().getSliceSpace(), s[1] / 2f);
        renderPaint.setStyle(Paint.Style.FILL);
        renderPaint.setColor(set().getColor(j));
        canvas.drawArc(oval, s[0] + gap / 2f, s[1] - gap, true, renderPaint);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        final RectF oval = circle();
        for (int j = 0; j < set().getEntryCount(); j++) drawSlice(canvas, j, oval);
        final float r = oval.width() / 2f;
        renderPaint.setStyle(Paint.Style.FILL);
        if (transparentCircleRadius > holeRadius) {
            renderPaint.setColor(Color.argb(100, 255, 255, 255));
            canvas.drawCircle(oval.centerX(), oval.centerY(), r * transparentCircleRadius / 100f, renderPaint);
        }
        if (holeRadius > 0f) {
            renderPaint.setColor(Color.WHITE);
            canvas.drawCircle(oval.centerX(), oval.centerY(), r * holeRadius / 100f, renderPaint);
        }
        textPaint.setTextSize(12f * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        final float labelRadius = r * (0.5f + holeRadius / 200f);
        for (int j = 0; j < set().getEntryCount(); j++) {
            final float[] s = slice(j);
            final double mid = Math.toRadians(s[0] + s[1] / 2f);
            final float x = oval.centerX() + (float) (labelRadius * Math.cos(mid));
            final float y = oval.centerY() + (float) (labelRadius * Math.sin(mid));
            final PieEntry e = set().getEntryForIndex(j);
            if (set().isDrawValuesEnabled()) canvas.drawText(set().getValueFormatter().getFormattedValue(e.getY()), x, y, textPaint);
            if (drawEntryLabels && e.getLabel() != null) canvas.drawText(e.getLabel(), x, y + textPaint.getFontSpacing(), textPaint);
        }
    }

    @Override
    protected float[] drawHighlight(Canvas canvas, Highlight h, Entry e) {
        final int j = (int) h.getX();
        final RectF oval = circle();
        final float shift = set().getSelectionShift() * density;
        final float[] s = slice(j);
        final double mid = Math.toRadians(s[0] + s[1] / 2f);
        final float dx = (float) (shift * Math.cos(mid));
        final float dy = (float) (shift * Math.sin(mid));
        oval.offset(dx, dy);
        drawSlice(canvas, j, oval);
        return new float[] {oval.centerX() + (float) (oval.width() / 4f * Math.cos(mid)), oval.centerY() + (float) (oval.height() / 4f * Math.sin(mid))};
    }

    /** The slice under the touch; the highlight's x is the slice index. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        final RectF oval = circle();
        if (Math.hypot(x - oval.centerX(), y - oval.centerY()) > oval.width() / 2f || !set().isHighlightEnabled()) return null;
        final float angle = angleOf(x, y);
        for (int j = 0; j < set().getEntryCount(); j++) {
            final float[] s = slice(j);
            final float rel = ((angle - s[0]) % 360f + 360f) % 360f;
            if (rel <= s[1]) return new Highlight(j, set().getEntryForIndex(j).getY(), x, y, 0, -1, YAxis.AxisDependency.LEFT);
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) return false;
        if (rotationEnabled && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            final float angle = angleOf(event.getX(), event.getY());
            // Rotation follows the finger and stops on release. MPAndroidChart's pie chart, by
            // default, also keeps turning after a fling and slows down.
            if (!Float.isNaN(lastTouchAngle)) rotationAngle = (rotationAngle + angle - lastTouchAngle + 360f) % 360f;
            lastTouchAngle = angle;
            invalidate();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            final boolean rotated = !Float.isNaN(lastTouchAngle);
            lastTouchAngle = Float.NaN;
            if (!rotated) onTap(event.getX(), event.getY());
        }
        return true;
    }
}
