/*
 * Obtains Wi-Fi credentials from a scanned QR code, a typed code or a caller-supplied item, asks
 * for network permission, and returns them as a SetupResult. Each step is started with a request
 * id resolved from a LazyResId, and handleActivityResult chains the steps: scanner dialog, scanned
 * code, typed code, error retry, credential dialog, permission screen. onCreate2 starts the chain
 * on first creation only. A cancelled or empty step finishes without setting a result. Only the
 * permission step's success sets RESULT_OK with the SetupResult under extraResultIndex, which
 * resultFromIntent reads back.
 */
package app.wifi;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.widget.Toast;

import app.chart.CodeNumberCodec;
import app.chart.WifiCredentials;
import app.device3.NamedValue;
import app.network.NetworkHandle;
import app.subpage.QrScannerSubpage;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.util.BundleAccessor;
import app.util.CameraFeatures;
import app.util.IntentBuilder;
import app.util.LazyResId;
import app.util.PluginScreen;
import app.util2.StringUtils;
import app.view.transition.ViewTransitions;

import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.ItemBase;

import de.zentedor.tools.ui.BaseActivity2;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;

import form.EditTextField;
import form.StyledTextField;

import resources2.StringIds;
import res.ViewIds;

import wifi.connect.WifiPermissionActivity;

public final class SetupActivity extends BaseActivity2 {

  /**
   * These transition constants serve as the request ids of the steps, resolved through
   * resolveConfig.
   */
  private static final LazyResId requestScan = ViewTransitions.fadeIn;
  private static final LazyResId requestLogin = ViewTransitions.fadeOut;
  private static final LazyResId requestPhoto = ViewTransitions.slideIn;
  private static final LazyResId requestPayment = ViewTransitions.slideOut;
  private static final LazyResId requestSign = ViewTransitions.scaleIn;
  private static final LazyResId requestSave = ViewTransitions.scaleOut;

  private static final int extraTitleRes = ViewIds.keyTitle;
  private static final int extraMessage = ViewIds.keyLabel;
  private static final int extraPayload = ViewIds.keyItem;
  private static final int extraResultIndex = ViewIds.keyData;

  /**
   * The method returns null unless the result is OK and data is present.
   */
  public static final SetupResult resultFromIntent(int ok, ExtendedIntent data) {
    if (ok == Activity.RESULT_OK) {
      if (data == null) {
        return null;
      }
      return data.getParcelableById(extraResultIndex);
    }
    return null;
  }

  private final void handleScanResult(String data) {
    // An empty code, from a blank entry or a missing field, ends setup instead of showing an
    // error.
    if (StringUtils.isEmpty(data)) {
      finishActivity();
    } else {
      final WifiCredentials tmp = WifiCredentials.fromDevice(this, data);
      // A code that yields no credentials shows an error dialog. Its positive answer returns under
      // requestPayment and restarts the flow.
      if (tmp == null) {
        showError(StringIds.invalidCode);
      } else {
        tmp.showDialog(getActivity(), requestSign);
      }
    }

  }

  private final void showError(int messageId) {
    ContentDialog dialog = new ContentDialog();
    dialog.withTitleRes(StringIds.errorTitle).setMessageRes(messageId);
    // The dialog's negative button finishes setup, and its positive button restarts the flow
    // through requestPayment.
    dialog.withNegative().withPositiveRes(StringIds.ok);
    dialog.showForResultSetResId(getActivity(), requestPayment, DialogResult.NONE);
  }

  public static final void launch(Activity activity, int requestCode) {
    IntentBuilder intent = BaseActivity2.buildTransparentActivity(activity, SetupActivity.class);
    intent.putIntById(extraTitleRes, StringIds.setupTitle);
    CsBaseActivity.launchForResultWith(activity, requestCode, intent, null);
  }

  public static final void launchWithData(Activity activity, int requestCode, ItemBase payload, String label) {
    IntentBuilder intent = BaseActivity2.buildTransparentActivity(activity, SetupActivity.class);
    intent.putIntById(extraTitleRes, StringIds.setupTitle);
    intent.putParcelableById(extraPayload, payload);
    intent.putStringById(extraMessage, label);
    CsBaseActivity.launchForResultWith(activity, requestCode, intent, null);
  }

  private final void startFlow() {
    // A camera selects the QR scanner. Otherwise the code is typed into a dialog whose answer
    // returns under requestPhoto.
    if (CameraFeatures.hasCamera(getContext())) {
      QrScannerSubpage.openScannerDialog(getActivity(), resolveConfig(requestScan));
    } else {
      // no camera: ask for the code by manual input
      final EditTextField input = new EditTextField();
      input
        .setHintRes(StringIds.codeHint)
        .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        .addFilter(new CodeNumberCodec.AlnumInputFilter());

      ContentDialog dlg = new ContentDialog();
      dlg.withPositive().withNegative().withTitleRes(getLifecycleHost().getIntById(extraTitleRes)).setMessageRes(StringIds.enterCodeMessage).addField(input);
      dlg.showForResultResId(getActivity(), requestPhoto, DialogResult.drPositive);
    }

  }

