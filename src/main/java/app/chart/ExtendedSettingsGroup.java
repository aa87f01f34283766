package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import app.device3.ApnSettings;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;

/**
 * Group of the extended softeners (kind 80 outside subtype 7); it shows the trip summary rows of its
 * water heater settings.
 */
final class ExtendedSettingsGroup extends TripSummaryItem {

	/**
	 * The CREATOR brings a parcelled descriptor back as this subclass rather than the base.
	 */
	public static final class Descriptor extends ApnSettings {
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

		/**
		 * Package-private, so only code in this package creates descriptors; the Parcel
		 * constructor serves CREATOR.
		 */
		Descriptor(final int kind, final int subtype) {
			super(kind, subtype);
		}

		private Descriptor(final Parcel in) {
			super(in);
		}

		@Override
		protected final ScheduleHelper.DeviceGroup createItem(final PlaceRecord place, final ConnectSettings.AbstractEntry entry) {
			// The new group holds this descriptor as its settings.
			return new ExtendedSettingsGroup(place, entry, this);
		}
	}

	private ExtendedSettingsGroup(final PlaceRecord place, final ConnectSettings.AbstractEntry entry, final Descriptor descriptor) {
		super(place, entry, descriptor);
	}
}
