package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import app.callbacks.ThreadSafeContextHost;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import report.layout.Item;

/**
 * Group of a kind without its own group type; it shows no rows besides the description line every
 * group gets.
 */
final class NodeSettingsGroup extends ScheduleHelper.DeviceGroup {

	public static final class Descriptor extends ScheduleHelper.DeviceGroup.Descriptor {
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
		 * kind and subtype go to the base descriptor unchanged.
		 */
		Descriptor(final int kind, final int subtype) {
			super(kind, subtype);
		}

		private Descriptor(final Parcel in) {
			super(in);
		}

		@Override
		protected final ScheduleHelper.DeviceGroup createItem(final PlaceRecord place, final ConnectSettings.AbstractEntry entry) {
			// Each group keeps the descriptor that made it.
			return new NodeSettingsGroup(place, entry, this);
		}
	}

	private NodeSettingsGroup(final PlaceRecord place, final ConnectSettings.AbstractEntry entry, final Descriptor descriptor) {
		super(place, entry, descriptor);
	}

	/**
	 * Left empty: the base adds the description line, and enabled has no effect on this group.
	 */
	@Override
	protected final void fillRows(final ThreadSafeContextHost host, final Item.ItemBuilder builder, final boolean enabled) {
	}
}
