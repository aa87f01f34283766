/*
 * Input filter that accepts an edit only when the resulting text parses as an int within the
 * bounds; both bounds travel through a Parcel. filter rebuilds the prospective text from the kept
 * prefix, the inserted source and the kept suffix.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import app.callbacks.ParcelableInputFilter;

final
public class RangeInputFilter implements ParcelableInputFilter
{
	private final int min;
	private final int max;

	public
	RangeInputFilter(int min, int max)
	{
		this.min = min;
		this.max = max;
	}

  @Override
	public int describeContents()
	{
		return 0;
	}

  @Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		try
		{
			final String r = source.subSequence(start, end).toString();
			final String l;
			if (dstart > 0)
				l = dest.subSequence(0, dstart).toString();
			else
				l = null;
			final int dlen = dest.length();
			final String m;
			if (dend < dlen)
				m = dest.subSequence(dend, dlen).toString();
			else
				m = null;
			// For example, with dest "15", replacing positions 1 to 2 with "2" gives l "1", r "2"
			// and m null, so the text checked is "12".
			final String string;
			if (l == null)
				if (m == null)
					string = r;
				else
					string = r + m;
			else
				if (m == null)
					string = l + r;
				else
					string = l + r + m;
			// Text that is empty or not a valid int, such as a lone minus sign, throws
			// NumberFormatException.
			int value = Integer.parseInt(string);
			if (isInRange(this.min, this.max, value))
				return null;
		}
		catch (NumberFormatException n)
		{		
		}
		// Returning null keeps the edit. Returning empty blocks an insertion but lets a deletion
		// through, since its source is already empty; clearing "5" leaves an empty field.
		return "";
	}

	// bounds may be given in either order
	private
	static final
	boolean isInRange(int min, int max, int value)
	{
		// For example, bounds (10, 1) accept 5; equal bounds accept only that value.
		if (max > min)
			return (value >= min) && (value <= max);
		else
			return (value >= max) && (value <= min);
	}

	public static final Parcelable.Creator<RangeInputFilter> CREATOR = new Parcelable.Creator<RangeInputFilter>()
	{
    @Override
		public RangeInputFilter createFromParcel(Parcel source)
		{
			return new RangeInputFilter(source);
		}
	  
    @Override
		public RangeInputFilter[] newArray(int size)
		{
			return new RangeInputFilter[size];
		}
	};
	
	private
	RangeInputFilter(Parcel source)
	{
		// Reads in the order writeToParcel writes: min, then max.
		this.min = ParcelUtils.readInt(source);
		this.max = ParcelUtils.readInt(source);
	}

  @Override
	public void writeToParcel(Parcel dest, int flags)
	{
		ParcelUtils.writeInt(dest, this.min);
		ParcelUtils.writeInt(dest, this.max);
	}	
}
