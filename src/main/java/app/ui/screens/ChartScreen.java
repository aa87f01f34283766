/*
 * Shows the fill-cycle statistic as a bar chart for a chosen period, with a legend list under it.
 * onConfigure inflates the layout, styles the chart, attaches the legend adapter and restores the
 * saved period. When the result fragment delivers a DateAxisBuilder, onItem keeps it through
 * super.onItem and draws it. refreshChart picks the set for the current period and hands it to
 * bindChart, which binds the bars, axes and marker. Picking a period on the selector changes
 * period and redraws from the kept result without fetching again. onSaveState stores the period
 * under periodKey.
 */
package app.ui.screens;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import chart.label.XLabelSource;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;

import chart.label.CenterLabelRenderer;
import chart.label.EdgeLabelRenderer;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.highlight.Highlight;

import app.util.BundleState;
import app.util.PluginScreen;

import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.ViewUtil;

import app.device.StatisticType;
import app.device4.ReminderPeriod;

import app.ui.list.LabelAdapter;

import app.chart.DateAxisFormatter;
import app.chart.DateAxisFormatter.DateAxisBuilder;
import app.chart.TripSummary;

import res.ColorRes;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import app.ui.screens.ResultFragmentBase.RequestArgs;

import app.util2.ArrayUtils;
import app.util2.StringUtils;

import java.util.List;

/**
 * Screen for charts.
 *
 * @see #newInstance(StatisticsRequest)
 */
public final class ChartScreen extends ResultFragmentBase<RequestArgs, DateAxisBuilder> implements CsActionListSimple.OnActionListener {
    /**
     * A view id is used here as the key of the period in the saved state, and the same key is used
     * for reading it back in onConfigure.
     */
    private static final int periodKey = ViewIds.periodSelection;
    private CsActionListSimple periodSelector;
    private com.github.mikephil.charting.charts.BarChart chart;
    /**
     * The adapter is created once per fragment. Each refreshChart call replaces its items with the
     * statistics of the current period.
     */
    private final LabelAdapter legendAdapter = new LabelAdapter();
    /**
     * The week default matches index 0 of the period selector, which onConfigure selects on a
     * fresh start.
     */
    private ReminderPeriod period = ReminderPeriod.srWeek;

    /**
     * Marker showing the value of the selected bar.
     */
    private static final class ValueMarkerView extends BaseChartScreen.ChartMarkerView<XLabelSource> {
        /**
         * Despite its name, this holds the unit text with a leading space, and it is appended
         * after the formatted value. For example, 3.5 with unit text "u" is shown as "3.5 u".
         */
        private final String prefix;

        /**
         * Creates a new instance of this class.
         *
         * @param context for constructing this instance.
         * @param rId     will be shown right of each value.
         */
        public ValueMarkerView(Context context, int rId) {
            super(context);

            // cache suffix
            prefix = " " + StringUtils.getResourceStringOrEmpty(getContext(), rId);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void refreshContent(Entry entry, Highlight highlight) {
            final String value;
            final String name;
            // Texts are only built for bar entries once bindChart has given the marker a
            // formatter. In every other case both texts are null, and setTexts then hides the
            // marker panel.
            if ((entry instanceof BarEntry) && referenceData != null) {
                final BarEntry barEntry = (BarEntry) entry;
                // A stack index is only used for stacked bars with a highlight. Otherwise -1
                // selects the whole bar's y value.
                final int index = barEntry.isStacked() && highlight != null
                        ? highlight.getStackIndex()
                        : -1;

                // extract some information
                final float[] vals;
                final float val;
                if (index >= 0) {
                    // ... extract some information
                    vals = barEntry.getYVals();
                    // If the index has no matching slot in the stack array, 0 is passed as the
                    // fallback value, and the zero check below then hides the marker.
                    val = ArrayUtils.getFloatOrDefault(vals, index, 0F);
                } else {
                    val = barEntry.getY();
                }
                // visible data?
                if (val != 0F) {
                    // The stack number is shown counting from 1. For example, stack index 0 gives
                    // " (#1)" after the bar's x label, and an unstacked bar adds nothing.
                    final String id = index >= 0
                            ? " (#" + StringUtils.formatInt(index + 1) + ")"
                            : "";
                    // ... derive texts for display
                    name = referenceData.getLabel(entry.getX()) + id;
                    // The value is formatted with the arguments 1 and false, and the cached unit
                    // text follows it.
                    value = StringUtils.formatFloat(val, 1, false) + prefix;
                } else {
                    // A bar or segment with value 0 shows no marker texts, so the panel is hidden.
                    name = null;
                    value = null;
                }
            } else {
                name = null;
                value = null;
            }
            // setup display
            setTexts(name, value);
            // super
            super.refreshContent(entry, highlight);
        }
    }

