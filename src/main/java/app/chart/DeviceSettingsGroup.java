package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import app.callbacks.ThreadSafeContextHost;
import app.device3.DetailedStatus;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import report.layout.Item;
import resources2.StringIds;

/**
 * Group of the valve devices (kinds 140 to 145): a row for the valve state and, for the extended
 * kinds, the water hardness class.
 */
final class DeviceSettingsGroup extends ScheduleHelper.DeviceGroup {

	public static final class Descriptor extends DetailedStatus {
		public static final Parcelable.Creator<Descriptor> CREATOR = new Parcelable.Creator<Descriptor>() {
			@Override
			public final Descriptor createFromParcel(final Parcel in) {
				return new Descriptor(in);
			}

			@Override
			public final Descriptor[] newArray(final int size) {
				return new Descriptor[size];
			}
		};

		Descriptor(final int kind, final int subtype, final boolean extended) {
			super(kind, subtype, extended);
		}

		private Descriptor(final Parcel in) {
			super(in);
		}

		@Override
		protected final ScheduleHelper.DeviceGroup createItem(final PlaceRecord place, final ConnectSettings.AbstractEntry entry) {
			// The group keeps this descriptor as its settings, which the cast in getSettings
			// relies on.
			return new DeviceSettingsGroup(place, entry, this);
		}
	}

	private DeviceSettingsGroup(final PlaceRecord place, final ConnectSettings.AbstractEntry entry, final Descriptor descriptor) {
		super(place, entry, descriptor);
	}

	@Override
	protected final Descriptor getSettings() {
		// The cast holds because the only constructor takes a Descriptor.
		return (Descriptor) super.getSettings();
	}

	@Override
	protected final void fillRows(final ThreadSafeContextHost host, final Item.ItemBuilder builder, final boolean enabled) {
		// A disabled group shows no rows.
		if (enabled) {
			final Descriptor settings = getSettings();
			// Each row is skipped when its data is null.
			if (settings.valveInfo != null) {
				builder.addTextRes(host, StringIds.valveLabel, settings.valveInfo.getLabelRes());
			}
			// The hardness image needs both extraInfo and its whValue.
			if (settings.extraInfo != null && settings.extraInfo.whValue != null) {
				builder.addImage(host, settings.extraInfo.whValue);
			}
		}
	}
}
