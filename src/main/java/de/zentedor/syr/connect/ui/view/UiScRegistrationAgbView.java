/*
 * Terms-acceptance row: a link text that opens the terms dialog and a checkbox that records
 * acceptance. When registerForResult gives a non-zero request code, the dialog is shown for a
 * result, and handleRequest ticks the checkbox on a positive answer. validateAccepted checks the
 * box before continuing and shows a notice dialog when it is unticked. SavedState keeps the link
 * and checkbox states across instance-state save and restore.
 */
package de.zentedor.syr.connect.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.device3.UiConfig;

import app.settings.SettingsProvider;

import app.ui.ExtendedIntent;
import app.ui.ParcelableStateBase;
import app.ui.RequestInterceptor;

import app.util2.ArrayUtils;
import app.util2.StringUtils;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;

import resources2.StringIds;

public final class UiScRegistrationAgbView extends InflatingLayout implements View.OnClickListener, RequestInterceptor {

	/**
	 * Holds the child states in a fixed order, link view then checkbox; restoreViews must read
	 * them in that same order.
	 */
	private static final class SavedState extends ParcelableStateBase {

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<UiScRegistrationAgbView.SavedState>() {

			@Override
			public final SavedState createFromParcel(Parcel source) {
				return new SavedState(source, UiScRegistrationAgbView.class.getClassLoader());
			}

			@Override
			public final SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private final Parcelable[] savedChildStates;

		/**
		 * Reads the base state through super first, then the child array, matching the write order
		 * in writeToParcel.
		 */
		private SavedState(Parcel source, ClassLoader loader) {
			super(source, loader);
			this.savedChildStates = source.readParcelableArray(loader);
		}

		SavedState(Parcelable superState, UiScRegistrationAgbView view) {
			super(superState);
			this.savedChildStates = new Parcelable[] { ViewUtil.saveState(view.linkView),
					ViewUtil.saveState(view.checkBox) };
		}

		final void restoreViews(UiScRegistrationAgbView view) {
			// getOrNull lets a shorter or missing array restore as null instead of failing.
			int idx = 0;
			ViewUtil.restoreState(view.linkView, ArrayUtils.getOrNull(savedChildStates, idx++));
			ViewUtil.restoreState(view.checkBox, ArrayUtils.getOrNull(savedChildStates, idx++));
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeParcelableArray(savedChildStates, flags);
		}

	}

	/**
	 * Set to false around programmatic checkbox changes and then restored to its previous value.
	 */
	private boolean ignoreCheckChange = true;

	private TextView linkView;

	private CompoundButton checkBox;

	/**
	 * Zero means no result handling: handleRequest never matches it and the dialog is not shown
	 * for a result.
	 */
	private int requestCode = 0;

	public UiScRegistrationAgbView(Context context, AttributeSet attrs) {
		super(false, context, attrs);
		initViews();
	}

	private final void initViews() {
		ensureInflated();
		final ViewGroup thisView = getViewGroup();
		final UiConfig.AgbReadViewConfig config = SettingsProvider.resolveDeviceCache(this).getRegistrationAgbView();
		linkView = config.findTextViewOpenAgb(thisView);
		checkBox = config.findCompoundAgbRead(thisView);
		ViewUtil.setClickListener(this, linkView);
	}

	@Override
	public final boolean handleRequest(BaseActivity activity, int requestCode, int resultCode, ExtendedIntent data) {
		// A matching request is always consumed and returns true, but the checkbox is ticked only
		// on RESULT_OK.
		if (requestCode != 0 && requestCode == this.requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				boolean oldIgnore = ignoreCheckChange;
				ignoreCheckChange = false;
				ViewUtil.setChecked(checkBox, true);
				ignoreCheckChange = oldIgnore;
			}
			return true;
		}
		return false;
	}

	@Override
	public final void onClick(View v) {
		if (v == linkView) {
			Context context = getContext();
			Activity activity = ViewUtil.getActivity(context);
			if (activity != null)
				ViewUtil.hideKeyboard(activity);
			String text = StringUtils.getResourceStringOrEmpty(getContext(), StringIds.agb_text);
			// Carriage returns are removed and line feeds become HTML breaks, e.g. "a\r\nb"
			// becomes "a<br/>b", because the message is rendered as HTML.
			text = StringUtils.replaceRegex(text, "\r", "");
			text = StringUtils.replaceRegex(text, "\n", "<br/>");
			ManagedDialog textDialog = new ContentDialog().withTitleRes(StringIds.agb_title)
					.setMessage(text).setHtmlMessage().withPositiveRes(StringIds.agb_dialog_positive)
					.withNegativeRes(StringIds.agb_dialog_negative);
			// The result is routed only with an activity and a registered code; otherwise the
			// dialog goes through detachFromManager with no result reaching handleRequest.
			if (activity != null && requestCode != 0) {
				textDialog.showForResultSet(activity, requestCode, DialogResult.NONE);
			} else {
				textDialog.detachFromManager(context);
			}
		}
	}

	@Override
	protected final boolean shouldDispatchToChildren() {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return SettingsProvider.resolveDeviceCache(this).getRegistrationAgbView().getLayout();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		// Child states are restored with ignoreCheckChange false, then the previous value is put
		// back.
		boolean ignore = ignoreCheckChange;
		ignoreCheckChange = false;
		if (state instanceof SavedState) {
			SavedState instance = (SavedState) state;
			super.onRestoreInstanceState(instance.getSuperState());
			instance.restoreViews(this);
		} else {
			super.onRestoreInstanceState(state);
		}
		ignoreCheckChange = ignore;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected final Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), this);
	}

	/**
	 * The code is always stored, but the handler is registered only for non-zero codes.
	 */
	public final void registerForResult(BaseActivity activity, int requestCode) {
		this.requestCode = requestCode;
		if (requestCode != 0) {
			activity.addResultHandler(this);
		}
	}

	/**
	 * Returns true at once when ticked; otherwise it shows the required-notice dialog and returns
	 * false.
	 */
	public final boolean validateAccepted() {
		if (ViewUtil.isChecked(checkBox)) {
			return true;
		}
		new ContentDialog().withTitleRes(StringIds.agb_required_title).setMessageRes(StringIds.agb_required_message)
				.withPositiveRes(StringIds.agb_required_positive).detachFromManager(getContext());
		return false;
	}

}
