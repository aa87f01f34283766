/*
 * Connects to a Wi-Fi network described by a TaskInfo, first getting location services and Wi-Fi
 * turned on through confirmation dialogs and system settings screens. processTask reads the state
 * field: 0 checks location, 2 checks Wi-Fi or a secured connection, 3 connects, and 1 waits for an
 * open dialog. Dialog and settings results arrive in handleActivityResult under codes 1 to 4,
 * which either resume the flow or finish the screen. Connection events reach onStateChanged, which
 * returns the connected network as the result or offers a retry. The state, connected flag and
 * status text are saved and restored across recreation.
 */
package wifi.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsFitsSystemWindowsRelativeLayout;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.IntentPermissionActivity;
import de.zentedor.tools.ui.ViewUtil;

import app.util.Assertions;
import app.util.BundleState;
import app.util.CameraFeatures;
import app.util.IntentBuilder;
import app.util.LazyResId;
import app.util.LocationUtils;
import app.util.PermissionUtils;
import app.util.PluginScreen;
import app.util.BundleState;

import app.util2.IntentUtils;

import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.ValidationException;

import app.wifi2.WifiConnection;
import app.wifi2.WifiConnector;
import app.wifi2.WifiConnector.ConnectorOptions;

import app.network.NetworkHandle;
import app.network.WifiUtils;

import wifi.resources.Ids;
import app.briterex.res.Layouts;

