/*
 * Runs the device connection screen: it shows a device's title, icons, connection channel choice
 * and binding lists, and walks the user through one-time dialogs after a load. applyDevice is the
 * main entry; each time it runs it rebuilds the binding lists, registers this fragment as listener
 * and observer, and starts a polling task for the device. Background callbacks (onQuery, onAdded,
 * onRemoved, visit) post refreshes to the UI thread. PendingFlags is saved with the screen state
 * so one-time steps are not repeated after recreation. Every dialog or activity opened here comes
 * back through handleActivityResult under its own request code.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bluetooth.DeviceListener;
import app.catalog.DocumentNode;
import app.catalog.ItemSummary;
import app.chart.FuelTankWidget;
import app.chart.ManagedRequest;
import app.chart.ScheduleHelper;
import app.chart.TripSummary;
import app.device.protocol.Command;
import app.device.protocol.SearchResultListener;
import app.device.protocol.QueryListener;
import app.device2.CommType;
import app.device3.UiConfig;
import app.device4.ActionHandler;
import app.device4.ActionHandler2;
import app.device4.BindingItem;
import app.device4.ConnectionHost;
import app.device4.DeviceHost;
import app.device4.DeviceView;
import app.device4.DialogProvider;
import app.device4.Displayable;
import app.device4.InfoHandler;
import app.device4.ReminderItem;
import app.device4.ResourceOwner;
import app.device4.SelectableView;
import app.device4.TypedInfoHandler;
import app.picker.PickerBase;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.settings.SettingsProvider;
import app.text.CompositeText;
import app.text2.ElementVisitor;
import app.ui.ActivityLauncher;
import app.ui.CallbackLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.list.ItemListAdapter;
import app.ui.list.PipeListAdapter;
import app.util.Assertions;
import app.util.BitFlags;
import app.util.BundleState;
import app.ui.ElementIdState;
import app.util.Casts;
import app.util.FileHelper;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.ListUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.wifi.DetailActivity;

import ble.BluetoothController;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvInfosView;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;
import de.zentedor.tools.ui.ViewUtils;

import java.util.EnumSet;

public final class DeviceConnectFragment extends ScreenFragment<DeviceConnectFragment.ConnectState, DeviceView> implements QueryListener, CsActionListSimple.OnActionListener, DeviceHost, SearchResultListener, DeviceListener<BluetoothController>, ElementVisitor {
    /**
     * Used both as the key of the attached polling task fragment and as the argument to
     * setOrientationLock when polling stops.
     */
    private static final int BLUETOOTH_TASK_KEY = ViewIds.key_bluetooth_task;
    /**
     * Key under which showOptions and showDialog store an item index in an ElementIdState;
     * handleActivityResult cases 6 and 7 read it back.
     */
    private static final int INDEX_KEY = ViewIds.key_item_index;
    private static final int PENDING_KEY = ViewIds.key_pending_flags;
    private ImageView bluetoothIconView;
    /**
     * Guards against attaching a second polling task; onPreBind restores it from whether the task
     * fragment still exists in the plugin screen.
     */
    private boolean bluetoothThreadRunning = false;
    private ImageView internetIconView;
    private UiScDevicesOvInfosView devicesInfoView;
    private CsActionListSimple actionListView;
    private RecyclerView primaryList;
    private RecyclerView secondaryList;
    /**
     * Created or restored in onPreBind and saved in onSaveState, so it must be set before
     * applyDevice or bindDeviceState use it.
     */
    private PendingFlags pendingFlags;
    /**
     * Both adapters are created lazily on the first non-empty binding list and reused afterwards;
     * onPreBind resets them so new views get new adapters.
     */
    private ItemListAdapter primaryAdapter = null;
    private ItemListAdapter secondaryAdapter = null;
    /**
     * Last image values applied, kept so applyDevice reloads an icon only when its value changes;
     * null forces the first load.
     */
    private Integer lastIconRes = null;
    private Integer lastStatusRes = null;

    /**
     * Bit 1 marks an open dialog; the higher bits mark one-time steps that were already done.
     */
    public static final class PendingFlags implements Parcelable {
        /**
         * Rebuilds the flags from the single int written by writeToParcel.
         */
        public static final Parcelable.Creator<PendingFlags> CREATOR = new Parcelable.Creator<PendingFlags>() {
            @Override
            public final PendingFlags createFromParcel(Parcel parcel) {
                return new PendingFlags(parcel);
            }

            @Override
            public final PendingFlags[] newArray(int i) {
                return new PendingFlags[i];
            }
        };
        /**
         * Bits 2, 4, 8 and 16 are set by applyDevice and bit 32 by bindDeviceState; none of these
         * is ever cleared here, only bit 1 is toggled.
         */
        private int flagBits;

        @Override
        public final int describeContents() {
            return 0;
        }

        private PendingFlags() {
            this.flagBits = 0;
        }

        private PendingFlags(Parcel parcel) {
            this.flagBits = ParcelUtils.readInt(parcel);
        }

        final boolean isFlagSet() {
            return BitFlags.allBitsSet(this.flagBits, 1);
        }

        final void setFlag(boolean z) {
            // Only bit 1 changes and all other bits are kept: with flagBits 6, true gives 7, and
            // false from 7 gives 6 again, since -2 masks out just the lowest bit.
            this.flagBits = z ? this.flagBits | 1 : this.flagBits & -2;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            ParcelUtils.writeInt(parcel, this.flagBits);
        }
    }

    /**
     * Launch parameters of this screen: the ManagedRequest held by the base builder plus the
     * expanded flag.
     */
    public static final class ConnectState extends SubpageItem.SubpageBuilder<ConnectState, ManagedRequest> implements CallbackLauncher {
        public static final Parcelable.Creator<ConnectState> CREATOR = new Parcelable.Creator<ConnectState>() {
            @Override
            public final ConnectState createFromParcel(Parcel parcel) {
                return new ConnectState(parcel);
            }

            @Override
            public final ConnectState[] newArray(int i) {
                return new ConnectState[i];
            }
        };
        /**
         * When true, applyDevice notifies the device's callback handler once, the first time the
         * bit 8 step runs.
         */
        public boolean expanded;

        private ConnectState(Parcel parcel) {
            super(parcel);
            // Read after the base data, in the same order that writeToParcel writes it.
            this.expanded = ParcelUtils.readBoolean(parcel);
        }

        public ConnectState(ManagedRequest managedRequest) {
            super(managedRequest);
            this.expanded = false;
        }

        /**
         * Returns this so the setter can be chained while building the launch parameters.
         */
        public final ConnectState withExpanded(boolean z) {
            this.expanded = z;
            return this;
        }

        @Override
        public final void launch(Activity activity, int i) {
            ActivityLauncher.launchWithDefaults(this, activity, i);
        }

        @Override
        public final void launchWithCallback(Activity activity, int i, ElementIdState elementIdState) {
            ActivityLauncher.launchWithCallback(this, activity, i, elementIdState);
        }

        @Override
        protected final Class<? extends SubpageItem<ConnectState>> getItemClass() {
            return DeviceConnectFragment.class;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            ParcelUtils.writeBoolean(parcel, this.expanded);
        }
    }

    @Override
    protected final boolean shouldAutoReload() {
        return true;
    }

    @Override
    public final ManagedRequest getModel() {
        return getBuilder().connection;
    }

    /**
     * Used for getWlanStatus queries: after the refresh it also runs the one-time tank widget
     * request.
     */
    private void refreshConnectState() {
        refresh();
        bindDeviceState();
    }

    // Asks the tank widget once for its status.
    private void bindDeviceState() {
        // Bit 32 is set before the cast, so the request is tried once per saved state even when
        // the device is not a FuelTankWidget.
        if (!BitFlags.allBitsSet(this.pendingFlags.flagBits, 32)) {
            this.pendingFlags.flagBits |= 32;
            FuelTankWidget fuelTankWidget = Casts.castOrNull(getDevice(), FuelTankWidget.class);
            if (fuelTankWidget != null) {
                fuelTankWidget.showConnectDialog(this);
            }
        }
    }

    private void refreshBluetoothState() {
        bindBluetoothListener(getDevice());
    }

    /**
     * Registers this fragment as observer of the tank widget's first item; nothing happens if the
     * device is not a FuelTankWidget or the item is null.
     */
    private void bindBluetoothListener(DeviceView deviceView) {
        FuelTankWidget.TankWidgetData.TankState tankState;
        FuelTankWidget fuelTankWidget = Casts.castOrNull(deviceView, FuelTankWidget.class);
        if (fuelTankWidget == null) {
            tankState = null;
        } else {
            tankState = fuelTankWidget.getItem(0);
        }
        if (tankState != null) {
            tankState.addObserver(this);
        }
    }

    /**
     * Mirror of bindBluetoothListener, called on each pause; onPostResume2 registers again through
     * refreshBluetoothState.
     */
    private void unbindBluetoothListener() {
        FuelTankWidget.TankWidgetData.TankState tankState;
        FuelTankWidget fuelTankWidget = Casts.castOrNull(getDevice(), FuelTankWidget.class);
        if (fuelTankWidget == null) {
            tankState = null;
        } else {
            tankState = fuelTankWidget.getItem(0);
        }
        if (tankState != null) {
            tankState.removeObserver(this);
        }
    }

    @Override
    public final void onRemoved(BluetoothController bluetoothController) {
        // The refresh is posted only while a device is set, but polling stops in either case.
        if (getDevice() != null) {
            ViewUtil.runOnUiThread(getActivity(), this::refresh);
        }
        stopBluetoothUpdates();
    }

    @Override
    public final void onResult(BluetoothController bluetoothController) {
    }

    @Override
    public final void onAdded(BluetoothController bluetoothController) {
        ViewUtil.runOnUiThread(getActivity(), this::refresh);
    }

    private void startBluetoothUpdates() {
        startBluetoothUpdates(getDevice());
    }

    /**
     * Polling needs a ConnectionHost whose item 1 is a lifecycle resource; without one any running
     * task is stopped. If a task is already running, the call does nothing, so it may be called on
     * every applyDevice, visit and reload start.
     */
    private void startBluetoothUpdates(DeviceView deviceView) {
        ConnectionHost connectionHost = Casts.castOrNull(deviceView, ConnectionHost.class);
        ResourceOwner.LifecycleResource lifecycleResource2 = connectionHost == null ? null : connectionHost.getItem(1);
        if (lifecycleResource2 != null) {
            if (!this.bluetoothThreadRunning) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "startBluetoothUpdateThread()");
                }
                this.bluetoothThreadRunning = true;
                // The task fragment is attached under BLUETOOTH_TASK_KEY so onPreBind can detect
                // it after recreation and leave the running flag set.
                attachFragment(BLUETOOTH_TASK_KEY, new ManagedRequest.PollingThread.TaskCallbacks()
                        .withThread(new ManagedRequest.PollingThread(lifecycleResource2, 10000L))).start();
            }
            return;
        }
        stopBluetoothUpdates();
    }

    private void stopBluetoothUpdates() {
        // Does nothing unless a task was started, so callers such as onRemoved, onPause2,
        // onDestroy2 and stopLoading may call it in any order.
        if (this.bluetoothThreadRunning) {
            setOrientationLock(BLUETOOTH_TASK_KEY);
            this.bluetoothThreadRunning = false;
        }
    }

    @Override
    protected final void onPreBind(PluginScreen pluginScreen, ConnectState connectState) {
        super.onPreBind(pluginScreen, connectState);
        PendingFlags savedFlags;
        if (pluginScreen != null) {
            // Restores the flags saved by onSaveState; a missing entry or a null plugin screen
            // starts with all bits cleared.
            savedFlags = (PendingFlags) pluginScreen.getParcelableById(PENDING_KEY);
            this.bluetoothThreadRunning = pluginScreen.getItem(BLUETOOTH_TASK_KEY) != null;
        } else {
            this.bluetoothThreadRunning = false;
            savedFlags = null;
        }
        this.pendingFlags = savedFlags == null ? new PendingFlags() : savedFlags;
        if (isSubpageEnabled()) {
            // -1 is Activity.RESULT_OK, set up front for subpage use.
            setResultCode(-1);
        }
        setContentLayout(LayoutIds.device_connect);
        TextView titleView = (TextView) findViewInActivityChecked(ViewIds.device_title);
        TextView subtitleView = (TextView) findViewInActivityChecked(ViewIds.device_subtitle);
        this.bluetoothIconView = (ImageView) findViewInActivityChecked(ViewIds.device_image);
        this.internetIconView = (ImageView) findViewInActivityChecked(ViewIds.device_logo);
        this.devicesInfoView = (UiScDevicesOvInfosView) findViewInActivityChecked(ViewIds.device_infos);
        this.actionListView = (CsActionListSimple) findViewInActivityChecked(ViewIds.connection_types);
        this.secondaryList = (RecyclerView) findViewInActivityChecked(ViewIds.device_main_bindings);
        this.primaryList = (RecyclerView) findViewInActivityChecked(ViewIds.device_more_bindings);
        this.primaryAdapter = null;
        this.secondaryAdapter = null;
        // The title and subtitle come from the launch request, not from the device, so they are
        // set once here rather than in applyDevice.
        ManagedRequest managedRequest = getBuilder().connection;
        ViewUtil.setTextSafe(titleView, managedRequest.getTitle(getContext()));
        ViewUtil.setTextSafe(subtitleView, managedRequest.getSummary(getContext()));
        // Channel changes reach onActionChanged, which only acts for this list.
        this.actionListView.setActionListener(this);
    }

    @Override
    final DeviceView createDevice(DeviceView deviceView) {
        return deviceView;
    }

    @Override
    protected final void onPostResume2() {
        super.onPostResume2();
        // Registers the observer that onPause2 removed.
        refreshBluetoothState();
    }

    @Override
    protected final boolean handleActivityResult(int i, int i2, ExtendedIntent extendedIntent) {
        Boolean bool = null;
        Integer idFromIndex;
        ActionHandler2.ItemClickListener itemClickListener;
        ActionHandler2.ValueProvider valueProvider;
        Boolean result;
        ActionHandler2.SelectionChecker selectionChecker;
        ConnectionHost connectionHost;
        // i is the request code and i2 the result code, where -1 means RESULT_OK. Codes 2 to 7
        // belong to the dialogs and activities this class opens. Each of those that was opened
        // with bit 1 set clears it first, so the next applyDevice pass may run further one-time
        // steps.
        switch (i) {
            // Result of the detail activity launched from applyDevice: OK reloads with 9 when the
            // device is still enabled, and any other result closes the screen.
            case 2:
                this.pendingFlags.setFlag(false);
                if (i2 == -1) {
                    DeviceView device = getDevice();
                    if (device != null && device.isEnabled()) {
                        requestLoadDefault(9);
                    }
                } else {
                    finishActivity();
                }
                return true;
            // Result of the single-state confirmation dialog; only OK runs the retry.
            case 3:
                this.pendingFlags.setFlag(false);
                if (i2 == -1) {
                    onDismissRetry();
                }
                return true;
            // Result of the device's own dialog: the DialogProvider maps the result code to
            // refresh (true), close (false) or no action (null).
            case 4:
                this.pendingFlags.setFlag(false);
                DialogProvider dialogProvider = Casts.castOrNull(getDevice(), DialogProvider.class);
                if (dialogProvider != null) {
                    bool = dialogProvider.isEnabled(i2);
                }
                if (bool != null) {
                    if (bool.booleanValue()) {
                        refreshWith(true);
                    } else {
                        finishActivity();
                    }
                }
                return true;
            // Result of the picker started by showPicker. The last label holds the item index that
            // showPicker appended, so with a label of "3" the index is 3. A label that does not
            // parse gives FALSE, which calls setBusy(false).
            case 5:
                selectionChecker = Casts.castOrNull(getDevice(), ActionHandler2.SelectionChecker.class);
                if (selectionChecker != null && i2 == -1) {
                    PickerBase findFragment = CsWheelViewActivity2.findFragment(extendedIntent);
                    if (findFragment != null) {
                        // i is reused here for the label count; with no labels the index is null.
                        i = findFragment.getLabelCount();
                        idFromIndex = StringUtils.toIntObj(i > 0 ? findFragment.getLabel(i - 1) : null);
                        if (idFromIndex != null) {
                            result = selectionChecker.isSelected(this, idFromIndex, findFragment);
                        } else {
                            result = Boolean.FALSE;
                        }
                        if (result != null) {
                            setBusy(result.booleanValue());
                        }
                    }
                }
                return true;
            // Result of the options dialog from showOptions; the index comes back from the stored
            // ElementIdState under INDEX_KEY, and the provider's Boolean, if any, drives setBusy.
            case 6:
                valueProvider = Casts.castOrNull(getDevice(), ActionHandler2.ValueProvider.class);
                if (valueProvider != null) {
                    Context context = getContext();
                    ElementIdState openStore = ManagedDialog.openStore(context, extendedIntent);
                    idFromIndex = openStore == null ? null : openStore.getIntegerById(INDEX_KEY);
                    if (idFromIndex != null) {
                        result = valueProvider.provideValue(this, idFromIndex, i2, ManagedDialog.restoreFrom(context, extendedIntent));
                    } else {
                        result = Boolean.FALSE;
                    }
                    if (result != null) {
                        setBusy(result.booleanValue());
                    }
                }
                return true;
            // Result of the callback launched by showDialog; the listener gets the stored index,
            // the result code and the whole intent, and nothing happens if the index is missing.
            case 7:
                itemClickListener = Casts.castOrNull(getDevice(), ActionHandler2.ItemClickListener.class);
                if (itemClickListener != null) {
                    ElementIdState openStore2 = ManagedDialog.openStore(getContext(), extendedIntent);
                    idFromIndex = openStore2 == null ? null : openStore2.getIntegerById(INDEX_KEY);
                    if (idFromIndex != null) {
                        itemClickListener.onItemClick(this, idFromIndex, i2, extendedIntent);
                    }
                }
                return true;
            case 8:
                // Any result other than OK switches the connection type to internet and moves the
                // channel list to match.
                if (i2 != -1) {
                    connectionHost = Casts.castOrNull(getDevice(), ConnectionHost.class);
                    if (connectionHost != null) {
                        connectionHost.setConnectionType(CommType.dctInternet);
                        // Select the channel without reacting to the change.
                        boolean z2 = this.reloadEnabled;
                        // onActionChanged only acts while isReloadEnabled() is true, and the old
                        // value is put back after setSelected.
                        this.reloadEnabled = false;
                        this.actionListView.setSelected(ConnectionHost.ConnectionHelper.getChannelIndex(connectionHost));
                        this.reloadEnabled = z2;
                    }
                }
                return true;
            case 9:
                // A false return from handleRequestResult closes the screen.
                if (!handleRequestResult(i2, extendedIntent, true)) {
                    finishActivity();
                }
                return true;
            default:
                return super.handleActivityResult(i, i2, extendedIntent);
        }
    }

    @Override
    protected final void onSaveState(BundleState bundleState) {
        super.onSaveState(bundleState);
        // Stored under the same key that onPreBind reads, so the one-time steps survive
        // recreation.
        bundleState.putParcelableById(PENDING_KEY, this.pendingFlags);
    }

    @Override
    protected final void onPause2() {
        unbindBluetoothListener();
        // A plain pause keeps polling running; only a finishing activity stops it.
        if (isActivityFinishing()) {
            stopBluetoothUpdates();
        }
        super.onPause2();
    }

    @Override
    final void applyDevice(DeviceView deviceView, boolean z) {
        Context context = getContext();
        ManagedRequest managedRequest = getBuilder().connection;
        // The icon is reloaded from the raw resource only when this value differs from the one
        // cached in lastIconRes.
        int imageRes = managedRequest.getAttemptCount();
        Integer num = this.lastIconRes;
        if (num == null || num.intValue() != imageRes) {
            this.lastIconRes = Integer.valueOf(imageRes);
            ViewUtils.setImageStream(this.bluetoothIconView, FileHelper.openRawResource(context, imageRes), false);
        }
        ConnectionHost connectionHost = Casts.castOrNull(deviceView, ConnectionHost.class);
        // The channel list is shown only when the host reports a first item, and it is then set to
        // the host's current channel.
        boolean hasChannels = connectionHost != null && ConnectionHost.ConnectionHelper.hasFirstItem(connectionHost);
        boolean isBluetooth = connectionHost != null
                && ConnectionHost.ConnectionHelper.getConnectionType(connectionHost) == CommType.dctBluetooth;
        if (hasChannels) {
            this.actionListView.setSelected(ConnectionHost.ConnectionHelper.getChannelIndex(connectionHost));
        }
        ViewUtil.setVisibleOrGone(this.actionListView, hasChannels);
        // Bluetooth connections use display index 2 and all others 0 for the status and settings
        // bindings.
        int displayIndex = isBluetooth ? 2 : 0;
        if (connectionHost != null) {
            connectionHost.setListener(this);
        }
        bindBluetoothListener(deviceView);
        if (connectionHost != null) {
            // Passes this fragment as the visitor; its visit callback refreshes the screen and
            // starts polling.
            DocumentNode.runTask(getActivity(), this, 8, connectionHost);
        }
        startBluetoothUpdates(deviceView);
        UiConfig uiConfig = SettingsProvider.resolveDeviceCache(this);
        BindingItem.BindingRegistry bindingRegistry = new BindingItem.BindingRegistry();
        // A read-only device gets only the status binding. Otherwise the order is: the settings
        // callback (ActionHandler only), the status binding, the statistics dialog (InfoHandler
        // that is also TypedInfoHandler or Displayable), and then whatever ActionHandler2 adds.
        if (deviceView.isReadOnly()) {
            bindingRegistry.addItem(new BindingItem.ResultBinding(deviceView).setDisplayIndex(displayIndex).setSourceIndex(uiConfig.getDvcStatusIcon()));
        } else {
            if (deviceView instanceof ActionHandler) {
                bindingRegistry.addItem(new BindingItem.CallbackBinding((ActionHandler) deviceView).setDisplayIndex(displayIndex).setSourceIndex(uiConfig.getDvcSettingsIcon()));
            }
            bindingRegistry.addItem(new BindingItem.ResultBinding(deviceView).setDisplayIndex(displayIndex).setSourceIndex(uiConfig.getDvcStatusIcon()));
            if ((deviceView instanceof InfoHandler) && ((deviceView instanceof TypedInfoHandler) || (deviceView instanceof Displayable))) {
                bindingRegistry.addItem(new BindingItem.DialogBinding((InfoHandler) deviceView).setSourceIndex(uiConfig.getDvcStatisticsIcon()));
            }
            if (deviceView instanceof ActionHandler2) {
                ((ActionHandler2) deviceView).dispatchAction(bindingRegistry, this, uiConfig, managedRequest);
            }
        }
        boolean hasItemBindings;
        // itemBindings go to secondaryList and bindings to primaryList; an empty or null list
        // hides its view and leaves its adapter untouched. z is passed on to setItems2.
        if (ListUtils.isNullOrEmpty(bindingRegistry.itemBindings)) {
            hasItemBindings = false;
        } else {
            if (this.secondaryAdapter == null) {
                this.secondaryAdapter = new ItemListAdapter(this, true);
                this.secondaryList.setAdapter(this.secondaryAdapter);
            }
            this.secondaryAdapter.setItems2(ListUtils.castList(bindingRegistry.itemBindings), z);
            hasItemBindings = true;
        }
        ViewUtil.setVisible(hasItemBindings, this.secondaryList);
        boolean hasBindings;
        if (ListUtils.isNullOrEmpty(bindingRegistry.bindings)) {
            hasBindings = false;
        } else {
            if (this.primaryAdapter == null) {
                this.primaryAdapter = new ItemListAdapter(this, false);
                this.primaryList.setAdapter(this.primaryAdapter);
            }
            this.primaryAdapter.setItems2(bindingRegistry.bindings, z);
            hasBindings = true;
        }
        ViewUtil.setVisible(hasBindings, this.primaryList);
        // Fills the overview view on every call, with null as the second argument.
        deviceView.bindOverview(this.devicesInfoView, null);
        // The logo depends on the request's key id; a value of 0 hides the logo view.
        int logoRes = uiConfig.getLogoForVersion(managedRequest.getKeyInfo().getId());
        num = this.lastStatusRes;
        if (num == null || num.intValue() != logoRes) {
            this.lastStatusRes = Integer.valueOf(logoRes);
            ViewUtil.setImageResourceSafe(this.internetIconView, logoRes);
            ViewUtil.setVisibleOrGone(this.internetIconView, logoRes != 0);
        }
        // Each one-time step below needs bit 1 clear and its own bit unset, and a step that opens
        // a dialog or activity sets bit 1. Later steps in the same pass are therefore skipped
        // until handleActivityResult clears bit 1 and applyDevice runs again. Example: a
        // DialogProvider with a dialog and z true moves the flags from 0 to 3, so steps 4, 8 and
        // 16 wait.
        if (!(this.pendingFlags.isFlagSet() || !z || BitFlags.allBitsSet(this.pendingFlags.flagBits, 2))) {
            // Bit 2 is set even when the device has no dialog, so this step is never retried.
            this.pendingFlags.flagBits |= 2;
            if (deviceView instanceof DialogProvider) {
                ManagedDialog dialog = ((DialogProvider) deviceView).getDialog();
                if (dialog != null) {
                    this.pendingFlags.setFlag(true);
                    dialog.showForResultSet(getActivity(), 4, DialogResult.NONE);
                }
            }
        }
        // Unlike the other steps, bit 4 is set only when an adapter was created, so a request
        // without one is tried again on later passes. The step applies only to TripSummary
        // requests and does not depend on z.
        if (!(this.pendingFlags.isFlagSet() || BitFlags.allBitsSet(this.pendingFlags.flagBits, 4) || !(managedRequest instanceof TripSummary))) {
            ItemSummary createAdapter = deviceView.createAdapter(context);
            if (createAdapter != null) {
                this.pendingFlags.flagBits |= 4;
                this.pendingFlags.setFlag(true);
                DetailActivity.launch(getActivity(), 2, createAdapter, ((TripSummary) managedRequest).getSecondaryRecord());
            }
        }
        if (!this.pendingFlags.isFlagSet() && !BitFlags.allBitsSet(this.pendingFlags.flagBits, 8)) {
            this.pendingFlags.flagBits |= 8;
            // Bit 8 is marked whether or not expanded is set, so the handler is notified at most
            // once.
            if (getBuilder().expanded) {
                BindingItem.CallbackBinding.notifyHandler(deviceView, this, true);
            }
        }
        if (!(this.pendingFlags.isFlagSet() || !z || BitFlags.allBitsSet(this.pendingFlags.flagBits, 16))) {
            this.pendingFlags.flagBits |= 16;
            SelectableView reminderItem = Casts.castOrNull(getDevice(), ReminderItem.class);
            // The selected value is cast to ScheduleHelper.DeviceWithStatus; only a single-state
            // one triggers the confirmation, whose result returns as code 3.
            if (reminderItem != null && ((ScheduleHelper.DeviceWithStatus) reminderItem.getSelected()).isSingleState()) {
                this.pendingFlags.setFlag(true);
                ContentDialog contentDialog = new ContentDialog();
                CompositeText messageText = contentDialog.getMessageText().appendResId(StringIds.single_state_message);
                int period = ((ReminderItem) deviceView).getPeriod();
                // A nonzero period is appended as a string resource on a new line below the
                // message.
                if (period != 0) {
                    messageText.appendNewline().appendResId(period);
                }
                contentDialog.withTitleRes(StringIds.single_state_title).withPositiveRes(StringIds.single_state_confirm).withNegativeRes(StringIds.cancel).showForResultSet(getActivity(), 3, DialogResult.NONE);
            }
        }
    }

    @Override
    final int getRequestCode2() {
        return 1;
    }

    @Override
    public final void showOptions(ActionHandler2.ValueProvider valueProvider, ManagedDialog<?> managedDialog, EnumSet<DialogResult> enumSet, int i) {
        // Stores the item index so handleActivityResult case 6 can pass it back to the provider.
        ElementIdState elementIdState = new ElementIdState(ElementIdState.EMPTY_IDS);
        elementIdState.putIntegerById(INDEX_KEY, i);
        managedDialog.showForResultSetWithCallback(getActivity(), 6, elementIdState, enumSet);
    }

    @Override
    public final void showPicker(ActionHandler2.SelectionChecker selectionChecker, PickerBase pickerBase, int i) {
        // The index goes in as the last label; case 5 reads the last label back to recover it.
        pickerBase.addLabel(MathUtils.intToString(i));
        CsWheelViewActivity2.start(getActivity(), 5, pickerBase);
    }

    @Override
    public final void setBusy(boolean z) {
        refreshWith(z);
    }

    @Override
    public final void showDialog(CallbackLauncher callbackLauncher, int i) {
        // Same index hand-off as showOptions, returned under request code 7.
        ElementIdState elementIdState = new ElementIdState(ElementIdState.EMPTY_IDS);
        elementIdState.putIntegerById(INDEX_KEY, i);
        callbackLauncher.launchWithCallback(getActivity(), 7, elementIdState);
    }

    @Override
    public final void onActionChanged(CsActionListSimple csActionListSimple, int i, boolean z, boolean z2) {
        // Only positions 0 and 1 are handled, and only when the last flag is true and reloading is
        // enabled: 0 selects Bluetooth and 1 selects internet, followed by refreshWith(false).
        if (csActionListSimple == this.actionListView && isReloadEnabled() && z2 && MathUtils.isInRangeInt(i, 0, 1)) {
            ConnectionHost connectionHost = Casts.castOrNull(getDevice(), ConnectionHost.class);
            if (connectionHost != null && ConnectionHost.ConnectionHelper.hasFirstItem(connectionHost)) {
                connectionHost.setConnectionType(i == 0 ? CommType.dctBluetooth : CommType.dctInternet);
                refreshWith(false);
            }
        }
    }

    @Override
    protected final void onDestroy2() {
        // Detaches the listener set in applyDevice and clears the task started there before the
        // base teardown.
        stopBluetoothUpdates();
        ConnectionHost connectionHost = Casts.castOrNull(getDevice(), ConnectionHost.class);
        if (connectionHost != null) {
            connectionHost.setListener(null);
        }
        DocumentNode.clearTask();
        super.onDestroy2();
    }

    @Override
    public final void onQuery(Command command) {
        CsReflectedActivity csReflectedActivity;
        Runnable runnable;
        switch (command) {
            case getWlanSsid:
            case getWaterHardnessIn:
                csReflectedActivity = getActivity();
                runnable = this::refresh;
                break;
            // The WLAN status also triggers the one-time tank widget request through
            // refreshConnectState.
            case getWlanStatus:
                csReflectedActivity = getActivity();
                runnable = this::refreshConnectState;
                break;
            default:
                return;
        }
        ViewUtil.runOnUiThread(csReflectedActivity, runnable);
    }

    @Override
    public final void visit(ConnectionHost connectionHost) {
        ViewUtil.runOnUiThread(getActivity(), this::refresh);
        startBluetoothUpdates();
    }

    @Override
    protected final void startAutoReloaderIfNotStarted2() {
        super.startAutoReloaderIfNotStarted2();
        // Polling starts together with the auto-reloader and stops together with loading in
        // stopLoading.
        startBluetoothUpdates();
    }

    @Override
    protected final void stopLoading() {
        super.stopLoading();
        stopBluetoothUpdates();
    }

    @Override
    public final void bindModel(ManagedRequest.RequestListener requestListener) {
        runAction(requestListener);
    }
}
