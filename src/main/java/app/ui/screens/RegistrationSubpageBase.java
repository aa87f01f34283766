/*
 * Runs the registration screen: onCreate2 reads the builder from the launching intent, inflates
 * the subclass layout and looks up the device, user-data, terms and confirm views through abstract
 * hooks. A click on the confirm view validates the three input views in turn and shows a
 * confirmation dialog. Its OK result builds the request, fills it from the views and launches it,
 * optionally carrying the credentials; the OK result of that request stores the credentials when
 * auto-login is on, calls onRegistrationSucceeded and finishes with RESULT_OK. onCreate2 must have
 * run before onClick or handleActivityResult, because it assigns every view field they read. The
 * nested builder is a Parcelable holding the Route and builds the intent that carries itself.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiScRegistrationAgbView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationDeviceView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationUserDataView;
import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtil;

import app.api.UserSession;
import app.catalog.Route;
import app.chart.StringPair;
import app.device3.UiConfig;
import app.dialogs.InfoDialog;
import app.profile2.UserProfileStore;
import app.order.RequestDocument;
import app.settings.SettingsProvider;
import resources2.StringIds;
import app.ui.ActivityLaunchable;
import app.ui.ActivityLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.ResultFactory;
import app.util.BundleAccessor;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.StringUtils;

abstract class RegistrationSubpageBase<BuilderType extends RegistrationSubpageBase.RegistrationBuilderBase<BuilderType, ? extends RegistrationSubpageBase<BuilderType>>>
        extends UiReflectedSubpageActivityItem implements View.OnClickListener {
    private static final String TAG = CsBaseActivity.tagOf(RegistrationSubpageBase.class);
    /**
     * The same key is written by RegistrationBuilderBase.create and read in onCreate2, which is
     * how the builder reaches the screen.
     */
    private static final String BUILDER_KEY = TAG + "b";

    private BuilderType builder;
    private View rootView;
    private UiScRegistrationUserDataView userDataView;
    private UiScRegistrationDeviceView deviceView;
    private UiScRegistrationAgbView agbView;

    /**
     * Subclasses return a fresh request each time; handleActivityResult fills it and launches it
     * as soon as the confirmation is accepted.
     */
    abstract RequestDocument.BaseRequest createRequest();

    protected final BuilderType getBuilder() {
        return builder;
    }

    abstract void onRegistrationSucceeded(UserProfileStore profile, StringPair data);

    protected abstract View createRootView(UiConfig deviceCache, View parent);

    protected abstract UiScRegistrationAgbView createAgbView(UiConfig deviceCache, View parent);

    protected abstract UiScRegistrationDeviceView createDeviceView(UiConfig deviceCache, View parent);

    protected abstract UiScRegistrationUserDataView createUserDataView(UiConfig deviceCache, View parent);

    protected abstract int getLayoutId(UiConfig deviceCache);

    protected abstract int getRegistrationPageId();

    protected abstract int getLoginRequestCode();

    protected abstract boolean isAutoLogin();

    protected abstract int getRegistryRequestCode();

    @Override
    protected void onCreate2(PluginScreen state) {
        super.onCreate2(state);
        if (isActivityAlive()) {
            // Cancelled is the default result, so leaving the screen by any path other than
            // finishWithCode(RESULT_OK) reports a cancel.
            setResultCode(Activity.RESULT_CANCELED);
        }
        // The builder is put into the intent under BUILDER_KEY by create.
        builder = getLifecycleHost().getParcelable(BUILDER_KEY);
        final UiConfig uiConfig = SettingsProvider.resolveDeviceCache(this);
        setContentLayout(getLayoutId(uiConfig));

        // All four views are looked up inside the inflated content view; deviceView and agbView
        // are used right below, so their lookups must not return null.
        final View contentView = getContentViewChecked();
        deviceView = createDeviceView(uiConfig, contentView);
        userDataView = createUserDataView(uiConfig, contentView);
        agbView = createAgbView(uiConfig, contentView);
        rootView = createRootView(uiConfig, contentView);

        // Relies on the intent having carried a builder under BUILDER_KEY; the route shown in the
        // device view comes from it.
        deviceView.setRegisterCode(builder.connection);
        agbView.registerForResult(getActivity(), getRegistrationPageId());

        ViewUtil.setClickListener(this, rootView);
    }

    /**
     * Keys under which the credentials travel in the ElementIdState handed to the registration
     * request and are read back from its result.
     */
    static final private String LOGIN_NAME_KEY = TAG + "u";
    static final private String PASSWORD_KEY = TAG + "p";

    @Override
    public final void onClick(View v) {
        // Only clicks on the confirm view continue; a null view or any other view is ignored.
        if (v == null || v != rootView) {
            return;
        }
        ViewUtil.hideKeyboard(getActivity());

        // The checks are nested, so the device input is validated only once the terms are accepted
        // and the user form only once the device input passes; the dialog appears only when all
        // three pass.
        if (agbView.validateAccepted()) {
            if (deviceView.validateInput()) {
                if (userDataView.validateForm()) {
                    // The dialog text is the fixed confirmation text followed, after a CRLF, by
                    // the person info taken from the form.
                    final String data = StringUtils.join("\r\n", getStringRes(StringIds.registrationConfirmText),
                            userDataView.getRegistryPersonInfo());
                    final AlertDialogBase<ContentDialog> dialog = new ContentDialog();
                    dialog.withTitleRes(StringIds.registrationConfirmTitle)
                            .setMessage(data);
                    // The button choice returns through handleActivityResult under
                    // getLoginRequestCode.
                    dialog.withPositiveRes(StringIds.confirmButton)
                            .withNegativeRes(StringIds.cancelButton)
                            .showForResultSet(getActivity(), getLoginRequestCode(), DialogResult.NONE);
                }
            }
        }
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Any result code for the confirm dialog is consumed here; only RESULT_OK goes on to send
        // the registration.
        if (requestCode == getLoginRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                // The credentials are read once and used both to fill the request and, with
                // auto-login, as the values stored in the callback state.
                final String loginName = userDataView.getLoginName(),
                        pwd = userDataView.getPassword();
                final RequestDocument.BaseRequest request = createRequest();
                userDataView.fillRegistrationData(request.getHeader(), loginName, pwd);
                deviceView.fillRegistrationRequest(request, userDataView);
                final ElementIdState state;
                // Without auto-login no state is passed, so the result handler has nothing to read
                // and does not touch the session.
                if (isAutoLogin()) {
                    state = new ElementIdState(-1);
                    state.putString(LOGIN_NAME_KEY, loginName);
                    state.putString(PASSWORD_KEY, pwd);
                } else {
                    state = null;
                }
                request.toWrapper().launchWithCallback(getActivity(), getRegistryRequestCode(), state);
            }
            return true;
        } else if (requestCode == getRegistryRequestCode()) {
            if (resultCode == Activity.RESULT_OK) {
                String loginName = null, pwd = null;
                final Context ctx = getContext();
                if (isAutoLogin()) {
                    // When no state bundle comes back, loginName and pwd stay null and those nulls
                    // are what the session login data receives.
                    final BundleAccessor bundle = CsBaseActivity.createHelper(ctx, data);
                    if (bundle != null) {
                        loginName = bundle.getString(LOGIN_NAME_KEY);
                        pwd = bundle.getString(PASSWORD_KEY);
                    }
                    final UserSession session = getAppState();
                    session.getLoginData().setLoginName(loginName).setPassword(getContext(), pwd).setPasswordSaved(true);
                    session.persist(getContext());
                }
                // A null profile skips onRegistrationSucceeded, yet the screen still finishes with
                // RESULT_OK.
                final UserProfileStore profile = RequestDocument.BaseRequest.getResult(resultCode, data);
                if (profile != null) {
                    onRegistrationSucceeded(profile, deviceView.buildCredentials());
                }
                finishWithCode(Activity.RESULT_OK);
            }
            return true;
        } else {
            return super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Self-typed builder: Derivative is the concrete builder and UiClass is the screen it opens,
     * so getUiClass and the screen's getBuilder agree on one type.
     */
    public abstract static class RegistrationBuilderBase<
            Derivative extends RegistrationBuilderBase<Derivative, UiClass>,
            UiClass extends RegistrationSubpageBase<Derivative>>
            implements Parcelable, ResultFactory, ActivityLaunchable {
        /**
         * Package-private so the screen and its subclasses can read it, for example to name the
         * start request.
         */
        final Route connection;

        protected RegistrationBuilderBase(Parcel in) {
            // Reads the single field written by writeToParcel; the two must stay in the same
            // order.
            connection = ParcelUtils.readParcelableWithCreator(in, Route.CREATOR);
        }

        protected RegistrationBuilderBase(Route connection) {
            this.connection = connection;
        }

        /**
         * A route that reports a level is refused: an info dialog is shown and null is returned,
         * so no builder is created.
         */
        static Route checkConnection(Context ctx, Route connection) {
            if (connection.hasLevel()) {
                InfoDialog.create(StringIds.registrationBlockedMessage).detachFromManager(ctx);
                return null;
            }
            return connection;
        }


        @Override
        public final void launch(Activity ctx, int requestCode) {
            ActivityLauncher.launchWithDefaults(this, ctx, requestCode);
        }

        @Override
        public final IntentBuilder create(Context ctx) {
            // The intent targets getUiClass and carries this builder under BUILDER_KEY, where
            // onCreate2 picks it up.
            final IntentBuilder intent = createSubpageIntent(ctx, getUiClass());
            intent.putParcelable(BUILDER_KEY, this);
            return intent;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        protected abstract Class<UiClass> getUiClass();

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the route, which must be non-null given the writer used.
            ParcelUtils.writeNonNullParcelable(dest, connection);
        }
    }

}