  @Override
  protected final boolean handleActivityResult(int requestId, int result, ExtendedIntent data) {
    // An OK from the scanner dialog opens the code scanner, whose result returns under
    // requestLogin.
    if (requestId == resolveConfig(requestScan)) {
      if (result == Activity.RESULT_OK) {
        QrScannerSubpage.openScannerCode(getActivity(), resolveConfig(requestLogin));
      } else {
        finishActivity();
      }
      return true;
    } else if (requestId == resolveConfig(requestLogin)) {
      if (result == Activity.RESULT_OK) {
        handleScanResult(QrScannerSubpage.getScanResult(data));
      } else {
        finishActivity();
      }
      return true;
    } else if (requestId == resolveConfig(requestPhoto)) {
      if (result == Activity.RESULT_OK) {
        // The typed text is read from the restored dialog's first field. A missing dialog or field
        // gives null, which handleScanResult treats as empty and finishes.
        final ContentDialog dlg = (ContentDialog) ManagedDialog.restoreFrom(getContext(), data);
        final StyledTextField view = dlg == null ? null : dlg.getFieldAs(0, EditTextField.class);
        final String username = view == null ? null : view.getText().getText(getContext());

        handleScanResult(username);
      } else {
        finishActivity();
      }
      return true;
    } else if (requestId == resolveConfig(requestPayment)) {
      if (result == Activity.RESULT_OK) {
        startFlow();
      } else {
        finishActivity();
      }
      return true;
    } else if (requestId == resolveConfig(requestSign)) {
      // A null payload ends setup without a result.
      final WifiCredentials payload = WifiCredentials.fromDialog(getContext(), result, data);
      if (payload == null) {
        finishActivity();
      } else {
        // The credentials ride in a state bundle through the permission screen and are read back
        // under extraResultIndex when it returns.
        final ElementIdState state = new ElementIdState(-1);
        state.putParcelableById(extraResultIndex, payload);
        WifiPermissionActivity.startTaskForResult(getActivity(), requestSave, payload.toNetworkConfig(this), state);
      }
      return true;
    } else if (requestId == resolveConfig(requestSave)) {
      // A result is set only when permission succeeded, the activity is alive, and the credentials
      // come back. The screen finishes in every case.
      if (result == Activity.RESULT_OK && isActivityAlive()) {
        BundleAccessor<?> context = CsBaseActivity.createHelper(getContext(), data);
        if (context != null) {
          final WifiCredentials payload = context.getParcelableById(extraResultIndex);

          if (payload != null) {
            final ExtendedIntent intent = ExtendedIntent.createEmpty();
            // The result pairs the credentials with the network settings reported by the
            // permission screen.
            intent.putParcelableById(extraResultIndex, new SetupResult(payload, WifiPermissionActivity.getSettingsOrDefault(data)));
            setResultWithData(Activity.RESULT_OK, intent);
          }
        }
      }
      finishActivity();
      return true;
    }

    return super.handleActivityResult(requestId, result, data);
  }

  @Override
  protected final void onCreate2(PluginScreen state) {
    super.onCreate2(state);

    // This runs only on first creation, because after recreation the pending dialog or screen
    // reports back through handleActivityResult.
    if (state == null) {
      // initialization
      final BundleAccessor context = getLifecycleHost();
      final String label = context.getStringById(extraMessage);
      // The supplied item is read only when a label is given. Without a label, the scan or entry
      // flow runs instead.
      final ItemBase payload = StringUtils.isEmpty(label) ? null : (ItemBase) context.getParcelableById(extraPayload);

      if (payload == null) {
        startFlow();
      } else {
        final WifiCredentials meta = WifiCredentials.create(payload, label);
        if (meta == null) {
          // On invalid data a toast is shown and the activity ends without a result.
          ViewUtil.showToast(getActivity(), StringIds.invalidData, Toast.LENGTH_SHORT);
          finishActivity();
        } else {
          meta.showDialog(getActivity(), requestSign);
        }
      }
    }

  }

  /**
   * Parcelable pair of credentials and a details value built from their URL and a network handle.
   * writeToParcel must write in the order the parcel constructor reads: credentials first, then
   * details.
   */
  public static final class SetupResult
    implements Parcelable {

    public static final Creator<SetupResult> CREATOR = new Creator<SetupResult>() {

      @Override
      public final SetupResult createFromParcel(Parcel source) {
        return new SetupResult(source);
      }

      @Override
      public final SetupResult[] newArray(int size) {
        return new SetupResult[size];
      }
    };

    private final WifiCredentials result;
    private final NamedValue details;

    private SetupResult(Parcel data) {
      result = WifiCredentials.readFromParcel(data);
      details = NamedValue.fromParcel(data);
    }

    SetupResult(WifiCredentials chartWifi, NetworkHandle network) {
      this.result = chartWifi;
      // The details join the credentials' version-info URL with the network handle returned by the
      // permission step.
      details = new NamedValue(chartWifi.getVersionInfo().getUrl(), network);
    }

    public final WifiCredentials getResult() {
      return result;
    }

    public final NamedValue getDetails() {
      return details;
    }

    @Override
    public final int describeContents() {
      return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
      WifiCredentials.writeCredentials(dest, result);
      NamedValue.writeTo(dest, details);
    }

  }

}
