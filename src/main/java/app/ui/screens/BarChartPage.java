/*
 * Shows a grouped bar chart of current bars against last-year bars, with a list of statistic
 * labels below it, for the week period of the standard statistic. When a DayHistory.Factory result
 * reaches onItem, setupChart styles the chart and installs a tap marker. bindChart then sets the
 * axis formatters and bounds and builds the two colored data sets, and the adapter receives the
 * statistic labels. onConfigure looks up the chart and list views, so it must run before onItem.
 */
package app.ui.screens;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.DayHistory;
import app.chart.TripSummary;
import app.device4.ReminderPeriod;
import app.device.StatisticType;
import app.ui.list.LabelAdapter;
import app.util.PluginScreen;
import app.util2.StringUtils;

import chart.label.CenterLabelRenderer;
import chart.label.EdgeLabelRenderer;
import chart.label.XLabelSource;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import de.zentedor.tools.ui.ViewUtil;

import java.util.List;

import res.ColorRes;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class BarChartPage
   extends ResultFragmentBase<ResultFragmentBase.RequestArgs, DayHistory.Factory> {

   /**
    * Pairs the plugin with this page's class in RequestArgs so the base fragment can open this
    * page for that plugin.
    */
   public static final RequestArgs create(final TripSummary plugin) {
      return new RequestArgs(plugin, BarChartPage.class);
   }

   /**
    * Popup shown on a tapped bar: it takes the x label from the reference data that bindChart
    * assigns and prints the y value with one decimal, followed by the unit text.
    */
   private static final class BarChartMarker
      extends BaseChartScreen.ChartMarkerView<XLabelSource> {

      public BarChartMarker(final Context context, final int unitRes) {
         super(context);

         this.suffix = " " + StringUtils.getResourceStringOrEmpty(this.getContext(), unitRes);
      }

      @Override
      public final void refreshContent(final Entry e, final Highlight highlight) {
         String time;
         String temp;
         // If there is no entry, or bindChart has not yet supplied reference data, both texts are
         // set to null so no stale values show.
         if(e != null && this.referenceData != null) {
            time = this.referenceData.getLabel(e.getX());
            temp = StringUtils.formatFloat(e.getY(), 1, false) + this.suffix;
         }
         else {
            time = null;
            temp = null;
         }

         this.setTexts(time, temp);
         super.refreshContent(e, highlight);
      }

      private final String suffix;
   }


   private com.github.mikephil.charting.charts.BarChart chart;
   private RecyclerView listView;

   private final LabelAdapter adapter = new LabelAdapter();

   @Override
   final int getTitleViewId() {
      return ViewIds.bar_chart_page;
   }

   @Override
   final DayHistory.Factory createRequest() {
      return new DayHistory.Factory();
   }

   /**
    * Does nothing for a null view. It runs on every onItem, so each result installs a new marker.
    * The y caption renderer is created only if the chart has none yet.
    */
   private static final void setupChart(final com.github.mikephil.charting.charts.BarChart chart, final int unitRes) {
      if(chart != null) {
         BaseChartScreen.applyChartDefaults(chart);

         final Context context = chart.getContext();

         final XAxis xaxis = chart.getXAxis();
         // Twelve labels, one for each of the twelve bar groups laid out in bindChart.
         xaxis.setLabelCount(12);

         CenterLabelRenderer yAxis = chart.getYCaption();
         if(yAxis == null) {
            yAxis = BaseChartScreen.createYAxisStyle(chart);
         }

         final String unit = StringUtils.getResourceStringOrEmpty(context, unitRes);
         yAxis.setText(unit);

         final BarChartMarker marker = new BarChartMarker(context, unitRes);
         marker.setChartView(chart);
         chart.setMarker(marker);
      }
   }

   /**
    * A null lowerBound lets the library pick the minimum; onItem passes 0 so the bars start at
    * zero.
    */
   private final void bindChart(final com.github.mikephil.charting.charts.BarChart chart, final DayHistory stats, final Integer lowerBound, final DayHistory.Factory response) {
      BaseChartScreen.resetZoom(chart);

      final XAxis xAxis = chart.getXAxis();
      xAxis.setValueFormatter(new XLabelSource.AxisFormatter(stats));

      final YAxis yAxis = chart.getAxisLeft();
      yAxis.setValueFormatter(new ValueFormatter() {

         @Override
         public final String getFormattedValue(final float value) {
            return StringUtils.formatFloat(value, 1, true);
         }
      });
      if(lowerBound == null) {
         yAxis.resetAxisMinimum();
      }
      else {
         yAxis.setAxisMinimum(lowerBound);
      }
      // The y maximum is reset on every call and never pinned, so it follows the data.
      yAxis.resetAxisMaximum();

      final IMarker marker = chart.getMarker();
      // The marker gets the same stats as the x formatter, so its label matches the axis label.
      if(marker instanceof BarChartMarker) {
         ((BarChartMarker) marker).setReferenceData(stats);
      }

      final EdgeLabelRenderer xaxis = chart.getXCaption();
      if(xaxis != null) {
         xaxis.setShown(false);
      }

      final List<BarEntry> years = stats.getCurrentMonth();
      final List<BarEntry> lastYear = stats.getLastYearEntries();

      // The no-data text appears only when both series are null; otherwise both data sets are
      // built.
      if(years == null && lastYear == null) {
         chart.setNoDataText(StringUtils.getResourceStringOrEmpty(this.getContext(), StringIds.chart_no_data));
         chart.setData(null);
      }
      else {
         final BarDataSet entriesList = new BarDataSet(years, null);
         entriesList.setValueFormatter(response.getFormatter());
         entriesList.setMaxValue((int)yAxis.getAxisMaximum());
         entriesList.setDrawValues(true);
         entriesList.setColor(ViewUtil.getColor(this.getContext(), ColorRes.bar_current));

         final BarDataSet lastYearList = new BarDataSet(lastYear, null);
         lastYearList.setValueFormatter(response.getFormatter());
         lastYearList.setMaxValue((int)yAxis.getAxisMaximum());
         lastYearList.setDrawValues(true);
         lastYearList.setColor(ViewUtil.getColor(this.getContext(), ColorRes.bar_previous));

         final BarData barData = new BarData(entriesList, lastYearList);
         chart.setData(barData);

         // The bar width must be set before getGroupWidth, which uses it. With two data sets, (0.3
         // + 0.05) * 2 + 0.3 group space = 1.0, so the x axis runs from 0 to 12, one unit per
         // group.
         barData.setBarWidth(0.3f);

         final float barWidth = barData.getGroupWidth(0.3f, 0.05f);
         xAxis.setAxisMinimum(0);
         xAxis.setAxisMaximum(barWidth * 12);
         // groupBars lays the bars out from x = 0 with the same group and bar spacing used for the
         // width above. If the two sets of numbers differ, the groups no longer fit the 0 to 12
         // axis range.
         chart.groupBars(0, 0.3f, 0.05f);
         // Centering puts each label under the middle of its group instead of at the group's left
         // edge.
         xAxis.setCenterAxisLabels(true);
      }

      chart.invalidate();
   }

   @Override
   protected final void onConfigure(final PluginScreen pluginScreen, final RequestArgs config) {
      super.onConfigure(pluginScreen, config);

      this.setContentLayout(LayoutIds.bar_chart_page);

      this.chart = this.findViewInActivityChecked(ViewIds.bar_chart);
      this.listView = this.findViewInActivityChecked(ViewIds.bar_chart_list);
   }

   @Override
   public final void onItem(final DayHistory.Factory response) {
      super.onItem(response);

      BarChartPage.setupChart(this.chart, StatisticType.stStandard.getUnitRes());

      this.listView.setAdapter(this.adapter);

      // Always uses the week set and the standard statistic, with a lower bound of 0.
      final DayHistory stats = response.getOrCreateSet(ReminderPeriod.srWeek).getOrCreateResult(StatisticType.stStandard);
      this.bindChart(this.chart, stats, 0, response);
      this.adapter.setItems(stats.getStatistics(), true);
   }
}
