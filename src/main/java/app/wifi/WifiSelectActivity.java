/*
 * Walks the user through choosing a Wi-Fi network for a device and having the device join it, as a
 * chain of child activities and dialogs. On first creation onCreate2 presets a canceled result and
 * launches WifiScanActivity. Every later step reports back through handleActivityResult, which
 * dispatches on the resolved request id. The scan leads to a list, a none-found dialog or a
 * scan-failed dialog. Picking a network asks for its password, and add asks for SSID and password.
 * Both paths end in startConnect, which launches WifiPickerActivity with device commands, and a
 * confirmed connection finishes with a WifiSelection result. Dialog arguments, not fields, carry
 * the network list and SSID from step to step.
 */
package app.wifi;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;

import app.device3.CommandBatch;
import app.device3.NamedValue;
import app.device3.WifiNetwork;
import app.picker.PickerColumn;
import app.settings3.StringSetting;
import app.ui.ExtendedIntent;
import app.util.BundleAccessor;
import app.util.IntentBuilder;
import app.util.LazyResId;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.view.transition.ViewTransitions;

import de.zentedor.tools.ui.CsAlertDialog;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.SingleChoiceDialog;

import form.EditTextField;
import form.TextViewField;

import resources2.StringIds;
import res.ViewIds;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Arguments:
 * NamedValue config: Device config set
 * prefix (String): Optional network name
 * <p/>
 * Data:
 * WifiSelection: WLAN selection data object
 */
public final class WifiSelectActivity extends CsReflectedActivity.SimpleReflectedItem {
    // Key's
    private static final int configKey = ViewIds.keyConfig;
    private static final int prefixKey = ViewIds.keyName;
    private static final int transparentKey = ViewIds.keyTransparent;
    private static final int wifiKey = ViewIds.keySelection;
    /**
     * Dialog argument that holds the scanned networks, so a cancelled later step can show the list
     * again.
     */
    private static final int listKey = ViewIds.keyList;

    // Requests
    private static final LazyResId wifiListRequest = ViewTransitions.fadeIn;
    /**
     * Each request id names one step and is turned into an int by resolveConfig. prefixRequest is
     * shared by the scan-failed, none-found and connect-failed dialogs, whose buttons lead to a
     * rescan or to manual entry.
     */
    private static final LazyResId prefixRequest = ViewTransitions.fadeOut;
    private static final LazyResId addRequest = ViewTransitions.slideIn;
    private static final LazyResId editRequest = ViewTransitions.slideOut;
    private static final LazyResId connectRequest = ViewTransitions.scaleIn;
    private static final LazyResId chooseRequest = ViewTransitions.scaleOut;
    private static final LazyResId pickRequest = ViewTransitions.bounce;

    private boolean transparent = false;
    private NamedValue config;
    /**
     * Optional name from the launch arguments; when it is empty, the final result carries no
     * selection.
     */
    private String networkName;

    /**
     * Builds the SSID-and-password entry dialog. Field order matters: title 0, SSID input 1,
     * password label 2, password input 3, and the editRequest handler reads the inputs by indices
     * 1 and 3. A non-empty prefix prefills the SSID. With a list, all results are requested and
     * the list is stored so cancelling returns to it; without a list, only the positive result is
     * in the set.
     */
    private final void showSelectionDialog(ArrayList<WifiNetwork> list, String prefix) {
        TextViewField tvTitle = new TextViewField();
        tvTitle.getText().setResId(StringIds.wifiSsidLabel);
        EditTextField tiSsid = new EditTextField().setHintRes(StringIds.wifiSsidHint).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (StringUtils.isNotEmpty(prefix)) {
            tiSsid.getText().setText(prefix);
        }
        TextViewField tvPassword = new TextViewField();
        tvPassword.getText().setResId(StringIds.wifiPasswordLabel);
        EditTextField tiPassword = new EditTextField().setHintRes(StringIds.wifiPasswordHint).setImeOptions(EditorInfo.IME_ACTION_DONE).setPassword();
        ContentDialog dlg = new ContentDialog().withTitleRes(StringIds.wifiAddTitle).addField(tvTitle).addField(tiSsid).addField(tvPassword).addField(tiPassword).withPositive()
                .withNegative();
        EnumSet<DialogResult> results;
        if (list != null) {
            dlg.getArguments().putParcelableListById(listKey, list);
            results = DialogResult.ALL;
        } else {
            results = EnumSet.of(DialogResult.drPositive);
        }
        dlg.showForResultSetResId(getActivity(), editRequest, results);
    }