    /**
     * Creates a new instance of this class.
     *
     * @param request what data to pass.
     */
    public static RequestArgs newInstance(TripSummary request) {
        // The returned args tie the summary request to this screen class.
        return new RequestArgs(request, ChartScreen.class);
    }

    /**
     * Set style of chart.
     *
     * @param chart for to apply changes.
     * @param rId   unit text shown on the y axis and in the marker.
     */
    private static void setupChart(com.github.mikephil.charting.charts.BarChart chart, int rId) {
        // A missing chart is skipped. Otherwise the shared defaults are applied first, and the
        // bar-specific settings below then override or add to them.
        if (chart == null) {
            return;
        }
        // setup basics
        BaseChartScreen.applyChartDefaults(chart);
        // extract
        final Context context = chart.getContext();
        // The x axis is limited to 12 labels. The shared defaults already set granularity 1 and
        // rotate the labels.
        final XAxis axis = chart.getXAxis();
        // X Axis
        axis.setLabelCount(12);
        // Y Axis
        CenterLabelRenderer yAxisStyle = chart.getYCaption();
        // The y caption is created and attached only when the chart has none yet, so calling setup
        // again does not add a second one.
        if (yAxisStyle == null) {
            yAxisStyle = BaseChartScreen.createYAxisStyle(chart);
        }
        // The caption shows the same unit text as the marker.
        yAxisStyle.setText(StringUtils.getResourceStringOrEmpty(context, rId));
        // set custom marker
        final MarkerView markerView = new ValueMarkerView(context, rId);
        // ... apply to chart
        markerView.setChartView(chart);
        // The marker is bound to the chart before it is set. setReferenceData later relies on
        // getChartView to clear the current highlight.
        chart.setMarker(markerView);
    }

    /**
     * This rebinds the chart to one period's data. It resets zoom, installs the x label formatter,
     * sets the y range, gives the formatter to the marker, hides the x caption and builds the bar
     * data set.
     */
    private static void bindChart(
            com.github.mikephil.charting.charts.BarChart chart,
            DateAxisFormatter formatter,
            Integer axisMin,
            Context context,
            DateAxisBuilder summary
    ) {
        // reset graphics
        BaseChartScreen.resetZoom(chart);
        // x axis formatter
        chart.getXAxis().setValueFormatter(new XLabelSource.AxisFormatter(formatter));
        // y axis formatter
        final YAxis axis = chart.getAxisLeft();
        // A granularity of 1 keeps the y axis labels at whole-number steps.
        axis.setGranularity(1F);
        // A null minimum lets the axis scale itself; refreshChart always passes 0, so the bars
        // start at 0 and the top follows the data.
        if (axisMin == null) {
            axis.resetAxisMinimum();
        } else {
            axis.setAxisMinimum(axisMin);
        }
        // The maximum is reset on every bind, so the top follows the new data. The cast to int
        // below drops any fraction, so 7.9 becomes 7.
        axis.resetAxisMaximum();
        // pass reference data to the marker
        final IMarker marker = chart.getMarker();
        // Only a ValueMarkerView gets the formatter. setReferenceData also clears any highlight,
        // so a marker from the previous period is not left showing.
        if (marker instanceof ValueMarkerView) {
            ((ValueMarkerView)marker).setReferenceData(formatter);
        }
        // extract information
        final EdgeLabelRenderer legend = chart.getXCaption();
        // ... custom legend will be used
        if (legend != null) {
            // The x caption is hidden because the legend list below the chart takes its place.
            legend.setShown(false);
        }
        // Null entries give no bar data, and the chart shows its no-data text instead of bars.
        final List<BarEntry> bars = formatter.getEntries();
        BarData data;
        if (bars != null) {
            final BarDataSet barDataSet = new BarDataSet(bars, null);
            // The summary supplies the formatter for the value labels drawn on the bars.
            barDataSet.setValueFormatter(summary.getFormatter());
            // ... visual appearance
            barDataSet.setMaxValue((int) axis.getAxisMaximum());
            barDataSet.setDrawValues(true);
            // MPAndroidChart uses the colors in turn by bar index, so the bars alternate between
            // the primary and secondary colors.
            barDataSet.setColors(ViewUtil.getColor(context, ColorRes.barColorPrimary), ViewUtil.getColor(context, ColorRes.barColorSecondary));
            data = new BarData(barDataSet);
        } else {
            // no data available
            data = null;
            // ... display text instead
            chart.setNoDataText(StringUtils.getResourceStringOrEmpty(context, StringIds.noData));
        }
        // complete setup
        chart.setData(data);
        // The chart is invalidated so that the new data and axis settings are drawn at once.
        chart.invalidate();
    }

