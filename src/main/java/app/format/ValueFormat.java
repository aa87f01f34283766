package app.format;

import android.content.Context;
import android.os.Parcel;

import app.util.ParcelUtils;

import java.text.NumberFormat;

/**
 * Integer format with a fixed number of decimals: the value is read in units of 10^-decimals,
 * e.g. 125 with 1 decimal shows "12.5"; grouped adds thousands separators.
 */
public final class ValueFormat extends IntFormat.IntFormatBase {

	private final int decimals;
	private final boolean grouped;

	public static final ValueFormat create(int decimals, boolean grouped) {
		return new ValueFormat(decimals, grouped);
	}

	private ValueFormat(int decimals, boolean grouped) {
		this.decimals = decimals;
		this.grouped = grouped;
	}

	private ValueFormat(Parcel source) {
		super(source);
		decimals = ParcelUtils.readInt(source);
		grouped = ParcelUtils.readBoolean(source);
	}

	@Override
	public final String formatInt(Context context, int value) {
		// Uses the default locale, so the decimal and grouping separators follow the device
		// settings.
		final NumberFormat format = NumberFormat.getNumberInstance();
		format.setGroupingUsed(grouped);
		// Minimum and maximum are equal, so exactly that many decimals show: 120 with 2 decimals
		// gives "1.20".
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		// Divides as double: 125 with 1 decimal is 125 / 10 = 12.5.
		return format.format(value / Math.pow(10, decimals));
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor: base fields, then
		// decimals, then grouped.
		super.writeToParcel(dest, flags);
		ParcelUtils.writeInt(dest, decimals);
		ParcelUtils.writeBoolean(dest, grouped);
	}

	public static final Creator<ValueFormat> CREATOR = new Creator<ValueFormat>() {
		@Override
		public final ValueFormat createFromParcel(Parcel source) {
			return new ValueFormat(source);
		}
		@Override
		public final ValueFormat[] newArray(int size) {
			return new ValueFormat[size];
		}
	};
}
