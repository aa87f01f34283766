/*
 * Wraps an int and an optional formatter as a Text piece. withValue and withValueAndFlag create
 * the formatter from a flag through IntFormatBase.createIntFormat, while withValueAndFormatter
 * takes one directly. Text is formatted again on every request, and the result is null when no
 * formatter is set.
 */
package app.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

import app.callbacks.ParcelableItem;

import app.format.IntFormat;

import app.util2.MathUtils;

public final class IntText extends Text {
  private int value;
  private IntFormat formatter;

  public IntText() {
    this.value = 0;
    this.formatter = null;
  }

  public final void readFromParcel(Parcel source) {
    value = ParcelUtils.readInt(source);
    formatter = ParcelUtils.readParcelableByName(source);
  }

  public final IntText withValue(int value) {
    // Equivalent to withValueAndFlag(value, true).
    return withValueAndFlag(value, true);
  }

  public final <Formatter extends IntFormat & Parcelable> IntText withValueAndFormatter(int value, Formatter format) {
    this.value = value;
    this.formatter = format;
    return this;
  }

  public final IntText withValueAndFlag(int value, boolean formatted) {
    // Any formatter set earlier is replaced by the one created from the flag.
    return withValueAndFormatter(value, IntFormat.IntFormatBase.createIntFormat(formatted));
  }

  public final String getText(Context context) {
    // No caching happens: every call formats again through provide.
    return provide(context);
  }

  public final void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeInt(dest, value);
    // Written in the same order readFromParcel reads: the int first, then the formatter.
    ParcelUtils.writeNullableParcelableWithName(dest, (Parcelable) formatter);
  }

  public final static Parcelable.Creator<IntText> CREATOR =
      new ParcelableItem.ParcelableItemCreator<IntText>(){
        protected final IntText createInstance() {
          return new IntText();
        }
        public final IntText[] newArray(int size) {
          return new IntText[size];
        }
      };

  public final String getPlainText() {
    // Uses the raw value and ignores the formatter.
    return MathUtils.intToString(value);
  }

  public final String provide(Context context) {
    return
        formatter == null ?
        null :

        formatter.formatInt(context, value);

  }
}
