/*
 * Login form view whose layout and child-view lookups both come from the device's UiConfig login
 * view config. The constructor reads an optional title attribute, inflates, and locates the
 * username and password fields, the remember checkbox and two buttons. Callers read the entered
 * values through the getters, prefill them with setCredentials, and receive button clicks through
 * a LoginClickListener that gets this view.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import app.device3.UiConfig;

import app.settings.SettingsProvider;

import app.util.Assertions;

import app.util2.StringUtils;

import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtil;

import app.res.StyleableIds;

public final class UiLoginView extends InflatingLayout implements View.OnClickListener {

	public static interface LoginClickListener {

		void onLoginClick(UiLoginView loginView);

		void onRegisterClick(UiLoginView loginView);

	}

	private static final int[] attrs = StyleableIds.LoginView;

	private EditText usernameField = null;
	private EditText passwordField = null;
	private CompoundButton rememberCheckBox = null;
	private View loginButton = null;
	private View registerButton = null;
	private LoginClickListener loginListener = null;

	public UiLoginView(Context context, AttributeSet attrs) {
		// Views are located only after ensureInflated runs at the start of readLayoutAttributes.
		super(false, context, attrs);
		readLayoutAttributes(obtainOwnStyledArray(attrs, UiLoginView.attrs));
	}

	private void readLayoutAttributes(final TypedArray attrs) {
		ensureInflated();
		String title = null;
		if (attrs != null) {
			try {
				for (int i = 0, len = attrs.getIndexCount(); i < len; i++) {
					final int index = attrs.getIndex(i);
					if (index == StyleableIds.LoginView_title) {
						title = attrs.getString(index);
					} else if (Assertions.ENABLED) {
						Assertions.expectNotSame(this, "Unhandled Index: " + index);
					}
				}
			} finally {
				attrs.recycle();
			}
		}
		// The same config object supplies the layout id in getLayoutId, so the finders below must
		// match that layout.
		final UiConfig.LoginViewConfig config = SettingsProvider.resolveDeviceCache(this).getLoginView();
		final ViewGroup thisView = getViewGroup();
		if (title != null) {
			ViewUtil.setTextSafe(config.findTitle(thisView), title);
		}
		usernameField = config.findUserEdit(thisView);
		passwordField = config.findPwEdit(thisView);
		rememberCheckBox = config.findCompoundRemain(thisView);
		loginButton = config.findForgotPw(thisView);
		registerButton = config.findLogin(thisView);
	}

	@Override
	protected final int getLayoutId() {
		return SettingsProvider.resolveDeviceCache(this).getLoginView().getLayout();
	}

	public final String getPassword() {
		// Missing field or null text yields an empty string; unlike the username, the password is
		// not trimmed.
		return StringUtils.nullToEmpty(
				passwordField == null ? null : StringUtils.toStringOrNull(passwordField.getText()));
	}

	public final String getUsername() {
		// The username is trimmed, e.g. "  bob " becomes "bob".
		return StringUtils
				.nullToEmpty(usernameField == null ? null : StringUtils.toStringOrNull(usernameField.getText())).trim();
	}

	@Override
	public final void onClick(final View v) {
		if (v != null) {
			// Views are matched by identity; clicks without a listener are ignored.
			if (v == loginButton) {
				if (loginListener != null)
					loginListener.onLoginClick(this);
			} else if (v == registerButton) {
				if (loginListener != null)
					loginListener.onRegisterClick(this);
			}
		}
	}

	/**
	 * One listener serves both buttons; passing null unregisters this view from both.
	 */
	public final void setOnLoginClickListener(final LoginClickListener listener) {
		loginListener = listener;
		ViewUtil.setClickListener(listener == null ? null : this, loginButton);
		ViewUtil.setClickListener(listener == null ? null : this, registerButton);

	}

	/**
	 * Reports false when the layout has no remember checkbox.
	 */
	public final boolean isRememberChecked() {
		return rememberCheckBox != null && rememberCheckBox.isChecked();
	}

	/**
	 * Fields that are missing are skipped; the checkbox is set only when present.
	 */
	public final void setCredentials(final String username, final String password, final boolean remember) {
		ViewUtil.setTextSafe(usernameField, username);
		ViewUtil.setTextSafe(passwordField, password);
		if (rememberCheckBox != null) {
			rememberCheckBox.setChecked(remember);
		}
	}

}
