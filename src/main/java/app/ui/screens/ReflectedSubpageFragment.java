/*
 * Login page that, besides the inherited login, offers three buttons found through the login
 * layout config from SettingsProvider: a profile editor, a confirmation and a Wi-Fi setup.
 * onCreate2 wires these buttons and loads a UiConfig through a request kept across recreation
 * under dataKey. onItem then shows the second button only when that config has a craftsman entry.
 * The setup path passes a SetupActivity result to DeviceConnectFragment inside an ElementIdState
 * and reads it back from the returned data to start SessionActivity. Static helpers decide, after
 * an optional update dialog, whether to open the search page for a valid login or this page.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.callbacks.ThreadSafeContextHost;
import app.chart.UploadSession;
import app.device3.UiConfig;
import app.dialog.MessageDialogActivity;
import app.loader.ParamTask;
import app.profile.ProfileStore;
import resources2.StringIds;
import res.ViewIds;
import app.settings.SettingsProvider;
import app.settings.VersionedSettings;
import dordetia.ApiCaller;
import dordetia.RequestFactory;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.util.AppContext;
import app.util.BundleAccessor;
import app.util.CameraFeatures;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util3.ItemConsumer;
import app.wifi.SessionActivity;
import app.wifi.SetupActivity;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.syr.connect.ui.view.UiLoginView;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.LoadingLayout;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ResultListener;
import de.zentedor.tools.ui.ViewUtil;

public final class ReflectedSubpageFragment extends LoginPage implements View.OnClickListener, UiInfoableButtonView.InfoClickListener, ItemConsumer.ItemHandler<UiConfig> {
    // key under which the setup result travels to the connect page and back
    private static final int resultKey = ViewIds.stateKey;
    /**
     * Id under which the UiConfig request is attached and later found again in the recreate state.
     */
    private static final int dataKey = ViewIds.requestKey;
    private View extraView;
    private UiInfoableButtonView primaryButton;
    private UiInfoableButtonView secondaryButton;

    /**
     * Intent for this fragment inside the reflected subpage activity, shared by finishWithSubpage
     * and openSubpageFallback.
     */
    private static final IntentBuilder createSubpageItem(Context context) {
        return UiReflectedSubpageActivityItem.createSubpageIntent(context, ReflectedSubpageFragment.class);
    }

    /**
     * The ApiCaller is not read; the model comes from SettingsProvider.createDeviceCache with the
     * given context.
     */
    private static UiConfig loadDetailModel(ApiCaller caller, AppContext context) {
        return SettingsProvider.createDeviceCache(context);
    }

    /**
     * Runs action only when it is non-null and the result is RESULT_OK; handleActivityResult uses
     * it for code 4.
     */
    public static final void runOnResultOk(int resultCode, Runnable action) {
        if (action != null && resultCode == Activity.RESULT_OK) {
            action.run();
        }
    }

    /**
     * Marks the intent as a subpage and launches it before finishing the given activity.
     */
    public static final void finishWithSubpage(CsReflectedActivity<?> activity) {
        IntentBuilder item = createSubpageItem(activity);
        UiReflectedSubpageActivityItem.markAsSubpage(item);
        CsBaseActivity.launchWith(activity, item);
        activity.finish();
    }

    public static final void startPickerForResult(Activity activity, int requestCode) {
        ProfileEditItem.startEditor(activity, requestCode, new ProfileEditItem.NoneMode());
    }

    /**
     * When VersionedSettings returns an update dialog, the page opens only after a positive answer
     * through ConfirmCallback; otherwise it opens at once.
     */
    public static final void showOrRedirect(ThreadSafeContextHost host) {
        ManagedDialog<?> dialog = VersionedSettings.checkUpdate(host);
        if (dialog != null) {
            dialog.setListener(new ConfirmCallback()).detachFromManager(host.getContext());
        } else {
            openSubpageFallback(host);
        }
    }

    private static final void openSubpageFallback(ThreadSafeContextHost host) {
        Context context = host.getContext();
        ProfileStore store = ProfileStore.getInstanceFor(host);
        // A valid stored login skips this page and installs the search page instead.
        if (store.hasValidLogin(host)) {
            new SearchSubpageItem.SearchArgs().installInto(context);
        } else {
            CsBaseActivity.launchWith(context, createSubpageItem(context));
        }
    }

    /**
     * Has no fields, so writeToParcel writes nothing and CREATOR builds a fresh instance.
     */
    public static final class ConfirmCallback implements Parcelable, ResultListener {
        private ConfirmCallback() {
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
        }

        @Override
        public final void onResult(BaseActivity activity, ManagedDialog<?> dialog, DialogResult result) {
            // Any answer other than drPositive does nothing.
            if (result == DialogResult.drPositive) {
                VersionedSettings.refresh(activity);
                openSubpageFallback(activity);
            }
        }

        public static final Parcelable.Creator<ConfirmCallback> CREATOR = new Parcelable.Creator<ConfirmCallback>() {
            @Override
            public ConfirmCallback createFromParcel(Parcel source) {
                return new ConfirmCallback();
            }

            @Override
            public ConfirmCallback[] newArray(int size) {
                return new ConfirmCallback[size];
            }
        };
    }

    /**
     * Codes 1, 5 and 6 are handed to the superclass, while 2, 3 and 4 are handled here, so all of
     * them must stay distinct.
     */
    @Override
    protected final int getCopyRequestCode() {
        return 5;
    }

    @Override
    public final void onInfoClick(View sender) {
        int msg;
        // Only the primary button and the extra view get an info listener in onCreate2; any other
        // sender returns without a dialog.
        if (sender == primaryButton) {
            msg = StringIds.infoDevice;
        } else if (sender != this.extraView) {
            return;
        } else {
            msg = StringIds.infoRemote;
        }
        MessageDialogActivity.showWithMessageResource(getContext(), msg, true);
    }

    @Override
    public final void onItem(UiConfig item) {
        // Receives the loaded UiConfig; the secondary button is visible only when that config has
        // a craftsman.
        ViewUtil.setVisible(secondaryButton, item.hasCraftsman());
    }

    @Override
    public final void onClick(View sender) {
        if (sender != null) {
            if (sender == primaryButton) {
                startPickerForResult(getActivity(), 4);
            } else if (sender == secondaryButton) {
                startConfirmation();
            } else if (sender == this.extraView) {
                SetupActivity.launch(getActivity(), 2);
            }
        }
    }

    @Override
    protected final int getConfirmRequestCode() {
        return 6;
    }

    @Override
    protected final int getMessageResId() {
        return StringIds.loginMessage;
    }

    /**
     * Both this method and createLoginView read from the same login layout config of the device
     * cache.
     */
    @Override
    protected final int getLayoutResId() {
        return SettingsProvider.resolveDeviceCache(this).getLoginLayout().getLayout();
    }

    @Override
    protected final int getLoginRequestCode() {
        return 1;
    }

    @Override
    protected final boolean isKeepLoggedIn() {
        return false;
    }

    @Override
    protected final UiLoginView createLoginView() {
        return SettingsProvider.resolveDeviceCache(this).getLoginLayout().findLoginView(getContentViewChecked());
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        Context context = getContext();
        if (requestCode == 4) {
            runOnResultOk(resultCode, this::refreshLoginView);
            return true;
        }
        if (requestCode == 2) {
            // Only an OK result that parses into a setup result moves on; otherwise the code is
            // still reported as handled.
            if (resultCode == Activity.RESULT_OK) {
                SetupActivity.SetupResult result = SetupActivity.resultFromIntent(resultCode, data);
                if (result != null) {
                    // Starts from an empty id set. The connect page gets an UploadSession built
                    // from the result's device kind and details.
                    ElementIdState idState = new ElementIdState(ElementIdState.EMPTY_IDS);
                    idState.putParcelableById(resultKey, result);
                    DeviceConnectFragment.ConnectState next = new DeviceConnectFragment.ConnectState(new UploadSession(result.getResult().getDeviceKind(), result.getDetails()));
                    next.launchWithCallback(getActivity(), 3, idState);
                }
            }
            return true;
        }
        if (requestCode == 3) {
            // The result stored before launching code 3 is read through the bundle helper over the
            // returned data; a missing helper or result starts nothing.
            BundleAccessor accessor = CsBaseActivity.createHelper(context, data);
            if (accessor != null) {
                SetupActivity.SetupResult result2 = (SetupActivity.SetupResult) accessor.getParcelableById(resultKey);
                if (result2 != null) {
                    SessionActivity.start2(context, result2, true);
                }
            }
            return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onCreate2(PluginScreen recreateState) {
        super.onCreate2(recreateState);
        UiConfig.LoginLayoutConfig loginLayout = SettingsProvider.resolveDeviceCache(this).getLoginLayout();
        View contentView = getContentViewChecked();
        this.primaryButton = loginLayout.findInfoBtnDvc(contentView);
        this.secondaryButton = loginLayout.findInfoBtnCraftsman(contentView);
        this.extraView = loginLayout.findRemote(contentView);
        // Without Wi-Fi the remote entry is hidden, though its listeners are still set below.
        if (!CameraFeatures.hasWifi(getActivity())) {
            ViewUtil.setVisible(this.extraView, false);
        }
        ViewUtil.setClickListeners(this, this.primaryButton, this.secondaryButton, this.extraView);
        UiInfoableButtonView.setInfoListener(this, this.primaryButton);
        View view = this.extraView;
        // extraView gets an info listener only when it is a UiInfoableButtonView.
        if (view instanceof UiInfoableButtonView) {
            UiInfoableButtonView.setInfoListener(this, (UiInfoableButtonView) view);
        }
        RequestFactory.Request<?, UiConfig> req = null;
        if (recreateState != null) {
            req = (RequestFactory.Request<?, UiConfig>) recreateState.getItem(dataKey);
        }
        // reuse the request kept across recreation, otherwise start a new one
        if (req == null) {
            req = attachFragment(dataKey, RequestFactory.Request.ofFunction(new ParamTask<>((caller, param) -> loadDetailModel(caller, param), getThreadSafeContext())));
        }
        // The request's result is handed to a LoadTaskCallback given this page, which implements
        // ItemHandler for UiConfig.
        findViewByClassChecked(UiSubpageLayout.class).loadContent(req, new LoadingLayout.LoadTaskCallback<>(this));
    }
}
