// Stand-in for MPAndroidChart's Chart (not served): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.BaseLabel;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A view drawing chart data, or the no-data text without data. A tap highlights the value under it
 * and shows the marker there.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T data;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private final Legend legend = new Legend();
    private Description description = new Description();
    private IMarker marker;
    private Highlight[] highlighted;
    private Runnable pendingJob;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public MPPointF getCenterOffsets() {
        return new MPPointF(viewPortHandler.getContentRect().centerX(), viewPortHandler.getContentRect().centerY());
    }

    /** Highlights the value (null clears the highlight); the listener flag has no listeners here. */
    public void highlightValue(Highlight h, boolean callListener) {
        highlighted = h == null || data == null || data.getEntryForHighlight(h) == null ? null : new Highlight[] {h};
        invalidate();
    }

    /** Styles the paint for a caption (fork). */
    public static void prepareLabelPaint(BaseLabel label, Paint p) {
        p.setColor(label.getColor());
        p.setTypeface(label.getFontStyle());
        p.setTextSize(label.getFontSize());
        p.setTextAlign(label.getTextAlign());
    }

    /** Draws a caption at its draw position (fork). */
    public static void drawLabel(Canvas c, View view, BaseLabel label, Paint p, ViewPortHandler bounds) {
        c.drawText(label.getText(), label.getDrawX(), label.getDrawY(), p);
    }

    /** Runs the job now when the chart has its size, else once it gets it. */
    protected void runWhenSized(Runnable job) {
        if (viewPortHandler.hasChartDimens()) job.run();
        else pendingJob = job;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewPortHandler.setChartDimens(w, h);
        viewPortHandler.restrainViewPort(0, 0, 0, 0);
        if (pendingJob != null && viewPortHandler.hasChartDimens()) {
            final Runnable job = pendingJob;
            pendingJob = null;
            job.run();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(12f * density);
            textPaint.setTextAlign(Paint.Align.CENTER);
            if (noDataText != null) canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawChart(canvas);
        if (legend.isEnabled()) drawLegend(canvas);
        if (highlighted != null) {
            for (Highlight h : highlighted) {
                final Entry e = data.getEntryForHighlight(h);
                if (e == null) continue;
                final int saved = canvas.save();
                canvas.clipRect(viewPortHandler.getContentRect());
                final float[] pos = drawHighlight(canvas, h, e);
                canvas.restoreToCount(saved);
                // values scrolled out of the content area get no marker
                if (marker != null && pos[0] >= viewPortHandler.getContentRect().left - 1
                        && pos[0] <= viewPortHandler.getContentRect().right + 1) {
                    marker.refreshContent(e, h);
                    marker.draw(canvas, pos[0], pos[1]);
                }
            }
        }
    }

    /** Draws the data, axes and captions. */
    protected abstract void drawChart(Canvas canvas);

    /** Marks the highlighted entry and returns the pixel the marker points at. */
    protected abstract float[] drawHighlight(Canvas canvas, Highlight h, Entry e);

    /** The highlight of the value at the touched pixel, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    private void drawLegend(Canvas canvas) {
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextSize(legend.getTextSize());
        textPaint.setTypeface(legend.getTypeface());
        textPaint.setTextAlign(Paint.Align.LEFT);
        final float box = legend.getTextSize();
        float x = 4f * density;
        // The legend is always one row at the bottom left in this stub, unlike MPAndroidChart,
        // which places it by the legend's alignment and orientation.
        final float y = getHeight() - 4f * density;
        for (DataSet<? extends Entry> set : data.getDataSets()) {
            if (set.getLabel() == null) continue;
            renderPaint.setStyle(Paint.Style.FILL);
            renderPaint.setColor(set.getColor(0));
            canvas.drawRect(x, y - box, x + box, y, renderPaint);
            x += box * 1.5f;
            canvas.drawText(set.getLabel(), x, y, textPaint);
            x += textPaint.measureText(set.getLabel()) + box;
        }
    }

    /** A tap highlights the value under it, or clears the highlight when it is already shown. */
    protected boolean isTouchEnabled() {
        return touchEnabled && data != null;
    }

    protected void onTap(float x, float y) {
        final Highlight h = getHighlightByTouchPoint(x, y);
        final boolean same = h != null && highlighted != null && highlighted[0].getX() == h.getX()
                && highlighted[0].getDataSetIndex() == h.getDataSetIndex()
                && highlighted[0].getStackIndex() == h.getStackIndex();
        highlightValue(same ? null : h, true);
        performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isTouchEnabled()) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_UP) onTap(event.getX(), event.getY());
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
