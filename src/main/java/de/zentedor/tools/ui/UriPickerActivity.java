/*
 * Transparent activity that lets the user pick an image and returns its Uri to the caller. On
 * first create it checks the storage permission and, when that is held, the photo directory
 * permissions. If any is missing, it runs PermissionSettingsActivity and picks only after an OK
 * result. The picked data goes through IntentUtils.getPickedUri and is returned under
 * resultUriKey, which callers read with getResultUri. needsPermissionCheck is saved with the
 * instance state, so a recreated activity does not start the check or the picker a second time.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.ui.ActivityLauncher;
import app.ui.ExtendedIntent;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PermissionUtils;
import app.util.PluginScreen;
import app.util2.IntentUtils;

public final class UriPickerActivity extends BaseActivity2 {
	public static final class UriOptions extends ActivityLauncher.LauncherBase implements Parcelable {

		public static final Creator<UriPickerActivity.UriOptions> CREATOR = new Parcelable.Creator<UriPickerActivity.UriOptions>() {

			@SuppressLint("MissingPermission")
			@Override
			public final UriPickerActivity.UriOptions createFromParcel( final Parcel parcel ) {
				// Reads only the confirmation flag, matching the single boolean that writeToParcel
				// writes.
				return new UriOptions( ParcelUtils.readBoolean( parcel ) );
			}

			@Override
			public final UriPickerActivity.UriOptions[] newArray( final int size ) {
				return new UriPickerActivity.UriOptions[ size ];
			}
		};
		/**
		 * Passed to IntentUtils.getPickedUri when the pick result is handled.
		 */
		private final boolean requireConfirmation;

		public UriOptions( final boolean requireConfirmation ) {
			this.requireConfirmation = requireConfirmation;
		}

		@Override
		public final IntentBuilder create( final Context context ) {
			final IntentBuilder intent = buildTransparentActivity( context, UriPickerActivity.class );
			// Stored under the string optionsKey, which onCreate2 reads back with
			// getRequiredParcelable rather than the id-based lookup the permission options use.
			intent.putParcelable( optionsKey, this );
			return intent;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel( final Parcel dest, final int flags ) {
			ParcelUtils.writeBoolean( dest, this.requireConfirmation );
		}
	}//class UriOptions

	private final static int EPERMISSIONS_SETTINGS = 1;
	private final static int EPICK_IMAGE = 2;
	private final static String baseKey = CsBaseActivity.tagOf( UriPickerActivity.class );
	/**
	 * All keys share the class tag prefix and differ by one suffix character, so options, result
	 * and saved-state entries don't collide.
	 */
	private final static String optionsKey = baseKey + 'b';
	private final static String resultUriKey = baseKey + 'r';
	private final static String stateKey = baseKey + 's';
	private UriOptions options;
	/**
	 * Starts true and is cleared before the check runs, so once saved, a recreated activity skips
	 * both the check and the picker.
	 */
	private boolean needsPermissionCheck = true;

	public UriPickerActivity() {
		super();
	}

	/**
	 * Sets a cancel result only when the activity is alive; otherwise it just finishes.
	 */
	private final void finishWithCancel() {
		if( this.isActivityAlive() ) {
			this.finishWithCode( Activity.RESULT_CANCELED );
		} else {
			this.finishActivity();
		}
	}

	public static final Uri getResultUri( final int resultCode, final ExtendedIntent result ) {
		// Returns null for any non-OK code or a missing intent, so callers need a single null
		// check.
		if( ( resultCode == Activity.RESULT_OK ) && ( result != null ) ) {
			return (Uri)result.getParcelable( resultUriKey );
		}
		return null;
	}

	@Override
	protected final boolean handleActivityResult( final int requestCode,final int resultCode,final ExtendedIntent intent ) {
		switch( requestCode ) {
			case EPERMISSIONS_SETTINGS: {
				if( resultCode == Activity.RESULT_OK ) {
					// OK from the permission flow means it reached proceed, so the picker starts
					// now; any other code cancels.
					this.launchPickerIntent();
				} else {
					this.finishWithCancel();
				}
				return true;
			}
			case EPICK_IMAGE: {
				if( ( resultCode == Activity.RESULT_OK ) && ( intent != null ) ) {
					// A null Uri here, a non-OK code or missing data all end in the cancel below.
					final Uri pickedUri = IntentUtils.getPickedUri( this.getContext(), intent.build(), this.options.requireConfirmation );
					if( pickedUri != null ) {
						if( this.isActivityAlive() ) {
							final ExtendedIntent resultIntent = ExtendedIntent.createEmpty();
							resultIntent.putParcelable( resultUriKey, pickedUri );
							this.finishWithResult( Activity.RESULT_OK, resultIntent );
						} else {
							this.finishActivity();
						}

						return true;
					}
				}
				this.finishWithCancel();
				return true;
			}
		}
		return super.handleActivityResult( requestCode, resultCode, intent );
	}

	@Override
	protected final void onCreate2( final PluginScreen savedInstanceState ) {
		super.onCreate2( savedInstanceState );
		this.options = (UriOptions)this.getLifecycleHost().getRequiredParcelable( optionsKey );
		// On recreation the saved flag replaces the default, so a pending picker result is not
		// followed by a second picker launch.
		if( savedInstanceState != null ) {
			this.needsPermissionCheck = savedInstanceState.getBoolean( stateKey, this.needsPermissionCheck );
		}
		if( this.needsPermissionCheck ) {
			this.needsPermissionCheck = false;
			final PermissionUtils.Permission storagePermission = IntentUtils.storagePermission;

			final PermissionUtils.Permission[] initialImageDirPermissions = IntentUtils.photoDirectory.getPermissions( false );

			final boolean haveStoragePermission = PermissionUtils.checkGranted( this.getContext(), storagePermission, false );

			final boolean hasImageDirPermissions;
			// Directory permissions are checked only when storage is granted; without storage the
			// request below runs anyway, and a null array counts as nothing extra to check.
			if( haveStoragePermission && ( initialImageDirPermissions != null ) ) {
				hasImageDirPermissions = PermissionUtils.allGrantedArray( this.getContext(), initialImageDirPermissions, false );
			} else {
				hasImageDirPermissions = true;
			}

			if( haveStoragePermission && hasImageDirPermissions ) {
				this.launchPickerIntent();
			} else {
				// Requests storage plus any directory permissions; the outcome arrives as
				// EPERMISSIONS_SETTINGS.
				final PermissionSettingsActivity.SettingsOptions settingsOptions = new PermissionSettingsActivity.SettingsOptions().addPermission( storagePermission );
				if( initialImageDirPermissions != null ) {
					settingsOptions.addPermissionArray( initialImageDirPermissions );
				}
				settingsOptions.launch( this.getActivity(), EPERMISSIONS_SETTINGS );
			}
		}
	}

	@Override
	protected final void onSaveState( final BundleState state ) {
		super.onSaveState( state );
		state.putBoolean( stateKey, this.needsPermissionCheck );
	}

	private final void launchPickerIntent() {
		final Intent imageIntent = IntentUtils.pickImageIntent();
		// A failed start ends the activity with a cancel, since no EPICK_IMAGE result will arrive.
		final boolean started = IntentUtils.startActivityForResultSafely( this.getActivity(), imageIntent, EPICK_IMAGE );
		if( !started ) {
			this.finishWithCancel();
		}
	}
}
