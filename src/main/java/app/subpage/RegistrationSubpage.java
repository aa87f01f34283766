/*
 * Runs the registration form: it collects user data and terms acceptance, confirms a summary in a
 * dialog, and sends a member request. When that request succeeds, it stores the new login in the
 * session and as a saved account before finishing with OK. Control passes through request codes: 2
 * is the confirmation dialog, whose OK builds and sends the request, and 3 is the request's
 * result, which carries the login name and password back in the state it was launched with. The
 * page starts with result code 0, so leaving early reports that code.
 */
package app.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.api.UserSession;
import app.order.RequestDocument;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.util.BundleAccessor;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.StringUtils;

import de.zentedor.briterex.ui.view.UiBriteRexRegistrationConfirmView;
import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiScRegistrationAgbView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationUserDataView;
import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtils;

public final class RegistrationSubpage
		extends UiReflectedSubpageActivityItem
		implements View.OnClickListener
{

	public static final void startRegistration(
			Activity activity,
			int requestKey,
			int messageType
		) {
		IntentBuilder ib =
			UiReflectedSubpageActivityItem
				.createSubpageIntent(
					activity,
					RegistrationSubpage.class
				);

		// The message type is a string resource id, which onCreate2 shows as the page's label
		// text.
		ib.putIntById(KEY_TYPE, messageType);

		CsBaseActivity
			.launchForResultWith(
					activity,
					requestKey,
					ib,
					null
				);
	}

	@Override
	protected final boolean isSubpageEnabled() {
		return false;
	}

	private static final int KEY_TYPE = ViewIds.key_primary;

	private static final int KEY_LOGIN = ViewIds.key_login;

	private static final int KEY_PASSWORD = ViewIds.key_password;

	private View submitButton;

	private UiScRegistrationUserDataView userDataView;
	private UiScRegistrationAgbView agbView;

	@Override
	protected final void onCreate2(
		PluginScreen screenState
	) {
		super.onCreate2(screenState);

		// Result 0 (Activity.RESULT_CANCELED) stands until case 3 finishes with OK.
		setResultCode(0);
		setContentLayout(LayoutIds.subpage_registration);

		TextView labelView = findViewInActivity(ViewIds.label_text);

		submitButton = findViewInActivity(ViewIds.btn_submit);

		userDataView = findViewInActivity(ViewIds.user_data_view);
		agbView = findViewInActivity(ViewIds.agb_view);

		ViewUtils
			.setTextResource(
					labelView,
					getLifecycleHost().getIntById(KEY_TYPE)
			);

		// The terms view uses request code 1, whose result goes to the superclass through the
		// default branch.
		agbView.registerForResult(getActivity(), 1);

		ViewUtils.setClickListener(this, submitButton);
	}

	@Override
	protected final boolean handleActivityResult(
			int requestKey,
			int resultCode,
			ExtendedIntent intent
		) {
		switch(requestKey) {
			case 2: {
				if(resultCode == Activity.RESULT_OK) {
					// Name and password are read from the form once here and put into resultState,
					// so case 3 takes them from the returned intent rather than from the views.
					String userName = userDataView.getLoginName();
					String password = userDataView.getPassword();

					RequestDocument.MemberRequest request =
						new RequestDocument.MemberRequest();

					userDataView
						.fillRegistrationData(
								request.getHeader(),
								userName,
								password
							);

					ElementIdState resultState =
						new ElementIdState(Activity.RESULT_OK);

					resultState.putStringById(KEY_LOGIN, userName);
					resultState.putStringById(KEY_PASSWORD, password);

					request
						.toWrapper()
						.launchWithCallback(
								getActivity(),
								3,
								resultState
							);
				}
				return true;
			}
			case 3: {
				if(resultCode == Activity.RESULT_OK) {
					Context context = getContext();

					BundleAccessor result =
						CsBaseActivity
							.createHelper(
								context,
								intent
							);

					// A null result helper yields null for both values.
					String userName =
							result == null ? null : result.getStringById(KEY_LOGIN);

					String password =
							result == null ? null : result.getStringById(KEY_PASSWORD);

					UserSession state = getAppState();

					// The session's login data is updated and persisted before the account is
					// saved and the page finishes.
					state.getLoginData()
							.setLoginName(userName)
							.setPassword(getContext(), password)
							.setPasswordSaved(true);

					state.persist(getContext());

					UiBriteRexRegistrationConfirmView
							.saveAccount(
									context,
									true,
									userName,
									password
							);

					finishWithCode(Activity.RESULT_OK);
				}

				return true;
			}
			default: {
				return super.handleActivityResult(
						requestKey,
						resultCode,
						intent
				);
			}
		}
	}

	@Override
	public final void onClick(View button) {
		if(button == null) {
			return;
		}

		if(button == submitButton) {
			ViewUtils.hideKeyboard(getActivity());
			// Terms acceptance is checked first; because of &&, the form is validated only once
			// the terms are accepted.
			if(
				agbView.validateAccepted()
					&& userDataView.validateForm()
				) {
				// The summary text and the person info are joined with a CRLF, so the person's
				// details appear on the line after the summary.
				String registryInfo =
						StringUtils
							.join(
									"\r\n",
									getStringRes(StringIds.text_registration_summary),
									userDataView.getRegistryPersonInfo()
							);

				AlertDialogBase<ContentDialog> dialog = new ContentDialog();

				dialog
					.withTitleRes(StringIds.title_registration_confirm)
					.setMessage(registryInfo);

				// Confirmation is shown under request code 2; handleActivityResult sends the
				// registration only when the dialog returns OK.
				dialog
					.withPositiveRes(StringIds.button_confirm)
					.withNegativeRes(StringIds.button_cancel)
					.showForResultSet(
							getActivity(),
							2,
							DialogResult.NONE
					);
			}
		}
	}
}
