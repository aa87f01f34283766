/*
 * Holds either a literal string or a string resource id and produces text from it, with a
 * transform hook that subclasses can override. getText resolves the resource once, applies the
 * transform once and keeps the result in the text field. For resource text it redoes both steps
 * when the default locale changes. provide resolves and transforms again on every call without
 * changing state.
 */
package app.text;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import de.zentedor.tools.ui.ViewUtil;

import app.util.ParcelUtils;

import java.util.Locale;

import app.callbacks.ParcelableItem;

import app.util2.MathUtils;
import app.util2.StringUtils;

public class StringOrResText extends Text {
  /**
   * After getText this holds the resolved and transformed result, not only the literal set by
   * withText.
   */
  private String text;
  private int resId;
  private boolean hasResId;
  private boolean resolved;
  /**
   * True for new instances. withoutLocale and readFromParcel turn it off, which stops the locale
   * check in getText.
   */
  private boolean localeSensitive;
  private Locale locale;
  /**
   * Keeps the transform from being applied twice to the same text.
   */
  private boolean transformed;

  public StringOrResText() {
    this.text = null;
    this.resId = 0;
    this.hasResId = false;
    this.transformed = false;
    this.localeSensitive = true;
    this.resolved = false;
    this.locale = null;
  }

  public void readFromParcel(Parcel source) {
    this.localeSensitive = false;
    // A resource id is read with transformed false, so the loaded string is transformed on first
    // use. Literal text brings its saved flag, so already-transformed text is not transformed
    // again.
    if (this.hasResId = ParcelUtils.readBoolean(source)) {
      this.resId = ParcelUtils.readInt(source);
      transformed = false;
    } else {
      this.text = ParcelUtils.readString(source);
      transformed = ParcelUtils.readBoolean(source);
    }
    this.resolved = false;
  }

  protected String transform(String input) {
    return input;
  }

  public final String provide(Context context) {
    String value =
        hasResId ?
            StringUtils.getResourceStringDefault(context, resId, null) :
            text;
    // The transform runs on every call here, and both a missing resource and a null text pass null
    // into it.
    return transform(value);
  }

  public final StringOrResText withoutLocale() {
    this.localeSensitive = false;
    return this;
  }

  public final StringOrResText withResId(int resId) {
    this.resId = resId;
    this.hasResId = true;

    // Switching to an id drops any literal or resolved text. withText below clears the id the same
    // way.
    this.text = null;
    this.transformed = false;
    return this;
  }

  public final StringOrResText withChar(char text) {
    return withText(text + "");
  }

  public final StringOrResText withText(String text) {
    this.text = text;
    this.hasResId = false;

    this.resId = 0;
    this.transformed = false;
    return this;
  }

  public final String getText(Context context) {
    // Only resource text follows the locale, since literal text does not change. A locale change
    // resets both flags so the string is loaded again and transformed again.
    if (localeSensitive && hasResId) {
      Locale currentLocale = Locale.getDefault();
      if (locale == null || !locale.equals(currentLocale)) {
        locale = currentLocale;
        resolved = false;

        transformed = false;
      }
    }
    if (!resolved) {
      resolved = true;

      if (hasResId) {
        // Overwrites the text field, so the resource string replaces whatever was stored before.
        text = StringUtils.getResourceStringDefault(context, resId, null);
      }
    }
    if (!transformed) {
      text = transform(text);
      transformed = true;
    }
    return text;
  }

  public void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeBoolean(dest, this.hasResId);
    if (this.hasResId) {
      ParcelUtils.writeInt(dest, this.resId);
    } else {
      ParcelUtils.writeStringOrNull(dest, this.text);
      // The transformed flag travels with literal text so the reader knows not to apply the
      // transform again.
      ParcelUtils.writeBoolean(dest, transformed);
    }
  }

  public final static Parcelable.Creator<StringOrResText> CREATOR =
      new ParcelableItem.ParcelableItemCreator<StringOrResText>(){
        protected final StringOrResText createInstance() {
          return new StringOrResText();
        }

        public final StringOrResText[] newArray(int size) {
          return new StringOrResText[size];
        }
      };

  /**
   * Returns the resource id as a number. For literal text it returns the text itself, or "null"
   * when StringUtils.isEmpty says it is empty.
   */
  public final String getPlainText() {
    String s;
    if (hasResId) {
      int resInt = resId;
      s = MathUtils.intToString(resInt);
    } else {
      s = text;
      if (StringUtils.isEmpty(s)) {
        s = "null";
      }
    }
    return s;
  }

  public final static StringOrResText fromTypedArray(TypedArray a, int index) {
    StringOrResText item = null;
    // A resource id wins over a literal string. If the attribute has neither, null is returned.
    int resId = a.getResourceId(index, 0);
    if (resId != 0) {
      item = new StringOrResText().withResId(resId);
    } else {
      String text = a.getString(index);
      if (text != null) {
        item = new StringOrResText().withText(text);
      }
    }
    return item;
  }

  public final void showIn(Activity activity, int duration) {
    if (activity != null) {
      // Tests resId against 0 rather than checking hasResId. A null activity shows nothing.
      if (this.resId != 0) {
        ViewUtil.showToast(activity, resId, duration);
      } else {
        ViewUtil.showToast(activity, text, duration);
      }
    }
  }
}
