package app.ui.screens;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.DayHistory;
import app.chart.TripSummary;
import app.device4.ReminderPeriod;
import app.device4.SensorMode;
import app.ui.list.LabelAdapter;
import app.util.PluginScreen;
import app.util2.StringUtils;

import chart.label.XLabelSource;

import de.zentedor.tools.ui.ViewUtil;

import java.util.List;

import res.ColorRes;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

/**
 * Bar chart of the week group in standard sensor mode, comparing current entries with last year's,
 * plus a value list.
 */
public final class BarChartPage
   extends ResultFragmentBase<ResultFragmentBase.RequestArgs, DayHistory.Factory> {

   public static final RequestArgs create(final TripSummary plugin) {
      return new RequestArgs(plugin, BarChartPage.class);
   }

   private static final class BarChartMarker
      extends BaseChartScreen.ChartMarkerView<XLabelSource> {

      public BarChartMarker(final Context context, final int unitRes) {
         super(context);

         this.suffix = " " + StringUtils.getResourceStringOrEmpty(this.getContext(), unitRes);
      }

      @Override
      public final void b(final t0.j_2 e, final v0.c_2 highlight) {
         String time;
         String temp;
         if(e != null && this.referenceData != null) {
            time = this.referenceData.getLabel(e.O());
            temp = StringUtils.formatFloat(e.p(), 1, false) + this.suffix;
         }
         else {
            time = null;
            temp = null;
         }

         this.setTexts(time, temp);
         super.b(e, highlight);
      }

      private final String suffix;
   }


   private com.github.mikephil.charting.charts.a_2 chart;
   private RecyclerView listView;

   private final LabelAdapter adapter = new LabelAdapter();

   @Override
   final int getLayoutResId() {
      return ViewIds.bar_chart_page;
   }

   @Override
   final DayHistory.Factory createRequest() {
      return new DayHistory.Factory();
   }

   private static final void setupChart(final com.github.mikephil.charting.charts.a_2 chart, final int unitRes) {
      if(chart != null) {
         BaseChartScreen.applyChartDefaults(chart);

         final Context context = chart.getContext();

         final s0.a_2 xaxis = chart.getXAxis();
         // Set to 12 to match the twelve groups the bar width is multiplied by in bindChart.
         xaxis.R(12);

         s0.c_2 yAxis = chart.D();
         if(yAxis == null) {
            yAxis = BaseChartScreen.createYAxisStyle(chart);
         }

         final String unit = StringUtils.getResourceStringOrEmpty(context, unitRes);
         yAxis.n(unit);

         final BarChartMarker marker = new BarChartMarker(context, unitRes);
         marker.setChartView(chart);
         chart.setMarker(marker);
      }
   }

   /**
    * A null lower bound leaves the bottom automatic; the top is always automatic.
    */
   private final void bindChart(final com.github.mikephil.charting.charts.a_2 chart, final DayHistory stats, final Integer lowerBound, final DayHistory.Factory response) {
      BaseChartScreen.resetZoom(chart);

      final s0.a_2 xAxis = chart.getXAxis();
      xAxis.U(new XLabelSource.AxisFormatter(stats));

      final s0.j_2 yAxis = chart.getAxisLeft();
      // Left axis labels use one decimal.
      yAxis.U(new u0.e_2() {

         @Override
         public final String d(final float value) {
            return StringUtils.formatFloat(value, 1, true);
         }
      });
      if(lowerBound == null) {
         yAxis.J();
      }
      else {
         yAxis.L(lowerBound);
      }
      yAxis.I();

      final s0.d_2 marker = chart.getMarker();
      if(marker instanceof BarChartMarker) {
         ((BarChartMarker) marker).setReferenceData(stats);
      }

      final s0.b_2 xaxis = chart.E();
      if(xaxis != null) {
         xaxis.g(false);
      }

      final List<t0.c_2> years = stats.getCurrentMonth();
      final List<t0.c_2> lastYear = stats.getLastYearEntries();

      // The no-data text is shown only when both series are null; if one exists both data sets are
      // still built, the missing one from null.
      if(years == null && lastYear == null) {
         chart.setNoDataText(StringUtils.getResourceStringOrEmpty(this.getContext(), StringIds.chart_no_data));
         chart.setData(null);
      }
      else {
         final t0.b_2 entriesList = new t0.b_2(years, null);
         entriesList.s(response.getFormatter());
         entriesList.M0((int)yAxis.b());
         entriesList.L0(true);
         entriesList.J0(ViewUtil.resolveColor(this.getContext(), ColorRes.bar_current));

         final t0.b_2 lastYearList = new t0.b_2(lastYear, null);
         lastYearList.s(response.getFormatter());
         lastYearList.M0((int)yAxis.b());
         lastYearList.L0(true);
         lastYearList.J0(ViewUtil.resolveColor(this.getContext(), ColorRes.bar_previous));

         // Current entries come first and last year second, which fixes their order within each
         // group.
         final t0.a_2 barData = new t0.a_2(entriesList, lastYearList);
         chart.setData(barData);

         // Must be applied before the width is computed below, since both use the same 0.3 and
         // 0.05 spacing values.
         barData.w(0.3f);

         final float barWidth = barData.u(0.3f, 0.05f);
         xAxis.L(0);
         // The x range spans 0 to twelve group widths so every group fits without clipping.
         xAxis.K(barWidth * 12);
         chart.e0(0, 0.3f, 0.05f);
         xAxis.M(true);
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
   public final void onLoaded(final DayHistory.Factory response) {
      super.onLoaded(response);

      // Setup runs on every load, so a new marker replaces the old one each time.
      BarChartPage.setupChart(this.chart, SensorMode.stStandard.getUnitRes());

      this.listView.setAdapter(this.adapter);

      // The cast assumes the factory returns DayHistory results for this group.
      final DayHistory stats = (DayHistory) response.getGroup(ReminderPeriod.srWeek).getOrCreateResult(SensorMode.stStandard);
      this.bindChart(this.chart, stats, 0, response);
      this.adapter.setItems(stats.getStatistics(), true);
   }
}
