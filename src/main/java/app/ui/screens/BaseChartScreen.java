package app.ui.screens;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.LineData;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.LabelLayout;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.MarkerView;

import com.github.mikephil.charting.highlight.Highlight;

import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.LoadingLayout;
import de.zentedor.tools.ui.ViewUtil;

import app.util3.ItemConsumer;

import dordetia.BaseWorkerFragment;

import chart.label.CenterLabelRenderer;
import chart.label.EdgeLabelRenderer;

import app.ui.ActivityLauncher;

import app.chart.ManagedRequest;

import res.ColorRes;
import app.res.DimenRes;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import app.util2.StringUtils;

import java.util.List;

/**
 * Shares common base functionality to derived screen instances.
 *
 * @param <Builder>      specialized builder instance.
 * @param <ResultData>   result type.
 * @param <FragmentType> fragment type to use.
 */
public abstract class BaseChartScreen<Builder extends BaseChartScreen.BaseBuilder<Builder, ?>, ResultData, FragmentType extends BaseWorkerFragment.ProgressWorkerFragment<?, ?, ResultData, ?>> extends SubpageItem<Builder> implements ItemConsumer.ItemHandler<ResultData> {
    private static final String TAG = BaseActivity.tagFor(BaseChartScreen.class);
    /**
     * The fragment tag is derived from the class tag so a restored state finds the same fragment.
     */
    private static final String FRAGMENT_TAG = TAG + "f";
    private ResultData result;

    /**
     * Derived screens will be calling up this constructor.
     */
    BaseChartScreen() {
        super();
    }

    /**
     * Creates an edge label style and attaches it to the chart.
     *
     * @param chart to which the style will be attached.
     * @return the setup style.
     */
    static EdgeLabelRenderer createXAxisStyle(com.github.mikephil.charting.charts.BarLineChartBase<?> chart) {
        final Context context = chart.getContext();
        final EdgeLabelRenderer format = new EdgeLabelRenderer();

        // The style must be attached before it is configured, because the configured instance is
        // the one the chart uses.
        chart.setXCaption(format, true);

        format.setEnabled(true).setAlignment(LabelLayout.Alignment.TOP)
                .setLeftPadding(ViewUtil.getDimensionPixelSize(context, DimenRes.chartLabelOffset))
                .setTopPadding(ViewUtil.getDimensionPixelSize(context, DimenRes.chartLabelPadding));
        return format;
    }

    /**
     * Creates a center label style and attaches it to the chart.
     *
     * @param chart to which the style will be attached.
     * @return the setup style.
     */
    static CenterLabelRenderer createYAxisStyle(com.github.mikephil.charting.charts.BarLineChartBase<?> chart) {
        final Context context = chart.getContext();
        final CenterLabelRenderer format = new CenterLabelRenderer();

        chart.setYCaption(format, true);

        format.setXOffset(ViewUtil.getDimensionPixelSize(context, DimenRes.chartLabelPadding))
                .setYOffset(ViewUtil.getDimensionPixelSize(context, DimenRes.chartLabelOffset))
                .setAlign(Paint.Align.RIGHT);
        return format;
    }

