/*
 * Holds an int colour value or a colour resource id and resolves the id once through
 * ViewUtil.getColor. A boolean records which form is held. A second boolean records whether
 * resolution has run, and setting an id or reading from a parcel clears it.
 */
package app.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import de.zentedor.tools.ui.ViewUtil;

import app.util.ParcelUtils;

import app.callbacks.ParcelableItem;

/**
 * A colour given either directly or as a colour resource, resolved lazily.
 */
public final class Dimension implements ParcelableItem {
  /**
   * Only set directly by readFromParcel. setResId resets it to 0 until resolve fills it.
   */
  private int value;
  private int resId;
  private boolean hasResId;
  private boolean resolved;

  public Dimension() {
    this.value = 0;
    this.resId = 0;
    this.hasResId = false;
    this.resolved = false;
  }

  public final void readFromParcel(Parcel source) {
    // One boolean and then one int are read, matching writeToParcel. The int goes to resId or
    // value depending on the boolean.
    hasResId = ParcelUtils.readBoolean(source);
    int val = ParcelUtils.readInt(source);
    if (hasResId) {
      resId = val;
    } else {
      value = val;
    }
    resolved = false;
  }

  public final void setResId(int value) {
    this.resId = value;
    this.hasResId = true;
    this.value = 0;
    this.resolved = false;
  }

  public final int resolve(Context context) {
    // After the first call the stored value is returned unchanged, even when a different context
    // is passed later.
    if (!resolved) {
      resolved = true;
      if (hasResId) {
        value = ViewUtil.getColor(context, resId);
      }
    }
    return this.value;
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeBoolean(dest, hasResId);
    // Only the resource id is written when present, so the resolved colour is never parceled.
    ParcelUtils.writeInt(dest, hasResId ? resId : value);
  }

  public final static Parcelable.Creator<Dimension> CREATOR =
      new ParcelableItem.ParcelableItemCreator<Dimension>(){
        protected final Dimension createInstance() {
          return new Dimension();
        }
        public final Dimension[] newArray(int size) {
          return new Dimension[size];
        }
      };

  public final static Dimension read(Parcel source) {
    // Reads the nullable form, so it pairs with write and may return null.
    return ParcelUtils.readNullableParcelableWithCreator(source, CREATOR);
  }

  public final static void write(Parcel dest, Dimension item) {
    ParcelUtils.writeNullableParcelable(dest, item);
  }
}
