package v4;

import android.os.Parcel;

import app.model3.Entry;
import app.model3.MediaAsset;
import app.model3.ResourceSize;
import app.model3.ScoreItem;
import app.model3.TimedMediaAsset;
import app.util.XmlNodeBase;
import app.util.XmlPullReader;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The entries of a QR request or response. Each entry is a child element of the api node, and the
 * element name tells its kind: "ast" a media asset, "tas" a timed media asset, "sco" a score item,
 * "rsz" a resource size.
 */
public final class ItemList {

  private final List<Entry> items = new ArrayList<>();

  /** Null for an element name that is no entry kind. */
  private static Entry newEntry(String name) {
    // Names match in any case, so "AST" reads as a media asset; nameOf writes them in lower case.
    if ("ast".equalsIgnoreCase(name)) return new MediaAsset();
    if ("tas".equalsIgnoreCase(name)) return new TimedMediaAsset();
    if ("sco".equalsIgnoreCase(name)) return new ScoreItem();
    if ("rsz".equalsIgnoreCase(name)) return new ResourceSize();
    return null;
  }

  private static String nameOf(Entry item) {
    if (item instanceof MediaAsset) return "ast";
    if (item instanceof TimedMediaAsset) return "tas";
    if (item instanceof ScoreItem) return "sco";
    // Any entry of none of the three kinds above is written as "rsz".
    return "rsz";
  }

  /** The first entry of the given kind, or null. */
  private <E extends Entry> E first(Class<E> kind) {
    for (Entry item : items) {
      if (kind.isInstance(item)) return kind.cast(item);
    }
    return null;
  }

  public final ItemList add(Entry item) {
    // A null item is dropped, and this is returned so calls can be chained.
    if (item != null) items.add(item);
    return this;
  }

  public final boolean hasItems() {
    return !items.isEmpty();
  }

  public final void clear() {
    items.clear();
  }

  public final MediaAsset getAsset() {
    return first(MediaAsset.class);
  }

  public final ResourceSize getResourceSize() {
    return first(ResourceSize.class);
  }

  /** Reads the element the parser stands on; false when it is no entry. */
  public final boolean parseItem(XmlPullReader parser) {
    final Entry item = newEntry(parser.getNodeName());
    // An element that is no entry kind adds nothing and is left to the caller.
    if (item == null) return false;
    parser.parseChildren(item);
    items.add(item);
    return true;
  }

  /** Adds the entries among the child elements of parent; other elements are skipped. */
  public final void readXml(Node parent) {
    // A null parent adds nothing; text, comment and other non-element children are skipped.
    for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      final Entry item = child.getNodeType() == Node.ELEMENT_NODE ? newEntry(child.getNodeName()) : null;
      if (item != null) {
        item.readXml(child);
        items.add(item);
      }
    }
  }

  public final void appendTo(Document doc, Node parent) {
    for (Entry item : items) {
      // Entries are written in list order, each under its kind's element name.
      XmlNodeBase.writeNode(doc, parent, nameOf(item), item);
    }
  }

  public final void readFromParcel(Parcel source) {
    // Cleared first, so reading replaces the entries rather than appending to them.
    items.clear();
    Entry.readEntries(source, items);
  }

  public final void writeParcel(Parcel dest) {
    Entry.writeEntries(dest, items);
  }
}
