/*
 * Bar entry that caches its formatted date label, plus an axis formatter that hides plain values
 * and labels only the top segment of a stacked bar.
 */
package app.chart;

import java.text.DateFormat;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import app.device3.TimedFloatSeries;
import app.util2.ArrayUtils;
import app.util2.DateUtil;
import app.util2.StringUtils;

final class DateLabelEntry extends TimedFloatSeries
{
private String	cachedLabel=null;

DateLabelEntry(int value)
  { super(value); }

/**
 * The first format passed in is cached, so later calls with a different format still return that
 * first text.
 */
final String formatLabel(DateFormat format)
{ if(cachedLabel==null)
	cachedLabel=DateUtil.formatOrEmpty(format,date);
  return cachedLabel; }

static final class WeekLabelFormatter extends ValueFormatter
{
@Override
public final String getFormattedValue(float value)
  { return ""; }

/**
 * Only the last stack index of an entry with a non-zero value is labelled, with the segment count;
 * for example 3 segments label index 2 as "3".
 */
@Override
public final String getBarStackedLabel(float value, BarEntry graphEntry, int index)
{ if(graphEntry instanceof DateLabelEntry)
  { final DateLabelEntry entry=(DateLabelEntry)graphEntry;
    if(entry.hasNonZero())
    { final float[] indices=graphEntry.getYVals();
      if(ArrayUtils.isValidFloatIndex(indices,index) && index==indices.length-1)
        return StringUtils.formatInt(indices.length); } }
  return ""; }

}

}
