/*
 * The fields are written as name, value and then the type's ordinal, the same order the Parcel
 * constructor reads them. All three fields are final and set once.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import app.device2.OperatingState;
import app.util.ParcelUtils;

/**
 * Parcelable name, value and type triple. A missing type falls back to OperatingState.osUnknown when read.
 */
public abstract class NamedTypedItem implements Parcelable {

	protected final String itemName;
	protected final String itemValue;
	protected final OperatingState itemType;

	protected NamedTypedItem(Parcel in) {
		itemName = ParcelUtils.readStringValue(in);
		itemValue = ParcelUtils.readStringValue(in);
		itemType = ParcelUtils.readEnumOrDefault(in, OperatingState.osUnknown);
	}

	protected NamedTypedItem(String name, String value, OperatingState type) {
		itemName = name;
		itemValue = value;
		itemType = type;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeString(dest, itemName);
		ParcelUtils.writeString(dest, itemValue);
		// Storing the ordinal ties the Parcel form to the declaration order of the OperatingState
		// constants.
		ParcelUtils.writeEnumOrdinal(dest, itemType);
	}
}
