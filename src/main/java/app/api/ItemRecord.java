/*
 * Holds one integer id that moves between XML and Parcel forms. Pull parsing fills it from an "id"
 * attribute, document building writes it back, and ParcelUtils carries it through a Parcel. 0
 * means unset: clear resets to 0, and appendNode omits it. The DOM readXml does nothing, so only
 * the pull path fills the id.
 */
package app.api;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;

import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ItemRecord extends XmlRecord implements ParcelableItem {

	private int id = 0;

	ItemRecord() {
	}

	public final void setAppId(int id) {
		this.id = id;
	}

	@Override
	protected void readXml(Node node) {
	}

	@Override
	public final boolean handleNode(XmlPullReader reader, int level) {
		boolean match = false;
		// Claims only an attribute named "id" at the given level; returning false leaves every
		// other node to the caller.
		if (reader.isAtAttribute(level) && reader.attributeNameIs("id")) {
			this.id = reader.getAttribute().getInt();
			match = true;
		}
		return match;
	}

	@Override
	public final void appendNode(Document document, Node parent) {
		if (id != 0) {
			XmlUtils.setInt(document, parent, "id", id);
		}
	}

	@Override
	public final void clear() {
		this.id = 0;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void readFromParcel(Parcel source) {
		id = ParcelUtils.readInt(source);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeInt(dest, id);
	}

	/**
	 * Nullable write; readRecord is its counterpart and reads through CREATOR.
	 */
	public static final void writeRecord(Parcel dest, ItemRecord record) {
		ParcelUtils.writeNullableParcelable(dest, record);
	}

	/**
	 * Supplies empty instances and typed arrays to the ParcelableItemCreator base.
	 */
	public static final Parcelable.Creator<ItemRecord> CREATOR = new ParcelableItemCreator<ItemRecord>() {
		@Override
		public final ItemRecord[] newArray(int size) {
			return new ItemRecord[size];
		}

		@Override
		protected final ItemRecord createInstance() {
			return new ItemRecord();
		}
	};

	public static final ItemRecord readRecord(Parcel source) {
		return ParcelUtils.readNullableParcelableWithCreator(source, CREATOR);
	}
}
