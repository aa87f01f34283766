/*
 * Shows one item's name, subtitle and status, and drives a Wi-Fi connection flow from its action
 * button through a chain of started activities. A click goes straight to Wi-Fi selection for an
 * UploadSession; any other request goes through a setup dialog, SetupActivity, Wi-Fi selection and
 * then SessionActivity. Each step is started from handleActivityResult of the previous one, using
 * request codes 2 to 6. A parcelable DetailState is saved under resultKey and restored in
 * onPreBind. It carries a one-shot auto-click flag taken from the launch arguments and a flag that
 * forces one reload after a selection was applied.
 */
package app.ui.screens;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import app.chart.ManagedRequest;
import app.chart.UploadSession;
import app.device4.DeviceView;
import app.device4.NamedItem;
import app.device4.SelectableView;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.settings.SettingsProvider;
import app.ui.ActivityLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.util.BundleState;
import app.util.CameraFeatures;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.StringUtils;
import app.wifi.SessionActivity;
import app.wifi.SetupActivity;
import app.wifi.WifiSelectActivity;

import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtil;

public final class ItemDetailFragment extends ScreenFragment<ItemDetailFragment.DetailArgs, NamedItem<?>> implements View.OnClickListener {
    /**
     * The same id is used to save the state in onSaveState and to read it back in onPreBind.
     */
    private static final int resultKey = ViewIds.stateKey;
    /**
     * Set in onPreBind only when the activity reports Wi-Fi; applyDevice may click automatically
     * only while it is true.
     */
    private boolean autoRun = false;
    private TextView actionButton;
    private TextView statusView;
    private TextView subtitleView;
    private DetailState state;

    /**
     * Both flags are consumed once: autoTrigger in applyDevice and resultPending in
     * isLoadRequired.
     */
    private static final class DetailState implements Parcelable {
        private boolean autoTrigger;
        private boolean resultPending;

        DetailState() {
            this.autoTrigger = false;
            this.resultPending = false;
        }

        /**
         * Reads the booleans in the same order writeToParcel writes them, so changing one order
         * without the other would swap the flags.
         */
        private DetailState(Parcel in) {
            this.autoTrigger = ParcelUtils.readBoolean(in);
            this.resultPending = ParcelUtils.readBoolean(in);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeBoolean(dest, this.autoTrigger);
            ParcelUtils.writeBoolean(dest, this.resultPending);
        }

        public static final Parcelable.Creator<DetailState> CREATOR = new Parcelable.Creator<DetailState>() {
            @Override
            public DetailState createFromParcel(Parcel source) {
                return new DetailState(source);
            }

            @Override
            public DetailState[] newArray(int size) {
                return new DetailState[size];
            }
        };
    }

    /**
     * Launch arguments for this screen. The request is held by the superclass as connection, and
     * forceRefresh becomes the initial autoTrigger when no saved state exists.
     */
    public static final class DetailArgs extends SubpageItem.SubpageBuilder<DetailArgs, ManagedRequest> implements ManagedRequest.RequestListener {
        public static final Parcelable.Creator<DetailArgs> CREATOR = new Parcelable.Creator<DetailArgs>() {
            @Override
            public DetailArgs createFromParcel(Parcel source) {
                return new DetailArgs(source);
            }

            @Override
            public DetailArgs[] newArray(int size) {
                return new DetailArgs[size];
            }
        };
        private final boolean forceRefresh;

        public DetailArgs(ManagedRequest request) {
            this(request, false);
        }

        @Override
        protected final Class<? extends SubpageItem<DetailArgs>> getItemClass() {
            return ItemDetailFragment.class;
        }

        public DetailArgs(ManagedRequest request, boolean forceRefresh2) {
            super(request);
            this.forceRefresh = forceRefresh2;
        }

        @Override
        public final void launch(Activity activity, int requestCode) {
            ActivityLauncher.launchWithDefaults(this, activity, requestCode);
        }

        @Override
        public final void launchWithCallback(Activity activity, int requestCode, ElementIdState idState) {
            ActivityLauncher.launchWithCallback(this, activity, requestCode, idState);
        }

        /**
         * Super fields are read first, so forceRefresh is taken from the position where
         * writeToParcel appends it after super.writeToParcel.
         */
        private DetailArgs(Parcel in) {
            super(in);
            this.forceRefresh = ParcelUtils.readBoolean(in);
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtils.writeBoolean(dest, this.forceRefresh);
        }
    }

    /**
     * Returns 1, which is apart from the codes 2 to 6 this class uses for the activities and the
     * dialog it starts.
     */
    @Override
    final int getRequestCode2() {
        return 1;
    }

    @Override
    protected final void onSaveState(BundleState state2) {
        super.onSaveState(state2);
        state2.putParcelableById(resultKey, this.state);
    }

    /**
     * A pending result is cleared here, so it forces only one load, and only while the activity is
     * alive; otherwise the decision falls back to the superclass.
     */
    @Override
    protected final boolean isLoadRequired() {
        if (!this.state.resultPending) {
            return super.isLoadRequired();
        }
        this.state.resultPending = false;
        if (isActivityAlive()) {
            return true;
        }
        return super.isLoadRequired();
    }

