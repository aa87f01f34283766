/*
 * Collects chart results keyed by a range enum and a statistic enum, and lazily turns each result
 * into a list of start and end label pairs. ChartRangeComputation drives the filling in a fixed
 * order: clearSets on the shared ChartStatisticsGroup, then one request per range and statistic
 * pair. Each request's target comes from getOrCreateSet(range).getOrCreateResult(type), which
 * calls back into the group's createResult, so every pair maps to exactly one result object.
 * ChartLabelList is the fluent builder that subclasses use inside buildEntries.
 */
package app.chart;

import android.content.Context;
import android.os.Parcelable;

import dordetia.ApiCaller;
import app.callbacks.TaskException;
import app.callbacks.Sortable;
import app.device3.ItemCollection;
import app.device3.UiConfig;
import app.device4.ResourceHolder;
import app.format.FloatFormat;
import app.format.IntFormat;
import app.loader.AttributedTask;
import app.text.CompositeText;
import app.text.FloatText;
import app.text.IntText;
import app.util.AppContext;
import app.util.DisplayName;
import app.util.XmlPullReader;
import app.util2.TaskThread;
import execution.Operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

public abstract class AbstractChartData<ItemType extends XmlPullReader.TagListener, StatisticType extends Enum<?>> extends ItemCollection<ItemType>
{
/**
 * Filled on the first getStatistics call and never reset here, so item changes made after that
 * call do not show up in the labels.
 */
private ChartLabelPair.ChartLabelList	cachedStatistics=null;
protected final StatisticType	statisticType;

protected AbstractChartData(StatisticType type)
  { statisticType=type; }
	
/**
 * Calls buildEntries only once and returns that same list object on every later call.
 */
public final List<ChartLabelPair> getStatistics()
{ if(cachedStatistics==null)
  { final ChartLabelPair.ChartLabelList labels=new ChartLabelPair.ChartLabelList();
	buildEntries(labels);
	cachedStatistics=labels; }
  return cachedStatistics; }

/**
 * Subclasses append pairs in the order they should be displayed.
 */
protected abstract void buildEntries(ChartLabelPair.ChartLabelList labels);

/**
 * Results for one range identifier, holding at most one result per statistic type.
 */
public static final class StatisticGroup<Identifier extends Enum<?>, StatisticType extends Enum<?>, Result extends AbstractChartData<?,StatisticType>>
{

private final ChartStatisticsGroup<Identifier,StatisticType,Result,?>	owner;
private final Identifier	identifier;
private final List<Result>	results=new ArrayList<Result>();

StatisticGroup(ChartStatisticsGroup<Identifier,StatisticType,Result,?> o, Identifier id)
  { owner=o; identifier=id; }

/**
 * Enum constants are singletons, so the identity comparison is enough; a linear scan returns null
 * when the type has not been created yet.
 */
final Result findResult(StatisticType type)
{ for(Result result : results)
	if(result.statisticType==type)
	  return result;
  return null; }

/**
 * Creation is delegated to the owning group so the concrete subclass picks the result class;
 * storing the new result makes later calls with the same type return it.
 */
public final Result getOrCreateResult(StatisticType type)
{ Result result=findResult(type);
  if(result==null)
  { result=owner.createResult(identifier,type);
  	results.add(result); }
  return result; }

}

/**
 * The Derivative self-type lets createBuilder hand back the concrete subclass as the task's result
 * type.
 */
public abstract static class ChartStatisticsGroup<RangeIdentifier extends Enum<?>, StatisticType extends Enum<?>, Result extends AbstractChartData<?,StatisticType>, Derivative extends ChartStatisticsGroup<RangeIdentifier,StatisticType,Result,Derivative>>
{

/**
 * Kept in insertion order with linear lookup, which suits the small enum-sized key sets used here.
 */
private final Collection<StatisticGroup<RangeIdentifier,StatisticType,Result>>	statisticSets=new ArrayList<StatisticGroup<RangeIdentifier,StatisticType,Result>>();

private final StatisticGroup<RangeIdentifier,StatisticType,Result> findRangeSet(RangeIdentifier identifier)
{ for(StatisticGroup<RangeIdentifier,StatisticType,Result> set : statisticSets)
	if(set.identifier==identifier)
	  return set;
  return null; }

/**
 * Called at the start of every computation so a rerun builds fresh groups instead of reusing
 * results from the previous run.
 */
final void clearSets()
  { statisticSets.clear(); }

/**
 * Factory used only through StatisticGroup.getOrCreateResult when a range and statistic pair is
 * first requested.
 */
abstract Result createResult(RangeIdentifier range, StatisticType type);

public abstract Operation.CloseableOperation<? super TaskThread,Object,Derivative> createBuilder(AppContext context, UiConfig ui, DisplayName dpaType, String universalId, String deviceName);

/**
 * Same get-or-create pattern as getOrCreateResult, one group per range identifier.
 */
public final StatisticGroup<RangeIdentifier,StatisticType,Result> getOrCreateSet(RangeIdentifier range)
{ StatisticGroup<RangeIdentifier,StatisticType,Result> set=findRangeSet(range);
  if(set==null)
  { set=new StatisticGroup<RangeIdentifier,StatisticType,Result>(this,range);
    statisticSets.add(set); }
  return set; }

}

/**
 * Both sides are CompositeText values resolved against a Context only when a getter is called, via
 * getCachedText.
 */
public static final class ChartLabelPair
{
private final CompositeText	startLabel;
private final CompositeText endLabel;

private ChartLabelPair(CompositeText start, CompositeText end)
{ startLabel=start;
  endLabel=end; }

public final String getStartLabel(Context context)
  { return startLabel.getCachedText(context); }

public final String getEndLabel(Context context)
  { return endLabel.getCachedText(context); }

/**
 * Every add method returns this list so subclasses can chain rows in display order.
 */
public static final class ChartLabelList extends ArrayList<ChartLabelPair>
{

public final ChartLabelList addRange(int startResId,int endResId)
  { return addPair(new CompositeText().appendResId(startResId),new CompositeText().appendResId(endResId)); } 

public final ChartLabelList addPair(CompositeText start, CompositeText end)
{ add(new ChartLabelPair(start,end));
  return this; }

public final <Formatter extends FloatFormat & Parcelable> ChartLabelList addFloatRange(int startResId, float value, Formatter format, int endResId)
  { return addFloatRangeWith(new CompositeText().appendResId(startResId),value,format,endResId); }

/**
 * The end label is the formatted float, a space, then the unit string, so the value 2.5 with a
 * unit resource renders as the formatted number followed by the unit text.
 */
public final <Formatter extends FloatFormat & Parcelable> ChartLabelList addFloatRangeWith(CompositeText start, float value, Formatter format, int endResId)
{ final CompositeText end=new CompositeText().addItem(new FloatText().withFormat(value,format)).appendSpace().appendResId(endResId); 
  return addPair(start,end); }

/**
 * Unlike the With variants, the end label here holds only the formatted number, with no unit.
 */
public final <Formatter extends IntFormat & Parcelable> ChartLabelList addFormattedRange(int startResId, int value, Formatter format)
  { return addFormattedIntRange(new CompositeText().appendResId(startResId),value,format); }

public final <Formatter extends IntFormat & Parcelable> ChartLabelList addFormattedRangeWith(int startResId, int value, Formatter format, int endResId)
  { return addFormattedIntRangeWith(new CompositeText().appendResId(startResId),value,format,endResId); }

public final <Formatter extends IntFormat & Parcelable> ChartLabelList addFormattedIntRange(CompositeText start, int value, Formatter format)
{ final CompositeText end=new CompositeText().addItem(new IntText().withValueAndFormatter(value,format)); 
  return addPair(start,end); }

public final <Formatter extends IntFormat & Parcelable> ChartLabelList addFormattedIntRangeWith(CompositeText start, int value, Formatter format, int endResId)
{ final CompositeText end=new CompositeText().addItem(new IntText().withValueAndFormatter(value,format)).appendSpace().appendResId(endResId); 
  return addPair(start,end); }

}

}

/**
 * Background task that fills a ChartStatisticsGroup by running one embedded request per range and
 * statistic combination.
 */
public static final class ChartRangeComputation<RangeIdentifier extends Enum<RangeIdentifier> & Sortable, StatisticType extends Enum<StatisticType> & Sortable & ResourceHolder, ResultType
	extends ChartStatisticsGroup<RangeIdentifier,StatisticType,?,ResultType>>
		extends AttributedTask<TaskThread,ResultType,ChartRangeComputation.ChartRangeParams<RangeIdentifier,StatisticType,ResultType>>
{

/**
 * The constructor stores universalId as firstTitle, format as secondTitle and deviceName as
 * thirdTitle; firstTitle goes straight to buildRequest, while the other two go into the TypedItem.
 */
public static final class ChartRangeParams<RangeIdentifier extends Enum<RangeIdentifier> & Sortable, StatisticType extends Enum<StatisticType> & Sortable & ResourceHolder, ResultType
	extends ChartStatisticsGroup<RangeIdentifier,StatisticType,?,ResultType>>
{
private final AppContext	renderContext;
private final UiConfig	chart;
private final DisplayName	dataSource;
private final EnumSet<RangeIdentifier>	rangeIds;
private final EnumSet<StatisticType>	statisticIds;
private final ResultType	result;
private final String	firstTitle;
private final String	secondTitle;
private final String	thirdTitle;

public ChartRangeParams(AppContext context, UiConfig ui, DisplayName dpaType, String universalId, String format, String deviceName, EnumSet<RangeIdentifier> rangeIds, EnumSet<StatisticType> fillCycles, ResultType result)
{ this.renderContext=context;
  this.chart=ui;
  this.dataSource=dpaType;
  this.firstTitle=universalId;
  this.secondTitle=format;
  this.thirdTitle=deviceName;
  this.rangeIds=rangeIds;
  this.statisticIds=fillCycles;
  this.result=result; }
	
}

ChartRangeComputation(ChartRangeParams<RangeIdentifier,StatisticType,ResultType> params)
  { super(params); }
	
@Override
protected final ResultType produceWith(TaskThread task, ChartRangeParams<RangeIdentifier,StatisticType,ResultType> attribute) throws InterruptedException, TaskException
{ attribute.result.clearSets();
  // The locale config is resolved once and shared by all the requests below.
  final UiConfig.LocaleConfig config=attribute.chart.resolveStatistic(attribute.dataSource);
  // Requests run one after another; for example 3 ranges with 1 statistic give 3 requests, each
  // writing into its own result.
  for(RangeIdentifier range : attribute.rangeIds)
    for(StatisticType fillType : attribute.statisticIds)
    { setEmbedded(ItemCollection.CollectionItemBase.buildRequest
     	(attribute.renderContext,attribute.firstTitle,
     	 new ItemCollection.TypedItem(attribute.secondTitle,attribute.thirdTitle,config,range,fillType),
    	 attribute.result.getOrCreateSet(range).getOrCreateResult(fillType)))
        .execute(task,this);
      // Checked after each request so an interrupted task stops between requests rather than
      // finishing the whole grid.
      ApiCaller.InterruptibleUtil.throwIfInterrupted(task); }
  // Returns the same object that was passed in through the params, now refilled.
  return attribute.result; }

}

}
