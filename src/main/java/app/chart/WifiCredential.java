package app.chart;

import android.content.Context;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import app.catalog.Catalog;
import app.catalog.GroupNode;
import app.util.ParcelUtils;

/**
 * Where a new device of a project can be placed.
 */
public final class WifiCredential {
	private WifiCredential() {
	}

	/**
	 * The areas of a project in catalog order: the key each is registered under and its title.
	 */
	public static final class WifiCredentialList {
		/**
		 * keys and titles are parallel: the same index names the same area.
		 */
		private final List<String> keys;
		private final List<String> titles;

		private WifiCredentialList(final List<String> keys, final List<String> titles) {
			this.keys = keys;
			this.titles = titles;
		}

		public static WifiCredentialList fromNetworks(final Catalog catalog) {
			final List<String> keys = new ArrayList<>();
			final List<String> titles = new ArrayList<>();
			for (final GroupNode area : catalog.getRoutes()) {
				keys.add(area.getKey());
				titles.add(area.editor().title);
			}
			return new WifiCredentialList(keys, titles);
		}

		/**
		 * Null when the parcel holds no list, matching saveToParcel.
		 */
		public static WifiCredentialList readFrom(final Parcel source) {
			// The presence flag comes first, so a null list round-trips as null.
			if (!ParcelUtils.readBoolean(source)) {
				return null;
			}
			final List<String> keys = new ArrayList<>();
			final List<String> titles = new ArrayList<>();
			// The count is followed by alternating key and title strings. This must match the
			// write order in saveToParcel.
			final int count = ParcelUtils.readInt(source);
			for (int i = 0; i < count; i++) {
				keys.add(ParcelUtils.readStringValue(source));
				titles.add(ParcelUtils.readStringValue(source));
			}
			return new WifiCredentialList(keys, titles);
		}

		public static void saveToParcel(final Parcel target, final WifiCredentialList list) {
			// Writes the flag, then the count, then key and title for each area. readFrom reads
			// them back in this order.
			ParcelUtils.writeBoolean(target, list != null);
			if (list != null) {
				ParcelUtils.writeInt(target, list.keys.size());
				for (int i = 0; i < list.keys.size(); i++) {
					ParcelUtils.writeString(target, list.keys.get(i));
					ParcelUtils.writeString(target, list.titles.get(i));
				}
			}
		}

		public boolean isEmpty() {
			return keys.isEmpty();
		}

		/**
		 * The titles offered for choice, in the order of the keys.
		 */
		public List<String> getPasswords() {
			return titles;
		}

		public String getPasswordAt(final Context context, final int index) {
			// context is not used. An index outside the list gives null.
			return index >= 0 && index < titles.size() ? titles.get(index) : null;
		}

		/**
		 * The key of the area at this position, or null for a position outside the list.
		 */
		public String getSsidAt(final int index) {
			return index >= 0 && index < keys.size() ? keys.get(index) : null;
		}
	}
}
