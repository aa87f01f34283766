/*
 * Parcelable items that fill themselves from a Parcel, plus a Creator base that builds a blank
 * instance with createInstance and then calls readFromParcel on it.
 */
package app.callbacks;

import android.os.Parcel;
import android.os.Parcelable;

public interface ParcelableItem extends Parcelable
{
	public void readFromParcel(Parcel p);

	public static abstract class ParcelableItemCreator<T extends ParcelableItem> implements Creator<T>
	{
		protected abstract T createInstance();

		@Override
		public final T createFromParcel(Parcel p)
		{
			final T newItem;

			// The instance must be empty but usable, because readFromParcel fills it in place.
			newItem = createInstance();
			newItem.readFromParcel(p);
			return newItem;
		}
	};

	public static abstract class ParcelableItemCreatorBase<T extends ParcelableItem> extends ParcelableItemCreator<T>
	{
	};
}
