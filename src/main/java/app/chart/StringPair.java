/*
 * Parcelable key and value pair exposing the base item's name and value fields.
 */
package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

public final class StringPair extends app.device3.NamedItem {
	public static final Parcelable.Creator<StringPair> CREATOR = new Parcelable.Creator<StringPair>() {
		
		@Override
		public final StringPair createFromParcel(final Parcel in) {
			return new StringPair(in);
		}
		
		@Override
		public final StringPair[] newArray(final int size) {
			return new StringPair[size];
		}
	};

	private StringPair(final Parcel in) {
		super(in);
	}
	
	public StringPair(final String key, final String value) {
		super(key, value);
	}

	public final String getName() {
		return itemName;
	}

	public final String getValue() {
		return itemValue;
	}
}