    @Override
    public final void onClick(View sender) {
        // Other senders are ignored, so applyDevice can pass actionButton to act as a user click.
        if (sender != null && sender == this.actionButton) {
            ManagedRequest key = getBuilder().connection;
            // An UploadSession already carries a session, so Wi-Fi selection starts directly under
            // code 2. Any other request first asks the user through the setup dialog, which is
            // answered under code 3.
            if (key instanceof UploadSession) {
                WifiSelectActivity.start(getActivity(), 2, ((UploadSession) key).getSession(), null, false);
            } else {
                ContentDialog dialog = new ContentDialog();
                dialog.withTitleRes(StringIds.setupDialogTitle).setMessageRes(StringIds.setupDialogMessage).withPositiveRes(StringIds.setupDialogPositive).withNegativeRes(StringIds.setupDialogNegative);
                dialog.showForResultSet(getActivity(), 3, DialogResult.NONE);
            }
        }
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Each code from 2 to 6 returns true whether or not its step went ahead; other codes go to
        // the superclass.
        if (requestCode == 2) {
            refreshWith(true);
            return true;
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // When the device is null or its selected description is empty, no setup is
                // started and the flow ends here.
                SelectableView device = (NamedItem<?>) getDevice();
                String selected = device != null ? device.getSelected().getDescription() : null;
                if (StringUtils.isNotEmpty(selected)) {
                    SetupActivity.launchWithData(getActivity(), 4, getBuilder().connection.getKeyInfo(), selected);
                }
            }
            return true;
        } else if (requestCode == 4) {
            // A null result, such as from a cancelled setup, ends the chain without a refresh.
            SetupActivity.SetupResult result = SetupActivity.resultFromIntent(resultCode, data);
            if (result != null) {
                WifiSelectActivity.start(getActivity(), 5, result.getDetails(), result.getResult().getSsid(), false);
            }
            return true;
        } else if (requestCode == 5) {
            boolean handled = true;
            WifiSelectActivity.WifiSelection selection = WifiSelectActivity.getSelection(data);
            // Without a selection there is nothing to connect to, so the screen only reloads.
            if (selection == null) {
                refreshWith(true);
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    NamedItem<?> device2 = (NamedItem<?>) getDevice();
                    if (device2 != null) {
                        device2.setName(StringUtils.nullToEmpty(selection.getPassword()));
                    }
                    // Marks one forced reload for isLoadRequired, then refreshes with false after
                    // the new name is set.
                    this.state.resultPending = true;
                    refreshWith(false);
                }
                // The session starts for any non-null selection, even when resultCode is not
                // RESULT_OK. Without a Wi-Fi AP config, the disconnect command value passed is 0.
                SettingsProvider.ConnectConfig.ConnectSettings.WifiAp wifiAp = getBuilder().connection.getKeyInfo().getWifiAp();
                int cmd = wifiAp == null ? 0 : wifiAp.getDisconnectCmds();
                SessionActivity.startForResult(getActivity(), 6, cmd, selection.getConfig(), selection.getName(), false, null);
            }
            return handled;
        } else if (requestCode != 6) {
            return super.handleActivityResult(requestCode, resultCode, data);
        } else {
            refreshWith(true);
            return true;
        }
    }

    /**
     * Only NamedItem devices are shown; any other DeviceView yields null.
     */
    @Override
    final NamedItem<?> createDevice(DeviceView device) {
        if (device instanceof NamedItem) {
            return (NamedItem) device;
        }
        return null;
    }

    @Override
    protected final void onPreBind(PluginScreen recreateState, DetailArgs args) {
        DetailState newState = null;
        super.onPreBind(recreateState, args);
        // Saved state takes precedence over the launch arguments, so a recreated screen does not
        // repeat an auto-click that was already consumed.
        if (recreateState != null) {
            newState = (DetailState) recreateState.getParcelableById(resultKey);
        }
        if (newState == null) {
            newState = new DetailState();
            newState.autoTrigger = args.forceRefresh;
        }
        this.state = newState;
        // The layout must be set before the lookups below, which find views in the activity.
        setContentLayout(LayoutIds.itemDetail);
        getContext();
        TextView nameView = (TextView) findViewInActivityChecked(ViewIds.nameText);
        TextView nameLabel = (TextView) findViewInActivityChecked(ViewIds.nameLabel);
        this.actionButton = (TextView) findViewInActivityChecked(ViewIds.actionButton);
        this.subtitleView = (TextView) findViewInActivityChecked(ViewIds.subtitleText);
        this.statusView = (TextView) findViewInActivityChecked(ViewIds.statusText);
        ManagedRequest request = args.connection;
        boolean isWifi = request instanceof UploadSession;
        ViewUtil.setTextSafe(nameView, request.getTitleFor(this));
        // The label text depends on whether the request is an UploadSession.
        ViewUtil.setTextResource(nameLabel, isWifi ? StringIds.wifiNameLabel : StringIds.deviceNameLabel);
        // Without Wi-Fi the action button is hidden and auto-clicks are disabled, but the click
        // listener is still attached below.
        if (!CameraFeatures.hasWifi(getActivity())) {
            this.autoRun = false;
            ViewUtil.setVisible(this.actionButton, false);
        } else {
            this.autoRun = true;
        }
        ViewUtil.setClickListener(this, this.actionButton);
    }

    @Override
    final void applyDevice(NamedItem<?> item, boolean restored) {
        // The status text takes a resource id from item.getCount().
        ViewUtil.setTextSafe(this.subtitleView, item.getName());
        ViewUtil.setTextResource(this.statusView, item.getCount());
        // trigger the action once automatically if it was requested at launch
        boolean auto = this.state.autoTrigger;
        // Cleared before the click, so a later applyDevice, such as after a reload in the Wi-Fi
        // flow, does not click again.
        this.state.autoTrigger = false;
        if (this.autoRun && auto) {
            onClick(this.actionButton);
        }
    }
}
