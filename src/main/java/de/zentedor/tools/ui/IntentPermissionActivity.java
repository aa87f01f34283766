/*
 * Permission-gated launcher that starts a wrapped Intent after the base request flow and passes
 * that intent's result back to its own caller. IntentOptions adds the Intent to the base options.
 * It writes the Intent after the base fields, so the parcel constructor reads it back in the same
 * order. proceed starts the intent for result under request code 5, and handleActivityResult
 * forwards that result unchanged.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.ui.ActivityLauncher;
import app.ui.ExtendedIntent;
import app.ui.ResultFactory;
import app.util.IntentBuilder;
import app.util.ParcelUtils;

public final class IntentPermissionActivity extends PermissionRequestActivity<IntentPermissionActivity.IntentOptions> {

	public static final class IntentOptions extends PermissionRequestActivity.PermissionOptions<IntentOptions> implements ResultFactory {

		public static final Creator<IntentOptions> CREATOR = new Parcelable.Creator<IntentOptions>() {
			@Override
			public final IntentOptions createFromParcel( final Parcel parcel ) {
				return new IntentOptions( parcel );
			}

			@Override
			public final IntentOptions[] newArray( final int size ) {
				return new IntentOptions[ size ];
			}
		};
		private Intent intent = null;

		public IntentOptions() {
			super();
		}

		private IntentOptions( final Parcel parcel ) {
			super(parcel );
			this.intent = (Intent)ParcelUtils.readParcelableByName( parcel );
		}

		@Override
		final Class<? extends PermissionRequestActivity> getFragmentClass() {
			return IntentPermissionActivity.class;
		}

		final Intent getIntent() {
			return this.intent;
		}

		/**
		 * Builds the Intent at once, so later changes to the builder are not seen; a null builder
		 * clears it, and proceed then just finishes.
		 */
		public final IntentOptions setFragment( final IntentBuilder intentbuilder ) {
			this.intent = ( intentbuilder == null ) ? null : intentbuilder.build();
			return this;
		}

		public final void show( final Context context ) {
			ActivityLauncher.installInto( this, context );
		}
		@Override
		public final IntentBuilder create( final Context context ) {
			return this.createFragment( context );
		}

		@Override
		public final void writeToParcel( final Parcel dest, final int flags ) {
			super.writeToParcel( dest, flags );
			ParcelUtils.writeNullableParcelableWithName( dest, this.intent );
		}
	}

	public IntentPermissionActivity() {
		super();
	}

	@Override
	protected final boolean handleActivityResult( final int requestCode, final int resultCode, final ExtendedIntent data ) {
		switch( requestCode ) {
			case EACTIVITY: {
				this.finishWithResult( resultCode, data );
				return true;
			}
		}
		return super.handleActivityResult( requestCode, resultCode, data );
	}

	@Override
	final void proceed() {
		final Intent intent = this.options.getIntent();
		if( intent != null ) {
			// When the activity is not alive, the intent is only fired from the context and no
			// result comes back, so this screen finishes right away.
			if( this.isActivityAlive() ) {
				BaseActivity.startForResult( this.getActivity(), EACTIVITY, intent );
				return;
			}
			BaseActivity.launchIntent( this.getContext(), intent );
		}
		this.finishActivity();
	}

	/**
	 * Kept apart from the base class codes 1 to 4, so this result is not taken for a permission
	 * step.
	 */
	private final static int EACTIVITY = 5;
}
