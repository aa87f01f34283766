/*
 * Holds an Entry whose only state is a scope string, carried as the "sco" attribute in XML and as
 * a nullable string in a Parcel.
 */
package app.model3;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** An entry holding only a scope, stored in the "sco" attribute. */
public final class ScoreItem extends Entry {

  /**
   * The scope is null by default and after clear, and writeToParcel uses writeStringOrNull so that
   * null can be written.
   */
  private String scope = null;

  public ScoreItem() {
    super();
  }

  public ScoreItem(final String scope) {
    super();
    this.scope = scope;
  }

  @Override
  public final boolean handleNode(final XmlPullReader reader, final int base) {
    // Only the "sco" attribute is claimed; every other event returns false for the caller to
    // handle.
    if (!reader.isAtAttribute(base)) {
      return false;
    } else if (reader.attributeNameIs("sco")) {
      this.scope = reader.getAttribute().toString();
    } else {
      return false;
    }
    return true;
  }

  @Override
  public final void readFromParcel(final Parcel source) {
    this.scope = ParcelUtils.readString(source);
  }

  @Override
  public final void appendNode(final Document document,
                               final Node node) {
    XmlUtils.setAttribute(document, node, "sco", this.scope);
  }

  @Override
  public final void clear() {
    this.scope = null;
  }

  @Override
  public final void readXml(final Node source) {
    // Unlike handleNode, this path reads "sco" straight from the DOM node, with no reader
    // involved.
    this.scope = XmlUtils.getAttr(source, "sco");
  }

  @Override
  public final void writeToParcel(final Parcel dest,
                                  final int flags) {
    ParcelUtils.writeStringOrNull(dest, this.scope);
  }

  /**
   * createInstance gives the creator an empty ScoreItem to start from, and newArray supplies typed
   * arrays.
   */
  public static final Parcelable.Creator<ScoreItem> CREATOR = new ParcelableItem.ParcelableItemCreator<ScoreItem>() {
    @Override
    protected final ScoreItem createInstance() {
      return new ScoreItem();
    }

    @Override
    public final ScoreItem[] newArray(final int size) {
      return new ScoreItem[size];
    }
  };
}
