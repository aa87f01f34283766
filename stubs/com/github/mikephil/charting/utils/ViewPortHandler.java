// Stand-in for MPAndroidChart's ViewPortHandler (not served): only the members this app calls.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The chart's size, the content area inside its offsets, and the touch matrix (zoom and pan of the
 * content, in content pixels).
 */
public class ViewPortHandler {
    private final Matrix matrixTouch = new Matrix();
    private final RectF contentRect = new RectF();
    private final float[] values = new float[9];
    private float chartWidth;
    private float chartHeight;

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }

    public RectF getContentRect() {
        return contentRect;
    }

    public float offsetLeft() {
        return contentRect.left;
    }

    public float offsetRight() {
        return chartWidth - contentRect.right;
    }

    public float offsetTop() {
        return contentRect.top;
    }

    public float offsetBottom() {
        return chartHeight - contentRect.bottom;
    }

    public boolean hasChartDimens() {
        return chartWidth > 0 && chartHeight > 0;
    }

    public void setChartDimens(float width, float height) {
        // Unlike MPAndroidChart, this does not fit the content rectangle to the new size.
        chartWidth = width;
        chartHeight = height;
    }

    public void restrainViewPort(float left, float top, float right, float bottom) {
        // Keeps at least 1 px of content, which MPAndroidChart does not.
        contentRect.set(left, top, Math.max(left + 1, chartWidth - right), Math.max(top + 1, chartHeight - bottom));
    }

    public float getScaleX() {
        matrixTouch.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getScaleY() {
        matrixTouch.getValues(values);
        return values[Matrix.MSCALE_Y];
    }

    /** Keeps the zoom at 1 or more and the zoomed content covering the whole content area. */
    public void limitTransAndScale() {
        matrixTouch.getValues(values);
        final float sx = Math.max(1f, values[Matrix.MSCALE_X]);
        final float sy = Math.max(1f, values[Matrix.MSCALE_Y]);
        final float w = contentRect.width();
        final float h = contentRect.height();
        values[Matrix.MSCALE_X] = sx;
        values[Matrix.MSCALE_Y] = sy;
        values[Matrix.MTRANS_X] = Math.min(0f, Math.max(values[Matrix.MTRANS_X], -w * (sx - 1f)));
        values[Matrix.MTRANS_Y] = Math.min(0f, Math.max(values[Matrix.MTRANS_Y], -h * (sy - 1f)));
        matrixTouch.setValues(values);
    }
}
