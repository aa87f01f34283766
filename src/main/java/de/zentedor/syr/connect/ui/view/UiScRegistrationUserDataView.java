/*
 * Provides the user-data part of a registration form: twelve text fields held in a fixed-index
 * array plus a salutation list. Construction reads attributes for login, password and mobile
 * visibility, the company-name option and whether phone is required. It then locates the fields
 * through the device config, clears them and attaches text listeners to the email and both
 * password fields. Email edits are copied into the login field and recolored, and password edits
 * recolor both password fields. validateForm checks the input before fillRegistrationData or
 * getRegistryPersonInfo read it out. Saved state holds each field's state plus the salutation
 * list, and colors are recomputed after restore.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import app.device3.UiConfig;
import app.api.UserProfile;
import app.download.UrlUtils;
import app.ui.ParcelableStateBase;
import app.util.Assertions;
import app.util.CountryCode;
import app.util.Language;
import app.util2.ArrayUtils;
import app.util2.StringUtils;
import app.settings.SettingsProvider;

import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.TabOrderedViewGroup;
import de.zentedor.tools.ui.ViewUtil;

import app.res.IntRes;
import resources2.StringIds;
import app.res.StyleableIds;

public final class UiScRegistrationUserDataView extends InflatingLayout implements CsEditText.TextChangeListener {

	/**
	 * Styleable array read in the constructor for the visibility, company-option and
	 * phone-required attributes.
	 */
	private static final int[] styleAttrs5 = StyleableIds.UiScRegistrationUserDataView;

	/**
	 * Slots 0 to 11 hold the fields in FIELD_INDEX order and slot 12 the salutation list, so the
	 * array has fields.length + 1 entries.
	 */
	private static final class UserDataViewSavedState extends ParcelableStateBase {

		private final Parcelable[] parcelables;

		UserDataViewSavedState(Parcelable superState, UiScRegistrationUserDataView parent) {
			super(superState);
			parcelables = new Parcelable[parent.fields.length + 1];

			for (int i = 0; i < parent.fields.length; ++i) {
				parcelables[i] = ViewUtil.saveState(parent.fields[i]);
			}

			parcelables[parent.fields.length] = ViewUtil.saveState(parent.salutationList);
		}

		private UserDataViewSavedState(Parcel in, ClassLoader loader) {
			super(in, loader);
			parcelables = in.readParcelableArray(loader);
		}

		final void restoreState(UiScRegistrationUserDataView view) {
			for (int i = 0; i < view.fields.length; ++i) {
				ViewUtil.restoreState(view.fields[i], ArrayUtils.getOrNull(parcelables, i));
			}

			ViewUtil.restoreState(view.salutationList, ArrayUtils.getOrNull(parcelables, view.fields.length));
			// Colors are recomputed rather than saved, because the text watcher is muted while
			// states are restored.
			view.updateValidityColors(view.fields[FIELD_INDEX_EMAIL], null);
			view.updateValidityColors(view.fields[FIELD_INDEX_PW], view.fields[FIELD_INDEX_PW2]);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeParcelableArray(parcelables, flags);
		}

		public static final Parcelable.Creator<UserDataViewSavedState> CREATOR = new Parcelable.Creator<UserDataViewSavedState>() {
			@Override
			public UserDataViewSavedState createFromParcel(Parcel in) {
				return new UserDataViewSavedState(in, UiScRegistrationUserDataView.class.getClassLoader());
			}

			@Override
			public UserDataViewSavedState[] newArray(int size) {
				return new UserDataViewSavedState[size];
			}

		};
	}

	/**
	 * Indices into fields. FIELD_COUNT is the array length and must stay above the largest index;
	 * saved state also depends on this order.
	 */
	private static final int FIELD_INDEX_COMPANY = 0;
	private static final int FIELD_INDEX_PRENAME = 1;
	private static final int FIELD_INDEX_SURNAME = 2;
	private static final int FIELD_INDEX_STREET = 3;
	private static final int FIELD_INDEX_ZIP_CODE = 4;
	private static final int FIELD_INDEX_CITY = 5;
	private static final int FIELD_INDEX_PHONE = 6;
	private static final int FIELD_INDEX_MOBILE = 7;
	private static final int FIELD_INDEX_EMAIL = 8;
	private static final int FIELD_INDEX_LOGIN = 9;
	private static final int FIELD_INDEX_PW = 10;
	private static final int FIELD_INDEX_PW2 = 11;
	private static final int FIELD_COUNT = 12;

	private final CsEditText[] fields = new CsEditText[FIELD_COUNT];
	private CsActionListSimple salutationList;
	/**
	 * Set only when the company option is 2 and the company field exists; validateForm then
	 * requires company text.
	 */
	private boolean firstFieldRequired = false;
	/**
	 * Taken from the phoneRequired attribute; makes validateForm require the field at
	 * FIELD_INDEX_PHONE.
	 */
	private boolean sixthFieldRequired = false;
	/**
	 * Muted during onRestoreInstanceState so restored email text is not copied over the restored
	 * login value.
	 */
	private boolean textWatcherEnabled = true;

	public UiScRegistrationUserDataView(Context context, AttributeSet attrs) {
		super(false, context, attrs);

		TypedArray attrArray = TabOrderedViewGroup.obtainStyledArray(context, attrs, styleAttrs5);

		readLayoutAttributes(attrArray);
	}

	@Override
	protected final int getLayoutId() {
		UiConfig.UserDataFormConfig viewConfig = SettingsProvider.resolveDeviceCache(this).getRegistrationUserDataView();

		return viewConfig.getLayout();
	}

	@Override
	protected final boolean shouldDispatchToChildren() {
		return false;
	}

	@Override
	public void notifyBeforeChange(CsEditText source, CharSequence s, int start, int count, int after) {
	}

	@Override
	public void notifyAfterChange(CsEditText source, Editable text) {
		if (textWatcherEnabled) {
			// Every email edit overwrites the login field with the same text, then recolors the
			// email field.
			if (source == fields[FIELD_INDEX_EMAIL]) {
				updateValidityColors(fields[FIELD_INDEX_EMAIL], null);
				CsEditText.setTextValue(fields[FIELD_INDEX_LOGIN], false, text.toString());
			} else if ((source == fields[FIELD_INDEX_PW]) || (source == fields[FIELD_INDEX_PW2])) {
				updateValidityColors(fields[FIELD_INDEX_PW], fields[FIELD_INDEX_PW2]);
			}
		}
		// else just do nothing
	}

	/**
	 * Reads the attributes first, then finds the fields, applies visibility and required markers,
	 * clears all fields and sets the initial colors and text listeners.
	 */
	private void readLayoutAttributes(TypedArray attrArray) {
		ensureInflated();

		boolean attrLoginNameFieldVisible = true;
		boolean attrPasswordFieldVisible = true;
		// Company option values: 1 hides the company field, 2 keeps it visible and marks it
		// required with a "*" hint, any other value shows it as optional.
		int attrShowCompanyNameFieldOption = 0;
		boolean attrMobileFieldVisible = true;

		if (attrArray != null) {
			try {
				for (int i = 0, n = attrArray.getIndexCount(); i < n; ++i) {
					int index = attrArray.getIndex(i);

					if (index == StyleableIds.UiScRegistrationUserDataView_loginNameVisible) {
						attrLoginNameFieldVisible = attrArray.getBoolean(index, attrLoginNameFieldVisible);
					} else if (index == StyleableIds.UiScRegistrationUserDataView_passwordVisible) {
						attrPasswordFieldVisible = attrArray.getBoolean(index, attrPasswordFieldVisible);
					} else if (index == StyleableIds.UiScRegistrationUserDataView_companyNameOption) {
						attrShowCompanyNameFieldOption = attrArray.getInt(index, attrShowCompanyNameFieldOption);
					} else if (index == StyleableIds.UiScRegistrationUserDataView_mobileVisible) {
						attrMobileFieldVisible = attrArray.getBoolean(index, attrMobileFieldVisible);
					} else if (index == StyleableIds.UiScRegistrationUserDataView_phoneRequired) {
						sixthFieldRequired = attrArray.getBoolean(index, sixthFieldRequired);
					} else if (Assertions.ENABLED) {
						Assertions.expectNotSame(this, "Unhandled Index: " + index);
					}
				}
			} finally {
				attrArray.recycle();
			}
		}

		UiConfig.UserDataFormConfig dataFormConfig = SettingsProvider.resolveDeviceCache(this).getRegistrationUserDataView();
		ViewGroup rootView = getViewGroup();

		salutationList = dataFormConfig.findActionListFormOfAddress(rootView);
		fields[FIELD_INDEX_COMPANY] = dataFormConfig.findCompany(rootView);
		fields[FIELD_INDEX_PRENAME] = dataFormConfig.findPrename(rootView);
		fields[FIELD_INDEX_SURNAME] = dataFormConfig.findSurname(rootView);
		fields[FIELD_INDEX_STREET] = dataFormConfig.findStreet(rootView);
		fields[FIELD_INDEX_ZIP_CODE] = dataFormConfig.findZip(rootView);
		fields[FIELD_INDEX_CITY] = dataFormConfig.findCity(rootView);
		fields[FIELD_INDEX_PHONE] = dataFormConfig.findPhone(rootView);
		fields[FIELD_INDEX_MOBILE] = dataFormConfig.findDefaultEditText(rootView);
		fields[FIELD_INDEX_EMAIL] = dataFormConfig.findMail(rootView);
		fields[FIELD_INDEX_LOGIN] = dataFormConfig.findLogin(rootView);
		fields[FIELD_INDEX_PW] = dataFormConfig.findPw(rootView);
		fields[FIELD_INDEX_PW2] = dataFormConfig.findPwRepeat(rootView);

		View mobileField = dataFormConfig.findMobileHolder(rootView);
		View pwHint = dataFormConfig.findPasswordHint(rootView);

		ViewUtil.setVisible(attrShowCompanyNameFieldOption != 1, fields[FIELD_INDEX_COMPANY]);

		if (attrShowCompanyNameFieldOption == 2) {
			if (fields[FIELD_INDEX_COMPANY] != null) {
				firstFieldRequired = true;
				fields[FIELD_INDEX_COMPANY].setHint(StringUtils.toNonNullString(fields[FIELD_INDEX_COMPANY].getHint()) + "*");
			}
		}

		// The hint is only marked when the phone field exists, but the required flag stays set
		// either way.
		if (sixthFieldRequired) {
			if (fields[FIELD_INDEX_PHONE] != null) {
				fields[FIELD_INDEX_PHONE].setHint(StringUtils.toNonNullString(fields[FIELD_INDEX_PHONE].getHint()) + "*");
			}
		}

		ViewUtil.setVisible(attrLoginNameFieldVisible, fields[FIELD_INDEX_LOGIN]);
		ViewUtil.setVisibleOrGone(attrPasswordFieldVisible, fields[FIELD_INDEX_PW], fields[FIELD_INDEX_PW2], pwHint);
		ViewUtil.setVisibleOrGone(attrMobileFieldVisible, mobileField, fields[FIELD_INDEX_MOBILE]);

		CsEditText lastEdtField = null;

		// When the password fields are hidden, the IME "done" action goes on the last visible
		// field: login if shown, otherwise email.
		if (!attrPasswordFieldVisible) {
			lastEdtField = attrLoginNameFieldVisible ? fields[FIELD_INDEX_LOGIN] : fields[FIELD_INDEX_EMAIL];
		}

		if (lastEdtField != null) {
			lastEdtField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}

		CsActionListSimple.selectIndex(salutationList, 0);

		// Fields are cleared before the text listeners are attached below, so clearing neither
		// copies email into login nor runs the watcher.
		CsEditText.clearAll(fields[FIELD_INDEX_COMPANY], fields[FIELD_INDEX_PRENAME], fields[FIELD_INDEX_SURNAME], fields[FIELD_INDEX_STREET], fields[FIELD_INDEX_ZIP_CODE], fields[FIELD_INDEX_CITY], fields[FIELD_INDEX_PHONE], fields[FIELD_INDEX_MOBILE], fields[FIELD_INDEX_EMAIL], fields[FIELD_INDEX_LOGIN], fields[FIELD_INDEX_PW], fields[FIELD_INDEX_PW2]);

		// Initial colors are computed from the cleared contents.
		updateValidityColors(fields[FIELD_INDEX_EMAIL], null);
		updateValidityColors(fields[FIELD_INDEX_PW], fields[FIELD_INDEX_PW2]);

		CsEditText.setTextChangeListeners(this, fields[FIELD_INDEX_EMAIL], fields[FIELD_INDEX_PW], fields[FIELD_INDEX_PW2]);
	}

	/**
	 * validate is the repeat field: it turns red unless its text equals src's. src turns red for
	 * an invalid email or a password shorter than 8, e.g. "abc123" (6) is red. For any other src
	 * it returns early and only validate is colored.
	 */
	private void updateValidityColors(CsEditText src, CsEditText validate) {
		if (src != null) {
			String srcValue = src.getStringValue();

			if (validate != null) {
				validate.setTextColor(StringUtils.equalsNullSafe(srcValue, validate.getStringValue()) ? Color.BLACK : Color.RED);
			}

			int color = Color.BLACK;

			if (src == fields[FIELD_INDEX_EMAIL]) {
				if (!UrlUtils.isValidEmail(srcValue)) {
					color = Color.RED;
				}
			} else if (src == fields[FIELD_INDEX_PW]) {
				if (StringUtils.lengthOrZero(srcValue) < 8) {
					color = Color.RED;
				}
			} else {
				return;
			}

			src.setTextColor(color);
		}
	}

	public final boolean validateForm() {
		// The password rule runs first with its own dialog and return; later checks chain with &&
		// so the first failure skips the rest and one generic dialog is shown.
		String password = getPassword();

		// Length is taken from getNonEmptyText, so an empty field counts as 0 and fails when
		// visible.
		if (ViewUtil.isVisible(fields[FIELD_INDEX_PW]) && (StringUtils.lengthOrZero(password) < 8)) {
			new ContentDialog().withTitleRes(StringIds.registration_error_title).setMessageRes(StringIds.password_too_short).withPositiveRes(StringIds.ok).detachFromManager(getContext());
			return false;
		}

		String passWordRepeat = ViewUtil.getNonEmptyText(fields[FIELD_INDEX_PW2]);

		boolean result = true;

		// Checked only when the repeat field is visible; both values are compared null-safely.
		if (ViewUtil.isVisible(fields[FIELD_INDEX_PW2]) && !StringUtils.equalsNullSafe(password, passWordRepeat)) {
			result = false;
		}

		// Email must always be valid, and prename, surname and zip must be non-empty. Street, city
		// and mobile are never required, and company and phone only when flagged.
		result = result && UrlUtils.isValidEmail(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_EMAIL]));
		result = result && (!firstFieldRequired || !StringUtils.isEmpty(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_COMPANY])));
		result = result && (!sixthFieldRequired || !StringUtils.isEmpty(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_PHONE])));
		result = result && !StringUtils.isEmpty(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_PRENAME]));
		result = result && !StringUtils.isEmpty(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_SURNAME]));
		result = result && !StringUtils.isEmpty(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_ZIP_CODE]));

		String loginName = getLoginName();

		// The login name is only required when its field is visible.
		result = result && ((!ViewUtil.isVisible(fields[FIELD_INDEX_LOGIN])) || (!StringUtils.isEmpty(loginName)));

		if (!result) {
			new ContentDialog().withTitleRes(StringIds.registration_error_title).setMessageRes(StringIds.registration_incomplete).withPositiveRes(StringIds.ok).detachFromManager(getContext());
		}

		return result;
	}

	/**
	 * Does nothing for a null src. Name and password come from the caller, not from the fields. A
	 * salutation index of 1 sets the mail flag, the city text goes into setState, and language and
	 * region come from the current locale settings.
	 */
	public final void fillRegistrationData(UserProfile src, String name, String password) {
		if (src != null) {
			int salutation = salutationList == null ? 0 : salutationList.getSelected();

			src.setEmail(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_EMAIL])).setName(name).setValue(password).getOrCreateProfile().setCompany(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_COMPANY])).setMailFlag(salutation == 1).setFirstName(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_PRENAME])).setSurname(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_SURNAME])).setAddress(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_STREET])).setZip(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_ZIP_CODE])).setState(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_CITY])).setPhone(ViewUtil.getNonEmptyText(fields[FIELD_INDEX_PHONE])).setCellPhone(getMobileNumber()).setLanguage(Language.current()).setRegion(CountryCode.current());
		}
	}

	public final String getLoginName() {
		return ViewUtil.getNonEmptyText(fields[FIELD_INDEX_LOGIN]);
	}

	public final String getMobileNumber() {
		return ViewUtil.getNonEmptyText(fields[FIELD_INDEX_MOBILE]);
	}

	public final String getPassword() {
		return ViewUtil.getNonEmptyText(fields[FIELD_INDEX_PW]);
	}

	/**
	 * Lines joined with "\r\n": company, "salutation prename surname", street, "zip city", phone,
	 * mobile, email. The salutation text is the form_of_address entry at the selected index, or
	 * index 0 with no list.
	 */
	public final String getRegistryPersonInfo() {
		String[] formOfAddress = StringUtils.getStringArray(getContext(), IntRes.form_of_address);

		String fullName = StringUtils.join(" ", ArrayUtils.getOrNull(formOfAddress, (salutationList == null ? 0 : salutationList.getSelected())), ViewUtil.getNonEmptyText(fields[FIELD_INDEX_PRENAME]), ViewUtil.getNonEmptyText(fields[FIELD_INDEX_SURNAME]));
		String zipCode = StringUtils.join(" ", ViewUtil.getNonEmptyText(fields[FIELD_INDEX_ZIP_CODE]), ViewUtil.getNonEmptyText(fields[FIELD_INDEX_CITY]));

		return StringUtils.join("\r\n", ViewUtil.getNonEmptyText(fields[FIELD_INDEX_COMPANY]), fullName, ViewUtil.getNonEmptyText(fields[FIELD_INDEX_STREET]), zipCode, ViewUtil.getNonEmptyText(fields[FIELD_INDEX_PHONE]), getMobileNumber(), ViewUtil.getNonEmptyText(fields[FIELD_INDEX_EMAIL]));
	}

	@Override
	protected final Parcelable onSaveInstanceState() {
		return new UserDataViewSavedState(super.onSaveInstanceState(), this);
	}

	@Override
	protected final void onRestoreInstanceState(Parcelable state) {
		// The watcher is muted while restoring, and the prior value is put back afterwards rather
		// than forced to true.
		boolean previousTextWatcherState = textWatcherEnabled;
		textWatcherEnabled = false;

		if (!(state instanceof UserDataViewSavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			UserDataViewSavedState typed = (UserDataViewSavedState)state;
			Parcelable superState = typed.getSuperState();

			super.onRestoreInstanceState(superState);
			typed.restoreState(this);
		}

		textWatcherEnabled = previousTextWatcherState;
	}
}
