// Stand-in for MPAndroidChart's BarChart (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

/** Bars, stacked bars and groups of bars. */
public class BarChart extends BarLineChartBase<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Places the bars of the sets side by side in groups, from fromX on. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        // With no data this stub does nothing, unlike MPAndroidChart, which throws when bars are
        // grouped before any data is set.
        if (data != null) {
            data.groupBars(fromX, groupSpace, barSpace);
            invalidate();
        }
    }

    /** The pixel rectangle of a bar between the values from and to. */
    private RectF barRect(BarEntry e, float from, float to) {
        final float half = data.getBarWidth() / 2f;
        final float[] p = {e.getX() - half, Math.max(from, to), e.getX() + half, Math.min(from, to)};
        valuesToPixels(p);
        return new RectF(p[0], p[1], p[2], p[3]);
    }

    /** The [from, to] values of each part of a stacked bar: positives up from 0, negatives below. */
    private static float[][] stackRanges(BarEntry e) {
        final float[] vals = e.getYVals();
        final float[][] ranges = new float[vals.length][];
        float pos = 0f;
        float neg = -e.getNegativeSum();
        for (int k = 0; k < vals.length; k++) {
            if (vals[k] >= 0f) {
                ranges[k] = new float[] {pos, pos + vals[k]};
                pos += vals[k];
            } else {
                ranges[k] = new float[] {neg, neg - vals[k]};
                neg -= vals[k];
            }
        }
        return ranges;
    }

    @Override
    protected void drawData(Canvas canvas) {
        renderPaint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                final BarEntry e = set.getEntryForIndex(j);
                if (e.isStacked()) {
                    final float[][] ranges = stackRanges(e);
                    for (int k = 0; k < ranges.length; k++) {
                        renderPaint.setColor(set.getColor(k));
                        canvas.drawRect(barRect(e, ranges[k][0], ranges[k][1]), renderPaint);
                    }
                } else {
                    renderPaint.setColor(set.getColor(j));
                    canvas.drawRect(barRect(e, 0f, e.getY()), renderPaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        final float offset = 4.5f * density;
        textPaint.setTextSize(9f * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTypeface(null);
        textPaint.setTextAlign(Paint.Align.CENTER);
        final RectF c = viewPortHandler.getContentRect();
        for (BarDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            final ValueFormatter formatter = set.getValueFormatter();
            for (int j = 0; j < set.getEntryCount(); j++) {
                final BarEntry e = set.getEntryForIndex(j);
                if (e.isStacked()) {
                    final float[][] ranges = stackRanges(e);
                    for (int k = 0; k < ranges.length; k++) {
                        final String text = formatter.getBarStackedLabel(e.getYVals()[k], e, k);
                        drawValue(canvas, c, text, barRect(e, ranges[k][0], ranges[k][1]), e.getYVals()[k] < 0f, false, offset);
                    }
                } else {
                    final boolean inside = set.getMaxValue() > 0 && e.getY() >= set.getMaxValue();
                    drawValue(canvas, c, formatter.getFormattedValue(e.getY()), barRect(e, 0f, e.getY()), e.getY() < 0f, inside, offset);
                }
            }
        }
    }

    private void drawValue(Canvas canvas, RectF c, String text, RectF bar, boolean negative, boolean inside, float offset) {
        if (text == null || text.isEmpty() || bar.centerX() < c.left || bar.centerX() > c.right) return;
        final float h = -textPaint.ascent();
        final float y;
        if (negative) y = inside ? bar.bottom - offset : bar.bottom + offset + h;
        else y = inside ? bar.top + offset + h : bar.top - offset;
        canvas.drawText(text, bar.centerX(), y, textPaint);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        final float[] v = {x, y};
        pixelsToValues(v);
        final float half = data.getBarWidth() / 2f;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            final BarDataSet set = data.getDataSets().get(i);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                final BarEntry e = set.getEntryForIndex(j);
                if (Math.abs(e.getX() - v[0]) > half) continue;
                int stack = -1;
                if (e.isStacked()) {
                    final float[][] ranges = stackRanges(e);
                    for (int k = 0; k < ranges.length; k++) {
                        if (v[1] >= ranges[k][0] && v[1] <= ranges[k][1]) stack = k;
                    }
                    // above or below the stack: its top or bottom part
                    if (stack < 0) stack = v[1] > 0 ? ranges.length - 1 : 0;
                }
                // The highlight always names the left axis in this stub, whatever axis the set
                // depends on, unlike MPAndroidChart, which uses the set's own axis.
                return new Highlight(e.getX(), e.getY(), x, y, i, stack, YAxis.AxisDependency.LEFT);
            }
        }
        return null;
    }

    @Override
    protected float[] drawHighlight(Canvas canvas, Highlight h, Entry entry) {
        final BarEntry e = (BarEntry) entry;
        final RectF bar;
        if (e.isStacked() && h.getStackIndex() >= 0 && h.getStackIndex() < e.getYVals().length) {
            final float[] range = stackRanges(e)[h.getStackIndex()];
            bar = barRect(e, range[0], range[1]);
        } else {
            bar = barRect(e, 0f, e.getY());
        }
        renderPaint.setStyle(Paint.Style.FILL);
        renderPaint.setColor(Color.argb(120, 0, 0, 0));
        canvas.drawRect(bar, renderPaint);
        return new float[] {bar.centerX(), bar.top};
    }
}
