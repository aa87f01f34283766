/*
 * A Parcelable pair of name and value, both fixed at construction. The Parcel form is the name
 * followed by the value, and describeContents reports no special contents.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

public abstract class NamedItem implements Parcelable {

	protected final String itemName;
	protected final String itemValue;

	protected NamedItem(Parcel in) {
		itemName = ParcelUtils.readStringValue(in);
		itemValue = ParcelUtils.readStringValue(in);
	}

	protected NamedItem(String name, String value) {
		itemName = name;
		itemValue = value;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeStringOrNull(dest, itemName);
		ParcelUtils.writeStringOrNull(dest, itemValue);
	}
}