    /**
     * Reads the WifiSelection that the pickRequest step returns; null data gives null.
     */
    public static final WifiSelectActivity.WifiSelection getSelection(ExtendedIntent data) {
        return data == null ? null : data.getParcelableById(wifiKey);
    }

    /**
     * Rescans without the transparent flag, unlike the first scan started in onCreate2.
     */
    private final void startScan() {
        WifiScanActivity.start(getActivity(), wifiListRequest, config, false);
    }

    /**
     * A null selection sets only the code and leaves no data.
     */
    private final void setResult(int resultCode, WifiSelection wifiSelection) {
        if (wifiSelection == null) {
            setResultCode(resultCode);
        } else {
            ExtendedIntent result = ExtendedIntent.createEmpty();
            result.putParcelableById(wifiKey, wifiSelection);
            setResultWithData(resultCode, result);
        }
    }

    /**
     * Turns the SSID and password into device set commands. Two string settings start empty and
     * are marked changed, take the new values, and then append their commands: the password under
     * WFK before the SSID under WFC. The batch is bound to the device config and run by
     * WifiPickerActivity, which sends the SSID back under chooseRequest.
     */
    private final void startConnect(String ssid, String password) {
        ArrayList<String> commands = new ArrayList<>();
        StringSetting ssSsid = new StringSetting(null, null, "");
        ssSsid.markChanged();
        StringSetting ssPassword = new StringSetting(null, null, "");
        ssPassword.markChanged();
        ssSsid.updateValue(ssid);
        ssPassword.updateValue(password);
        ssPassword.addSetCommand(commands, "WFK");
        ssSsid.addSetCommand(commands, "WFC");
        CommandBatch batch = new CommandBatch(config, commands);
        WifiPickerActivity.start3(getActivity(), chooseRequest, batch, ssid);
    }

    /**
     * Public entry point. Unlike the other starters, it takes a plain int request code and uses
     * startSimpleItemForResult. The prefix is stored under the key that onCreate2 reads into
     * networkName.
     */
    public static final void start(Activity activity, int requestCode, NamedValue config, String prefix, boolean transparent) {
        IntentBuilder ib = new IntentBuilder(activity, CsReflectedActivity.SimpleActivity.OsTransparent.class);
        ib.putParcelableById(configKey, config);
        ib.putStringById(prefixKey, prefix);
        ib.putBooleanById(transparentKey, transparent);
        CsReflectedActivity.SimpleActivity.startSimpleItemForResult(activity, WifiSelectActivity.class, requestCode, ib);
    }

    /**
     * An empty list shows a none-found dialog whose add button reports through prefixRequest.
     * Otherwise a single-choice list built from the networks reports positive and add through
     * addRequest. Both dialogs carry the list, so later steps can return to it.
     */
    private final void showResults(ArrayList<WifiNetwork> list) {
        if (list.isEmpty()) {
            ContentDialog dlg = new ContentDialog().withTitleRes(StringIds.wifiNoneFoundTitle).setMessageRes(StringIds.wifiNoneFoundMessage).withPositiveRes(StringIds.retry).withNegative()
                    .withNeutralRes(StringIds.wifiAdd);
            dlg.getArguments().putParcelableListById(listKey, list);
            dlg.showForResultResId(getActivity(), prefixRequest, DialogResult.drNeutral);
        } else {
            PickerColumn networkList = new PickerColumn().addSegment(new WifiNetwork.NetworkList(list));
            SingleChoiceDialog dlg = (SingleChoiceDialog) new SingleChoiceDialog().enableDivider().withTitleRes(StringIds.wifiSelectTitle).withNegative().withNeutralRes(StringIds.wifiAdd)
                    .notCancelable().setOwnerCallback(networkList);
            dlg.getArguments().putParcelableListById(listKey, list);
            dlg.showForResultResId(getActivity(), addRequest, DialogResult.drPositive, DialogResult.drNeutral);
        }
    }

