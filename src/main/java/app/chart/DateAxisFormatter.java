/*
 * Date-labelled bar entries for one reminder period and statistic type, which also serve as the
 * x-axis label source and build a yearly summary label list. DateAxisBuilder starts a
 * ChartRangeComputation over week, month and year for fill cycles, which creates one formatter per
 * period through createResult and fills its entries. The date pattern is fixed by the period at
 * construction.
 */
package app.chart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import chart.label.XLabelSource;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import app.device3.CounterStats;
import app.device3.UiConfig;
import app.device.StatisticType;
import app.device4.ReminderPeriod;
import app.format.IntFormat;
import resources2.StringIds;
import app.text.CompositeText;
import app.text.IntText;
import app.util.AppContext;
import app.util.DisplayName;
import app.util2.ListUtils;
import app.util2.TaskThread;
import execution.Operation;

public final class DateAxisFormatter extends CounterStats<DateLabelEntry,StatisticType> implements XLabelSource {

private final DateFormat	dateFormat;

private DateAxisFormatter(ReminderPeriod timeRange, StatisticType fillType)
{ super(fillType);
  dateFormat=createDateFormat(timeRange); }

/**
 * Week and month periods use a day.month pattern; year and any other period use the short month
 * name, both in the default locale.
 */
private static final DateFormat createDateFormat(ReminderPeriod timeRange)
{ switch(timeRange)
  {case srWeek:
   case srMonth:
	return new SimpleDateFormat("dd.MM.",Locale.getDefault());
   case srYear:
   default:
	return new SimpleDateFormat("MMM",Locale.getDefault()); }}

/**
 * Only values that round down to their own integer part get a label: 2.4 rounds to 2 and (int)2.4
 * is 2, so entry 2 is shown, while 2.6 rounds to 3 against 2 and gives "". A missing entry also
 * gives "".
 */
@Override
public final String getLabel(float value)
{ final int index=Math.round(value);
  final DateLabelEntry entry=(index==(int)value)
    ?ListUtils.getOrNull(this,index)
    :null;
  return (entry!=null)
    ?entry.formatLabel(dateFormat)
    :""; }

/**
 * The current and previous years come from one Calendar stepped back a year, so in year N the rows
 * read N and N-1. The rows are the current-year count, total, average, minimum and maximum with
 * the unit, then the previous-year count and the previous-year total with the unit.
 */
@Override
protected final void buildEntries(AbstractChartData.ChartLabelPair.ChartLabelList labels)
{ final int unitResId=statisticType.getResourceId();
  final IntFormat.IntFormatBase locFormat=IntFormat.IntFormatBase.createIntFormat(true);
  final IntFormat.PlainIntFormat intFormat=new IntFormat.PlainIntFormat();
  final Calendar cal=Calendar.getInstance();
  final int currentYear=cal.get(Calendar.YEAR);
  cal.add(Calendar.YEAR,-1);
  final int previousYear=cal.get(Calendar.YEAR);
  labels.addFormattedIntRange
   (new CompositeText().appendResId(StringIds.stat_year).appendSpace().addItem(new IntText().withValueAndFormatter(currentYear,intFormat)),crcValue,locFormat)
   .addFormattedRangeWith(StringIds.stat_total,cyvValue,locFormat,unitResId)
   .addFormattedRangeWith(StringIds.stat_average,lfvValue,locFormat,unitResId)
   .addFormattedRangeWith(StringIds.stat_minimum,cwvValue,locFormat,unitResId)
   .addFormattedRangeWith(StringIds.stat_maximum,cmvValue,locFormat,unitResId)
   .addFormattedIntRange(new CompositeText().appendResId(StringIds.stat_year).appendSpace().addItem(new IntText().withValueAndFormatter(previousYear,intFormat)),lrcValue,locFormat)
   .addFormattedIntRangeWith(new CompositeText().appendResId(StringIds.stat_year_total).appendSpace().addItem(new IntText().withValueAndFormatter(previousYear,intFormat)),lyvValue,locFormat,unitResId); }

@Override
protected final DateLabelEntry createItem(int i)
{ return new DateLabelEntry(i); }

/**
 * Returns null rather than an empty list when there are no entries; otherwise this list is exposed
 * as bar entries.
 */
public final List<BarEntry> getEntries()
{ return isEmpty()?null:ListUtils.castList(this); }

public static final class DateAxisBuilder extends AbstractChartData.ChartStatisticsGroup<ReminderPeriod,StatisticType,DateAxisFormatter,DateAxisBuilder>
{
/**
 * Three periods with a single statistic give three requests per computation.
 */
private static final EnumSet<ReminderPeriod> timeRanges=EnumSet.of(ReminderPeriod.srWeek,ReminderPeriod.srMonth,ReminderPeriod.srYear);

private static final EnumSet<StatisticType> fillTypes=EnumSet.of(StatisticType.stFillCycles);

private ValueFormatter axisFormatter=null;

	@Override
	public final Operation.CloseableOperation<? super TaskThread,Object,DateAxisBuilder> createBuilder(AppContext context, UiConfig ui, DisplayName dpaType, String connectionCode, String universalId)
	{ final String cycleFormat=ui.getRestApi().buildRootedDataPath(8);
	  return new AbstractChartData.ChartRangeComputation<ReminderPeriod,StatisticType,DateAxisBuilder>(new AbstractChartData.ChartRangeComputation.ChartRangeParams<ReminderPeriod,StatisticType,DateAxisBuilder>(context,ui,dpaType,cycleFormat,connectionCode,universalId,timeRanges,fillTypes,this)); }
	
	@Override
	final DateAxisFormatter createResult(ReminderPeriod set, StatisticType stat)
	{ return new DateAxisFormatter(set,stat); }

	/**
	 * Created once and shared by every caller.
	 */
	public final ValueFormatter getFormatter()
	{ if(axisFormatter==null)axisFormatter=new DateLabelEntry.WeekLabelFormatter();
	  return axisFormatter; }

} }
