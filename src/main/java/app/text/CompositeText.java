/*
 * Builds one string from a list of Text pieces that are appended or replaced through chained
 * calls. getCachedText joins each piece's getText result and keeps the joined string. The cache is
 * dropped whenever a piece is added. While the instance is marked dirty, it is also dropped when
 * the default locale changes. provide rebuilds the string from each piece's provide result without
 * caching. Parcel writing and reading pass the piece list through Text's collection helpers.
 */
package app.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import app.callbacks.ParcelableItem;

import app.callbacks.TextProvider;

import app.util2.MathUtils;
import app.util2.StringUtils;

public final class CompositeText implements ParcelableItem, TextProvider<String> {
  private final ArrayList<Text> items;
  /**
   * When true, getCachedText compares the default locale on every call. It starts true,
   * readFromParcel sets it false, and markDirty sets it true again.
   */
  private boolean dirty;
  private Locale locale;
  /**
   * Held in an AtomicReference so a cached null result (every piece returned null) can be told
   * apart from no cache at all.
   */
  private AtomicReference<String> cache;

  public CompositeText() {
    this.items = new ArrayList<Text>();
    this.dirty = true;
    this.locale = null;
    this.cache = null;
  }

  public final void readFromParcel(Parcel source) {
    // A parceled instance skips locale checks until markDirty is called, so its first joined text
    // stays cached until a piece is added.
    dirty = false;
    Text.readItems(source, items);
  }

  private final void clearCache() {
    cache = null;
  }

  /**
   * Writes the piece count, then a comma and the plain text of each piece. For example, pieces "a"
   * and "b" give "2,a,b".
   */
  public final String toDebugString() {
    StringBuilder b = new StringBuilder();
    b.append(MathUtils.intToString(items.size()));
    if (!items.isEmpty()) {
      for (Text item : items) {
        b.append(',');
        b.append(item.getPlainText());
      }
    }
    return b.toString();
  }

  public final CompositeText appendResId(int resId) {
    StringOrResText item = new StringOrResText();
    item.withResId(resId);
    return addItem(item);
  }

  public final CompositeText appendChar(char text) {
    StringOrResText item = new StringOrResText();
    item.withChar(text);
    return addItem(item);
  }

  public final CompositeText appendSpace() {
    return appendChar(' ');
  }

  public final CompositeText appendText(String text) {
    StringOrResText item = new StringOrResText();
    item.withText(text);
    return addItem(item);
  }

  public final boolean isEmpty() {
    return items.isEmpty();
  }

  /**
   * Returns null when there are no pieces. Otherwise it joins each non-null getText result. For
   * example, "Hi", a space and a resource piece give "Hi " followed by the resource string.
   */
  public final String getCachedText(Context context) {
    if (items.isEmpty()) {
      return null;
    }
    // Read into a local variable so a locale change can drop both this copy and the field before
    // the rebuild check.
    AtomicReference<String> cache = this.cache;
    if (dirty) {
      Locale currentLocale = Locale.getDefault();
      // A null locale means no locale has been recorded yet, so the first dirty call always
      // records one and rebuilds.
      if (locale == null || !locale.equals(currentLocale)) {
        locale = currentLocale;
        clearCache();

        cache = null;
      }
    }
    if (cache == null) {
      StringBuilder result = null;
      for (Text item : items) {
        final String text = item.getText(context);
        if (text != null) {
          // The builder is only created on the first non-null piece, so all-null pieces yield null
          // rather than an empty string.
          if (result == null) {
            result = new StringBuilder();
          }
          result.append(text);
        }
      }
      return (this.cache = new AtomicReference<String>(result != null ? result.toString() : null)).get();
    }
    return cache.get();
  }

  public final String getText(Context context) {
    // Same text as getCachedText, but with no pieces or all-null pieces it gives an empty string.
    return StringUtils.nullToEmpty(getCachedText(context));
  }

  public final void setText(String text) {
    items.clear();
    appendText(text);
  }

  public final void setResId(int resId) {
    items.clear();
    appendResId(resId);
  }

  public final void writeToParcel(Parcel dest, int flags) {
    Text.writeItemsTyped(dest, items);
  }

  public final int describeContents() {
    return 0;
  }

  public final CompositeText addItem(Text item) {
    items.add(item);
    // Every change to the pieces goes through here or clears the list first, so the joined text is
    // rebuilt on the next read.
    clearCache();
    return this;
  }

  /**
   * Rebuilds the string on each call from each piece's provide result, skipping nulls, and returns
   * null if none remain.
   */
  public final String provide(Context context) {
    if (items.isEmpty()) {
      return null;
    }
    StringBuilder result = null;
    for (Text item : items) {
      final String text = item.provide(context);
      if (text != null) {
        if (result == null) {
          result = new StringBuilder();
        }
        result.append(text);
      }
    }
    return result != null ? result.toString() : null;
  }

  /**
   * readNullable reads what writeNullable wrote (a presence flag, so the item may be null); read
   * reads what write wrote (a non-null item with no flag).
   */
  public final static CompositeText readNullable(Parcel source) {
    return ParcelUtils.readNullableParcelableWithCreator
        (source, CREATOR);
  }

  public final static CompositeText read(Parcel source) {
    return ParcelUtils.readParcelableWithCreator
        (source, CREATOR);
  }

  public final static void writeNullable(Parcel dest, CompositeText item) {
    ParcelUtils.writeNullableParcelable(dest, item);
  }

  public final static void write(Parcel dest, CompositeText item) {
    ParcelUtils.writeNonNullParcelable(dest, item);
  }

  public final static Parcelable.Creator<CompositeText> CREATOR =
      new ParcelableItem.ParcelableItemCreator<CompositeText>(){
        protected final CompositeText createInstance() {
          return new CompositeText();
        }
        public final CompositeText[] newArray(int size) {
          return new CompositeText[size];
        }
      };

  /**
   * Null-safe and returns its argument, so it can wrap a value inline.
   */
  public final static CompositeText markDirty(CompositeText item) {
    if (item != null) {
      item.dirty = true;
    }
    return item;
  }

  public final CompositeText appendNewline() {
    return appendChar('\n');
  }

  /**
   * Replaces the pieces by the given one.
   */
  public final CompositeText set(Text item) {
    items.clear();
    return addItem(item);
  }

  /**
   * Whether the text set without a context (literal pieces) ends with a space.
   */
  public final boolean endsWithSpace() {
    // Uses the last piece's plain text, so a resource piece gives its id number and never ends
    // with a space.
    final String text = items.isEmpty() ? null : items.get(items.size() - 1).getPlainText();
    return text != null && text.endsWith(" ");
  }
}