    /**
     * @param summary for which chart will be displayed.
     */
    private void refreshChart(DateAxisBuilder summary) {
        // The set for the current period is fetched or created, and within it the fill-cycle
        // result, which is the same statistic whose unit setupChart shows.
        final DateAxisFormatter formatter = summary.getOrCreateSet(period)
                .getOrCreateResult(StatisticType.stFillCycles);

        // Passing 0 as the minimum pins the y axis at 0, so the bars always start from the bottom.
        bindChart(chart, formatter, 0, getContext(), summary);
        legendAdapter.setItems(formatter.getStatistics(), true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final int getTitleViewId() {
        // The base class looks up this id in onPreBind to show the request's title.
        return ViewIds.fillChartTitle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onSaveState(BundleState out) {
        // The base state is saved first, and then the selected period under periodKey.
        super.onSaveState(out);

        // save internal state
        out.putEnumById(periodKey, period);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final DateAxisBuilder createRequest() {
        // Each call returns a new, empty builder.
        return new DateAxisBuilder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onConfigure(PluginScreen state, RequestArgs args) {
        // The layout must be set before the view lookups below. The chart is styled with the unit
        // of the fill-cycle statistic.
        super.onConfigure(state, args);

        setContentLayout(LayoutIds.screenFillChart);
        periodSelector = (CsActionListSimple) findViewInActivityChecked(ViewIds.periodList);
        chart = (com.github.mikephil.charting.charts.BarChart) findViewInActivityChecked(ViewIds.fillChart);
        setupChart(chart, StatisticType.stFillCycles.getResourceId());

        ((RecyclerView) findViewInActivityChecked(ViewIds.legendList)).setAdapter(legendAdapter);

        // setup control
        if (state == null) {
            // On a fresh start, index 0 is selected to match the week default. With saved state,
            // the stored period is read back, and the current value is the fallback.
            periodSelector.setSelected(0);
        } else {
            period = state.getEnumById(periodKey, period);
        }
        // ... listen for updates
        CsActionListSimple.bindActionListenerTo(periodSelector, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onItem(DateAxisBuilder data) {
        // The data is stored first so that getResultData can return it when the period changes
        // later, and then it is drawn.
        super.onItem(data);
        refreshChart(data);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onActionChanged(CsActionListSimple sender, int index, boolean first, boolean byUser) {
        // Only user-made changes on this screen's own selector are handled, and only when first is
        // true.
        if ((sender == periodSelector) && byUser && first) {
            final boolean refresh;
            // Indexes 0, 1 and 2 map to week, month and year. Any other index leaves the period
            // unchanged and does not redraw.
            switch (index) {
                case 0:
                    refresh = true;
                    period = ReminderPeriod.srWeek;

                    break;
                case 1:
                    refresh = true;
                    period = ReminderPeriod.srMonth;

                    break;
                case 2:
                    refresh = true;
                    period = ReminderPeriod.srYear;

                    break;
                default:
                    refresh = false;
            }
            // update screen?
            if (refresh) {
                // The chart is redrawn from the kept result. If none has arrived yet, only the
                // period changes, and onItem will draw with it later.
                final DateAxisBuilder summary = getResultData();
                // data available?
                if (summary != null) {
                    refreshChart(summary);
                }
            }
        }
    }
}
