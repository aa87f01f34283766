/*
 * Holds one immutable name and value pair that can travel in a Parcel, plus a list type for such
 * pairs. The two strings are written name first, then value, and the parcel constructor reads them
 * back in that order.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.util.ParcelUtils;

public abstract class NamedValue2 implements Parcelable
{
	protected final String name;
	protected final String value;
	
	protected NamedValue2(Parcel parcel)
	{
		name = ParcelUtils.readStringValue(parcel);
		value = ParcelUtils.readStringValue(parcel);
	}
	
	protected NamedValue2(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
	
	@Override
	public final int describeContents()
	{
		return 0;
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags)
	{
		ParcelUtils.writeString(dest, name);
		ParcelUtils.writeString(dest, value);
	}
	
	public static abstract class NamedValueList<Item extends NamedValue2> extends ArrayList<Item> implements Parcelable
	{
		protected NamedValueList()
		{
		}
		
		/**
		 * Subclasses pass the item creator, which readTypedList uses to rebuild each element into
		 * this list.
		 */
		protected NamedValueList(Parcel parcel, Creator<Item> creator)
		{
			ParcelUtils.readTypedList(parcel, this, creator);
		}
		
		@Override
		public final int describeContents()
		{
			return 0;
		}
		
		@Override
		public final void writeToParcel(Parcel dest, int flags)
		{
			ParcelUtils.writeTypedList(dest, this);
		}
	}
}
