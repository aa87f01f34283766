/*
 * Panel for a profile list: a recycler of profiles with switches and an optional add button, wired
 * to a listener that supplies the request code and profile source. Tapping add creates a new item
 * and opens the profile dialog in start mode; selecting an item opens it in edit mode; checking a
 * switch selects a profile directly. Dialog results come back through the host activity, where
 * handleRequest claims those for the listener's request code and notifies the listener when they
 * count. Without setProfileData and a listener no dialog opens, and without a listener no result
 * is claimed.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import app.chart.ManagedRequest;
import app.chart.ReminderItem;
import app.chart.ReminderItem.ReminderList;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.RequestInterceptor;
import app.ui.list.SwitchAdapter;
import app.ui.screens.AccountSettingsFragment;
import app.util.BundleAccessor;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsRecyclerView;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.TabOrderedViewGroup;
import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class UiScProfilesOvView extends InflatingLayout implements SwitchAdapter.CheckListener, View.OnClickListener,
		RequestInterceptor {

	public interface ProfileChangedListener {
		ManagedRequest getProfileSource();

		int getRequestCode();

		void onProfileChanged(UiScProfilesOvView view, boolean launched);
	}

	private static final String TAG = TabOrderedViewGroup.getClassName(UiScProfilesOvView.class);
	/**
	 * Key of the start-mode flag placed in the dialog launch state, built from TAG.
	 */
	private static final String DIALOG_TAG = TAG + "d";

	// a result counts if it carries a selectable profile or the dialog was opened in start mode
	public static final boolean isProfileSelectable(BaseActivity owner, int resultCode, ExtendedIntent intent,
			ReminderItem.ReminderList profiles) {
		// With no changed item the result counts only in start mode; otherwise a null list gives
		// false, and mergeFrom runs before the start-mode check, so the item is merged even when
		// start mode alone would decide.
		ReminderItem changedItem = AccountSettingsFragment.fromResult(resultCode, intent);
		BundleAccessor state = ElementIdState.restoreFromState(owner, intent);
		boolean profileEditMode = state != null && state.getBoolean(DIALOG_TAG, false);

		return changedItem == null ? profileEditMode : profiles != null && (profiles.mergeFrom(changedItem)
				|| profileEditMode);
	}

	private View editButton = null;
	private CsRecyclerView profileList = null;

	private ProfileChangedListener listener = null;
	private boolean allowEdit = false;
	private ReminderList profileData = null;

	public UiScProfilesOvView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private final void openProfileDialog(ReminderItem changedItem, boolean startMode) {
		// Does nothing until both data and listener are set, or when the context yields no
		// activity.
		if (this.profileData != null && this.listener != null) {
			Activity activity = ViewUtils.getActivity(getContext());
			if (activity != null) {
				showProfileDialog(activity, this.listener.getRequestCode(), changedItem, startMode, this.profileData,
						this.listener.getProfileSource(), this.allowEdit, true);
			}
		}
	}

	private final void initViews() {
		this.editButton = findViewInternal(ViewIds.profiles_add);
		this.profileList = (CsRecyclerView) findViewById(ViewIds.profiles_list);

		ViewUtils.setClickListener(this, this.editButton);

		BaseActivity activity = ViewUtils.getHostActivity(getContext());
		// Registering with the host activity is what routes dialog results to handleRequest.
		if (activity != null)
			activity.addResultHandler(this);
	}

	private final void notifyProfileChanged(boolean launched) {
		if (this.listener != null) {
			this.listener.onProfileChanged(this, launched);
		}
	}

	public static final void showProfileDialog(Activity activity, int profileRequestCode, ReminderItem profile, boolean startMode,
			ReminderList list, ManagedRequest source, boolean allowEdit, boolean saveOnChange) {
		ElementIdState state = null;
		if (startMode) {
			// Only start mode carries launch state, so the flag read back in isProfileSelectable
			// is present only for start-mode launches.
			state = new ElementIdState(ElementIdState.EMPTY_IDS);
			state.putBoolean(DIALOG_TAG, true);
		}
		// The list's first item is passed alongside the chosen profile, so list must not be null
		// here.
		new AccountSettingsFragment.FormArgs(source, profile, list.getFirstItem(), saveOnChange, allowEdit).launchWithCallback(activity, profileRequestCode, state);
	}

	@Override
	public final void onCheckedId(int profileId) {
		// trySelect reports whether the selection took effect; only then is the listener told,
		// with launched false.
		if (this.profileData != null && this.profileData.trySelect(profileId)) {
			notifyProfileChanged(false);
		}
	}

	@Override
	public final boolean handleRequest(BaseActivity owner, int requestCode, int resultCode, ExtendedIntent intent) {
		// only results for our own request code are handled here
		if (this.listener == null || requestCode != this.listener.getRequestCode())
			return false;

		if (isProfileSelectable(owner, resultCode, intent, this.profileData)) {
			notifyProfileChanged(true);
		}
		return true;
	}

	@Override
	protected final int getLayoutId() {
		return LayoutIds.ui_sc_profiles_ov_view;
	}

	@Override
	public final void onClick(View view) {
		if (view != null && view == this.editButton) {
			ReminderList profileData = this.profileData;
			if (profileData != null) {
				// When addItem returns null a toast is shown instead of the dialog.
				ReminderItem changedItem = profileData.addItem(getContext());
				if (changedItem == null) {
					ViewUtils.showToast(ViewUtils.getActivity(getContext()), StringIds.profiles_add_not_possible, Toast.LENGTH_LONG);
				} else {
					openProfileDialog(changedItem, true);
				}
			}
		}
	}

	@Override
	public final void onSelect(ReminderItem item) {
		openProfileDialog(item, false);
	}

	public final void setOnProfileChangedListener(ProfileChangedListener myListener) {
		this.listener = myListener;
	}

	public final void setProfileData(boolean canEdit, ReminderList profileData) {
		this.profileData = profileData;
		this.allowEdit = canEdit;
		// Short-circuit means profileData is only dereferenced here when canEdit is true.
		ViewUtils.setVisible(this.editButton, canEdit && profileData.canAddItem());
		if (this.profileList != null) {
			// A fresh adapter on each call makes the list reflect the new data and edit flag.
			this.profileList.setAdapter(new SwitchAdapter(this, profileData, canEdit));
		}
	}
}
