// Stand-in for MPAndroidChart's BarLineChartBase (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import chart.label.CenterLabelRenderer;
import chart.label.EdgeLabelRenderer;
import chart.label.LabelUtils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.MPPointD;

/**
 * A chart with an x axis, a left and a right y axis, the fork's x and y captions, and zoom and pan
 * by touch (pinch, drag, double tap) through the touch matrix.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private CenterLabelRenderer yCaption;
    private EdgeLabelRenderer xCaption;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoom = true;
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect scratch = new Rect();
    private final Matrix inverse = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaler;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setStrokeWidth(density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapToZoom) zoomAt(1.4f, 1.4f, e.getX(), e.getY());
                return doubleTapToZoom;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                viewPortHandler.getMatrixTouch().postTranslate(-dx, -dy);
                viewPortHandler.limitTransAndScale();
                invalidate();
                return true;
            }
        });
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                zoomAt(d.getScaleFactor(), pinchZoom ? d.getScaleFactor() : 1f, d.getFocusX(), d.getFocusY());
                return true;
            }
        });
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The y caption (fork), drawn above the left axis; null until one is set. */
    public CenterLabelRenderer getYCaption() {
        return yCaption;
    }

    /** The x caption (fork), drawn beside the x axis labels; null until one is set. */
    public EdgeLabelRenderer getXCaption() {
        return xCaption;
    }

    /** Sets the y caption, styled like the left axis, and whether it is shown (fork). */
    public void setYCaption(CenterLabelRenderer caption, boolean shown) {
        yCaption = caption;
        if (caption != null) {
            caption.applyStyle(axisLeft);
            caption.setShown(shown);
        }
    }

    /** Sets the x caption, styled like the x axis, and whether it is shown (fork). */
    public void setXCaption(EdgeLabelRenderer caption, boolean shown) {
        xCaption = caption;
        if (caption != null) {
            caption.applyStyle(xAxis);
            caption.setShown(shown);
        }
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    /** Resets zoom and pan. */
    public void fitScreen() {
        viewPortHandler.getMatrixTouch().reset();
        invalidate();
    }

    @Override
    public float getScaleX() {
        return viewPortHandler == null ? super.getScaleX() : viewPortHandler.getScaleX();
    }

    @Override
    public float getScaleY() {
        return viewPortHandler == null ? super.getScaleY() : viewPortHandler.getScaleY();
    }

    /** The chart values at a pixel. */
    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        // The axis argument is ignored in this stub and the left axis is always used, unlike
        // MPAndroidChart, which converts through the given axis.
        final float[] pts = {x, y};
        pixelsToValues(pts);
        return new MPPointD(pts[0], pts[1]);
    }

    /** Zooms by the factors and then centres the content on the given values. */
    public void zoom(final float scaleX, final float scaleY, final float xValue, final float yValue, YAxis.AxisDependency axis) {
        // As in getValuesByTouchPoint, the axis argument is ignored here, unlike MPAndroidChart,
        // which centres on the value of the given axis.
        runWhenSized(new Runnable() {
            @Override
            public void run() {
                calcAxes();
                viewPortHandler.getMatrixTouch().postScale(scaleX, scaleY);
                viewPortHandler.limitTransAndScale();
                final float[] pts = {xValue, yValue};
                valuesToPixels(pts);
                final RectF c = viewPortHandler.getContentRect();
                viewPortHandler.getMatrixTouch().postTranslate(c.centerX() - pts[0], c.centerY() - pts[1]);
                viewPortHandler.limitTransAndScale();
                invalidate();
            }
        });
    }

    private void zoomAt(float sx, float sy, float px, float py) {
        final RectF c = viewPortHandler.getContentRect();
        viewPortHandler.getMatrixTouch().postScale(sx, sy, px - c.left, py - c.top);
        viewPortHandler.limitTransAndScale();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) return false;
        scaler.onTouchEvent(event);
        if (!scaler.isInProgress()) gestures.onTouchEvent(event);
        return true;
    }

    private static float range(AxisBase axis) {
        final float r = axis.getAxisMaximum() - axis.getAxisMinimum();
        return r == 0f ? 1f : r;
    }

    /** Chart values to pixels, in place (x, y pairs). */
    protected final void valuesToPixels(float[] pts) {
        final RectF c = viewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = (pts[i] - xAxis.getAxisMinimum()) / range(xAxis) * c.width();
            // Every set is mapped on the left axis in this stub, unlike MPAndroidChart, which maps
            // each set through the transformer of the axis it depends on.
            pts[i + 1] = c.height() - (pts[i + 1] - axisLeft.getAxisMinimum()) / range(axisLeft) * c.height();
        }
        viewPortHandler.getMatrixTouch().mapPoints(pts);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] += c.left;
            pts[i + 1] += c.top;
        }
    }

    /** Pixels to chart values, in place (x, y pairs). */
    protected final void pixelsToValues(float[] pts) {
        final RectF c = viewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] -= c.left;
            pts[i + 1] -= c.top;
        }
        viewPortHandler.getMatrixTouch().invert(inverse);
        inverse.mapPoints(pts);
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = xAxis.getAxisMinimum() + pts[i] / c.width() * range(xAxis);
            pts[i + 1] = axisLeft.getAxisMinimum() + (c.height() - pts[i + 1]) / c.height() * range(axisLeft);
        }
    }

    private void calcAxes() {
        if (data == null || data.getEntryCount() == 0) return;
        final float[] r = data.calcMinMax();
        xAxis.calculate(r[0], r[1]);
        axisLeft.calculate(r[2], r[3]);
        // The right axis gets the range of all data here, unlike MPAndroidChart, which takes only
        // the sets that depend on the right axis.
        axisRight.calculate(r[2], r[3]);
    }

    private void styleText(Paint p, AxisBase axis) {
        p.setColor(axis.getTextColor());
        p.setTextSize(axis.getTextSize());
        p.setTypeface(axis.getTypeface());
    }

    private float maxLabelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return 0f;
        styleText(textPaint, axis);
        float w = 0f;
        for (float v : axis.entries) w = Math.max(w, textPaint.measureText(axis.getFormattedLabel(v + axis.labelOffset)));
        return w;
    }

    /** Sets the content area: room for axis labels and captions. */
    private void calcOffsets() {
        final float pad = 5f * density;
        // label positions first on the whole range, to measure them
        axisLeft.computeEntries(axisLeft.getAxisMinimum(), axisLeft.getAxisMaximum());
        axisRight.computeEntries(axisRight.getAxisMinimum(), axisRight.getAxisMaximum());
        xAxis.computeEntries(xAxis.getAxisMinimum(), xAxis.getAxisMaximum());
        float left = pad + maxLabelWidth(axisLeft) + pad;
        float right = pad + maxLabelWidth(axisRight);
        float top = pad;
        float bottom = pad;
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            styleText(textPaint, xAxis);
            float w = 0f;
            for (float v : xAxis.entries) w = Math.max(w, textPaint.measureText(xAxis.getFormattedLabel(v + xAxis.labelOffset)));
            final float h = textPaint.getFontSpacing();
            final double a = Math.toRadians(xAxis.getLabelRotationAngle());
            final float extent = (float) (Math.abs(w * Math.sin(a)) + Math.abs(h * Math.cos(a))) + pad;
            if (xAxis.getPosition() != XAxis.XAxisPosition.TOP) bottom += extent;
            if (xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM) top += extent;
        }
        if (LabelUtils.ifValid(yCaption) != null) {
            yCaption.measureText(captionPaint, scratch);
            top = Math.max(top, yCaption.getTotalHeight() + scratch.height() + pad);
            left = Math.max(left, yCaption.getTotalWidth() + scratch.width() + pad);
        }
        if (LabelUtils.ifValid(xCaption) != null) {
            xCaption.measureText(captionPaint, scratch);
            if (xCaption.isEnabled()) right = Math.max(right, xCaption.getTotalWidth() + scratch.width() + pad);
            bottom = Math.max(bottom, xCaption.getTotalHeight() + scratch.height() + pad);
        }
        viewPortHandler.restrainViewPort(left, top, right, bottom);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calcAxes();
        calcOffsets();
        final RectF c = viewPortHandler.getContentRect();
        // label positions of the visible range
        final float[] corners = {c.left, c.bottom, c.right, c.top};
        pixelsToValues(corners);
        xAxis.computeEntries(corners[0], corners[2]);
        axisLeft.computeEntries(corners[1], corners[3]);
        axisRight.computeEntries(corners[1], corners[3]);

        drawGrid(canvas, c);
        final int saved = canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        canvas.restoreToCount(saved);
        drawValues(canvas);
        drawAxisLines(canvas, c);
        drawYLabels(canvas, axisLeft, c.left - 5f * density, Paint.Align.RIGHT);
        drawYLabels(canvas, axisRight, c.right + 5f * density, Paint.Align.LEFT);
        drawXLabels(canvas, c);
        if (LabelUtils.ifValid(yCaption) != null) {
            yCaption.drawCentered(canvas, captionPaint, scratch, this, viewPortHandler, false);
        }
        if (LabelUtils.ifValid(xCaption) != null) {
            xCaption.drawEdge(canvas, captionPaint, scratch, this, viewPortHandler, xAxis.getPosition());
        }
    }

    /** Draws the series, clipped to the content area. */
    protected abstract void drawData(Canvas canvas);

    /** Draws the value labels of the series that show them. */
    protected abstract void drawValues(Canvas canvas);

    private void drawGrid(Canvas canvas, RectF c) {
        gridPaint.setColor(Color.LTGRAY);
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            for (float v : xAxis.entries) {
                final float[] p = {v, 0f};
                valuesToPixels(p);
                if (p[0] >= c.left && p[0] <= c.right) canvas.drawLine(p[0], c.top, p[0], c.bottom, gridPaint);
            }
        }
        for (YAxis axis : new YAxis[] {axisLeft, axisRight}) {
            if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) continue;
            for (float v : axis.entries) {
                final float[] p = {0f, v};
                valuesToPixels(p);
                if (p[1] >= c.top && p[1] <= c.bottom) canvas.drawLine(c.left, p[1], c.right, p[1], gridPaint);
            }
        }
    }

    private void drawAxisLines(Canvas canvas, RectF c) {
        gridPaint.setColor(Color.GRAY);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            if (xAxis.getPosition() != XAxis.XAxisPosition.TOP) canvas.drawLine(c.left, c.bottom, c.right, c.bottom, gridPaint);
            if (xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM) canvas.drawLine(c.left, c.top, c.right, c.top, gridPaint);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) canvas.drawLine(c.left, c.top, c.left, c.bottom, gridPaint);
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) canvas.drawLine(c.right, c.top, c.right, c.bottom, gridPaint);
    }

    private void drawYLabels(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) return;
        styleText(textPaint, axis);
        textPaint.setTextAlign(align);
        final RectF c = viewPortHandler.getContentRect();
        final float centre = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (float e : axis.entries) {
            final float v = e + axis.labelOffset;
            final float[] p = {0f, v};
            valuesToPixels(p);
            if (p[1] >= c.top - 1 && p[1] <= c.bottom + 1) canvas.drawText(axis.getFormattedLabel(v), x, p[1] + centre, textPaint);
        }
    }

    private void drawXLabels(Canvas canvas, RectF c) {
        if (!xAxis.isEnabled() || !xAxis.isDrawLabelsEnabled()) return;
        styleText(textPaint, xAxis);
        textPaint.setTextAlign(Paint.Align.CENTER);
        final float pad = 5f * density;
        final float h = textPaint.getFontSpacing();
        final double a = Math.toRadians(xAxis.getLabelRotationAngle());
        final float centre = -(textPaint.ascent() + textPaint.descent()) / 2f;
        for (float e : xAxis.entries) {
            final float v = e + xAxis.labelOffset;
            final float[] p = {v, 0f};
            valuesToPixels(p);
            if (p[0] < c.left - 1 || p[0] > c.right + 1) continue;
            final String label = xAxis.getFormattedLabel(v);
            final float w = textPaint.measureText(label);
            final float half = (float) (Math.abs(w * Math.sin(a)) + Math.abs(h * Math.cos(a))) / 2f;
            if (xAxis.getPosition() != XAxis.XAxisPosition.TOP) drawRotated(canvas, label, p[0], c.bottom + pad + half, centre);
            if (xAxis.getPosition() != XAxis.XAxisPosition.BOTTOM) drawRotated(canvas, label, p[0], c.top - pad - half, centre);
        }
    }

    private void drawRotated(Canvas canvas, String label, float cx, float cy, float centre) {
        final int saved = canvas.save();
        canvas.rotate(xAxis.getLabelRotationAngle(), cx, cy);
        canvas.drawText(label, cx, cy + centre, textPaint);
        canvas.restoreToCount(saved);
    }
}
