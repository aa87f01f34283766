/*
 * Runs a command sequence for a Wi-Fi access point, then waits a fixed five seconds before
 * closing. The static starters build the sequence from an id and payload, either directly or from
 * a SetupResult, and keep the network SSID as the label. onCreate2 starts or resumes the command
 * task or the timer fragment and listens to them. When the command completes, onLoaded unbinds the
 * process from Wi-Fi, deletes the labelled network, and starts the timer, whose onValue callback
 * finishes the activity. The connected flag survives recreation, so the cleanup step runs at most
 * once.
 */
package app.wifi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import app.chart.WifiCredentials;
import app.device3.NamedValue;
import app.fragment.FragmentRegistry;
import app.network.WifiUtils;
import app.ui.ElementIdState;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.DurationThread.DurationThreadBuilder;
import app.util2.DurationThread.DurationThreadManager;
import app.util2.StringUtils;

import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.WifiAp;

import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsReflectedActivity;

import resources2.LayoutIds;
import res.ViewIds;

public final class SessionActivity
  extends BaseSessionActivity
  implements DurationThreadManager.DurationThreadListener {

    private static final int extraRequest = ViewIds.keyFragment;
    private static final int extraLabel = ViewIds.keyLabel;
    private static final int extraFlag = ViewIds.keyState;

    private DurationThreadManager dialogTask = null;
    private String label = null;
    private boolean connected = false;

  private static final void startInternal(Context context, int id, NamedValue payload, String label, boolean enabled) {
    // The sequence is built from id and payload, and the enabled flag becomes the base class's
    // close permission.
    IntentBuilder intent = BaseSessionActivity.createIntent(context, WifiAp.WifiCodes.createSequence(id, payload), enabled);
    intent.putStringById(extraLabel, label);
    CsReflectedActivity.SimpleActivity.startSimpleItem(context, SessionActivity.class, intent);
  }

  public static final void start2(Context context, SetupActivity.SetupResult result, boolean enabled) {
    WifiCredentials tmp = result.getResult();
    // From a SetupResult, the commands come from the credentials' version info and the label is
    // the SSID, so the later cleanup deletes that network.
    startInternal(context, tmp.getVersionInfo().getDisconnectCmds(), result.getDetails(), tmp.getSsid(), enabled);
  }

  public static final void startForResult(Activity activity, int requestCode, int id, NamedValue payload, String label, boolean enabled, ElementIdState extra) {
    IntentBuilder intent = BaseSessionActivity.createIntent(activity, WifiAp.WifiCodes.createSequence(id, payload), enabled);
    intent.putStringById(extraLabel, label);
    // The caller's extra state travels in the same intent.
    CsBaseActivity.attachBundle(intent, extra);
    CsReflectedActivity.SimpleActivity.startSimpleItemForResult(activity, SessionActivity.class, requestCode, intent);
  }

  public static final void startForResultWithResult(Activity activity, int requestCode, SetupActivity.SetupResult result, boolean enabled, ElementIdState extra) {
    WifiCredentials tmp = result.getResult();
    startForResult(activity, requestCode, tmp.getVersionInfo().getDisconnectCmds(), result.getDetails(), tmp.getSsid(), enabled, extra);
  }

  @SuppressLint("MissingPermission")
  private final void connectIfNeeded() {
    // The guard makes repeated calls from onLoaded and onFinish2 act only once. The flag is set
    // before the work so that the work cannot run again.
    if (!connected) {
      connected = true;

      final Context context = getContext();
      WifiUtils.unbindProcess(context);
      // Without a label, only the process binding is released.
      if (StringUtils.isNotEmpty(label)) {
        WifiUtils.deleteNetworkFor(context, label, true);
      }
    }
  }

  @SuppressLint("MissingPermission")
  @Override
    protected final void onCreate2(PluginScreen state) {
    super.onCreate2(state);

    if (state != null) {
        // The flag is restored so that cleanup already done before recreation is not repeated.
        connected = state.getBooleanById(extraFlag);
    }
    final FragmentRegistry manager = state == null ? null : state.getManager();
    if (manager != null) {
      dialogTask = (DurationThreadManager) manager.getFragmentAt(extraRequest);
    }

    // If neither fragment was restored, this is a fresh launch.
    if (pendingTask == null && dialogTask == null) {
      // initialization
      startTask();
    }

      if (pendingTask != null) {
          // Once the timer exists, the command outcome has already been handled. The task is then
          // restarted without a listener, so onLoaded does not fire a second time.
          if (dialogTask == null) {
              pendingTask.addListener(this);
          }
          pendingTask.start();
      }
      if (dialogTask != null) {
          dialogTask.addListener(this);
          dialogTask.start();
      }

      label = getLifecycleHost().getStringById(extraLabel);
  }

  @Override
  protected final void onFinish2() {
    // Cleanup also runs when the screen finishes before the command completes.
    connectIfNeeded();
    if (isActivityAlive()) {
      setResultCode(Activity.RESULT_OK);
    }
    super.onFinish2();
  }

  @Override
  public final void accept(Object source) {
  }

  @Override
  protected final void onSaveState(BundleState outState) {
    super.onSaveState(outState);
    outState.putBooleanById(extraFlag, connected);
  }

  /**
   * The timer reports here, and closing the screen ends the session.
   */
  @Override
  public final void onValue(Object source) {
    finishActivity();
  }

  @Override
  final void applyTitle() {
    setContentLayout(LayoutIds.activitySession);
  }

  @SuppressLint("MissingPermission")
  @Override
  final void onLoaded(boolean success) {
    connectIfNeeded();

    // This guard stops a second timer from being attached if onLoaded runs again.
    if (dialogTask == null) {
      // The timer is a single 5000 ms step.
      DurationThreadBuilder step = new DurationThreadBuilder(5000L).enableStopAfterAchieved();

      dialogTask = attachFragment(extraRequest, new DurationThreadManager().addThread(step));
      dialogTask.addListener(this);
      dialogTask.start();
    }
  }

}
