/*
 * A two-part name whose parts fall back to the default language code and the current country when
 * unset, joined with a separator for display. Defaults are filled lazily on first read, and the
 * object is parcelable.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.util2.StringUtils;

public class DisplayName implements ParcelableItem {

    public static final Parcelable.Creator<DisplayName> CREATOR = new Parcelable.Creator<DisplayName>() {
        public final DisplayName[] newArray(int size) {
            return new DisplayName[size];
        }
        public final DisplayName createFromParcel(Parcel in) {
            return new DisplayName(in);
        }

    };

    private String first = null;
    private String second = null;

    public DisplayName() {}

    public DisplayName(Parcel in) {readFromParcel(in);}

    public static final DisplayName createDefault() {
        return new DisplayName().set(nullIfBlank(Language.defaultCode()), nullIfBlank(CountryCode.currentCountry()));
    }

    private static final String nullIfBlank(String code) {
        // Returns the literal text "null" for an empty or missing code, so getFirst and getSecond
        // always return a non-null string.
        return StringUtils.isEmpty(code) ? "null" : code;
    }

    final boolean hasSecond() {
        return StringUtils.isNotEmpty(second);
    }

    /**
     * Parcelable API
     */
    @Override
    public final void readFromParcel(Parcel in) {
        // Reads in the order writeToParcel writes: first, then second.
        first = ParcelUtils.readString(in);
        second = ParcelUtils.readString(in);
    }

    public final DisplayName set(String first, String second) {
        return setFirst(first).setSecond(second);
    }

    public DisplayName setFirst(String first) {
        this.first = first;
        return this;
    }

    public DisplayName setSecond(String second) {
        this.second = second;
        return this;
    }

    public final String join(char sep) {
        // Goes through the getters, so missing parts are filled first. For example, with first
        // "en", second unset and current country "US", the separator '-' gives "en-US".
        return getFirst() + sep + getSecond();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final String getFirst() {
        // Stores the default once filled, so hasFirst and hasSecond, which test the stored fields,
        // become true after the first get.
        if (!hasFirst()) first = nullIfBlank(Language.defaultCode());
        return first;
    }

    public final String getSecond() {
        if (!hasSecond()) second = nullIfBlank(CountryCode.currentCountry());
        return second;
    }

    final boolean hasFirst() {
        return StringUtils.isNotEmpty(first);
    }

    @Override
    public final String toString() {
        return join('-');
    }

    /**
     * Parcelable API
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringOrNull(dest, first);
        ParcelUtils.writeStringOrNull(dest, second);
    }
}
