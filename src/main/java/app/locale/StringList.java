package app.locale;

import app.util.XmlAttrReader;
import app.util.XmlAttrReader.ReaderCallback;
import app.util.XmlAttrReader.ValueItem;

import java.util.ArrayList;

/**
 * One string per "item" element, in document order. An item without a "v" attribute gives "".
 */
public class StringList extends ArrayList<String> implements ValueItem {
  /**
   * The callback is built lazily once and shared by all instances.
   */
  private static final ReaderCallback<ArrayList<String>> valueParser() {
    if (itemsParser == null) itemsParser = new ReaderCallback<ArrayList<String>>() {
      @Override
      public final boolean handleNodeWith(XmlAttrReader attrReader, int tagDepth, ArrayList<String> strings) {
        if (attrReader.isAtAttribute(tagDepth) && attrReader.attributeNameIs("v")) {
          // Writes into the last slot, so it relies on handleNode adding a placeholder first.
          strings.set(strings.size() - 1, attrReader.getAttribute().toString());
          return true;
        }

        return false;
      }
    };

    return itemsParser;
  }

  private static XmlAttrReader.ReaderCallback<ArrayList<String>> itemsParser;

  @Override
  public final boolean handleNode(XmlAttrReader attrReader, int tagDepth) {
    if (attrReader.isAtNodeStart(tagDepth) && attrReader.nodeNameIs("item")) {
      // The empty placeholder stays in place when an item has no "v" attribute, so every item
      // keeps its position.
      add("");
      attrReader.parseChildrenWith(this, valueParser());
      return true;
    }

    return false;
  }
}