    /**
     * Applies the default appearance and touch behaviour to the chart.
     *
     * @param chart will be addressed; may be null.
     */
    static void applyChartDefaults(com.github.mikephil.charting.charts.BarLineChartBase<?> chart) {
        // A null chart is allowed and does nothing, so callers can pass an unresolved view.
        if (chart == null) {
            return;
        }
        // extract
        final Context context = chart.getContext();
        final XAxis axis = chart.getXAxis();
        // setup basics
        chart.setNoDataText(StringUtils.getResourceStringOrEmpty(context, StringIds.noChartData));
        chart.setPinchZoom(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setTouchEnabled(true);
        // X Axis
        axis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Labels are rotated by -90 degrees so they read vertically, and with granularity 1 each
        // one falls on a whole x step.
        axis.setLabelRotationAngle(-90F);
        axis.setGranularity(1F);
        axis.setGranularityEnabled(true);
        // Y Axis
        chart.getAxisLeft().setDrawGridLines(true);
        final YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        rightAxis.setDrawGridLines(false);
        // configure chart area
        chart.getLegend().setEnabled(false);
        // complete
        chart.setDescription(null);
    }

    /**
     * Resets the zoom of the chart.
     *
     * @param chart will be addressed.
     */
    static void resetZoom(com.github.mikephil.charting.charts.BarLineChartBase<?> chart) {
        // reset graphics
        chart.getViewPortHandler().getMatrixTouch().setScale(1F, 1F);
        // The touch matrix scale is set back to 1 before b0 is called on the chart.
        chart.fitScreen();
    }

    /**
     * @param chart   the chart definition.
     * @param entries the desired entries or null.
     */
    static void setChartData(com.github.mikephil.charting.charts.LineChart chart, List<Entry> entries) {
        final Context context = chart.getContext();
        // data available?
        if (entries != null) {
            final LineDataSet dataSet = new LineDataSet(entries, null);
            // customize
            dataSet.setHighlightEnabled(true);
            dataSet.setDrawCircles(false);
            dataSet.setDrawValues(false);
            dataSet.setColor(ViewUtil.getColor(context, ColorRes.pieColor));
            // ... assign final chart data
            chart.setData(new LineData(dataSet));
        } else {
            // ... display text instead
            chart.setNoDataText(StringUtils.getResourceStringOrEmpty(context, StringIds.noData));
            // The data is cleared after the no data text is set so the text is what gets shown.
            chart.setData(null);
        }
    }

    /**
     * Creates a fragment to address during processing.
     *
     * @param args describes what data to fetch.
     * @return the desired fragment.
     */
    abstract FragmentType createFragment(Builder args);

    /**
     * Will be called on device connection to prepare layout and views.
     *
     * @param state used in case of restore.
     * @param args  describes what data to read.
     */
    protected void onConfigure(PluginScreen state, Builder args) {
        // nothing to do here
    }

    /**
     * @return the data retrieved.
     */
    final ResultData getResultData() {
        return result;
    }

    /**
     * @return id of the title view within layout.
     */
    abstract int getTitleViewId();

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onPreBind(PluginScreen state, Builder args) {
        super.onPreBind(state, args);

        // setup base options
        onConfigure(state, args);

        // prepare fragment
        FragmentType fragment = null;
        // On restore the existing fragment is reused by tag; only when none is found is a new one
        // created and attached.
        if (state != null) {
            fragment = (FragmentType) state.getItemByName(FRAGMENT_TAG);
        }
        // ... associated fragment available?
        if (fragment == null) {
            fragment = attachFragmentByTag(FRAGMENT_TAG, createFragment(args));
        }

        // retrieve some views
        final UiSubpageLayout subPage = findViewByClassChecked(UiSubpageLayout.class);
        // The title view is optional here, unlike the checked lookups, so a layout without it
        // still works.
        final TextView titleView = (TextView) findViewInActivity(getTitleViewId());

        // update UI
        if (titleView != null) {
            ViewUtil.setTextSafe(titleView, args.connection.getTitleFor(this));
        }
        // update fragment
        attachFragment(fragment, subPage);

        // give execution to the fragment
        subPage.loadContent(fragment, new LoadingLayout.LoadTaskCallback<>(this));
    }

    /**
     * Derived classes may use this method, if the chosen fragment contains
     * further configuration needs.
     *
     * @param fragment who starts communication with the device.
     * @param subPage  encapsulates the given fragment.
     */
    protected void attachFragment(FragmentType fragment, UiSubpageLayout subPage) {
        // override down the stream, if necessary
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItem(ResultData data) {
        // Subclasses that override this must call super, or getResultData keeps returning the old
        // value.
        result = data;
    }

    /**
     * Base builder for chart screens.
     */
    public abstract static class BaseBuilder<Derivative extends BaseBuilder<Derivative, ConnectionType>, ConnectionType extends ManagedRequest> extends SubpageItem.SubpageBuilder<Derivative, ConnectionType> {
        /**
         * Called by derived constructors.
         *
         * @param request what data will be passed.
         */
        BaseBuilder(ConnectionType request) {
            super(request);
        }

        /**
         * Called by parcelable implementation.
         *
         * @param in message header
         */
        BaseBuilder(Parcel in) {
            super(in);
        }

        /**
         * Hands this builder to the launcher for the given context.
         *
         * @param context The desired context
         */
        public final void launchOn(Context context) {
            ActivityLauncher.installInto(this, context);
        }
    }

    /**
     * @param <ReferenceData> the reference data to use.
     */
    abstract static class ChartMarkerView<ReferenceData> extends MarkerView {
        protected ReferenceData referenceData = null;
        private final TextView titleView;
        private final TextView subtitleView;
        private final View panelView;

        /**
         * @param context for constructing this view.
         */
        protected ChartMarkerView(Context context) {
            super(context, LayoutIds.chartMarker);

            // setup basics
            this.titleView = findViewById(ViewIds.markerTitle);
            this.subtitleView = findViewById(ViewIds.markerSubtitle);
            this.panelView = findViewById(ViewIds.markerPanel);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void refreshContent(Entry entry, Highlight highlight) {
            super.refreshContent(entry, highlight);
        }

        /**
         * Updates the displayed texts.
         *
         * @param name  main text (will be displayed on top)
         * @param value sub text (will be displayed on bottom)
         */
        final void setTexts(CharSequence name, CharSequence value) {
            ViewUtil.setTextSafe(titleView, name);
            ViewUtil.setTextSafe(subtitleView, value);
            // The panel is hidden only when both texts are null.
            ViewUtil.setVisible(panelView, name != null || value != null);
        }

        /**
         * Applies specific reference and calculation data.
         *
         * @param referenceData the data to use.
         */
        public final void setReferenceData(ReferenceData referenceData) {
            this.referenceData = referenceData;
            // apply new data source
            final com.github.mikephil.charting.charts.Chart<?> chart = getChartView();
            // A marker that is not yet attached to a chart just stores the new data.
            if (chart != null) {
                chart.highlightValue(null, true);
            }
        }
    }
}
