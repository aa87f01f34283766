/*
 * Holds a named, described group of typed header items plus a list of index pairs, and moves it
 * through an Android Parcel. The Parcel constructor and writeToParcel handle the fields in the
 * same order: device item, name, description, count, items, links. A change to one must be
 * mirrored in the other, or every later read shifts out of step. Subclasses supply a Creator so
 * the typed item list can be rebuilt on read.
 */
package app.device3;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.ItemBase;
import app.util2.StringUtils;
import app.util.ParcelUtils;

public abstract class EntityBase<Dvc extends EntityBase.EntityHeader> implements Parcelable {
	protected final String name, description;
	protected final ItemBase device;
	protected final int count;
	protected final ArrayList<Dvc> items;
	protected final List<IndexPair> links;
	
	/**
	 * deviceMapper is the Creator that rebuilds each element of the typed item list; the read
	 * order here must match writeToParcel field for field.
	 */
	protected EntityBase(final Parcel source, final Creator<Dvc> deviceMapper) {
		this.device = ItemBase.readItem(source);
		this.name = ParcelUtils.readStringValue(source); this.description = ParcelUtils.readStringValue(source);
		this.count = ParcelUtils.readInt(source);
		this.items = ParcelUtils.readTypedArrayList(source, deviceMapper);
		this.links = IndexPair.readList(source);
	}//end flexible constructor
	
	protected EntityBase(final ItemBase device, final String name, final String description, final int count,
		final ArrayList<Dvc> devices, final List<IndexPair> links) {
		// Description is turned from null into empty so writeString always gets a value; name is
		// stored as given.
		this.device = device; this.name = name; this.description = StringUtils.nullToEmpty(description);
		this.count = count; this.items = devices; this.links = links;
	}//end strict constructor
	
	@Override public final int describeContents() { return 0; }
	@Override public final void writeToParcel(final Parcel target, final int flags) {
		ItemBase.writeItem(target, device);
		ParcelUtils.writeString(target, name); ParcelUtils.writeString(target, description);
		ParcelUtils.writeInt(target, count); ParcelUtils.writeTypedList(target, items);
		IndexPair.writeList(target, links);
	}//end writeToParcel()
	
	public static abstract class EntityHeader implements Parcelable {
		protected final String title;
		protected final AbstractEntry type;
		
		/**
		 * Reads the title, then the type, in the order writeToParcel writes them; the title is
		 * written with writeStringOrNull, so it may come back null.
		 */
		protected EntityHeader(final Parcel source) { this.title = ParcelUtils.readString(source); this.type = AbstractEntry.readEntry(source); }
		
		protected EntityHeader(final String title, final AbstractEntry type) { this.title = title; this.type = type; }
		
		@Override public final int describeContents() { return 0; }
		@Override public final void writeToParcel(final Parcel target, final int flags) {
			ParcelUtils.writeStringOrNull(target, title); AbstractEntry.writeEntry(target, type);
		}//end writeToParcel()
	}//end EntityHeader
}//end EntityBase
