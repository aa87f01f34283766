// Stand-in for MPAndroidChart's LineChart (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

/** Lines through the points of each set, with optional circles and value labels. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private float[] pixel(Entry e) {
        final float[] p = {e.getX(), e.getY()};
        valuesToPixels(p);
        return p;
    }

    @Override
    protected void drawData(Canvas canvas) {
        renderPaint.setStrokeWidth(1.5f * density);
        for (LineDataSet set : data.getDataSets()) {
            final Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                final float[] p = pixel(set.getEntryForIndex(j));
                if (j == 0) path.moveTo(p[0], p[1]);
                else path.lineTo(p[0], p[1]);
            }
            renderPaint.setStyle(Paint.Style.STROKE);
            renderPaint.setColor(set.getColor(0));
            canvas.drawPath(path, renderPaint);
            if (!set.isDrawCirclesEnabled()) continue;
            renderPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < set.getEntryCount(); j++) {
                final float[] p = pixel(set.getEntryForIndex(j));
                renderPaint.setColor(set.getColor(j));
                canvas.drawCircle(p[0], p[1], 3f * density, renderPaint);
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        textPaint.setTextSize(9f * density);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTypeface(null);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : data.getDataSets()) {
            if (!set.isDrawValuesEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                final Entry e = set.getEntryForIndex(j);
                final float[] p = pixel(e);
                if (viewPortHandler.getContentRect().contains(p[0], p[1])) {
                    canvas.drawText(set.getValueFormatter().getFormattedValue(e.getY()), p[0], p[1] - 5f * density, textPaint);
                }
            }
        }
    }

    /** The point nearest to the touch, in pixels. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        float dist = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            final LineDataSet set = data.getDataSets().get(i);
            if (!set.isHighlightEnabled()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                final Entry e = set.getEntryForIndex(j);
                final float[] p = pixel(e);
                final float d = (float) Math.hypot(p[0] - x, p[1] - y);
                // Any distance counts in this stub, so a tap anywhere highlights the nearest
                // point, unlike MPAndroidChart, which ignores touches beyond its maximum highlight
                // distance.
                if (d < dist) {
                    dist = d;
                    best = new Highlight(e.getX(), e.getY(), p[0], p[1], i, -1, YAxis.AxisDependency.LEFT);
                }
            }
        }
        return best;
    }

    @Override
    protected float[] drawHighlight(Canvas canvas, Highlight h, Entry e) {
        final float[] p = pixel(e);
        renderPaint.setStyle(Paint.Style.STROKE);
        renderPaint.setStrokeWidth(density);
        renderPaint.setColor(Color.rgb(255, 187, 115));
        canvas.drawLine(p[0], viewPortHandler.getContentRect().top, p[0], viewPortHandler.getContentRect().bottom, renderPaint);
        canvas.drawLine(viewPortHandler.getContentRect().left, p[1], viewPortHandler.getContentRect().right, p[1], renderPaint);
        return p;
    }
}
