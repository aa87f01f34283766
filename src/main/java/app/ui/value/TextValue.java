/*
 * Carries a piece of text either as a string resource id or as a literal string, and turns it into
 * a String for a context, a view or a CompositeText. In every method a nonzero resId takes
 * precedence over the text. Instances can be written to and read from a Parcel, including as
 * nullable values through fromParcel and toParcel.
 */
package app.ui.value;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ContextHolder;
import app.callbacks.TextProvider;

import app.util2.StringUtils;

import app.text.CompositeText;

import app.util.ParcelUtils;

public final class TextValue implements Parcelable, TextProvider<String>
{
    private final int resId;
    private final String text;
    private TextValue(int resId)
    {
        this.resId = resId;
        this.text = null;
    }

    private TextValue(String text)
    {
        this.resId = 0;
        this.text = text;
    }

    private TextValue(Parcel src)
    {
        this.resId = ParcelUtils.readInt(src); // 0: use text instead
        // The fields are read in the same order writeToParcel writes them: the int first, then the
        // string.
        this.text = ParcelUtils.readString(src);
    }

    @Override
    public final String getText(Context context)
    {
        int resId = this.resId;
        // With literal text the result may be null, unlike resolveFromView, which substitutes an
        // empty string.
        return (resId != 0 ? StringUtils.getResourceStringOrEmpty(context, resId) : this.text);
    }

    public final void applyTo(CompositeText composite)
    {
        int resId = this.resId;
        if(resId != 0)
            composite.appendResId(resId);
        else
            composite.appendText(this.text);
    }

    // +=================================================+
    // |                   P A R C E L                   |
    // +=================================================+

    public static final Parcelable.Creator<TextValue> CREATOR = new Parcelable.Creator() {
        @Override
        public TextValue createFromParcel(Parcel src) { return new TextValue(src); }
        @Override
        public TextValue[] newArray(int size) { return new TextValue[size]; }
    };

    /**
     * The counterpart of toParcel; both go through ParcelUtils' nullable helpers, so the two must
     * be used as a pair.
     */
    public static final TextValue fromParcel(Parcel src)
    { return ParcelUtils.readNullableParcelableWithCreator(src, CREATOR); }

    public static final void toParcel(Parcel dst, TextValue textValue)
    { ParcelUtils.writeNullableParcelable(dst, textValue); }

    @Override
    public final int describeContents() { return 0; }

    @Override
    public final void writeToParcel(Parcel dst, int flags)
    {
        ParcelUtils.writeInt(dst, this.resId);
        ParcelUtils.writeStringOrNull(dst, this.text);
    }

    // +=================================================+
    // |    T E X T   S Y S T E M   V I E W   S U P P O R T    |
    // +=================================================+

    public static final TextValue ofText(String text)
    { return new TextValue(text); }

    /**
     * Returns null instead of a TextValue for empty input, as judged by StringUtils.isEmpty.
     */
    public static final TextValue ofNonEmpty(String text)
    { return (StringUtils.isEmpty(text) ? null : new TextValue(text)); }

    public static final TextValue ofResource(int resId)
    { return new TextValue(resId); }

    public final String resolveFromView(ContextHolder view)
    {
        int resId = this.resId;
        if(resId != 0)
            return StringUtils.getResourceStringOrEmpty(view.getContext(), resId);
        String text = this.text;
        // Here a null literal becomes the empty string.
        return (text != null ? text : "");
    }
}
