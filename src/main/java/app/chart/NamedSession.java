/*
 * Ties session items to a parcelable factory: NamedSessionFactory creates NamedSession through
 * createItem, passing itself along. The private NamedSession constructor means the factory is the
 * only way to build one.
 */
package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import account.PlaceRecord;
import app.chart.ScheduleHelper.DeviceGroup;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.AbstractEntry;

final class NamedSession extends TripSummaryItem {

	public static final class NamedSessionFactory extends app.device3.WaterHeaterInfo {
		public static final Parcelable.Creator<NamedSessionFactory> CREATOR = new Parcelable.Creator<NamedSessionFactory>() {

			@Override
			public final NamedSessionFactory createFromParcel(final Parcel in) {
				return new NamedSessionFactory(in);
			}

			@Override
			public final NamedSessionFactory[] newArray(final int size) {
				return new NamedSessionFactory[size];
			}
		};

		/**
		 * Passes the string and unit ids through to the base class.
		 */
		NamedSessionFactory(final int stringId, final int unitId) {
			super(stringId, unitId);
		}
		
		private NamedSessionFactory(final Parcel in) {
			super(in);
		}

		@Override
		protected final DeviceGroup createItem(final PlaceRecord rules, final AbstractEntry type) {
			return new NamedSession(rules, type, this);
		}

	}
	
	private NamedSession(final PlaceRecord timestamp, final ConnectSettings.AbstractEntry type, final NamedSessionFactory factory) {
		super(timestamp, type, factory);
	}
}
