package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.catalog.ItemNode;
import app.device3.IndexPair;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.util.ParcelUtils;
import app.util2.StringUtils;

/**
 * Parcelable snapshot of one catalog item, a device installation of a project: its declaration
 * code, alias, kind version, the index ranges of the items above it and the kind entry of each of
 * its devices, looked up by the device's serial number.
 */
public final class DeviceDescriptor implements Parcelable {
	/**
	 * The name is never null: a null declaration code or alias becomes an empty string, and the
	 * parcel constructor reads back what writeToParcel wrote.
	 */
	private final String code;
	private final String alias;
	private final ConnectSettings.ItemBase type;
	private final List<IndexPair> entries;
	private final ArrayList<String> deviceKeys;
	private final ArrayList<ConnectSettings.AbstractEntry> deviceEntries;

	public DeviceDescriptor(final ItemNode item) {
		code = StringUtils.nullToEmpty(item.getDeclarationCode());
		alias = StringUtils.nullToEmpty(item.getAlias());
		type = item.getConfig();
		entries = IndexPair.collectFromChain(item);
		// deviceKeys and deviceEntries are parallel lists: index i of one belongs to index i of
		// the other. findSettings and writeToParcel both rely on this.
		deviceKeys = new ArrayList<>();
		deviceEntries = new ArrayList<>();
		for (final ScheduleHelper.DeviceGroup device : item.getItems()) {
			// A null label is stored as an empty string. findSettings maps a null key the same
			// way, so the two still match.
			deviceKeys.add(StringUtils.nullToEmpty(device.getLabel()));
			deviceEntries.add(device.getSource());
		}
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. If either side changes
	 * alone, every later field is misread.
	 */
	private DeviceDescriptor(final Parcel in) {
		code = ParcelUtils.readStringValue(in);
		alias = ParcelUtils.readStringValue(in);
		type = ConnectSettings.ItemBase.readItem(in);
		entries = IndexPair.readList(in);
		// The device count comes before the devices. Each device is then a key followed by its
		// entry.
		final int count = ParcelUtils.readInt(in);
		deviceKeys = new ArrayList<>(count);
		deviceEntries = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			deviceKeys.add(ParcelUtils.readStringValue(in));
			deviceEntries.add(ConnectSettings.AbstractEntry.readEntry(in));
		}
	}

	/**
	 * The declaration code (dclg) the item is registered under.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * The alias when the item has one, else its declaration code.
	 */
	public String getDisplayName() {
		return StringUtils.isEmpty(alias) ? code : alias;
	}

	public ConnectSettings.ItemBase getType() {
		return type;
	}

	public List<IndexPair> getEntries() {
		return entries;
	}

	/**
	 * The kind entry of the device with this serial number, or null when the item has no such
	 * device.
	 */
	public ConnectSettings.AbstractEntry findSettings(final String key) {
		// With duplicate serial numbers, indexOf finds the first, so later devices with the same
		// key are never returned.
		final int index = deviceKeys.indexOf(StringUtils.nullToEmpty(key));
		return index < 0 ? null : deviceEntries.get(index);
	}

	/**
	 * The access point through which the item's devices are reached locally.
	 */
	public ConnectSettings.WifiAp getConnectDetails() {
		return type == null ? null : type.getWifiAp();
	}

	/**
	 * The image of the item's kind as its filters pick it without device details; 0 without a
	 * kind.
	 */
	public int getAttempts() {
		return type == null ? 0 : type.resolveFilter(null, null, null, null, null, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		ParcelUtils.writeString(dest, code);
		ParcelUtils.writeString(dest, alias);
		ConnectSettings.ItemBase.writeItem(dest, type);
		IndexPair.writeList(dest, entries);
		// The size goes first so the reader knows how many key/entry pairs follow.
		ParcelUtils.writeInt(dest, deviceKeys.size());
		for (int i = 0; i < deviceKeys.size(); i++) {
			ParcelUtils.writeString(dest, deviceKeys.get(i));
			ConnectSettings.AbstractEntry.writeEntry(dest, deviceEntries.get(i));
		}
	}

	public static final Creator<DeviceDescriptor> CREATOR = new Creator<DeviceDescriptor>() {
		@Override
		public DeviceDescriptor createFromParcel(final Parcel source) {
			return new DeviceDescriptor(source);
		}

		@Override
		public DeviceDescriptor[] newArray(final int size) {
			return new DeviceDescriptor[size];
		}
	};
}
