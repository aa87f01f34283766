/*
 * Plugs this screen's layout lookups, taken from the register-user layout of UiConfig, into the
 * shared registration flow of RegistrationSubpageBase, and builds a StartRequest named after the
 * builder's route. It turns auto-login on, so the base flow carries the entered credentials
 * through the registration request and saves them to the session. Callers obtain the builder
 * through create, which returns null instead of a builder when checkConnection refuses the route.
 * On success the new user is handed to the session and search arguments holding the profile and
 * credentials are installed.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Parcel;
import android.view.View;

import de.zentedor.syr.connect.ui.view.UiScRegistrationAgbView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationDeviceView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationUserDataView;

import app.catalog.Route;
import app.chart.StringPair;
import app.device3.UiConfig;
import app.profile2.UserProfileStore;
import app.order.RequestDocument;

public final class RegistrationSubpage extends RegistrationSubpageBase<RegistrationSubpage.RegistrationBuilder> {

    public static final class RegistrationBuilder extends RegistrationBuilderBase<RegistrationBuilder, RegistrationSubpage> {
        /**
         * Restores a parcelled builder through the private Parcel constructor; the base
         * constructor reads back the route written by writeToParcel.
         */
        public static final Creator<RegistrationBuilder> CREATOR = new Creator<RegistrationBuilder>() {
            @Override
            public RegistrationBuilder createFromParcel(Parcel in) {
                return new RegistrationBuilder(in);
            }

            @Override
            public RegistrationBuilder[] newArray(int size) {
                return new RegistrationBuilder[size];
            }
        };

        private RegistrationBuilder(Parcel in) {
            super(in);
        }

        private RegistrationBuilder(Route connection) {
            super(connection);
        }

        /**
         * Returns null when checkConnection refuses the route (a route with a level shows the
         * blocked-registration dialog first), so callers must handle a null builder and launch
         * nothing.
         */
        public static RegistrationBuilder create(Context ctx, Route connection) {
            final Route checked = RegistrationBuilderBase.checkConnection(ctx, connection);
            return checked == null ? null : new RegistrationBuilder(checked);
        }

        @Override
        protected Class<RegistrationSubpage> getUiClass() {
            return RegistrationSubpage.class;
        }
    }

    @Override
    protected boolean isSubpageEnabled() {
        return false;
    }

    @Override
    protected boolean isAutoLogin() {
        // True makes the base class stash login name and password in the callback state of the
        // registration request and write them into the session once that request returns
        // RESULT_OK.
        return true;
    }

    @Override
    RequestDocument.BaseRequest createRequest() {
        // Called once per confirmed dialog; the base class then fills the header and device data
        // into this request before launching it.
        return new RequestDocument.StartRequest(getBuilder().connection.getName());
    }

    @Override
    protected View createRootView(UiConfig deviceCache, View parent) {
        return deviceCache.getRegisterUserLayout().findConfirm(parent);
    }

    @Override
    protected UiScRegistrationAgbView createAgbView(UiConfig deviceCache, View parent) {
        return deviceCache.getRegisterUserLayout().findRegAgbView(parent);
    }

    @Override
    protected UiScRegistrationDeviceView createDeviceView(UiConfig deviceCache, View parent) {
        return deviceCache.getRegisterUserLayout().findRegDeviceView(parent);
    }

    @Override
    protected UiScRegistrationUserDataView createUserDataView(UiConfig deviceCache, View parent) {
        return deviceCache.getRegisterUserLayout().findRegUserDataView(parent);
    }

    @Override
    public int getRegistrationPageId() {
        // Passed to agbView.registerForResult in onCreate2.
        return 0x01;
    }

    @Override
    public int getLoginRequestCode() {
        // The confirm dialog reports back under this code and the registration request under
        // getRegistryRequestCode; handleActivityResult tests this code first, so the two values
        // must differ or the registration result is never reached.
        return 2;
    }

    @Override
    public int getRegistryRequestCode() {
        return 3;
    }

    @Override
    protected int getLayoutId(UiConfig deviceCache) {
        return deviceCache.getRegisterUserLayout().getLayout();
    }

    @Override
    void onRegistrationSucceeded(UserProfileStore profile, StringPair data) {
        // The registered account logs in: the answer is read without persistence, so its user is
        // handed to the session here.
        getAppState().update(getThreadSafeContext(), profile.getUser());
        // Runs after the session update, so whatever reads the installed search arguments already
        // sees the registered user.
        new SearchSubpageItem.SearchArgs()
                .setFromSearch()
                .setState(profile)
                .setResult(data)
                .installInto(getContext());
    }
}
