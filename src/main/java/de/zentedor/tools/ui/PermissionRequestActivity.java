/*
 * Transparent activity that requests runtime permissions described by a parcelable options object,
 * then calls the subclass hook proceed. A caller builds the options, createFragment puts them into
 * the launch intent under OPTIONS_KEY, and onCreate2 reads them back; the request starts only on a
 * fresh create. The flow may show a permission-group dialog first and then asks the system.
 * Denials of permissions that are not merely ignored lead to a settings dialog or a denied notice,
 * and a return from app settings re-runs the request. Request codes 1 to 4 route each step's
 * result to its handler.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PermissionGroupInfo;
import android.os.Parcel;
import android.os.Parcelable;

import app.res.AppResources;
import resources.ResourceIds;
import app.ui.ActivityLauncher;
import app.ui.CallbackLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PermissionUtils;
import app.util.PluginScreen;
import app.util2.IntentUtils;
import app.util2.ListUtils;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public abstract class PermissionRequestActivity<OptionsType extends PermissionRequestActivity.PermissionOptions<?>> extends BaseActivity2 {
	public abstract static class PermissionOptions<SubType extends PermissionOptions> implements CallbackLauncher,Parcelable {
		private final EnumSet<PermissionUtils.Permission> requestedPermissions = EnumSet.noneOf( PermissionUtils.Permission.class );
		/**
		 * Ignored permissions are still requested, but a denial of one of them alone does not stop
		 * the flow from proceeding; the add methods take permissions out of this set.
		 */
		private final EnumSet<PermissionUtils.Permission> ignoredPermissions = EnumSet.noneOf( PermissionUtils.Permission.class );
		/**
		 * Zero for the three int resources and null for styleRes make the getters fall back to the
		 * AppResources defaults.
		 */
		private int themeRes = 0;
		private int titleRes = 0;
		private int messageRes = 0;
		private Integer styleRes = null;

		protected PermissionOptions() {
			super();
		}

		/**
		 * Must read in the order writeToParcel writes: requested set, ignored set, theme, title,
		 * message, then the nullable style.
		 */
		PermissionOptions( final Parcel parcel ) {
			this.requestedPermissions.addAll( ParcelUtils.readEnumSetOrEmpty( parcel, PermissionUtils.Permission.class ) );
			this.ignoredPermissions.addAll( ParcelUtils.readEnumSetOrEmpty( parcel, PermissionUtils.Permission.class ) );
			this.themeRes = ParcelUtils.readInt( parcel );
			this.titleRes = ParcelUtils.readInt( parcel );
			this.messageRes = ParcelUtils.readInt( parcel );
			this.styleRes = ParcelUtils.readNullableInt( parcel );
		}

		private final static boolean containsPermission( final EnumSet<PermissionUtils.Permission> permissions,final String name ) {
			for( final PermissionUtils.Permission permission : permissions ) {
				if( StringUtils.equalsNullSafe( permission.getManifestName(),name ) ) {
					return true;
				}
			}
			return false;
		}

		public SubType addPermission( final PermissionUtils.Permission permission ) {
			if( !this.requestedPermissions.contains( permission ) ) {
				this.requestedPermissions.add( permission );
			}
			this.ignoredPermissions.remove( permission );
			@SuppressWarnings( "unchecked" )
			final SubType options = (SubType)this;
			return options;
		}

		public SubType addPermissionSet( final EnumSet<PermissionUtils.Permission> permissions ) {
			this.requestedPermissions.addAll( permissions );
			this.ignoredPermissions.removeAll( permissions );
			@SuppressWarnings( "unchecked" )
			final SubType options = (SubType)this;
			return options;
		}

		public PermissionOptions addPermissionArray( final PermissionUtils.Permission[] permissions ) {
			// Each element goes through addPermission, so duplicates are harmless and each one is
			// also removed from the ignored set.
			for( final PermissionUtils.Permission permission : permissions ) {
				this.addPermission( permission );
			}
			return this;
		}

		@Override
		final public int describeContents() {
			return 0;
		}

		abstract Class<? extends PermissionRequestActivity> getFragmentClass();

		/**
		 * Targets the subclass's activity through getFragmentClass and stores this options object
		 * under OPTIONS_KEY, where onCreate2 reads it back.
		 */
		final IntentBuilder createFragment( final Context context ) {
			final IntentBuilder activityIntent = buildTransparentActivity( context, this.getFragmentClass() );

			activityIntent.putParcelableById( OPTIONS_KEY, this );
			return activityIntent;
		}

		@Override
		public void launch( final Activity activity,final int requestCode ) {
			ActivityLauncher.launch( this,activity,requestCode );
		}

		@Override
		public void launchWithCallback( final Activity activity,final int requestCode,final ElementIdState onResultCallback ) {
			CsBaseActivity.launchForResultWith( activity,requestCode,this.createFragment( activity ),onResultCallback );
		}

		/**
		 * Removes in place the denied names that are ignored but not requested. The index advances
		 * only when nothing was removed, so the element that shifts into slot i is checked next.
		 * Example: with ignored {A} and requested {B}, the list [A, B] becomes [B].
		 */
		final void removeIgnoredPermissions( final List<String> permissions ) {
			if( !this.ignoredPermissions.isEmpty() ) {
				int i = 0;
				int size = permissions.size();
				while( i < size ) {
					final String name = permissions.get( i );
					if( containsPermission( this.ignoredPermissions, name ) && !containsPermission( this.requestedPermissions, name ) ) {
						permissions.remove( i );
						size--;
					} else {
						i++;
					}
				}
			}
		}

		final int getMessageRes() {
			if( this.messageRes != 0 ) {
				return this.messageRes;
			}
			return AppResources.DEFAULT_MESSAGE;
		}

		final int getTitleRes() {
			if( this.titleRes != 0 ) {
				return this.titleRes;
			}
			return AppResources.DEFAULT_TITLE;
		}

		/**
		 * Unlike the other getters, an explicitly set 0 is kept here; handlePermissionsRequest
		 * then treats the style as empty and shows no group dialog.
		 */
		final int getStyleRes() {
			if( this.styleRes != null ) {
				return this.styleRes.intValue();
			}
			return AppResources.DEFAULT_STYLE;
		}

		/**
		 * Requested first, then ignored. An empty result makes handlePermissionsRequest go
		 * straight to proceed without asking the system.
		 */
		final List<PermissionUtils.Permission> getAllPermissions() {
			final List<PermissionUtils.Permission> allPermissions = new ArrayList<PermissionUtils.Permission>( this.requestedPermissions.size() + this.ignoredPermissions.size() );
			allPermissions.addAll( this.requestedPermissions );
			allPermissions.addAll( this.ignoredPermissions );
			return allPermissions;
		}

		final int getThemeRes() {
			if( this.themeRes != 0 ) {
				return this.themeRes;
			}
			return AppResources.DEFAULT_THEME;
		}

		@Override
		public void writeToParcel( final Parcel dest,final int flags ) {
			ParcelUtils.writeEnumSet( dest, this.requestedPermissions );
			ParcelUtils.writeEnumSet( dest, this.ignoredPermissions );
			ParcelUtils.writeInt( dest, this.themeRes );
			ParcelUtils.writeInt( dest, this.titleRes );
			ParcelUtils.writeInt( dest, this.messageRes );
			ParcelUtils.writeNullableInt( dest, this.styleRes );
		}

		public final List<PermissionGroupInfo> getPermissionGroups( final Activity activity ) {
			return PermissionUtils.getGroupInfos( activity, this.requestedPermissions, this.ignoredPermissions );
		}

	}

	private final static int OPTIONS_KEY = ResourceIds.PERMISSION_OPTIONS;
	/**
	 * Set in onCreate2 from the launch intent; the cast is unchecked, so the intent must carry the
	 * matching options subclass.
	 */
	OptionsType options;

	PermissionRequestActivity() {
		super();
	}

	@Override
	protected boolean handleActivityResult( final int requestCode, final int resultCode, final ExtendedIntent data ) {
		switch( requestCode ) {
			// Back from the app settings screen: ask again without the group dialog, whatever the
			// result code.
			case EIGNORED_PERMISSION_SETTINGS: {
				this.handlePermissionsRequest( false );
				return true;
			}
			case EIGNORED_PERMISSIONS_RESULT: {
				// The group dialog's answer: OK continues to the system request, anything else
				// finishes.
				if( resultCode == Activity.RESULT_OK ) {
					this.handlePermissionsRequest( false );
				} else {
					this.finishActivity();
				}
				return true;
			}
			case EPERMISSIONS_SETTINGS: {
				// OK from the denied-permissions dialog opens the app settings screen; its return
				// is handled by EIGNORED_PERMISSION_SETTINGS above.
				if( resultCode == Activity.RESULT_OK ) {
					BaseActivity.startForResult( this.getActivity(), EIGNORED_PERMISSION_SETTINGS, IntentUtils.appSettingsIntent( this.getContext(), false ) );
				} else {
					this.finishActivity();
				}
				return true;
			}
		}
		return super.handleActivityResult( requestCode, resultCode, data );
	}

	/**
	 * foreground is true only on the first create. Re-runs after settings or the group dialog pass
	 * false, so the group dialog appears at most once per fresh start.
	 */
	private final void handlePermissionsRequest( final boolean foreground ) {
		final List<PermissionUtils.Permission> permissions = this.options.getAllPermissions();
		if( permissions.isEmpty() ) {
			this.proceed();
		} else {
			final int requestStyle = this.options.getStyleRes();
			// The group dialog needs a foreground run and a style whose string is not empty; a
			// style of 0 counts as empty.
			if( foreground && StringUtils.isNotEmpty( ( requestStyle != 0 ) ? this.getStringRes( requestStyle ) : null ) ) {
				final List<PermissionGroupInfo> groupInfos = this.options.getPermissionGroups( this.getActivity() );
				if( !ListUtils.isNullOrEmpty( groupInfos ) ) {
					final ManagedDialog<?> dialog = PermissionUtils.buildDialog( this.getContext(), groupInfos, this.options.getThemeRes(), requestStyle, AppResources.GROUPS_MESSAGE );
					if( dialog != null ) {
						dialog.showForResultSet( this.getActivity(), EIGNORED_PERMISSIONS_RESULT, DialogResult.NONE );
						return;
					}
				}
			}
			// Reached when no group dialog was wanted or none could be built.
			this.postResults( EPERMISSION_REQUEST, permissions );
		}
	}

	@Override
	protected final void onCreate2( final PluginScreen savedInstanceState ) {
		super.onCreate2( savedInstanceState );
		// Read on every create so a recreated instance has options too, but the request starts
		// only when there is no saved state.
		this.options = (OptionsType)this.getLifecycleHost().getRequiredParcelableById( OPTIONS_KEY );
		if( savedInstanceState == null ) {
			this.handlePermissionsRequest( true );
		}
	}

	@Override
	public final boolean onPermissionResult( final int requestCode, final String[] permissions, final int[] results, final boolean cancelled, final boolean granted ) {
		switch( requestCode ) {
			case EPERMISSION_REQUEST: {
				// A cancelled request skips all checks below and goes straight to proceed.
				if( !cancelled ) {
					if( granted ) {
						PermissionUtils.showDeniedResults( this.getActivity(), permissions, results );
						this.finishActivity();
						return true;
					} else {
						final List<String> deniedPermissions = PermissionUtils.deniedPermissions( permissions, results );
						// A null list from deniedPermissions is handled like the granted case:
						// show results and finish.
						if( deniedPermissions == null ) {
							PermissionUtils.showDeniedResults( this.getActivity(), permissions, results );
							this.finishActivity();
							return true;
						} else {
							// Example: denied [A, B] with A only ignored leaves [B], so the
							// settings path runs for B. If only ignored permissions were denied,
							// the list empties and the flow proceeds.
							this.options.removeIgnoredPermissions( deniedPermissions );
							if( !deniedPermissions.isEmpty() ) {
								// When the system would no longer show a rationale, the settings
								// dialog is offered, or the denied names are shown if no dialog
								// could be built; otherwise the activity just finishes.
								if( !PermissionUtils.shouldShowRationale( this.getActivity(), deniedPermissions ) ) {
									final ManagedDialog<?> dialog = PermissionUtils.buildDialogNames(this.getContext(), deniedPermissions, this.options.getThemeRes(),this.options.getTitleRes(),this.options.getMessageRes() );
									if( dialog != null ) {
										dialog.showForResultSet( this.getActivity(), EPERMISSIONS_SETTINGS, DialogResult.NONE );
										return true;
									}
									PermissionUtils.showDeniedNames( this.getActivity(), deniedPermissions );
								}
								this.finishActivity();
								return true;
							}
						}
					}
				}
				this.proceed();
				return true;
			}
		}
		return super.onPermissionResult( requestCode, permissions, results, cancelled, granted );
	}

	abstract void proceed();

	/**
	 * These codes are local to this flow; subclasses pick other values for their own requests, as
	 * IntentPermissionActivity does with 5.
	 */
	private final static int EPERMISSION_REQUEST = 1;
	private final static int EPERMISSIONS_SETTINGS = 2;
	private final static int EIGNORED_PERMISSION_SETTINGS = 3;
	private final static int EIGNORED_PERMISSIONS_RESULT = 4;
}
