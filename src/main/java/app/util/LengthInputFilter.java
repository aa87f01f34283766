/*
 * A Parcelable input filter that caps text length by delegating to InputFilter.LengthFilter. Only
 * maxLength travels through the parcel. The delegate is built lazily on the first filter call, so
 * a restored instance recreates it from that value.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;

import app.callbacks.ParcelableInputFilter;

public final class LengthInputFilter implements ParcelableInputFilter
{
	private final int maxLength;
	/**
	 * Stays null until the first filter call; it is not parcelled.
	 */
	private InputFilter filter = null;

	public LengthInputFilter(final int aMaxLength)
	{
		maxLength = aMaxLength;
	}

	@Override
	public final int describeContents()
	{
		return 0;
	}

	@Override
	public final CharSequence filter(final CharSequence aSource, final int aStart, final int aEnd, final Spanned aDest, final int aDstart, final int aDend)
	{
		if (filter == null)
		{
			filter = new InputFilter.LengthFilter(maxLength);
		}
		return filter.filter(aSource, aStart, aEnd, aDest, aDstart, aDend);
	}

	@Override
	public final void writeToParcel(final Parcel aParcel, final int aFlags)
	{
		// writeToParcel and the parcel constructor must agree on this single int.
		ParcelUtils.writeInt(aParcel, maxLength);
	}

	@SuppressWarnings("WeakerAccess")
	public static final Parcelable.Creator<LengthInputFilter> CREATOR = new Parcelable.Creator<LengthInputFilter>()
		{
			@Override
			public LengthInputFilter createFromParcel(final Parcel aParcel)
			{
				return new LengthInputFilter(aParcel);
			}

			@Override
			public LengthInputFilter[] newArray(final int aSize)
			{
				return new LengthInputFilter[aSize];
			}
		};

	private LengthInputFilter(final Parcel aParcel)
	{
		maxLength = ParcelUtils.readInt(aParcel);
	}
}
