package app.chart;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import app.callbacks.ParcelableInputFilter;

/**
 * Input rules of register codes, which consist of letters and digits only.
 */
public final class CodeNumberCodec {
	private CodeNumberCodec() {
	}

	/**
	 * Drops every character that is neither a letter nor a digit. Holds no state, so it parcels as
	 * nothing.
	 */
	public static final class AlnumInputFilter implements ParcelableInputFilter {
		@Override
		public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
			// Stays null while every character is kept, so valid input allocates nothing.
			StringBuilder kept = null;
			for (int i = start; i < end; i++) {
				final char c = source.charAt(i);
				// isLetterOrDigit also accepts non-ASCII letters and digits, such as ä.
				if (Character.isLetterOrDigit(c)) {
					if (kept != null) {
						kept.append(c);
					}
				} else if (kept == null) {
					// At the first dropped character the kept prefix is copied once; example:
					// "ab-1" gives "ab1".
					kept = new StringBuilder(end - start);
					kept.append(source, start, i);
				}
			}
			// Null keeps the input unchanged, as the InputFilter contract allows.
			return kept;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
		}

		public static final Parcelable.Creator<AlnumInputFilter> CREATOR = new Parcelable.Creator<AlnumInputFilter>() {
			@Override
			public AlnumInputFilter createFromParcel(final Parcel source) {
				// Nothing is parcelled, so a new instance is equivalent to the one written.
				return new AlnumInputFilter();
			}

			@Override
			public AlnumInputFilter[] newArray(final int size) {
				return new AlnumInputFilter[size];
			}
		};
	}
}
