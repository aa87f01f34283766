/*
 * Parcelable float formatters behind one format method. The base holds the digit count and an
 * enabled flag. The fixed variant formats through MathUtils.formatDecimalTrim, and the flagged
 * variant through StringUtils.formatFloatFull with an extra trimZeros flag. Parcel layout builds
 * up through the hierarchy: the root writes nothing, the base writes digits then enabled, and the
 * flagged variant appends trimZeros. Each Parcel constructor reads in that same order, so any new
 * field has to be written and read after super's fields.
 */
package app.format;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.ParcelUtils;

import app.util2.MathUtils;
import app.util2.StringUtils;

public interface FloatFormat {

	abstract String format(Context context, float value);

	public static class FixedFloatFormat extends FloatFormatBase {

		public FixedFloatFormat(int digits) {
			super(digits);
		}

		@Override
		public String format(Context context, float value) {
			return MathUtils.formatDecimalTrim(value, digits, enabled);
		}

		public static final Creator<FixedFloatFormat> CREATOR = new Creator<FixedFloatFormat>() {
			@Override
			public final FixedFloatFormat createFromParcel(Parcel source) {
				return new FixedFloatFormat(source);
			}
			@Override
			public final FixedFloatFormat[] newArray(int size) {
				return new FixedFloatFormat[size];
			}
		};

		protected FixedFloatFormat(Parcel source) {
			super(source);
		}
	}

	public static class FlaggedFloatFormat extends FloatFormatBase {

		public FlaggedFloatFormat(int digits) {
			super(digits);
		}

		/**
		 * Defaults to true and has no setter; it changes only through a Parcel or through code
		 * with protected access.
		 */
		protected boolean trimZeros = true;

		@Override
		public String format(Context context, float value) {
			return StringUtils.formatFloatFull(value, digits, enabled, trimZeros);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			ParcelUtils.writeBoolean(dest, trimZeros);
		}

		public static final Creator<FlaggedFloatFormat> CREATOR = new Creator<FlaggedFloatFormat>() {
			@Override
			public final FlaggedFloatFormat createFromParcel(Parcel source) {
				return new FlaggedFloatFormat(source);
			}
			@Override
			public final FlaggedFloatFormat[] newArray(int size) {
				return new FlaggedFloatFormat[size];
			}
		};

		/**
		 * super reads digits and enabled first, matching the order writeToParcel wrote them in.
		 */
		protected FlaggedFloatFormat(Parcel source) {
			super(source);
			trimZeros = ParcelUtils.readBoolean(source);
		}

		/**
		 * Covariant override so chained calls keep the flagged type.
		 */
		@Override
		public final FlaggedFloatFormat disable() {
			return (FlaggedFloatFormat) super.disable();
		}
	}

	public static abstract class FloatFormatBase extends FloatFormatRoot {

		protected final int digits;
		protected FloatFormatBase(int digits) {
			this.digits = digits;
		}
		/**
		 * Changes this instance and returns it; there is no way to turn enabled back on.
		 */
		public FloatFormatBase disable() {
			enabled = false;
			return this;
		}

		protected boolean enabled = true;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			ParcelUtils.writeInt(dest, digits);
			ParcelUtils.writeBoolean(dest, enabled);
		}

		protected FloatFormatBase(Parcel source) {
			digits = ParcelUtils.readInt(source);
			enabled = ParcelUtils.readBoolean(source);
		}
	}

	public static abstract class FloatFormatRoot implements FloatFormat, Parcelable {

		public static final FloatFormatBase createFormat(boolean withFlags, int digits) {
			return withFlags
					? new FlaggedFloatFormat(digits)
					: new FixedFloatFormat(digits);
		}

		/**
		 * For example, (false, 2, false) gives a FixedFloatFormat with 2 digits and enabled set to
		 * false.
		 */
		public static final FloatFormatBase createFormatOption(boolean withFlags, int digits, boolean enabled) {
			final FloatFormatBase format = createFormat(withFlags, digits);
			return (enabled) ? format : format.disable();
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		/**
		 * Writes nothing; the Parcel layout starts in FloatFormatBase.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}
	}
}
