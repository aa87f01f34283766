/*
 * Builds a parcelable list of operating system entries, each holding a name, a version and an
 * operating state, from catalog items with selected config ids. collectEntries is the only
 * producer and findEntries fixes the ids it uses.
 */
package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.catalog.Catalog;
import app.catalog.ItemNode;
import app.chart.ScheduleHelper.DeviceGroup;
import app.device2.OperatingState;
import app.util2.ArrayUtils;
import app.util2.StringUtils;

public final class OsEntry extends app.device3.NamedTypedItem {
	public static final Parcelable.Creator<OsEntry> CREATOR = new Parcelable.Creator<OsEntry>() {

		@Override
		public final OsEntry createFromParcel(final Parcel in) {
			return new OsEntry(in);
		}

		@Override
		public final OsEntry[] newArray(final int size) {
			return new OsEntry[size];
		}
	};
	
	private OsEntry(final Parcel in) {
		super(in);
	}
	
	private OsEntry(final String os, final String version, final OperatingState state) {
		super(os, version, state);
	}
	
	/**
	 * Keeps only items whose config id is in osIds and whose declaration code is non-empty, and
	 * keeps them in catalog order. An item with no version of its own, whose children also report
	 * none, is dropped.
	 */
	private static final ArrayList<OsEntry> collectEntries(final Catalog catalog, final int... osIds) {
		final ArrayList<OsEntry> result = new ArrayList<>();
		StringBuilder versionBuilder = null;
		for(final ItemNode cur: catalog.getFlatItems()) {
			if (ArrayUtils.indexOfInt(osIds, cur.getConfig().getId()) >= 0) {
				final String name = cur.getDeclarationCode();
				if (StringUtils.isNotEmpty(name)) {
					String version = cur.getVersion();
					if (StringUtils.isEmpty(version)) {
						// no own version: join the versions of the children
						if (versionBuilder == null) versionBuilder = new StringBuilder(); else versionBuilder.setLength(0);
						for(final DeviceGroup loader: cur.getItems()) {
							final String loaderVersion = loader.getVersion();
							if (StringUtils.isNotEmpty(loaderVersion)) {
								if (versionBuilder.length() > 0) versionBuilder.append(" + ");
								versionBuilder.append(loaderVersion);
							}
						}
						version = versionBuilder.toString();
					}
					// Starts from osUnknown and folds each child's status through lowerPriority.
					// The loop stops at osOffline4Ever because later children can no longer change
					// the outcome.
					OperatingState state = OperatingState.osUnknown;
					for(final DeviceGroup loader: cur.getItems()) {
						state = OperatingState.lowerPriority(state, loader.getGroupStatus());
						if (state == OperatingState.osOffline4Ever) break;
					}
					if (StringUtils.isNotEmpty(version)) result.add(new OsEntry(name, version, state));
				}
			}
		}
		return result;
	}
	
	public static final ArrayList<OsEntry> findEntries(final Catalog catalog) {
		return collectEntries(catalog, 34, 43);
	}
	
	public final String getName() {
		return itemName;
	}

	public final String getVersion() {
		return itemValue;
	}
	
	public final OperatingState getOsType() {
		return itemType;
	}
}
