/*
 * Parses a list of contact filter items from XML through XmlAttrReader callbacks. For each
 * matching child element, the outer list picks an action type by element name and wraps it in an
 * item. It then lets the reader fill that item and stores what comes back. Each item sends parsing
 * and consumption to its wrapped action first and keeps only its own "area" numbers.
 */
package app.filter;

import app.settings.ContactAction;

import de.zentedor.tools.ui.CsMapView;

import execution.Runner;

import dordetia.ApiCaller;

import app.util.XmlAttrReader;
import app.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ThreadSafeContextHost;

import app.ui.DataConsumer;

import app.util2.ArrayUtils;

import app.settings.ContactOverviewAction;

public final class ContactFilterList extends ArrayList<ContactFilterList.ContactFilterItem<?>> implements XmlAttrReader.ValueItem {

  public final static class ContactFilterItem<Type extends XmlAttrReader.ValueItem & DataConsumer<ThreadSafeContextHost>>
      implements XmlAttrReader.ValueItem, CsMapView.AreaSource, DataConsumer<ThreadSafeContextHost> {
    /**
     * Each item sends its node handling and consume calls to this action.
     */
    private final Type delegate;
    /**
     * Filled from the "area" attribute and returned by getCoordinates as the same list object.
     */
    private final List<Float> areas;

    ContactFilterItem(Type delegate) {
      this.areas = new ArrayList<Float>();
      this.delegate = delegate;
    }

    @Override
    public final boolean handleNode(XmlAttrReader reader, int level) {
      // The wrapped action gets the first chance at every node. The area attribute is only looked
      // at when the action declines it.
      if (this.delegate.handleNode(reader, level)) {
        return true;
      } else if (reader.isAtAttribute(level)) {
        if (reader.attributeNameIs("area")) {
          String area = reader.getAttribute().toString();
          // Cleared before refilling so only the values from this attribute remain, and a second
          // area attribute replaces the first.
          areas.clear();
          ArrayUtils.splitToFloats(",",  area, this.areas);
          return true;
        }
      }
      return false;
    }

    @Override
    public final void consume(ThreadSafeContextHost context) {
      this.delegate.consume(context);
    }

    @Override
    public final List<Float> getCoordinates() {
      return areas;
    }
  }

  @Override
  public final boolean handleNode(XmlAttrReader reader, int level) {
    // Only element starts at this level are matched: "contact" wraps a ContactAction and
    // "contactMap" wraps a ContactOverviewAction. Any other name returns false and adds nothing.
    if (reader.isAtNodeStart(level)) {
      ContactFilterItem<?> item;
      if (reader.nodeNameIs("contact")) {
        item = new ContactFilterItem<ContactAction>(new ContactAction());
      } else if (reader.nodeNameIs("contactMap")) {
        item = new ContactFilterItem<ContactOverviewAction>(new ContactOverviewAction());
      } else {
        return false;
      }
      // Stores the value parseElement returns for the new item.
      this.add(reader.parseElement(item));
      return true;
    }
    return false;
  }

  public final static Runner.RunnableOperation<ApiCaller, ContactFilterList> read(AppContext context, int level) {
    // Each call passes a new empty list, so separate reads share no items.
    return XmlAttrReader.createSource(context, level, new ContactFilterList());
  }

}
