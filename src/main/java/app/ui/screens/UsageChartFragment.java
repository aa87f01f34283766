/*
 * Draws usage as grouped bar charts, each with a label list below it: an optional water section
 * and a salt section that is always set up. onConfigure inflates the layout, sets each chart's y
 * caption and marker, and creates the adapters. onItem later takes the srWeek statistic group from
 * the loaded MonthChart.Factory. It then binds current and last-year bars, plus label items, into
 * whichever views exist. UsageChartParams carries the water flag, and createRequest also passes it
 * to the request factory.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.MonthChart;
import app.chart.TripSummary;
import app.chart.AbstractChartData;
import app.device4.ReminderPeriod;
import app.device.StatisticType;
import res.ColorRes;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.ui.list.LabelAdapter;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.StringUtils;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.ViewUtil;

import java.util.List;

import chart.label.CenterLabelRenderer;
import chart.label.EdgeLabelRenderer;
import chart.label.XLabelSource;

import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

public final class UsageChartFragment extends ResultFragmentBase<UsageChartFragment.UsageChartParams, MonthChart.Factory>
{
	/**
	 * Stays null when the water section is hidden, and onItem checks for that before binding.
	 */
	private com.github.mikephil.charting.charts.BarChart waterChart = null;

	private com.github.mikephil.charting.charts.BarChart saltChart = null;

	private LabelAdapter waterAdapter = null;

	private LabelAdapter saltAdapter = null;

	@Override
	final int getTitleViewId()
	{
		return ViewIds.intItemCurrent;
	}

	@Override
	final MonthChart.Factory createRequest()
	{
		return new MonthChart.Factory(getBuilder().showWaterSection);
	}

	private static final void configureChart(com.github.mikephil.charting.charts.BarChart c, int unitRes)
	{
		if (c != null)
		{
			BaseChartScreen.applyChartDefaults(c);
			final Context context = c.getContext();
			final XAxis s = c.getXAxis();
			// Twelve labels match the twelve bar groups that bindChart lays out along the x axis.
			s.setLabelCount(12);
			CenterLabelRenderer axis = c.getYCaption();
			// An existing caption is reused; one is created only when the chart has none.
			if (axis == null) axis = BaseChartScreen.createYAxisStyle(c);
			axis.setText(StringUtils.getResourceStringOrEmpty(context, unitRes));
			// Each chart gets its own marker with its unit text; bindChart later gives the marker
			// its data.
			final MarkerView m = new UsageMarkerView(context, unitRes);
			m.setChartView(c);
			c.setMarker(m);
		}
	}

	@Override
	protected final void onConfigure(PluginScreen o, UsageChartParams p)
	{
		super.onConfigure(o, p);
		setContentLayout(LayoutIds.csa_graph);
		final boolean w = p.showWaterSection;
		final View wsc = findViewInActivityChecked(ViewIds.intLayWaterSection);
		// Water views are looked up inside that section and only when it is shown. Otherwise the
		// section is gone and its fields stay null.
		if (w)
		{
			waterChart = (com.github.mikephil.charting.charts.BarChart) CsBaseActivity.findViewChecked(wsc, ViewIds.intLayChart);
			configureChart(waterChart, StatisticType.stWater.getUnitRes());
			final RecyclerView r = (RecyclerView) CsBaseActivity.findViewChecked(wsc, ViewIds.intLstDef);
			r.setAdapter(waterAdapter = new LabelAdapter());
		}
		ViewUtil.setVisibleOrGone(wsc, w);
		saltChart = (com.github.mikephil.charting.charts.BarChart) findViewInActivityChecked(ViewIds.intLayChartSalty);
		configureChart(saltChart, StatisticType.stSalt.getUnitRes());
		final RecyclerView r = (RecyclerView) findViewInActivityChecked(ViewIds.intLstSalt);
		r.setAdapter(saltAdapter = new LabelAdapter());
	}

	private static final void bindChart(com.github.mikephil.charting.charts.BarChart f, MonthChart m, Integer defLimit, Context context, final MonthChart.Factory req)
	{
		// Zoom is reset so that the previous view range does not carry over to the new data.
		BaseChartScreen.resetZoom(f);
		final XAxis xAxis = f.getXAxis();
		xAxis.setValueFormatter(new XLabelSource.AxisFormatter(m));
		final YAxis yAxis = f.getAxisLeft();
		yAxis.setValueFormatter(new ValueFormatter()
		{
			@Override
			public final String getFormattedValue(float value)
			{
				return StringUtils.formatFloat(value, 1, true);
			}
		});
		// A null limit lets the chart choose its minimum. onItem always passes 0, so the y axis
		// starts at zero.
		if (defLimit == null) yAxis.resetAxisMinimum();
		else yAxis.setAxisMinimum(defLimit.intValue());
		yAxis.resetAxisMaximum();
		final IMarker m0 = f.getMarker();
		// The marker gets the same chart data that supplies the x labels, so its texts match the
		// axis.
		if (m0 instanceof UsageMarkerView) ((UsageMarkerView) m0).setReferenceData(m);
		final EdgeLabelRenderer l = f.getXCaption();
		if (l != null) l.setShown(false);
		final List<BarEntry> d = m.currentEntries();
		final List<BarEntry> e = m.lastYearEntries();
		final BarData data;
		// Bars are drawn if at least one of the two entry lists exists; when both are null, the
		// no-data text is shown instead.
		if (d != null || e != null)
		{
			final BarDataSet entry = new BarDataSet(d, null);
			entry.setValueFormatter(req.getFormatter());
			// Each set's maximum is the y axis maximum cast to int, read after resetAxisMaximum.
			entry.setMaxValue((int) yAxis.getAxisMaximum());
			entry.setDrawValues(true);
			entry.setColor(ViewUtil.getColor(context, ColorRes.chart_color3));
			final BarDataSet lY = new BarDataSet(e, null);
			lY.setValueFormatter(req.getFormatter());
			lY.setMaxValue((int) yAxis.getAxisMaximum());
			lY.setDrawValues(true);
			lY.setColor(ViewUtil.getColor(context, ColorRes.chart_color4));
			data = new BarData(entry, lY);
			f.setData(data);
			data.setBarWidth(0.3f);
			// With bar width 0.3, group space 0.3 and bar space 0.05, the group width is 2 × (0.3
			// + 0.05) + 0.3 = 1.0, so the x axis spans 0 to 12 for twelve groups.
			final float g = data.getGroupWidth(0.3f, 0.05f);
			xAxis.setAxisMinimum(0f);
			xAxis.setAxisMaximum(g * 12f);
			// groupBars lays out the sets already attached, so it must come after setData and
			// setBarWidth. Starting at 0 places group i between i and i+1.
			f.groupBars(0f, 0.3f, 0.05f);
			xAxis.setCenterAxisLabels(true);
		}
		else
		{
			f.setNoDataText(StringUtils.getResourceStringOrEmpty(context, StringIds.wStatistics_NoData));
			f.setData(null);
		}
		// Redraws the chart in both branches, with data or with the no-data text.
		f.invalidate();
	}

	@Override
	public final void onItem(MonthChart.Factory f)
	{
		super.onItem(f);
		final AbstractChartData.StatisticGroup<ReminderPeriod, StatisticType, MonthChart> m = f.getOrCreateSet(ReminderPeriod.srWeek);
		final Integer defLimit = 0;
		// A section is bound when either its chart or its adapter exists. The result for that
		// statistic type is fetched once and shared by both.
		if (waterChart != null || waterAdapter != null)
		{
			final MonthChart chartData = m.getOrCreateResult(StatisticType.stWater);
			if (waterChart != null) bindChart(waterChart, chartData, defLimit, getContext(), f);
			if (waterAdapter != null) waterAdapter.setItems(chartData.getStatistics(), true);
		}
		if (saltChart != null || saltAdapter != null)
		{
			final MonthChart chartData = m.getOrCreateResult(StatisticType.stSalt);
			if (saltChart != null) bindChart(saltChart, chartData, defLimit, getContext(), f);
			if (saltAdapter != null) saltAdapter.setItems(chartData.getStatistics(), true);
		}
	}

	private static final class UsageMarkerView extends BaseChartScreen.ChartMarkerView<XLabelSource>
	{
		private final String unitSuffix;

		public UsageMarkerView(Context context, int unit)
		{
			super(context);
			unitSuffix = " " + StringUtils.getResourceStringOrEmpty(getContext(), unit);
		}

		// Shows the x label and the value with its unit for the highlighted entry
		@Override
		public final void refreshContent(Entry entry, Highlight highlight)
		{
			final String label;
			final String value;
			// Without an entry or reference data, both texts are set to null.
			final XLabelSource r = referenceData;
			if (entry != null && r != null)
			{
				label = r.getLabel(entry.getX());
				// The value gets one decimal, followed by the unit suffix, which already starts
				// with a space.
				value = StringUtils.formatFloat(entry.getY(), 1, false) + unitSuffix;
			}
			else
			{
				label = null;
				value = null;
			}
			setTexts(label, value);
			super.refreshContent(entry, highlight);
		}
	}

	public static final class UsageChartParams extends ResultFragmentBase.RequestBuilder<UsageChartParams>
	{
		private final boolean showWaterSection;

		public UsageChartParams(TripSummary cmd, boolean w)
		{
			super(cmd);
			showWaterSection = w;
		}

		private UsageChartParams(Parcel s)
		{
			super(s);
			// The base fields are read first and the flag last, in the same order as
			// writeToParcel. Changing one order without the other would misread the flag.
			showWaterSection = ParcelUtils.readBoolean(s);
		}

		@Override
		protected final Class<? extends SubpageItem<UsageChartParams>> getItemClass()
		{
			return UsageChartFragment.class;
		}

		@Override
		public final void writeToParcel(Parcel d, int flags)
		{
			super.writeToParcel(d, flags);
			ParcelUtils.writeBoolean(d, showWaterSection);
		}

		public static final Parcelable.Creator<UsageChartParams> CREATOR = new Parcelable.Creator<UsageChartParams>()
		{
			@Override
			public final UsageChartParams createFromParcel(final Parcel source)
			{
				return new UsageChartParams(source);
			}

			@Override
			public final UsageChartParams[] newArray(final int size)
			{
				return new UsageChartParams[size];
			}
		};
	}
}
