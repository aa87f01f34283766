/*
 * Subpage that registers a device: the user enters a name, ticks a checkbox and may pick a Wi-Fi
 * network, and the page submits a registration request. RegistrationState carries the route, user
 * account, place and Wi-Fi credentials into the page as a Parcelable extra. It also builds the
 * intent that opens this subpage, and its factory refuses unsupported categories by showing a
 * dialog and returning null. onCreate2 reads that state and binds the registration view. The
 * confirm click launches the request dialog under request code 2, and handleActivityResult either
 * shows the error dialog or finishes with the catalog entry and route code. extractDeviceResult
 * lets the caller read those two extras back.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;

import app.device2.AccessState;
import account.PlaceRecord;
import account.UserAccount;
import app.catalog.Catalog;
import app.catalog.Route;
import app.ads.AdRequest;
import app.ui.ActivityLauncher;
import app.ui.ExtendedIntent;
import app.device3.UiConfig;
import app.chart.WifiCredential.WifiCredentialList;
import app.request.ArticleXmlRequest;
import app.request.BaseProductRequest;
import app.request.ParcelableRequest;
import app.settings.SettingsProvider;
import app.util2.StringUtils;
import app.util.IntentBuilder;
import app.util.Pair3;
import app.util.ParcelUtils;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiScRegistrationDeviceView;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.ViewUtil;

import java.util.List;

import resources2.StringIds;
import res.ViewIds;

public final class DeviceRegistrationSubpage extends UiReflectedSubpageActivityItem implements View.OnClickListener {
    /**
     * View ids serve as extra keys. The writer and every reader must use the same constant for a
     * value to be found.
     */
    private static final int EXTRA_STATE = ViewIds.registration_state;
    private static final int EXTRA_CODE = ViewIds.registration_code;
    private static final int EXTRA_ENTRY = ViewIds.registration_entry;
    private RegistrationState registrationState;
    private UiScRegistrationDeviceView deviceView;
    private View confirmButton;

    /**
     * Launch state for this subpage. Being Parcelable, it travels inside the intent it builds for
     * itself.
     */
    public static final class RegistrationState extends ActivityLauncher.LauncherBase implements Parcelable {
        public static final Parcelable.Creator<RegistrationState> CREATOR = new Parcelable.Creator<RegistrationState>() {
            @Override
            public final RegistrationState createFromParcel(Parcel parcel) {
                return new RegistrationState(parcel);
            }

            @Override
            public final RegistrationState[] newArray(int size) {
                return new RegistrationState[size];
            }
        };
        final Route route;
        final UserAccount userAccount;
        final PlaceRecord place;
        final WifiCredentialList wifiCredentials;

        /**
         * Fields are read in the same order writeToParcel writes them: route, account, place,
         * Wi-Fi list. Changing either side alone would corrupt every field after the change.
         */
        private RegistrationState(Parcel src) {
            this.route = ParcelUtils.readParcelableWithCreator(src, Route.CREATOR);
            this.userAccount = UserAccount.fromNullableParcel(src);
            this.place = PlaceRecord.readRecordNullable(src);
            this.wifiCredentials = WifiCredentialList.readFrom(src);
        }

        private RegistrationState(Route registrationData, UserAccount manufacturer, PlaceRecord deviceSummary, WifiCredentialList account) {
            this.route = registrationData;
            this.userAccount = manufacturer;
            this.place = deviceSummary;
            this.wifiCredentials = account;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // The route is written with the non-null writer, while the other three use nullable
            // forms.
            ParcelUtils.writeNonNullParcelable(dest, this.route);
            UserAccount.writeNullableObject(dest, this.userAccount);
            PlaceRecord.writeRecordNullable(dest, this.place);
            WifiCredentialList.saveToParcel(dest, this.wifiCredentials);
        }

        @Override
        public final IntentBuilder create(Context context) {
            // The intent targets this subpage and carries this state under EXTRA_STATE, which
            // onCreate2 later requires.
            IntentBuilder result = UiReflectedSubpageActivityItem.createSubpageIntent(context, DeviceRegistrationSubpage.class);
            result.putParcelableById(DeviceRegistrationSubpage.EXTRA_STATE, this);
            return result;
        }

        public static final RegistrationState create(Context ctx, Route registrationData, UserAccount manufacturer, PlaceRecord deviceSummary, WifiCredentialList account, List<Integer> supportedCategories) {
            // If the route's data does not match the supported categories, an error dialog is
            // shown on ctx and null is returned, so callers must handle a null state.
            if (registrationData.getData().matchesRegistration(supportedCategories)) {
                return new RegistrationState(registrationData, manufacturer, deviceSummary, account);
            }
            ParcelableRequest.createDialog(StringIds.registration_unsupported).detachFromManager(ctx);
            return null;
        }
    }

    private final void showMessage(int messageId) {
        ParcelableRequest.createDialog(messageId).detachFromManager(getContext());
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Only code 2, the registration request launched from onClick, is handled here.
        if (requestCode != 2) {
            return super.handleActivityResult(requestCode, resultCode, data);
        }
        Pair pair = BaseProductRequest.resolve(resultCode, data);
        // The resolved pair holds either a dialog to show (first) or the registered entry
        // (second). If both are null, the result is still consumed and nothing happens.
        if (pair.first != null) {
            ((ContentDialog) pair.first).detachFromManager(getContext());
        } else if (pair.second != null) {
            if (isActivityAlive()) {
                ExtendedIntent result = ExtendedIntent.createEmpty();
                result.putParcelableById(EXTRA_ENTRY, (Parcelable) pair.second);
                result.putStringById(EXTRA_CODE, this.registrationState.route.getCode());
                // -1 equals Activity.RESULT_OK, which extractDeviceResult requires before reading
                // the entry and code.
                finishWithResult(-1, result);
            } else {
                finishActivity();
            }
        }
        return true;
    }

    @Override
    protected final void onCreate2(PluginScreen state) {
        super.onCreate2(state);
        if (isActivityAlive()) {
            // Sets RESULT_CANCELED (0) as the default, so leaving without a successful
            // registration reports a cancel.
            setResultCode(0);
        }
        // The state extra is required, so opening this page without a RegistrationState fails
        // here.
        this.registrationState = (RegistrationState) getLifecycleHost().getRequiredParcelableById(EXTRA_STATE);
        UiConfig.RegisterDeviceConfig conf = SettingsProvider.resolveDeviceCache(this).getRegisterDeviceLayout();
        setContentLayout(conf.getLayout());
        View contentView = getContentView();
        this.deviceView = conf.findRegDeviceView(contentView);
        this.confirmButton = conf.findConfirm(contentView);
        // The Wi-Fi list is handed to the area selection only when the place type is 2; otherwise
        // null is passed.
        this.deviceView.setAreaSelection(getActivity(), this.registrationState.place.getType() == 2 ? this.registrationState.wifiCredentials : null, 1);
        this.deviceView.setRegisterCode(this.registrationState.route);
        ViewUtil.setClickListener(this, this.confirmButton);
    }

    @Override
    protected final boolean isSubpageEnabled() {
        return true;
    }

    public static final Pair3<String, Catalog.CatalogEntry> extractDeviceResult(int resultCode, ExtendedIntent data) {
        // Returns null unless the result is OK and carries an entry. A missing code becomes an
        // empty string rather than null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Catalog.CatalogEntry entry = (Catalog.CatalogEntry) data.getParcelableById(EXTRA_ENTRY);
            if (entry != null) {
                return new Pair3<>(StringUtils.nullToEmpty(data.getStringById(EXTRA_CODE)), entry);
            }
        }
        return null;
    }

    @Override
    public final void onClick(View v) {
        if (v != null && v == this.confirmButton) {
            String serial = this.deviceView.getDeviceName();
            // An empty device name shows a message and stops before any request is built.
            if (StringUtils.isEmpty(serial)) {
                showMessage(StringIds.registration_name_missing);
                return;
            }
            // The checkbox chooses between the two access states, and the SSID is the credential
            // at the selected area index. The request goes out under code 2, which
            // handleActivityResult matches.
            new ParcelableRequest<>(new ArticleXmlRequest(new AdRequest(this.registrationState.route.getName(), this.deviceView.isCheckBoxChecked() ? AccessState.daWithDrufi : AccessState.daWithoutDrufi, serial, this.registrationState.wifiCredentials.getSsidAt(this.deviceView.getAreaIndex()), this.registrationState.place.getId(), this.registrationState.userAccount))).prepareDialog(StringIds.registration_title).setPrimaryTextRes(StringIds.registration_positive).setSecondaryTextRes(StringIds.registration_negative).launch(getActivity(), 2);
        }
    }
}