public final class WifiPermissionActivity
	extends CsReflectedActivity.SimpleReflectedItem
	implements WifiConnector.StateListener {

	/**
	 * Attached when launching in startTask and checked again in onCreate2 before the flow starts.
	 */
	private final static PermissionUtils.Permission
		locationPermission = PermissionUtils.Permission.permissionAccessFineLocation;
	private TaskInfo task;
	private WifiConnection connection = null;
	private boolean connected = false;
	private int state = 0;
	private TextView messageView = null;

	private final static int taskArgKey = Ids.task_info;
	private final static int connectionRequestKey = Ids.wifi_connection;
	private final static int connectedKey = Ids.connected;
	private final static int retryCountKey = Ids.connect_state;
	private final static int messageKey = Ids.status_message;
	private final static int resultKey = Ids.network_result;

	/**
	 * Builds the intent that hosts this item inside the low-transparency simple activity.
	 */
	private static IntentBuilder createFragment(Context context) {
		return CsReflectedActivity.SimpleActivity
			.createIntent(context, CsReflectedActivity.SimpleActivity.OsLowTransparent.class, WifiPermissionActivity.class);
	}

	/**
	 * When location is already on, case 0 falls through to case 2, so one call can go from the
	 * location check to the Wi-Fi check and on to connecting. State 1 matches no case and does
	 * nothing. Example: state 0 with location off sets state 1 and shows dialog 2. Its OK opens
	 * location settings under code 3, and the return from there resets state to 0 and runs this
	 * again.
	 */
	private void processTask(TaskInfo task) {
		switch (state) {
			case 0:
				if (!isLocationEnabled()) {
					state = 1;
					new ContentDialog()
						.withTitleRes(task.getTitleId())
						.setMessageRes(task.getMessageId())
						.withPositive()
						.withNegative()
						.showForResultSet(getActivity(), 2, DialogResult.NONE);
					return;
				}
			case 2:
				requestPermissions(task);
				break;
			case 3:
				connect(task);
				break;
		}
	}

	private static void putTask(IntentBuilder builder, TaskInfo task) {
		builder.putParcelableById(taskArgKey, task);
	}


	public static NetworkHandle getSettings(ExtendedIntent data) {
		return data.getParcelableById(resultKey);
	}

	/**
	 * Never returns null: a missing result becomes an UnboundNetwork.
	 */
	public static NetworkHandle getSettingsOrDefault(ExtendedIntent data) {
		NetworkHandle settings = getSettings(data);
		return settings == null ? new NetworkHandle.UnboundNetwork() : settings;
	}

	private WifiConnection createConnection(WifiConnection src, ConnectorOptions options) {
		return src.<WifiConnection>connect(getThreadSafeContext(), options);
	}

	@SuppressLint("MissingPermission")
	private boolean isLocationEnabled() {
		Context context = getContext();
		if (CameraFeatures.hasLocation(context))
			return LocationUtils.isLocationEnabled(context);
		return true;
	}

	@SuppressLint("MissingPermission")
	private void restartConnection() {
		// Runs after the retry dialog (code 1) is confirmed. It resets the flow to the start and
		// clears the connected flag before restarting the existing connection with this screen as
		// its listener. When no connection exists, nothing is restarted.
		state = 0;
		connected = false;
		WifiConnection connection = this.connection;
		if (connection != null) {
			createConnection(connection, task.getConnectionInfo());
			this.connection.addListener(this);
			this.connection.start();
		}
	}

	/**
	 * Launches through IntentPermissionActivity with the location permission attached. The result
	 * comes back to the caller under requestCode.
	 */
	public static void startTask(Activity activity, int requestCode, TaskInfo task, ElementIdState state) {
		IntentBuilder builder = createFragment(activity);
		putTask(builder, task);
		new IntentPermissionActivity.IntentOptions().addPermission(locationPermission)
			.setFragment(builder)
			.launchWithCallback(activity, requestCode, state);
	}

	public static void startTaskForResult(Activity activity, LazyResId requestCodeId, TaskInfo task, ElementIdState state) {
		startTask(activity, requestCodeId.getResolvedValue(activity), task, state);
	}

	private static void setTextSafely(final TextView textView, final String text) {
		// The text change is posted through the view's message queue instead of being applied
		// directly in the caller.
		textView.post(new Runnable() {
			@Override
			public void run() {
				ViewUtil.setTextSafe(textView, text);
			}
		});
	}

	private void connect(TaskInfo task) {
		// A new connection is created only when none exists, whether saved or earlier, and it is
		// attached under connectionRequestKey. The listener is added only while connected is
		// false, so after a restore with connected true it is not added again.
		state = 2;
		WifiConnection connection = this.connection;
		if (connection == null)
			connection = this.connection =
				attachFragment(connectionRequestKey, createConnection(new WifiConnection(), task.getConnectionInfo()));
		if (!connected)
			connection.addListener(this);
		connection.start();
	}

	@SuppressLint("MissingPermission")
	private void requestPermissions(TaskInfo task) {
		ConnectorOptions connectionInfo = task.getConnectionInfo();
		boolean securedConnection = connectionInfo.isSecured();
		// A secured connection skips the Wi-Fi check. Otherwise, with Wi-Fi off, dialog 4 offers
		// the wireless settings and the flow waits in state 1.
		if (securedConnection || WifiUtils.isWifiEnabled(getContext())) {
			state = 3;
			processTask(task);
		} else {
			state = 1;
			new ContentDialog()
				.withTitleRes(task.getTitleResId())
				.setMessageRes(task.getMessageResId())
				.withPositive()
				.withNegative()
				.showForResultSet(getActivity(), 4, DialogResult.NONE);
		}
	}

	@Override
	protected boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
		// Codes: 1 is the retry dialog, 2 the location dialog, 3 the return from either settings
		// screen, and 4 the Wi-Fi dialog. Declining any dialog finishes the screen. Code 3 ignores
		// the result code and restarts from state 0, so if the settings were left unchanged, the
		// matching dialog simply appears again.
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					restartConnection();
				} else
					finishActivity();
				return true;
			case 2:
				if (resultCode == Activity.RESULT_OK)
					BaseActivity.startForResult(getActivity(), 3, IntentUtils.locationSettingsIntent());
				else {
					finishActivity();
				}
				return true;
			case 3: {
				state = 0;
				processTask(task);
				return true;
			}
			case 4: {
				if (resultCode == Activity.RESULT_OK)
					BaseActivity.startForResult(getActivity(), 3, IntentUtils.wirelessSettingsIntent(true));
				else {
					finishActivity();
				}
				return true;
			}
			default:
				return super.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate2(PluginScreen state) {
		super.onCreate2(state);
		// The task must be present in the launch arguments. Restored values below may then
		// override the state, the connected flag and the connection.
		task = getLifecycleHost().getRequiredParcelableById(taskArgKey);
		ConnectorOptions connectionInfo = task.getConnectionInfo();
		// Scan-based tasks get a layout with a status text view. Others show only a centered
		// spinner, so messageView stays null and status messages are not displayed.
		if (connectionInfo.isScanBased()) {
			setContentLayout(Layouts.wifi_connect_progress);
			this.messageView = findViewInActivity(Ids.status_text);
		} else {
			CsFitsSystemWindowsRelativeLayout frameLayout = new CsFitsSystemWindowsRelativeLayout(getContext());
			frameLayout.setFitsSystemWindowsAttributes(15);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			frameLayout.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle),
			                    layoutParams);
			setContentView(frameLayout);
			messageView = null;
		}
		Context context = getContext();
		// Here state is the saved PluginScreen parameter, which shadows the field. On restore, the
		// saved step (defaulting to the current field), the connected flag, the connection item
		// and the message text come back. On a fresh start, the task's initial error message is
		// shown.
		if (state != null) {
			connection = (WifiConnection) state.getItem(connectionRequestKey);
			this.state = state.getIntByIdOr(retryCountKey, this.state);
			this.connected = state.getBooleanById(connectedKey);
			TextView messageView = this.messageView;
			if (messageView != null)
				messageView.setText(state.getCharSequenceById(messageKey));
		} else {
			TextView messageView = this.messageView;
			if (messageView != null)
				ViewUtil.setTextSafe(messageView, task.getErrorMessage(context));
		}
		ValidationException.requireAccess(context, locationPermission);
		processTask(task);
	}

	@Override
	@SuppressLint("MissingPermission")
	protected void onFinish2() {
		// On any result other than OK, a task that requires location unbinds the process from its
		// network. If both Wi-Fi state permission checks pass, it also deletes the network saved
		// for the task's SSID.
		if (getResultCode() != Activity.RESULT_OK) {
			if (task.isLocationRequired()) {
				String ssid = task.getConnectionInfo().getSsid();
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "remove ssid: " + ssid);
				Context context = getContext();
				WifiUtils.unbindProcess(context);
				if (PermissionUtils.hasWifiState(context) && PermissionUtils.canChangeWifiState(context)) {
					WifiUtils.deleteNetworkFor(context, ssid, true);
				}
			}
		}
		super.onFinish2();
	}

	@Override
	public void onStateChanged(Object source,
	                           int extra) {
		// Only events from the current connection count. Event 5 sets connected even when the
		// connection is not connected. If it is connected, a toast and an OK result carrying the
		// network end the screen. Otherwise dialog 1 offers a retry, whose positive button text
		// comes from getRequestCode. Other events only update the status text, and only when a
		// message view exists and the task supplies a non-null message.
		if (source == connection) {
			if (extra == 5) {
				connected = true;
				String messageToShow = task.getStatusMessage(getContext(), connection, task.getConnectionInfo(), extra);
				if (connection.isConnected()) {
					ViewUtil.showToast(getActivity(), messageToShow,
					          Toast.LENGTH_SHORT);
					ExtendedIntent data = ExtendedIntent.createEmpty();
					data.putParcelableById(resultKey, connection.getNetwork());
					finishWithResult(Activity.RESULT_OK, data);
				} else {
					state = 1;
					new ContentDialog()
						.setMessage(messageToShow)
						.withPositiveRes(task.getRequestCode())
						.withNegative()
						.showForResultSet(getActivity(), 1, DialogResult.NONE);
				}
			} else {
				if (messageView != null) {
					String messageToShow = task.getStatusMessage(getContext(), connection, task.getConnectionInfo(), extra);
					if (messageToShow != null)
						setTextSafely(messageView, messageToShow);
				}
			}
		}
	}

	@Override
	protected void onResume2() {
		super.onResume2();
		// Keeps the screen on from resume until onStop2 turns it off again.
		CameraFeatures.setKeepScreenOn(getActivity(), true);
	}

	@Override
	protected void onSaveState(BundleState state) {
		super.onSaveState(state);
		// The step, the connected flag and the message text are saved under the keys onCreate2
		// reads back. The connection is recovered from the item stored under connectionRequestKey.
		state.putIntById(retryCountKey, this.state);
		state.putBooleanById(connectedKey, this.connected);
		final int messageKey = WifiPermissionActivity.messageKey;
		TextView messageView = this.messageView;
		state.putCharSequenceById(messageKey, messageView == null ? null : messageView.getText());
	}

	@Override
	protected void onStop2() {
		CameraFeatures.setKeepScreenOn(getActivity(), false);
		super.onStop2();
	}

	/**
	 * Parcelable description passed in the launch arguments. It supplies the dialog titles and
	 * messages, the status texts, the connection options, and the retry dialog's positive button
	 * resource (getRequestCode).
	 */
	public interface TaskInfo extends Parcelable {
		int getMessageId();

		String getErrorMessage(Context context);

		boolean isLocationRequired();

		int getTitleId();

		int getTitleResId();

		int getMessageResId();

		String getStatusMessage(Context context, WifiConnection connection, ConnectorOptions connectionInfo, int extra);

		int getRequestCode();

		ConnectorOptions getConnectionInfo();
	}
}
