/*
 * List of label entries that can be rebuilt from a Parcel or parsed from an XML node, and searched
 * by name ignoring case.
 */
package app.chart;

import android.os.Parcel;

import app.device3.LabelEntry;
import app.util.XmlUtils;
import app.util3.Converter;
import org.w3c.dom.Node;

public final class ChartSectionList extends LabelEntry.LabelEntryList
{
public static final Converter<Parcel,ChartSectionList> parcelCreator=new Converter<Parcel,ChartSectionList>()
{ @Override
  public final ChartSectionList convert(Parcel p)
    { return new ChartSectionList(p); }};

private ChartSectionList(int size)
  { super(size); }

private ChartSectionList(Parcel p)
  { super(p); }

/**
 * The name must not be null because equalsIgnoreCase is called on it; the first matching entry
 * wins.
 */
public final LabelEntry findByName(String name)
{ for(LabelEntry entry : this)
    if(name.equalsIgnoreCase(entry.getLabel()))
      return entry;
  return null; }

/**
 * A null node or a node without children yields null rather than an empty list; otherwise the list
 * is sized to the child count before validation.
 */
public static final ChartSectionList parseFromNode(Node node)
{ if(node==null)
    return null;
  int childCount=XmlUtils.getChildCount(node);
  return (childCount>0)
    ?XmlUtils.<ChartSectionList>validated(node,new ChartSectionList(childCount))
    :null; }
}
