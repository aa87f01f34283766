/*
 * Parses filter groups from XML, each built around a contact or contactMap action. A group takes
 * its title and subtitle attributes and can hold a nested filter list of locale-specific actions.
 * When a group is consumed, it uses the action the filter list selects. If there is no filter
 * list, or the list selects nothing, the group's own action is used instead.
 */
package app.filter;

import execution.Runner;

import dordetia.ApiCaller;

import app.util.XmlAttrReader;
import app.util.AppContext;

import java.util.ArrayList;

import app.callbacks.ThreadSafeContextHost;

import app.util2.ImageRequest;

import app.ui.DataConsumer;

import app.locale.LocaleSet;

import app.settings.ContactAction;
import app.settings.ContactOverviewAction;
import app.settings.InvestigationSheetsAction;

public final class FilterGroupList extends ArrayList<FilterGroupList.FilterGroup<?>> implements XmlAttrReader.ValueItem {

  /**
   * Also an ImageRequest that tags itself, so the request carries the group as its consumer.
   */
  public final static class FilterGroup<Type extends XmlAttrReader.ValueItem & DataConsumer<ThreadSafeContextHost>>
      extends ImageRequest<DataConsumer<ThreadSafeContextHost>>
      implements XmlAttrReader.ValueItem, DataConsumer<ThreadSafeContextHost> {
    private final Type delegate;
    /**
     * Stays null until the first "filter" child element is seen.
     */
    private FilterItemList filter;

    FilterGroup(Type delegate) {
      this.filter = null;
      this.delegate = delegate;
      this.withTag(this);
    }

    @Override
    public final boolean handleNode(XmlAttrReader reader, int level) {
      String value;
      // The wrapped action gets each node first; only nodes it declines reach the title, subtitle
      // and filter handling below.
      if (this.delegate.handleNode(reader, level)) {
        return true;
      } else if (reader.isAtAttribute(level)) {
        if (reader.attributeNameIs("title")) {
          value = reader.getAttribute().toString();
          // The title value is stored through withFileName and the subtitle through withAltText.
          this.withFileName(value);
          return true;
        } else if (reader.attributeNameIs("subtitle")) {
          value = reader.getAttribute().toString();
          this.withAltText(value);
          return true;
        }
      } else if (reader.isAtNodeStart(level)) {
        if (reader.nodeNameIs("filter")) {
          // Created once and reused, so several "filter" elements in one group all add to the same
          // list.
          if (this.filter == null) {
            this.filter = new FilterItemList();
          }
          reader.parseElement(filter);
          return true;
        }
      }
      return false;
    }

    @Override
    public final void consume(ThreadSafeContextHost context) {
      // Falls back to the group's own action in two cases: when no filter list was parsed, and
      // when findForSystem returns null.
      DataConsumer<ThreadSafeContextHost> consumer =
          filter == null ? null : filter.findForSystem();
      if (consumer == null) {
        consumer = this.delegate;
      }
      consumer.consume(context);
    }

  }

  /**
   * Holds InvestigationSheetsAction entries built from "contact" and "contactMap" children.
   * Elements with any other name are declined by returning false.
   */
  private final static class FilterItemList extends LocaleSet.LocaleList<InvestigationSheetsAction<?>> implements XmlAttrReader.ValueItem {

    @Override
    public final boolean handleNode(XmlAttrReader reader, int level) {
      if (reader.isAtNodeStart(level)) {
        InvestigationSheetsAction<?> filterItem = null;
        if (reader.nodeNameIs("contact")) {
          filterItem = new InvestigationSheetsAction<ContactAction>(new ContactAction());
        } else if (reader.nodeNameIs("contactMap")) {
          filterItem = new InvestigationSheetsAction<ContactOverviewAction>(new ContactOverviewAction());
        }
        if (filterItem != null) {
          this.add(reader.parseElement(filterItem));
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public final boolean handleNode(XmlAttrReader reader, int level) {
    // The same names as the nested filter list are matched, but here each element becomes a whole
    // FilterGroup.
    if (reader.isAtNodeStart(level)) {
      FilterGroup<?> filterGroup;
      if (reader.nodeNameIs("contact")) {
        filterGroup = new FilterGroup<ContactAction>(new ContactAction());
      } else if (reader.nodeNameIs("contactMap")) {
        filterGroup = new FilterGroup<ContactOverviewAction>(new ContactOverviewAction());
      } else {
        return false;
      }
      this.add(reader.parseElement(filterGroup));
      return true;
    }
    return false;
  }

  public final static Runner.RunnableOperation<ApiCaller, FilterGroupList> read(AppContext context, int level) {
    // Each call starts from a new empty list.
    return XmlAttrReader.createSource(context, level, new FilterGroupList());
  }

}
