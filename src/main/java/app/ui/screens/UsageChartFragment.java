package app.ui.screens;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.MonthChart;
import app.chart.Statistics;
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

/**
 * Monthly usage screen with a water and a salt chart, each with a label list; the water section
 * appears only when requested in the params.
 */
public final class UsageChartFragment extends ResultFragmentBase<UsageChartFragment.UsageChartParams, MonthChart.Factory>
{
	private com.github.mikephil.charting.charts.a_2 waterChart = null;

	private com.github.mikephil.charting.charts.a_2 saltChart = null;

	private LabelAdapter waterAdapter = null;

	private LabelAdapter saltAdapter = null;

	@Override
	final int getScreenItemId()
	{
		return ViewIds.intItemCurrent;
	}

	@Override
	final MonthChart.Factory createRequest()
	{
		return new MonthChart.Factory(((UsageChartParams) getParams()).showWaterSection);
	}

	private static final void configureChart(com.github.mikephil.charting.charts.a_2 c, int unitRes)
	{
		if (c != null)
		{
			BaseChartScreen.applyChartDefaults(c);
			final Context context = c.getContext();
			// The x axis is set up for 12 labels, one per month.
			final s0.a_2 s = c.getXAxis();
			s.R(12);
			s0.c_2 axis = c.D();
			// Creates the y axis style when the chart has none yet.
			if (axis == null) axis = BaseChartScreen.createYAxisStyle(c);
			axis.n(StringUtils.getResourceStringOrEmpty(context, unitRes));
			// Each chart gets its own marker showing values with the chart's unit.
			final s0.h_2 m = new UsageMarkerView(context, unitRes);
			m.setChartView(c);
			c.setMarker(m);
		}
	}

	@Override
	protected final void initViews(PluginScreen o, UsageChartParams p)
	{
		super.initViews(o, p);
		setContentLayout(LayoutIds.csa_graph);
		final boolean w = p.showWaterSection;
		final View wsc = findViewInActivityChecked(ViewIds.intLayWaterSection);
		// When the water section is hidden its chart and adapter stay null, and bindData skips it.
		if (w)
		{
			waterChart = (com.github.mikephil.charting.charts.a_2) CsBaseActivity.findViewChecked(wsc, ViewIds.intLayChart);
			configureChart(waterChart, StatisticType.stWater.getUnitRes());
			final RecyclerView r = (RecyclerView) CsBaseActivity.findViewChecked(wsc, ViewIds.intLstDef);
			r.setAdapter(waterAdapter = new LabelAdapter());
		}
		ViewUtil.setVisibleIf(wsc, w);
		saltChart = (com.github.mikephil.charting.charts.a_2) findViewInActivityChecked(ViewIds.intLayChartSalty);
		configureChart(saltChart, StatisticType.stSalt.getSecondaryUnitRes());
		final RecyclerView r = (RecyclerView) findViewInActivityChecked(ViewIds.intLstSalt);
		r.setAdapter(saltAdapter = new LabelAdapter());
	}

	private static final void bindChart(com.github.mikephil.charting.charts.a_2 f, MonthChart m, Integer defLimit, Context context, final MonthChart.Factory req)
	{
		BaseChartScreen.resetZoom(f);
		final s0.a_2 xAxis = f.getXAxis();
		xAxis.U(new AbstractChartData.LabelFormatter(m));
		final s0.j_2 yAxis = f.getAxisLeft();
		yAxis.U(new u0.e_2()
		{
			@Override
			public final String d(float value)
			{
				return StringUtils.formatFloat(value, 1, true);
			}
		});
		// A null limit clears the fixed axis bound; otherwise the axis is pinned to that value.
		if (defLimit == null) yAxis.J();
		else yAxis.L(defLimit.intValue());
		yAxis.I();
		final s0.d_2 m0 = f.getMarker();
		if (m0 instanceof UsageMarkerView) ((UsageMarkerView) m0).setChart(m);
		final s0.b_2 l = resource.E();
		if (l != null) l.g(false);
		final List<t0.c_2> d = m.currentEntries();
		final List<t0.c_2> e = m.lastYearEntries();
		final t0.a_2 data;
		// Draws the current and last-year series as a grouped pair; a chart with neither shows the
		// no-data text.
		if (d != null || e != null)
		{
			final t0.b_2 entry = new t0.b_2(d, null);
			entry.s(req.getFormatter());
			entry.M0((int) yAxis.b());
			entry.L0(true);
			entry.J0(ViewUtil.resolveColor(context, ColorRes.chart_color3));
			final t0.b_2 lY = new t0.b_2(e, null);
			lY.s(req.getFormatter());
			lY.M0((int) yAxis.b());
			lY.L0(true);
			lY.J0(ViewUtil.resolveColor(context, ColorRes.chart_color4));
			data = new t0.a_2(entry, lY);
			f.setData(data);
			data.w(0.3f);
			// Group width for 0.3 group space and 0.05 bar space; 12 groups give the x range, one
			// per month.
			final float g = data.u(0.3f, 0.05f);
			xAxis.L(0f);
			xAxis.K(g * 12f);
			// Grouping starts at x 0 with the same spacing used for the width.
			f.e0(0f, 0.3f, 0.05f);
			xAxis.M(true);
		}
		else
		{
			f.setNoDataText(StringUtils.getResourceStringOrEmpty(context, StringIds.wStatistics_NoData));
			f.setData(null);
		}
		f.invalidate();
	}

	@Override
	public final void bindData(MonthChart.Factory f)
	{
		super.bindData(f);
		final Statistics.StatisticGroup<ReminderPeriod, StatisticType, MonthChart> m = f.getStatisticGroup(ReminderPeriod.srWeek);
		// Both charts get the same fixed y bound of 0.
		final Integer defLimit = 0;
		if (waterChart != null || waterAdapter != null)
		{
			final MonthChart chartData = m.getOrCreateResult(StatisticType.stWater);
			if (waterChart != null) bindChart(waterChart, chartData, defLimit, getContext(), f);
			if (waterAdapter != null) waterAdapter.setItems(chartData.getItems(), true);
		}
		if (saltChart != null || saltAdapter != null)
		{
			final MonthChart chartData = m.getOrCreateResult(StatisticType.stSalt);
			if (saltChart != null) bindChart(saltChart, chartData, defLimit, getContext(), f);
			if (saltAdapter != null) saltAdapter.setItems(chartData.getItems(), true);
		}
	}

	private static final class UsageMarkerView extends BaseChartScreen.ChartMarkerView<AbstractChartData>
	{
		private final String unitSuffix;

		public UsageMarkerView(Context context, int unit)
		{
			super(context);
			// Leading space separates the value from the unit, e.g. "3.5 kg".
			unitSuffix = " " + StringUtils.getResourceStringOrEmpty(getContext(), unit);
		}

		// Shows the x label and the value with its unit for the highlighted entry
		@Override
		public final void b(t0.j_2 entry, v0.c_2 highlight)
		{
			final String label;
			final String value;
			final AbstractChartData r = referenceData;
			if (entry != null && r != null)
			{
				label = r.getXLabel(entry.O());
				// One decimal place.
				value = StringUtils.formatFloat(entry.p(), 1, false) + unitSuffix;
			}
			else
			{
				label = null;
				value = null;
			}
			setTexts(label, value);
			super.b(entry, highlight);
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
			// Read order must match writeToParcel: base fields first, then the flag.
			showWaterSection = ParcelUtils.readBoolean(s);
		}

		@Override
		protected final Class<? extends ScreenParams<UsageChartParams>> getScreenClass()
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
