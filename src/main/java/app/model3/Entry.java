/*
 * Base for the XML-backed parcelable entries in this package. It adds static helpers that move
 * whole lists of entries through a Parcel via ParcelUtils, and it leaves readXml abstract so that
 * each subclass reads its own attributes from a DOM node.
 */
package app.model3;

import android.os.Parcel;

import app.api.XmlRecord;
import app.callbacks.ParcelableItem;
import app.util.ParcelUtils;

import java.util.List;

import org.w3c.dom.Node;

public abstract class Entry extends XmlRecord implements ParcelableItem {

  /**
   * The constructor is package-private, so only classes in this package can extend Entry.
   */
  Entry() {
    super();
  }

  public static final void writeEntries(final Parcel target,
                                        final List<Entry> source) {
    ParcelUtils.writeParcelableCollection(target, source);
  }

  public static final void readEntries(final Parcel source,
                                       final List<Entry> target) {
    ParcelUtils.readParcelableCollection(source, target);
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public abstract void readXml(final Node source);
}
