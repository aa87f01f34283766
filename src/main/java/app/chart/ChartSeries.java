/*
 * Holds one statistic's timestamped points for a single reporting period and feeds them to
 * MPAndroidChart. Factory creates a ChartRangeComputation over fixed period and statistic sets,
 * and createResult builds a series for one period and type pair. Each series supplies x-axis
 * labels, max/min/average summary rows, and point lists for trend or single-day views.
 */
package app.chart;

import android.os.Build;

import app.chart.AbstractChartData.ChartRangeComputation;
import app.chart.AbstractChartData.ChartRangeComputation.ChartRangeParams;
import app.chart.AbstractChartData.ChartStatisticsGroup;
import app.chart.AbstractChartData.ChartLabelPair.ChartLabelList;
import app.device3.UiConfig;
import app.device3.ValueHistory;
import app.device4.ReminderPeriod;
import app.device.StatisticType;
import app.format.FloatFormat.FloatFormatBase;
import app.format.FloatFormat.FloatFormatRoot;
import app.util.AppContext;
import app.util.DisplayName;
import app.util2.ListUtils;
import app.util2.TaskThread;
import execution.Operation;
import chart.label.XLabelSource;
import resources2.StringIds;
import com.github.mikephil.charting.data.Entry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public final class ChartSeries extends ValueHistory<ChartPoint, StatisticType> implements XLabelSource {
   
	 public static final class Factory extends ChartStatisticsGroup<ReminderPeriod, StatisticType, ChartSeries, Factory> {
    
		 /**
		  * Only these periods and humidity or temperature statistics are handed to the range
		  * computation.
		  */
		 private final static EnumSet<ReminderPeriod> scales=
				 EnumSet.of(ReminderPeriod.srWeek, ReminderPeriod.srMonth, ReminderPeriod.srYear, ReminderPeriod.srDay);

		 private final static EnumSet<StatisticType> types=
				 EnumSet.of(StatisticType.stHumidity, StatisticType.stTemperature);
    
		 @Override
		 public final Operation.CloseableOperation<? super TaskThread, Object, Factory> createBuilder(AppContext context, 
				 final UiConfig config, final DisplayName display, String device, final String title) {
			 String resId=config.getRestApi().buildRootedDataPath(7);
			 ChartRangeParams<ReminderPeriod, StatisticType, Factory> params=new ChartRangeParams<>(context, config, display, resId, device, title, scales, types, this);
			 Operation.CloseableOperation<? super TaskThread, Object, Factory> results=new ChartRangeComputation<>(params);
			 return results;
		 }

		 @Override
		 final ChartSeries createResult(ReminderPeriod period, StatisticType sensor) {
			 return new ChartSeries(period, sensor);
		 }
	 }

	 public static final Date addDays(Date date, int days) {
		 Calendar calendar=Calendar.getInstance();
		 calendar.setTime(date);
		 // Shifts by days*24 hours rather than by calendar days, so a 2-day shift adds 48 hours
		 // even across a daylight-saving change.
		 calendar.add(Calendar.HOUR, days*24);
		 return calendar.getTime();
	 }
     
	 private final DateFormat labelFormat;
	 /**
	  * Formats each date as a year-month-day key, so two dates match when they fall on the same
	  * local calendar day.
	  */
	 private final DateFormat dayKeyFormat=new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	 
	 private ChartSeries(ReminderPeriod period, StatisticType sensor) {
		 super(sensor);
		 this.labelFormat=createLabelFormat(period);
	 }
	 
	 /**
	  * Week and month show day.month, day shows hour:minute, and any other period (srYear) shows
	  * the week number. The "YY" week-year pattern is only used from API 24, where
	  * SimpleDateFormat supports it.
	  */
	 private final static DateFormat createLabelFormat(ReminderPeriod period) {
		 switch(period) {
		   case srWeek: 
		   case srMonth: return new SimpleDateFormat("dd.MM.", Locale.getDefault());
		   case srDay: return new SimpleDateFormat("HH:mm", Locale.getDefault());
		   default: return Build.VERSION.SDK_INT>=Build.VERSION_CODES.N?new SimpleDateFormat("w/YY", Locale.getDefault()):new SimpleDateFormat("w", Locale.getDefault());
		 }
	 }
     
	 @Override 
	 public final String getLabel(float value) {
		 // Only whole x values get a label. For 3.0, index 3 is used; 2.6 rounds to 3 but
		 // truncates to 2, so it yields "". An index with no point also gives "".
		 int index=Math.round(value);
		 ChartPoint pointAt=index==(int)value?ListUtils.getOrNull(this, index):null;
		 return pointAt!=null?pointAt.getLabel(labelFormat):"";
	 }

	 @Override 
	 protected final void buildEntries(ChartLabelList entries) {
		 FloatFormatBase format=FloatFormatRoot.createFormat(true, 0);
		 int valueLabel=this.statisticType.getResourceId();
		 int maxLabel;
		 int minLabel;
		 int avgLabel;
		 // Any statistic other than stHumidity gets temperature labels. Each of the max, min and
		 // avg rows uses the statistic's own resource id as its value label.
		 if(this.statisticType==StatisticType.stHumidity) {
			 maxLabel=StringIds.humidityMax;
			 minLabel=StringIds.humidityMin;
			 avgLabel=StringIds.humidityAvg;
		 } else {
			 maxLabel=StringIds.temperatureMax;
			 minLabel=StringIds.temperatureMin;
			 avgLabel=StringIds.temperatureAvg;
		 }
		 entries.addFloatRange(maxLabel, this.maxValue, format, valueLabel)
		        .addFloatRange(minLabel, this.minValue, format, valueLabel)
		        .addFloatRange(avgLabel, this.avgValue, format, valueLabel);
	 }

	 @Override 
	 protected final ChartPoint createItem(int index) {
		 return new ChartPoint(index);
	 }
     
	 public final List<Entry> getTrendPoints() {
		 // Returns null for an empty or one-point series, so no trend line is drawn.
		 return size()>1?ListUtils.castList(this):null;
	 }
     
	 public final List<Entry> getPointsOnDate(Date date) {
		 // Points that are null or have no date are skipped. A day with fewer than two matching
		 // points returns null rather than a short list.
		 List<Entry> points=new ArrayList<>();
		 for(ChartPoint value: this) {
			 Date current=value!=null?value.getDate():null;
			 if(current!=null) {
				 String targetDate=dayKeyFormat.format(date);
				 String currentDate=dayKeyFormat.format(current);
				 if(targetDate.equals(currentDate)==false) continue;
				 points.add(value);
			 }
		 }
		 return points.size()>1?points:null;
	 }
 	 
	 public final float getSpan() {
		 // Uses the absolute difference, so the span is never negative; for example, max 25 and
		 // min 18 give 7.
		 return Math.abs(this.maxValue - this.minValue);
	 }
}
