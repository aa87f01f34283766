/*
 * Wraps a float and an optional formatter as a Text piece. getText and provide both format the
 * value on each call and return null when there is no formatter. getPlainText gives the raw
 * number. Parceling writes the float followed by the named formatter.
 */
package app.text;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

import app.callbacks.ParcelableItem;

import app.format.FloatFormat;

import app.util2.MathUtils;

public final class FloatText extends Text {
  private float value;
  private FloatFormat formatter;

  public FloatText() {
    this.value = 0f;
    this.formatter = null;
  }

  public final void readFromParcel(Parcel source) {
    value = ParcelUtils.readFloat(source);
    formatter = ParcelUtils.readParcelableByName(source);
  }

  /**
   * The type bound makes the formatter Parcelable, which is what lets writeToParcel cast it.
   */
  public final <Formatter extends FloatFormat & Parcelable> FloatText withFormat(float value, Formatter format) {
    this.value = value;
    this.formatter = format;
    return this;
  }

  public final String getText(Context context) {
    // No caching happens: every call formats the value again through provide.
    return provide(context);
  }

  public final void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeFloat(dest, value);
    // Written in the same order readFromParcel reads: the float first, then the formatter.
    ParcelUtils.writeNullableParcelableWithName(dest, (Parcelable) formatter);
  }

  public final static Parcelable.Creator<FloatText> CREATOR =
      new ParcelableItem.ParcelableItemCreator<FloatText>(){
        protected final FloatText createInstance() {
          return new FloatText();
        }
        public final FloatText[] newArray(int size) {
          return new FloatText[size];
        }
      };

  public final String getPlainText() {
    // Ignores the formatter and always uses the raw value.
    return MathUtils.floatToString(value);
  }

  public final String provide(Context context) {
    return
        formatter == null ?
        null :

        formatter.format(context, value);
  }
}
