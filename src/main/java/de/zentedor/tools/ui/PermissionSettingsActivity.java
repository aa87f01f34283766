/*
 * Permission request screen with no extra payload. SettingsOptions adds nothing to the parceled
 * base fields and points createFragment at this class. Once the base flow reaches proceed, the
 * activity finishes with RESULT_OK.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public final class PermissionSettingsActivity extends PermissionRequestActivity<PermissionSettingsActivity.SettingsOptions> {

	public static final class SettingsOptions extends PermissionRequestActivity.PermissionOptions<SettingsOptions> {

		public static final Creator<PermissionSettingsActivity.SettingsOptions> CREATOR = new Parcelable.Creator<PermissionSettingsActivity.SettingsOptions>() {
			@Override
			public final SettingsOptions createFromParcel( final Parcel parcel ) {
				return new SettingsOptions( parcel );
			}

			@Override
			public final SettingsOptions[] newArray( final int size ) {
				return new SettingsOptions[ size ];
			}
		};

		public SettingsOptions() {
			super();
		}

		private SettingsOptions( final Parcel parcel ) {
			super( parcel );
		}

		@Override
		final Class<? extends PermissionRequestActivity> getFragmentClass() {
			return PermissionSettingsActivity.class;
		}
	}

	public PermissionSettingsActivity() {
		super();
	}

	@Override
	final void proceed() {
		// Only this path sets RESULT_OK; the base class's other exits call finishActivity instead,
		// and UriPickerActivity treats anything but OK as a cancel.
		this.finishWithCode( Activity.RESULT_OK );
	}
}
