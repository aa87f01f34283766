/*
 * Parcelable int formatters behind one formatInt method, chosen by createIntFormat. The plain
 * variant uses Integer.toString. The count variant uses StringUtils.formatInt with a grouped flag,
 * the only state written to or read from a Parcel, since the base writes and reads nothing.
 */
package app.format;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

import app.util2.StringUtils;

public interface IntFormat {

	abstract String formatInt(Context context, int value);

	public static class PlainIntFormat extends IntFormatBase {

		public PlainIntFormat() {
		}

		@Override
		public final String formatInt(Context context, int value) {
			// For example, -1234 gives "-1234", with no grouping.
			return Integer.toString(value);
		}

		public static final Creator<PlainIntFormat> CREATOR = new Creator<PlainIntFormat>() {
			@Override
			public final PlainIntFormat createFromParcel(Parcel source) {
				return new PlainIntFormat(source);
			}
			@Override
			public final PlainIntFormat[] newArray(int size) {
				return new PlainIntFormat[size];
			}
		};

		protected PlainIntFormat(Parcel source) {
			super(source);
		}
	}

	public static class CountIntFormat extends IntFormatBase {

		public CountIntFormat() {
		}

		@Override
		public final String formatInt(Context context, int value) {
			return StringUtils.formatInt(value, grouped);
		}

		/**
		 * Defaults to true and is restored from the Parcel after the base's data, which is empty.
		 */
		protected boolean grouped = true;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			ParcelUtils.writeBoolean(dest, grouped);
		}

		public static final Creator<CountIntFormat> CREATOR = new Creator<CountIntFormat>() {
			@Override
			public final CountIntFormat createFromParcel(Parcel source) {
				return new CountIntFormat(source);
			}
			@Override
			public final CountIntFormat[] newArray(int size) {
				return new CountIntFormat[size];
			}
		};

		protected CountIntFormat(Parcel source) {
			super(source);
			grouped = ParcelUtils.readBoolean(source);
		}
	}

	public static abstract class IntFormatBase implements IntFormat, Parcelable {
	
		/**
		 * true gives the grouping-capable CountIntFormat, and false gives PlainIntFormat.
		 */
		public static final IntFormatBase createIntFormat(boolean withDelimiters) {
			return withDelimiters
					? new CountIntFormat()
					: new PlainIntFormat();
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		protected IntFormatBase() {
		}

		protected IntFormatBase(Parcel source) {
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}
}
