package app.text;

import android.content.Context;
import android.os.Parcel;

import app.util.ParcelUtils;

import java.util.List;

import app.callbacks.ParcelableItem;

import app.callbacks.TextProvider;

/**
 * Base of parcelable text pieces that resolve with a Context or give a plain debug string.
 */
public abstract class Text implements ParcelableItem, TextProvider<String> {

  public final int describeContents() {
    return 0;
  }

  public abstract String getText(Context context);

  public abstract String getPlainText();

  /**
   * The text resolved afresh, without a cached value.
   */
  public abstract String provide(Context context);

  /**
   * Reads into items the count and named elements that writeItemsTyped writes.
   */
  public static void readItems(Parcel source, List<Text> items) {
    ParcelUtils.readParcelableCollection(source, items);
  }

  public static void writeItemsTyped(Parcel dest, List<Text> items) {
    ParcelUtils.writeParcelableCollection(dest, items);
  }

}
