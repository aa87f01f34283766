/*
 * Shows temperature and humidity line charts, each with a label list, switchable between day,
 * week, month and year periods; in day mode the user can step back up to six days. A ChartState
 * holds the anchor date, the day offset and the period. onConfigure restores it from the saved
 * screen or creates a fresh one, and onSaveState writes it back. Results arrive in onItem, which
 * calls updateRange to clamp the offset and label the navigator; updateCharts then rebinds both
 * charts. The navigator buttons and period selector reuse the last result from getResultData and
 * do nothing until one exists.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.AbstractChartData;
import app.chart.ChartSeries;
import app.chart.TripSummary;
import app.device4.ReminderPeriod;
import app.device.StatisticType;
import app.ui.list.LabelAdapter;
import app.util.BundleState;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.DateUtil;
import app.util2.StringUtils;

import chart.label.CenterLabelRenderer;
import chart.label.EdgeLabelRenderer;
import chart.label.XLabelSource;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import de.zentedor.syr.connect.ui.view.UiSelectionPreviousNextView;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.ViewUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class ChartStatsPage
    extends ResultFragmentBase<ResultFragmentBase.RequestArgs, ChartSeries.Factory>
    implements CsActionListSimple.OnActionListener, UiSelectionPreviousNextView.OnSelectionClickListener {

   public static final RequestArgs create(final TripSummary plugin) {
      return new RequestArgs(plugin, ChartStatsPage.class);
   }

   /**
    * A view id reused as the key under which ChartState is saved and restored.
    */
   private static final int STATE_KEY = ViewIds.chart_stats_state;

   /**
    * Parcelable view state: date is the anchor that day offsets count from, selectedIndex is the
    * day offset, and mode is the chosen period.
    */
   private static final class ChartState
      implements Parcelable {

      ChartState() {
         this.date = new Date();
         this.selectedIndex = 0;
         this.mode = ReminderPeriod.srDay;
      }

      /**
       * Reads fields in the order writeToParcel writes them (date, index, mode). Changing one side
       * without the other corrupts restored state.
       */
      private ChartState(final Parcel in) {
         this.date = ParcelUtils.readDateOrNow(in);
         this.selectedIndex = ParcelUtils.readInt(in);
         this.mode = ParcelUtils.readEnumOrDefault(in, ReminderPeriod.srDay);
      }

      @Override
      public int describeContents() {
         return 0;
      }

      @Override
      public void writeToParcel(final Parcel dest, final int flags) {
         ParcelUtils.writeDate(dest, this.date);
         ParcelUtils.writeInt(dest, this.selectedIndex);
         // The mode is stored by ordinal, so reordering the ReminderPeriod constants changes what
         // saved states mean.
         ParcelUtils.writeEnumOrdinal(dest, this.mode);
      }

      private final Date date;
      private int selectedIndex;
      private ReminderPeriod mode;

      public static final Parcelable.Creator<ChartState> CREATOR = new Parcelable.Creator<ChartState>() {

         @Override
         public final ChartState createFromParcel(final Parcel in) {
            return new ChartState(in);
         }

         @Override
         public final ChartState[] newArray(final int size) {
            return new ChartState[size];
         }
      };

   }

   /**
    * Tap popup: the x label comes from the reference data that bindChart supplies, and the y value
    * is shown with one decimal plus the unit.
    */
   private static final class ChartMarker
      extends BaseChartScreen.ChartMarkerView<XLabelSource> {

      public ChartMarker(final Context context, final int unitRes) {
         super(context);

         this.suffix = " " + StringUtils.getResourceStringOrEmpty(this.getContext(), unitRes);
      }

      @Override
      public final void refreshContent(final Entry e, final Highlight highlight) {
         String time;
         String temp;
         // Both texts are cleared while there is no entry or no reference data yet.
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

   private final LabelAdapter temperatureAdapter = new LabelAdapter();
   private final LabelAdapter humidityAdapter = new LabelAdapter();
   /**
    * Used only for the navigator text on days older than yesterday.
    */
   private final DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

   private com.github.mikephil.charting.charts.LineChart temperatureChart;
   private com.github.mikephil.charting.charts.LineChart humidityChart;
   private CsActionListSimple periodSelector;
   private UiSelectionPreviousNextView dayNavigator;
   private ChartState state;

   @Override
   final int getTitleViewId() {
      return ViewIds.chart_stats_page;
   }

   @Override
   protected final void onSaveState(final BundleState state) {
      super.onSaveState(state);

      state.putParcelableById(ChartStatsPage.STATE_KEY, this.state);
   }

   @Override
   final ChartSeries.Factory createRequest() {
      return new ChartSeries.Factory();
   }

   /**
    * Does nothing for a null view. It runs once per chart from onConfigure, and creates the y
    * caption renderer only if one is missing.
    */
   private static final void setupChart(final com.github.mikephil.charting.charts.LineChart chart, final int unitRes) {
      if(chart != null) {
         BaseChartScreen.applyChartDefaults(chart);

         final Context context = chart.getContext();
         CenterLabelRenderer yAxis = chart.getYCaption();
         if(yAxis == null) {
            yAxis = BaseChartScreen.createYAxisStyle(chart);
         }

         final String unit = StringUtils.getResourceStringOrEmpty(context, unitRes);
         yAxis.setText(unit);

         final ChartMarker marker = new ChartMarker(context, unitRes);
         marker.setChartView(chart);
         chart.setMarker(marker);
      }
   }

   private static final void bindChart(final com.github.mikephil.charting.charts.LineChart chart, final ChartSeries stats, final Float lowerBound, final Float upperBound, final Context context, final ChartState state) {
      BaseChartScreen.resetZoom(chart);

      final AxisBase xaxis = chart.getXAxis();
      xaxis.setValueFormatter(new XLabelSource.AxisFormatter(stats));

      final float span = stats.getSpan();
      final AxisBase yaxis = chart.getAxisLeft();
      // Granularity follows the data span: 1 for a span of 1 or more, 0.5 from 0.5 up, otherwise
      // the span cut to one decimal but at least 0.1. For example, a span of 0.37 gives (int)3.7 /
      // 10 = 0.3, and 0.04 gives 0, which is raised to 0.1.
      yaxis.setGranularity(span >= 1.0f ? 1.0f : span >= 0.5f ? 0.5f : Math.max((int)(span * 10) / 10f, 0.1f));
      // A null bound lets the library compute that end of the axis from the data.
      if(lowerBound == null) {
         yaxis.resetAxisMinimum();
      }
      else {
         yaxis.setAxisMinimum(lowerBound);
      }

      if(upperBound == null) {
         yaxis.resetAxisMaximum();
      }
      else {
         yaxis.setAxisMaximum(upperBound);
      }

      final IMarker marker = chart.getMarker();
      if(marker instanceof ChartStatsPage.ChartMarker) {
         ((ChartStatsPage.ChartMarker) marker).setReferenceData(stats);
      }

      EdgeLabelRenderer xaxiss = chart.getXCaption();
      // Year mode shows an x caption with the year label, creating the renderer if needed. Other
      // modes only hide a caption that already exists.
      if(state.mode == ReminderPeriod.srYear) {
         if(xaxiss == null) {
            xaxiss = BaseChartScreen.createXAxisStyle(chart);
         }

         xaxiss.setText(StringUtils.getResourceStringOrEmpty(context, StringIds.chart_year_label));
         xaxiss.setShown(true);
      }
      else {
         if(xaxiss != null) {
            xaxiss.setShown(false);
         }
      }

      // Day mode plots the points of one day, found by adding the offset to the anchor date. Every
      // other mode plots trend points.
      BaseChartScreen.setChartData(chart, state.mode == ReminderPeriod.srDay ? stats.getPointsOnDate(ChartSeries.addDays(state.date, state.selectedIndex)) : stats.getTrendPoints());
      chart.invalidate();
   }

   private final void updateCharts(final ChartSeries.Factory data) {
      // The day navigator is visible only in day mode.
      ViewUtil.setVisibleOrGone(this.dayNavigator, this.state.mode == ReminderPeriod.srDay);
      final AbstractChartData.StatisticGroup<ReminderPeriod, StatisticType, ChartSeries> values = data.getOrCreateSet(this.state.mode);

      final ChartSeries humidityData = values.getOrCreateResult(StatisticType.stHumidity);
      final ChartSeries temperatureData = values.getOrCreateResult(StatisticType.stTemperature);
      // Humidity is fixed to 0..100; temperature starts at 0 and gets an automatic maximum.
      ChartStatsPage.bindChart(this.humidityChart, humidityData, 0.0f, 100.0f, this.getContext(), this.state);
      this.humidityAdapter.setItems(humidityData.getStatistics(), true);
      ChartStatsPage.bindChart(this.temperatureChart, temperatureData, 0.0f, null, this.getContext(), this.state);
      this.temperatureAdapter.setItems(temperatureData.getStatistics(), true);
   }

   @Override
   protected final void onConfigure(final PluginScreen pluginScreen, final RequestArgs config) {
      super.onConfigure(pluginScreen, config);

      // Restored state keeps the period and day offset when the screen is recreated; a null
      // pluginScreen means a first start.
      ChartState state = pluginScreen != null ? pluginScreen.getParcelableById(STATE_KEY) : null;
      if(state == null) {
         state = new ChartState();
      }

      this.state = state;

      this.setContentLayout(LayoutIds.chart_stats_page);

      this.periodSelector = this.findViewInActivityChecked(ViewIds.period_selector);
      this.dayNavigator = this.findViewInActivityChecked(ViewIds.day_navigator);
      this.temperatureChart = this.findViewInActivityChecked(ViewIds.temperature_chart);
      ChartStatsPage.setupChart(this.temperatureChart, StatisticType.stTemperature.getResourceId());

      RecyclerView list = this.findViewInActivityChecked(ViewIds.temperature_list);
      list.setAdapter(this.temperatureAdapter);

      this.humidityChart = this.findViewInActivityChecked(ViewIds.humidity_chart);
      ChartStatsPage.setupChart(this.humidityChart, StatisticType.stHumidity.getResourceId());

      list = this.findViewInActivityChecked(ViewIds.humidity_list);
      list.setAdapter(this.humidityAdapter);

      // Only on a first start is the selector set to its first entry, which matches the default
      // day mode. A restored selector is left as it is.
      if(pluginScreen == null) {
         this.periodSelector.setSelected(0);
      }

      this.dayNavigator.setOnSelectionClickListener(this);

      CsActionListSimple.bindActionListenerTo(this.periodSelector, this);
   }

   /**
    * Clamps the offset, updates the navigator buttons and text, then rebinds the charts. For
    * example, -7 becomes -6 and disables previous, and 1 becomes 0 and disables next. An offset of
    * -1 shows yesterday, and -3 shows the anchor date minus three days as dd.MM.yyyy.
    */
   private final void updateRange(final ChartSeries.Factory response, int index) {
      // the day offset stays between -6 and 0
      boolean isLast;
      if((isLast = index <= -6)) {
         index = -6;
      }

      boolean isCurrent;
      if((isCurrent = index >= 0)) {
         index = 0;
      }

      this.state.selectedIndex = index;
      this.dayNavigator.setPreviousEnabled(!isLast);
      this.dayNavigator.setNextEnabled(!isCurrent);

      switch(this.state.selectedIndex) {
         case -1: this.dayNavigator.setText(StringIds.day_yesterday); break;
         case 0:  this.dayNavigator.setText(StringIds.day_today); break;
         default: this.dayNavigator.setText(DateUtil.formatOrEmpty(this.dateFormat, ChartSeries.addDays(this.state.date, this.state.selectedIndex))); break;
      }

      this.updateCharts(response);
   }

   @Override
   public final void onItem(final ChartSeries.Factory response) {
      super.onItem(response);

      // Reapplies the stored offset, so a restored day stays selected when new data arrives.
      this.updateRange(response, this.state.selectedIndex);
   }

   @Override
   public final void onPrevious(final UiSelectionPreviousNextView view) {
      // Ignores other views; stepping by one is safe to overrun because updateRange clamps the
      // offset.
      if(view == this.dayNavigator) {
         final ChartSeries.Factory data = this.getResultData();
         if(data != null) {
            this.updateRange(data, this.state.selectedIndex - 1);
         }
      }
   }

   @Override
   public final void onNext(final UiSelectionPreviousNextView view) {
      if(view == this.dayNavigator) {
         final ChartSeries.Factory data = this.getResultData();
         if(data != null) {
            this.updateRange(data, this.state.selectedIndex + 1);
         }
      }
   }

   @Override
   public final void onActionChanged(final CsActionListSimple parent, final int newSelection, final boolean fromState, final boolean fromUser) {
      boolean hasChanged = false;
      // A change counts only when both fromUser and fromState are set and the selection is 0 to 3,
      // which map to day, week, month and year in that order. Any other index leaves the mode
      // unchanged.
      if(parent == this.periodSelector && fromUser) {
         if(fromState) {
            hasChanged = true;

            switch(newSelection) {
               case 0: this.state.mode = ReminderPeriod.srDay; break;
               case 1: this.state.mode = ReminderPeriod.srWeek; break;
               case 2: this.state.mode = ReminderPeriod.srMonth; break;
               case 3: this.state.mode = ReminderPeriod.srYear; break;
               default: hasChanged = false; break;
            }
         }
      }

      // Only updateCharts runs here, so the day offset and navigator text from the last
      // updateRange stay as they were.
      if(hasChanged) {
         final ChartSeries.Factory data = this.getResultData();
         if(data != null) {
            this.updateCharts(data);
         }
      }
   }
}
