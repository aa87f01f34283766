package ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.ui.ActivityResultListener;
import app.ui.FragmentCallbacks;
import app.util.Assertions;
import app.util.CameraFeatures;
import app.util.PermissionUtils;
import app.util2.IntentUtils;
import app.util2.TaskThread;

import bluetooth.BluetoothCallback;
import bluetooth.ConnectionOptions;
import bluetooth.DeviceListener;

import de.zentedor.tools.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic bluetooth controller, enabling bluetooth and discovery bound to the life cycle of an activity.
 *
 * @see BluetoothReceiver
 */
public abstract class BluetoothController extends TaskThread implements FragmentCallbacks.StartListener, FragmentCallbacks.DestroyListener
		, FragmentCallbacks.PauseListener, FragmentCallbacks.CreateListener, FragmentCallbacks.ResumeListener, BluetoothCallback
		, ActivityResultListener {

	/* Tag for assertions. */
	private static final String TAG = BluetoothController.class.getSimpleName();


	/**
	 * Indicates that bluetooth (and bluetooth administration) is available.
	 *
	 * @param context   The current context. MAY BE null.
	 * @param lowEnergy True if the low energy bluetooth device is used.
	 */
	protected static final boolean isAvailable(final Context context, final boolean lowEnergy) {
		// Needs the feature check plus both bluetooth and bluetooth admin permissions; a null
		// context always yields false.
		return ((context != null) && checkPermissions(context, lowEnergy)
				&& PermissionUtils.hasBluetooth(context) && PermissionUtils.hasBluetoothAdmin(context));
	}


	/* Indicates that the bluetooth permission is granted. */
	private final boolean hasPermission;

	/* Indicates that the bluetooth admin permission is granted. */
	private final boolean hasLocationPermission;


	/**
	 * Retrieves the bluetooth adapter for the given context.
	 * <p/>
	 * Beginning with API 18 (Android 4.3) the adapter is taken from the bluetooth manager.
	 * Prior to that, this was {@link BluetoothAdapter#getDefaultAdapter()}.
	 *
	 * @param context   system services.
	 * @param lowEnergy True if the low energy bluetooth device is used (API >=18).
	 * @return The used adapter. May be null, if adapter is missing
	 */
	private static final BluetoothAdapter getAdapter(final Context context, final boolean lowEnergy) {
		// Without the feature the adapter stays null, which disables every later operation on this
		// controller.
		if (!checkPermissions(context, lowEnergy)) {
			return null;
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return BluetoothAdapter.getDefaultAdapter();
		} else {
			final Object o = context.getSystemService(Context.BLUETOOTH_SERVICE);

			if ((o != null) && (o instanceof BluetoothManager)) {
				return ((BluetoothManager) o).getAdapter();
			} else {
				return null;
			}
		}
	}

	private static final boolean checkPermissions(final Context context, final boolean lowEnergy) {
		return lowEnergy ? CameraFeatures.hasBluetoothLe(context) : CameraFeatures.hasBluetooth(context);
	}


	/* Receives ble events. */
	private final BluetoothReceiver callbacks;

	/* The USED adapter. */
	private final BluetoothAdapter adapter;

	/* The calling activity. */
	private Context context;

	/* The event listener. */
	private DeviceListener<BluetoothController> listener;

	/* True if the low energy bluetooth device is used. */
	private final boolean lowEnergy;

	/* True if calling Bluetooth was switched off as initial state. */
	private final boolean initiallyDisabled;

	/* Indicates that this controller has called the bluetooth services to enable bluetooth. This triggers start of discovery. */
	private boolean enableRequested = false;

	/* Indicates that a result of the activity has been created. In this case we don't need to return to last state. */
	private boolean resultReceived = false;

	/* Contains the list of all connected devices (only with low energy). */
	private List<BluetoothDevice> connectedDevices = null;


	/**
	 * Create controller, but enable it for a calling activity, only.
	 * <p/>
	 * The activity gets this controller registered for life cycle callbacks and activity results.
	 *
	 * @param context   Whe calling context. MUST NOT be null.
	 * @param lowEnergy True if the low energy bluetooth device is used.
	 * @param options   The connection options.
	 */
	protected BluetoothController(final BaseActivity context, final boolean lowEnergy, final ConnectionOptions options) {
		super();
		this.hasPermission = PermissionUtils.hasBluetooth(context);
		this.hasLocationPermission = PermissionUtils.hasBluetoothAdmin(context);
		this.callbacks = new BluetoothReceiver(options);
		this.lowEnergy = lowEnergy;
		this.adapter = BluetoothController.getAdapter(context, lowEnergy);
		this.context = context;
		// Captured once at construction; disableIfNeeded only switches bluetooth off again if it
		// was off at this point.
		this.initiallyDisabled = !isAdapterEnabled();

		// Begin receiving calls.
		callbacks.setListener(this);
		// Registering happens last, after all fields are set, so callbacks never see a half-built
		// controller.
		context.registerLifecycleCallback(this);
		context.addActivityResultListener(this);
	}


	private final synchronized boolean addConnectedDevice(final BluetoothDevice device) {
		if (device == null) {
			return false;
		} else {
			if (connectedDevices == null) {
				connectedDevices = new ArrayList<>();
			}

			// A device already in the list is refused, so connectViaGatt opens at most one GATT
			// connection per device until it is removed.
			if (connectedDevices.contains(device)) {
				if (Assertions.ENABLED) {
					Assertions.expectNotSame(TAG, "already connected: " + device.getAddress());
				}
				return false;
			} else {
				connectedDevices.add(device);
				return true;
			}
		}
	}


	/**
	 * Disables all bluetooth activities, if state, before enabling receive, was disabled.
	 */
	private final boolean disableIfNeeded() {
		// The hook runs before anything is stopped, so subclasses still see a running discovery.
		onBeforeDisable();
		boolean result = true;

		// First cancel any discovery that is still active.
		result = result && cancelDiscovery();

		// Only returns bluetooth to its initial off state; an adapter that was already on is never
		// switched off here.
		if (isAdapterEnabled() && initiallyDisabled) {
			if (adapter != null) {
				Assertions.expectSame(TAG, "disable");
				// Disabling also needs the admin permission; without it the result is false and
				// the adapter is left on.
				result = hasLocationPermission && adapter.disable() && result;
			} else {
				result = false;
			}
		}

		// Stop receiving bluetooth events.
		callbacks.stopReceive();

		return result;
	}

	/**
	 * Cancels the search: stops discovery and receiving, and switches bluetooth off again if it was off before.
	 *
	 * @return True if everything has been stopped.
	 */
	public final boolean cancel() {
		return disableIfNeeded();
	}

	/**
	 * Called before disabling bluetooth.
	 */
	protected void onBeforeDisable() {
		// Do nothing.
	}


	/**
	 * Indicates that disabling Bluetooth on stop is needed.
	 */
	protected abstract boolean shouldDisableOnStop();

	/**
	 * Indicates that disabling Bluetooth on start is needed.
	 */
	protected abstract boolean shouldDisableOnStart();

	/**
	 * Indicates that disabling Bluetooth on pause is needed.
	 */
	protected abstract boolean shouldDisableOnPause();


	/**
	 * Indicates that enabling Bluetooth on resume is needed.
	 */
	protected abstract boolean shouldEnableOnResume();


	/**
	 * Returns the current status of the adapter (internal use only).
	 *
	 * @return True if adapter enabled.
	 */
	private final boolean isAdapterEnabled() {
		return ((adapter != null) && hasPermission && (adapter.isEnabled()));
	}


	/**
	 * Removes the given device from the list of connected devices (low energy only).
	 *
	 * @param device The connected opt. disconnected device. MAY be null or not existing.
	 */
	private final synchronized void removeConnectedDevice(final BluetoothDevice device) {
		if ((device != null) && (connectedDevices != null)) {
			connectedDevices.remove(device);
		}
	}


	/**
	 * Starts discovery of devices.
	 * <p/>
	 * With low energy, API 21 and above use {@link BluetoothLeScanner#startScan(ScanCallback)}, API 18 to 20 use
	 * {@link BluetoothAdapter#startLeScan(BluetoothAdapter.LeScanCallback)}. Otherwise {@link BluetoothAdapter#startDiscovery()} is used.
	 *
	 * @return True if discovery is running or has been started.
	 */
	private final boolean startDiscovery() {
		// Do checks.
		boolean result = hasPermission;

		if (result && (adapter != null)) {
			// Low energy scans are started even when already running; classic discovery is not
			// restarted if it is active.
			if (lowEnergy || !adapter.isDiscovering()) {
				final String tag = "startDiscovery";
				Assertions.expectSame(TAG, tag);
				result = hasLocationPermission;

				if (result) {
					if (lowEnergy) {
						Assertions.expectSame(TAG, tag + " lowEnergy");

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							// API 21
							Assertions.expectSame(TAG, tag + " API 21");
							final ScanCallback callback = callbacks.getScanCallback();
							final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();

							if (scanner != null) {
								scanner.startScan(callback);
							} else {
								result = false;
							}
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
							// API 18 and above
							Assertions.expectSame(TAG, tag + " API 18");
							final BluetoothAdapter.LeScanCallback callback = callbacks.getLeScanCallback();
							result = adapter.startLeScan(callback);
						} else {
							result = false;
						}
					} else {
						Assertions.expectSame(TAG, tag + " normal");
						result = adapter.startDiscovery();
					}
				}
			}
		} else {
			result = false;
		}

		return result;
	}


	/**
	 * Stops a running discovery.
	 *
	 * @return True if the stop request has been delivered. Note that the status does not tell if the status of
	 * any object has really changed.
	 */
	public final boolean cancelDiscovery() {
		// Stop scan.
		if (adapter != null) {
			if (!hasPermission) {
				return false;
			}

			// Classic discovery that is not running counts as cancelled; low energy scans are
			// always told to stop.
			if (!lowEnergy && !adapter.isDiscovering()) {
				return true;
			}

			final String tag = "cancelDiscovery";

			Assertions.expectSame(TAG, tag);
			if (!hasLocationPermission) {
				return false;
			}

			if (lowEnergy) {
				Assertions.expectSame(TAG, tag + " lowEnergy");

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// API 21 and above
					Assertions.expectSame(TAG, tag + " API 21");

					final ScanCallback callback = callbacks.getScanCallback();
					final BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();

					// The scanner is missing while bluetooth is switched off.
					if (scanner != null) {
						scanner.stopScan(callback);
						return true;
					}
					return false;
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					// API 18 and above
					Assertions.expectSame(TAG, tag + " API 18");

					final BluetoothAdapter.LeScanCallback callback = callbacks.getLeScanCallback();
					adapter.stopLeScan(callback);
					return true;
				} else {
					return false;
				}
			} else {
				Assertions.expectSame(TAG, tag + " normal");
				return adapter.cancelDiscovery();
			}
		} else {
			return false;
		}
	}


	/**
	 * Connects a determined device via GATT, unless it is already connected.
	 *
	 * @param device The device to connect to. MUST NOT be null.
	 */
	protected final void connectViaGatt(final Context context, final BluetoothDevice device) {
		Assertions.expectEqual(TAG, "connectViaGatt");

		// Connects only when the device was newly added, so repeated calls for one device do
		// nothing.
		if (addConnectedDevice(device)) {
			device.connectGatt(context, false, callbacks.getCallback());
		}
	}

	/**
	 * Disconnects and closes the given gatt.
	 *
	 * @param gatt The currently connected gatt. MUST NOT be null.
	 */
	public final void disconnectGatt(BluetoothGatt gatt) {
		// Below API 18 the gatt is neither disconnected nor closed and the device stays in the
		// connected list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Assertions.expectEqual(TAG, "disconnectGatt");
			removeConnectedDevice(gatt.getDevice());

			// Disconnect comes before close, and the device is removed first so it may be
			// connected again later.
			gatt.disconnect();
			gatt.close();
		}
	}


	/**
	 * Enables bluetooth, if needed, and starts discovery once bluetooth is enabled.
	 *
	 * @return True if the request to enable bluetooth was sent or discovery was started.
	 */
	public final boolean enable() {
		if (adapter == null) {
			return false;
		} else if (!hasPermission) {
			return false;
		}

		// Begin receiving calls.
		enableRequested = true; // Triggers discovery.
		callbacks.beginReceive(context);

		if (!isAdapterEnabled()) {
			// really request state change.
			Assertions.expectSame(TAG, "enable");
			final Intent intent = IntentUtils.bluetoothEnableIntent();

			// Without request code and activity context, just start the intent.
			if ((getEnableRequestCode() == 0) && !(context instanceof Activity)) {
				context.startActivity(intent);
			} else {
				((Activity) context).startActivityForResult(intent, getEnableRequestCode());
			}

			return true;
		} else {
			// Don't request state change and start discovery immediately.
			onResultReady(this.callbacks);
			return true;
		}
	}


	/**
	 * Returns the request code used for enabling.
	 *
	 * @return The request code used for enabling Bluetooth, 0 if none.
	 */
	protected abstract int getEnableRequestCode();


	/**
	 * Retrieves the callbacks registered to the adapter.
	 */
	protected final BluetoothReceiver getCallbacks() {
		return callbacks;
	}


	/**
	 * Discoveres whether the adapter is currently looking of other devices.
	 *
	 * @return True if discovery is runnung, else false. Note that false is also returned if the state is unknow (e.g. permission is not
	 * granted)
	 */
	public final boolean isDiscovering() {
		return hasPermission && (adapter != null) && adapter.isDiscovering();
	}


	/* ------------------- Bluetooth events ------------------------------- */


	/**
	 * Notifies the listener.
	 *
	 * @param callback The sending receiver.
	 */
	@Override
	public void onAdded(BluetoothReceiver callback) {
		if (listener != null) {
			listener.onAdded(this);
		}
	}

	/**
	 * Notifies the listener.
	 *
	 * @param callback The sending receiver.
	 */
	@Override
	public void onRemoved(BluetoothReceiver callback) {
		if (listener != null) {
			listener.onRemoved(this);
		}
	}


	/**
	 * Add a listener interested in device changes.
	 *
	 * @param listener The device listener. If it is not null, it receives discovery state changes.
	 */
	public final void setListener(final DeviceListener<BluetoothController> listener) {
		this.listener = listener;
	}


	/* --------------- Life cycle events --------------- */


	@Override
	public final void onStart(final BaseActivity context) {
		if (shouldDisableOnStart()) {
			disableIfNeeded();
		}
	}


	@Override
	public final void interrupt() {
		// Bluetooth activity is stopped before the thread is interrupted.
		disableIfNeeded();
		super.interrupt();
	}


	@Override
	public final void onResume3(final BaseActivity context) {
	}


	@Override
	public final void onActivityResult(BaseActivity activity, int request, int result, Intent data) {
		// Request code 0 means none, so it never marks a result as received.
		if ((request != 0) && request == (getEnableRequestCode())) {
			resultReceived = true;
		}
	}


	@Override
	public final void onResultReady(final BluetoothReceiver sender) {
		// Discovery starts only once per enable request; the flag is cleared after starting.
		if (isAdapterEnabled() && enableRequested) {
			startDiscovery();
			enableRequested = false;
		}
	}

	@Override
	public final void run() {
		enable();
	}


	@Override
	public final void onPause3(final BaseActivity context) {
		if (shouldDisableOnPause()) {
			disableIfNeeded();
		}
	}


	@Override
	public final void onCreate(final BaseActivity context) {
		if (shouldDisableOnStop()) {
			disableIfNeeded();
		}
	}

	@Override
	public final void onDestroy3(final BaseActivity context) {
		// A pending enable result is consumed once, so the matching destroy call does not enable
		// again.
		if (resultReceived) {
			resultReceived = false;
		} else if (shouldEnableOnResume()) {
			enable();
		}
	}

}