    /**
     * Handles every step of the flow. Each branch here returns true, and unknown request ids go to
     * the base class.
     */
    @Override protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        if (requestCode == resolveConfig(wifiListRequest)) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<WifiNetwork> wifis = WifiScanActivity.getWifis(data);
                // No list means the scan failed; the retry dialog reports through prefixRequest,
                // where OK starts a new scan.
                if (wifis == null) {
                    ContentDialog dlg = new ContentDialog().withTitleRes(StringIds.wifiScanFailedTitle).setMessageRes(StringIds.wifiScanFailedMessage).withPositiveRes(StringIds.retry).withNegative();
                    dlg.showForResultSetResId(getActivity(), prefixRequest, DialogResult.NONE);
                } else {
                    showResults(wifis);
                }
            } else {
                // A cancelled scan finishes with the result preset in onCreate2.
                finishActivity();
            }
            return true;
        } else if (requestCode == resolveConfig(prefixRequest)) {
            if (resultCode == Activity.RESULT_OK) {
                startScan();
            } else if (resultCode == 2) {
                // Ask for network name and password
                ManagedDialog dlg = ManagedDialog.restoreFrom(getContext(), data);
                // Code 2 is treated as the add button. Any list and SSID stored by the dialog are
                // passed on, so after a failed connection the SSID that the connect-failed dialog
                // stored, for example Home, appears prefilled in the SSID input.
                ArrayList<WifiNetwork> wifis = null;
                String prefix = null;
                if (dlg != null) {
                    BundleAccessor dla = dlg.getArguments();
                    wifis = dla.getParcelableListById(listKey);
                    prefix = dla.getStringById(wifiKey);
                }
                showSelectionDialog(wifis, prefix);
            } else {
                finishActivity();
            }
            return true;
        } else if (requestCode == resolveConfig(addRequest)) {
            if (resultCode == Activity.RESULT_OK) {
                CsAlertDialog dlg = (CsAlertDialog) ManagedDialog.restoreFrom(getContext(), data);
                ArrayList<WifiNetwork> wifis = dlg == null ? null : dlg.getArguments().getParcelableListById(listKey);
                // The clicked button value is used as the list position, so a value of 2 picks the
                // third network. Without a dialog -1 is passed, and a null network falls through
                // to finishing.
                WifiNetwork network = ListUtils.getOrNull(wifis, dlg == null ? -1 : dlg.getClickedButton());
                if (network != null) {
                    // User selected exisiting wlan — ask for password
                    TextViewField tvPassword = new TextViewField();
                    tvPassword.getText().setResId(StringIds.wifiPasswordLabel);
                    EditTextField tiPassword = new EditTextField().setHintRes(StringIds.wifiPasswordHint).setImeOptions(EditorInfo.IME_ACTION_DONE).setPassword();
                    ContentDialog dlg1 = new ContentDialog().withTitleRes(StringIds.wifiPasswordTitle).addField(tvPassword).addField(tiPassword).withPositive().withNegative();
                    BundleAccessor dla = dlg1.getArguments();
                    // The SSID and the list go into the password dialog's arguments:
                    // connectRequest reads the SSID, and a cancel shows the list again.
                    dla.putStringById(wifiKey, network.getSsid());
                    dla.putParcelableListById(listKey, wifis);
                    dlg1.showForResultSetResId(getActivity(), connectRequest, DialogResult.ALL);
                    return true;
                }
            } else if (resultCode == 2) {
                // Ask for network name and password
                ManagedDialog dlg = ManagedDialog.restoreFrom(getContext(), data);
                // Add pressed on the list opens the entry dialog with an empty SSID.
                ArrayList<WifiNetwork> wifis = dlg == null ? null : dlg.getArguments().getParcelableListById(listKey);
                showSelectionDialog(wifis, null);
                return true;
            }
            // Any other case (No network selected): Finalize
            finishActivity();
            return true;
        } else if (requestCode == resolveConfig(editRequest)) {
            ManagedDialog dlg = ManagedDialog.restoreFrom(getContext(), data);
            if (resultCode == Activity.RESULT_OK) {
                // These indices match the field order built in showSelectionDialog.
                EditTextField tiSsid = dlg == null ? null : ((ContentDialog) dlg).getFieldAs(1, EditTextField.class);
                EditTextField tiPassword = dlg == null ? null : ((ContentDialog) dlg).getFieldAs(3, EditTextField.class);
                // A missing dialog or field ends the flow with the preset result.
                if (tiSsid == null || tiPassword == null) {
                    finishActivity();
                    return true;
                }
                // Connect to given SSID with given password
                String ssid = tiSsid.getText().getText(getContext());
                String password = tiPassword.getText().getText(getContext());
                startConnect(ssid, password);
            } else {
                // Any other case: Show existing results again
                ArrayList<WifiNetwork> wifis = dlg == null ? null : dlg.getArguments().getParcelableListById(listKey);
                // With no list there is nothing to go back to, which happens when the entry dialog
                // followed a failed connection, so the activity finishes.
                if (wifis != null) {
                    showResults(wifis);
                } else {
                    finishActivity();
                }
            }
            return true;
        } else if (requestCode == resolveConfig(connectRequest)) {
            ManagedDialog dlg = ManagedDialog.restoreFrom(getContext(), data);
            if (resultCode == Activity.RESULT_OK) {
                // The password dialog has its label at 0 and its input at 1, and its SSID came
                // from the selected network.
                EditTextField tiPassword = dlg == null ? null : ((ContentDialog) dlg).getFieldAs(1, EditTextField.class);
                String ssid = dlg == null ? null : dlg.getArguments().getStringById(wifiKey);
                if (ssid == null || tiPassword == null) {
                    finishActivity();
                    return true;
                }
                // Connect to given SSID with given password
                String password = tiPassword.getText().getText(getContext());
                startConnect(ssid, password);
            } else {
                // Any other case: Show existing results again
                ArrayList<WifiNetwork> wifis = dlg == null ? null : dlg.getArguments().getParcelableListById(listKey);
                if (wifis != null) {
                    showResults(wifis);
                } else {
                    finishActivity();
                }
            }
            return true;
        } else if (requestCode == resolveConfig(chooseRequest)) {
            // Show result dialog, keeping the SSID for the next step
            String ssid = WifiPickerActivity.getSsid(data);
            ContentDialog dlg;
            EnumSet<DialogResult> results;
            LazyResId forRequest;
            // Success leads to pickRequest, and failure offers retry or add through prefixRequest.
            // A non-empty SSID is stored in the dialog for the next step; the results set then
            // widens from none to all on success, or to the add button on failure.
            if (resultCode == Activity.RESULT_OK) {
                dlg = new ContentDialog().withTitleRes(StringIds.wifiConnectedTitle).setMessageRes(StringIds.wifiConnectedMessage).withPositive();
                if (StringUtils.isNotEmpty(ssid)) {
                    dlg.getArguments().putStringById(wifiKey, ssid);
                    results = DialogResult.ALL;
                } else {
                    results = DialogResult.NONE;
                }
                forRequest = pickRequest;
            } else {
                dlg = new ContentDialog().withTitleRes(StringIds.wifiConnectFailedTitle).setMessageRes(StringIds.wifiConnectFailedMessage).withPositiveRes(StringIds.retry).withNegative().withNeutralRes(StringIds.wifiAdd);
                if (StringUtils.isNotEmpty(ssid)) {
                    dlg.getArguments().putStringById(wifiKey, ssid);
                    results = EnumSet.of(DialogResult.drNeutral);
                } else {
                    results = DialogResult.NONE;
                }
                forRequest = prefixRequest;
            }
            dlg.showForResultSetResId(getActivity(), forRequest, results);
            return true;
        } else if (requestCode == resolveConfig(pickRequest)) {
            // Final step after the connected dialog; a result is set only while the activity is
            // alive.
            if (isActivityAlive()) {
                // Done
                if (StringUtils.isEmpty(networkName)) {
                    // No name given: return without selection
                    setResult(Activity.RESULT_OK, null);
                } else {
                    // Return the selection
                    ManagedDialog dlg = ManagedDialog.restoreFrom(getContext(), data);
                    String ssid = dlg == null ? null : dlg.getArguments().getStringById(wifiKey);
                    // An empty SSID is turned into null before the selection is built.
                    if (StringUtils.isEmpty(ssid)) {
                        ssid = null;
                    }
                    // The selection combines the launch name, the device config and the SSID kept
                    // by the connected dialog.
                    setResult(Activity.RESULT_OK, new WifiSelection(networkName, config, ssid));
                }
            }
            // The activity finishes whether or not a result was set.
            finishActivity();
            return true;
        } else {
            return super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only first creation, when data is null, presets the canceled result and starts the scan.
     * After recreation the flow continues from whichever child activity or dialog reports back.
     */
    @Override protected void onCreate2(PluginScreen data) {
        super.onCreate2(data);
        BundleAccessor<?> ba = getLifecycleHost();
        transparent = ba.getBooleanById(transparentKey);
        config = ba.getRequiredParcelableById(configKey);
        networkName = ba.getStringById(prefixKey);
        if (data == null) {
            if (isActivityAlive()) {
                if (StringUtils.isEmpty(networkName)) {
                    // No name given: no selection
                    setResult(Activity.RESULT_CANCELED, null);
                } else {
                    // Initial result
                    setResult(Activity.RESULT_CANCELED, new WifiSelection(networkName, config, null));
                }
            }
            // First step: wifi scan
            WifiScanActivity.start(getActivity(), wifiListRequest, config, transparent);
        }
    }

    /**
     * Always allows closing, whatever the transparent flag holds.
     */
    @Override public final boolean isCloseAllowed() {
        return true;
    }

    /**
     * Result value parcelled to the caller. writeToParcel and the Parcel constructor must keep the
     * same order (name, config, password), or reading misaligns. Only the password is written with
     * the null-tolerant variant.
     */
    public static final class WifiSelection implements Parcelable {
        private final String name;
        private final NamedValue config;
        private final String password;

        public final NamedValue getConfig() {
            return config;
        }

        public final String getName() {
            return name;
        }

        @Override
        public final int describeContents() {
            // The parcel holds no file descriptors, so no special content flags are reported.
            return 0;
        }

        public final String getPassword() {
            return password;
        }

        @Override public final void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeString(dest, name);
            NamedValue.writeTo(dest, config);
            ParcelUtils.writeStringOrNull(dest, password);
        }

        private WifiSelection(Parcel source) {
            name = ParcelUtils.readStringValue(source);
            config = NamedValue.fromParcel(source);
            password = ParcelUtils.readString(source);
        }

        WifiSelection(String name, NamedValue config, String password) {
            this.name = name;
            this.config = config;
            this.password = password;
        }

        /**
         * Android uses this static CREATOR to rebuild selections, and arrays of them, from a
         * parcel.
         */
        public static final Parcelable.Creator<WifiSelection> CREATOR = new Parcelable.Creator<WifiSelection>() {
            @Override
            public final WifiSelection createFromParcel(Parcel source) {
                return new WifiSelection(source);
            }

            @Override
            public final WifiSelection[] newArray(int size) {
                return new WifiSelection[size];
            }
        };
    }
}
