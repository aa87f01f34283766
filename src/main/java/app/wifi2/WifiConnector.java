/*
 * Runs one attempt to join a Wi-Fi network by SSID on its own worker thread and reports progress
 * to a single StateListener as STATE_* codes. run fetches the Wi-Fi and connectivity managers and
 * calls startAttempt, which checks the attempt limit, returns early if the device is already on
 * the SSID, waits between retries and then calls the subclass's attemptWith. ScanConnector scans,
 * enables Wi-Fi and hands a config to a SupplicantWatcher thread; SpecifierConnector requests a
 * specifier network through a NetworkBinder. Every outcome ends in finish.
 */
package app.wifi2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ListenerRegistry;
import app.util2.StringUtils;
import app.util3.PairListener;
import monitor.ScanMonitor;
import monitor.SupplicantMonitor;
import app.network.NetworkHandle;
import app.network.WifiUtils;
import app.network.WifiUtils.SecurityType;
import app.network.WifiUtils.WifiConfig;
import app.receiver.ListenerReceiver;
import app.util.AppContext;
import app.util.Assertions;
import app.util.ParcelUtils;
import dordetia.HandlerWorkerThread;

import java.util.Date;

public abstract class WifiConnector<OptionsType extends WifiConnector.ConnectorOptions>
	extends HandlerWorkerThread
	implements ListenerRegistry<WifiConnector.StateListener>
{
	final OptionsType options;
	/**
	 * Network callback that forwards at most one result to a single listener: the first of
	 * onAvailable, onUnavailable or a request ending without a network takes the listener and
	 * clears it, so later events are dropped. On availability, bindNetwork is called with the
	 * network before the listener hears of it.
	 */
	private static final class NetworkBinder
		extends WifiUtils.CallbackRegistry.NetworkCallbackBase
		implements ListenerRegistry<NetworkBinder.NetworkListener>
	{
		interface NetworkListener
		{
			void onNetworkEvent(Object sender, Network network);
		}
		private NetworkListener callback;
		
		NetworkBinder(AppContext context)
		{
			super(context);
			callback = null;
		}
		
		@Override
		public final void addListener(NetworkListener callback)
		{
			this.callback = callback;
		}
		
		private final void dispatchNetwork(Network network)
		{
			NetworkListener callback;
			synchronized (this)
			{
				callback = this.callback;
				this.callback = null;
			}
			if (callback != null)
				callback.onNetworkEvent(this, network);
		}
		
		@Override
		protected final void onNetworkRequested(boolean requested)
		{
			super.onNetworkRequested(requested);
			// A request that ends without having produced a network reports null, which
			// SpecifierConnector turns into a failed finish.
			if (!requested)
			{
				dispatchNetwork(null);
			}
		}
		
		@Override
		public final void release()
		{
			callback = null;
			super.release();
		}

		@Override
		public final void onAvailable(Network network)
		{
			super.onAvailable(network);
			bindNetwork(network, true);
			dispatchNetwork(network);
		}
		
		@Override
		public final void onUnavailable()
		{
			super.onUnavailable();
			dispatchNetwork(null);
		}
	}

	/**
	 * Parcelable settings shared by both connector kinds: the SSID, an optional passphrase and
	 * whether the network is hidden. Subclasses choose the retry timing and which connector
	 * createConnector builds. The parcel holds ssid, passphrase (may be null) and hidden in that
	 * order; subclasses append their own fields after super.writeToParcel, matching their parcel
	 * constructors.
	 */
	public abstract static class ConnectorOptions
		implements Parcelable
	{
		private String passphrase;
		private boolean hidden;
		private final String ssid;
		
		private ConnectorOptions(Parcel parcel)
		{
			passphrase = null;
			hidden = false;
			ssid = ParcelUtils.readStringValue(parcel);
			passphrase = ParcelUtils.readString(parcel);
			hidden = ParcelUtils.readBoolean(parcel);
		}
		
		private ConnectorOptions(String ssid)
		{
			passphrase = null;
			hidden = false;
			this.ssid = ssid;
		}
		
		public final String getSsid()
		{
			return ssid;
		}
		
		final boolean isHidden()
		{
			return hidden;
		}
		
		public ConnectorOptions setPassphrase(String passphrase)
		{
			this.passphrase = passphrase;
			return this;
		}
		
		abstract long getInitialDelayMillis();
		abstract long getTimeoutMillis();
		public abstract boolean isScanBased();
		public abstract boolean isSecured();
		
		@Override
		public final int describeContents()
		{
			return 0;
		}
		
		public abstract WifiConnector createConnector(AppContext context);
		abstract int getMaxAttempts();

		String getPassphrase()
		{
			return passphrase;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			ParcelUtils.writeString(dest, ssid);
			ParcelUtils.writeStringOrNull(dest, passphrase);
			ParcelUtils.writeBoolean(dest, hidden);
		}
		
		/**
		 * Must be paired with writeOptions; the object read back is cast to ConnectorOptions.
		 */
		public static final ConnectorOptions readOptions(Parcel parcel)
		{
			return (ConnectorOptions)ParcelUtils.readParcelableByName(parcel);
		}

		public static final void writeOptions(Parcel parcel, ConnectorOptions options)
		{
			ParcelUtils.writeParcelableWithName(parcel, options);
		}

		public static final class SpecifierOptions
			extends ConnectorOptions
		{
			private final SecurityType encryption;
			private long timeoutMillis;
			
			/**
			 * Reads the base fields first, then encryption and timeout in the order writeToParcel
			 * writes them; the 600000 default is overwritten by the parcel value.
			 */
			private SpecifierOptions(Parcel parcel)
			{
				super(parcel);
				timeoutMillis = 600000;
				encryption = ParcelUtils.readEnumOrDefault(parcel, SecurityType.ctOpen);
				timeoutMillis = ParcelUtils.readLong(parcel);
			}
			
			public SpecifierOptions(String ssid, boolean hidden, SecurityType encryption)
			{
				super(ssid);
				this.encryption = encryption;
				super.hidden = hidden;
				timeoutMillis = 600000;
			}
			
			/**
			 * With only one attempt allowed, attemptConnect never reaches its retry wait for this
			 * option type, so the delay and timeout returned here do not drive any waiting.
			 */
			@Override
			final long getInitialDelayMillis()
			{
				return 0;
			}

			@Override
			final long getTimeoutMillis()
			{
				return 1;
			}

			@Override
			public final boolean isScanBased()
			{
				return false;
			}
			
			/**
			 * Builds a request for a Wi-Fi transport network matching the SSID and hidden flag;
			 * the internet capability is removed so that a network without internet access can
			 * still satisfy it.
			 */
			final NetworkRequest buildRequest()
			{
				WifiNetworkSpecifier.Builder builder =
					new WifiNetworkSpecifier.Builder().
						setSsid(getSsid()).
						setIsHiddenSsid(isHidden());
				switch (encryption)
				{
					// An open network is requested as a plain open network. Any other type uses the WPA2
					// passphrase only if one was set.
					case ctOpen:
						builder.setIsEnhancedOpen(false);
						break;
					default:
						String passphrase = getPassphrase();
						if (passphrase != null)
							builder.setWpa2Passphrase(passphrase);
						break;
				}
				return new NetworkRequest.Builder().
					addTransportType(NetworkCapabilities.TRANSPORT_WIFI).
					removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).
					setNetworkSpecifier(builder.build()).
					build();
			}
			
			final int getTimeoutMillisInt()
			{
				return (int)timeoutMillis;
			}
			
			public final SpecifierOptions setTimeoutMillis(int timeout)
			{
				return setTimeoutMillisLong((long)timeout);
			}
			
			/**
			 * Caps the value at Integer.MAX_VALUE so that getTimeoutMillisInt's cast keeps it
			 * intact. Example: 3000000000 is stored as 2147483647.
			 */
			public final SpecifierOptions setTimeoutMillisLong(long timeout)
			{
				timeoutMillis = Math.min(timeout, (long)Integer.MAX_VALUE);
				return this;
			}
			
			@Override
			public final boolean isSecured()
			{
				return false;
			}
			
			@Override
			public final WifiConnector createConnector(AppContext context)
			{
				return new SpecifierConnector(context, this);
			}
			
			@Override
			final int getMaxAttempts()
			{
				return 1;
			}
			
			@Override
			public final void writeToParcel(Parcel parcel, int flags)
			{
				super.writeToParcel(parcel, flags);
				ParcelUtils.writeEnumOrdinal(parcel, encryption);
				ParcelUtils.writeLong(parcel, timeoutMillis);
			}
			
			public static final Creator<SpecifierOptions> CREATOR = new Creator<SpecifierOptions>()
			{
				@Override
				public final SpecifierOptions createFromParcel(Parcel in)
				{
					return new SpecifierOptions(in);
				}

				@Override
				public final SpecifierOptions[] newArray(int size)
				{
					return new SpecifierOptions[size];
				}
			};
		}

		/**
		 * Options for the scan-based path: up to maxAttempts tries, each after the first preceded
		 * by polling for the SSID every initialDelayMillis for up to connectTimeoutMillis.
		 * scanPeriodMillis serves as the SupplicantWatcher's connection timeout. encryption starts
		 * unknown and is filled from the matching scan result's capabilities; the WifiConfig built
		 * from it is cached but not parceled.
		 */
		public static final class ScanOptions
			extends ConnectorOptions
		{
			private boolean requiresScan;
			private SecurityType encryption;
			private long scanPeriodMillis;
			private int maxAttempts;
			private long connectTimeoutMillis;
			private long initialDelayMillis;
			private WifiConfig wifiConfig;
			
			private ScanOptions(Parcel parcel)
			{
				super(parcel);
				requiresScan = false;
				encryption = null;
				scanPeriodMillis = 10000;
				maxAttempts = 3;
				connectTimeoutMillis = 30000;
				initialDelayMillis = 1000; // period
				wifiConfig = null;
				requiresScan = ParcelUtils.readBoolean(parcel);
				// A presence flag precedes the encryption ordinal so that an unknown (null)
				// encryption survives the round trip; writeToParcel writes the same flag.
				encryption = ParcelUtils.readBoolean(parcel) ? ParcelUtils.readEnumOrDefault(parcel, SecurityType.ctOpen) : null;
				scanPeriodMillis = ParcelUtils.readLong(parcel);
				maxAttempts = ParcelUtils.readInt(parcel);
				connectTimeoutMillis = ParcelUtils.readLong(parcel);
				initialDelayMillis = ParcelUtils.readLong(parcel);
			}
			
			private ScanOptions(String ssid)
			{
				super(ssid);
				requiresScan = false;
				encryption = null;
				scanPeriodMillis = 10000;
				maxAttempts = 3;
				connectTimeoutMillis = 30000;
				initialDelayMillis = 1000; // period
				wifiConfig = null;
			}
			
			public static final ScanOptions fromSsid(String ssid)
			{
				return new ScanOptions(ssid);
			}
			
			@Override
			final long getInitialDelayMillis()
			{
				return initialDelayMillis;
			}

			@Override
			final long getTimeoutMillis()
			{
				return connectTimeoutMillis;
			}
			
			@Override
			public final boolean isScanBased()
			{
				return true;
			}
			
			final long getScanPeriodMillis()
			{
				return scanPeriodMillis;
			}
			
			/**
			 * Returns null while the encryption is unknown, which makes startConnect start another
			 * attempt instead of connecting. Otherwise it reuses one WifiConfig per options object
			 * and configures it with the current SSID, passphrase and requiresScan flag.
			 */
			final synchronized WifiConfig createWifiConfig(AppContext context, WifiManager manager)
			{
				SecurityType security = encryption;
				if (security == null)
					return null;
				if (wifiConfig == null)
					wifiConfig = new WifiConfig(context);
				return wifiConfig.configure(manager, security, getSsid(), getPassphrase(), requiresScan);
			}
			
			final void setEncryption(String value)
			{
				this.encryption = SecurityType.fromCapabilities(value);
			}
			
			@SuppressLint("MissingSuperCall")
			@Override
			public final ScanOptions setPassphrase(String passphrase)
			{
				return setPassphraseAndScan(passphrase, false);
			}
			
			public final ScanOptions setPassphraseAndScan(String passphrase, boolean requiresScan)
			{
				super.setPassphrase(passphrase);
				this.requiresScan = requiresScan;
				return this;
			}
			
			@Override
			public final boolean isSecured()
			{
				return true;
			}
			
			@Override
			public final WifiConnector createConnector(AppContext context)
			{
				return new ScanConnector(context, this);
			}
			
			@Override
			final int getMaxAttempts()
			{
				return maxAttempts;
			}
			
			@Override
			public final void writeToParcel(Parcel parcel, int flags)
			{
				super.writeToParcel(parcel, flags);
				ParcelUtils.writeBoolean(parcel, requiresScan);
				if (encryption == null)
					ParcelUtils.writeBoolean(parcel, false);
				else
				{
					ParcelUtils.writeBoolean(parcel, true);
					ParcelUtils.writeEnumOrdinal(parcel, encryption);
				}
				ParcelUtils.writeLong(parcel, scanPeriodMillis);
				ParcelUtils.writeInt(parcel, maxAttempts);
				ParcelUtils.writeLong(parcel, connectTimeoutMillis);
				ParcelUtils.writeLong(parcel, initialDelayMillis);
			}
			
			public static final Creator<ScanOptions> CREATOR = new Creator<ScanOptions>()
			{
				@Override
				public final ScanOptions createFromParcel(Parcel in)
				{
					return new ScanOptions(in);
				}

				@Override
				public final ScanOptions[] newArray(int size)
				{
					return new ScanOptions[size];
				}
			};
		}
	}
	
	/**
	 * Fetched in run on the worker thread and null until then; startAttempt and startConnect end
	 * the connector with false if either is missing.
	 */
	WifiManager wifiManager;
	ConnectivityManager connectivityManager;

	/**
	 * Counts the tries that got past the limit and SSID checks in attemptConnect. It is never
	 * reset, so one connector allows at most getMaxAttempts tries.
	 */
	private int attempts;
	private boolean connected;
	private long timeLeftMillis;
	private NetworkHandle boundNetwork;

	private StateListener listener;

	private WifiConnector(AppContext context, OptionsType options)
	{
		super(context);
		wifiManager = null;
		connectivityManager = null;
		attempts = 0;
		connected = false;
		timeLeftMillis = 0;
		boundNetwork = null;
		listener = null;
		this.options = options;
	}
	
	/**
	 * On Lollipop and later, looks up the current Wi-Fi network through the connectivity manager
	 * and wraps it. On older versions, or when none is found, the result is null.
	 */
	private final NetworkHandle createBoundNetwork()
	{
		NetworkHandle result = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			ConnectivityManager manager = connectivityManager;
			Network value = manager == null ? null :
				WifiUtils.findWifiNetworkFrom(appContext, manager);
			if (Assertions.ENABLED)
				Assertions.expectSame(this, "network binding: " + value);
			if (value != null)
				result = new NetworkHandle.BoundNetwork(value);
		}
		return result;
	}
	
	/**
	 * An empty SSID never counts as connected, so attemptConnect cannot succeed early for it.
	 */
	private final boolean matchesSsid(WifiManager manager)
	{
		String ssid = options.getSsid();
		return StringUtils.isEmpty(ssid) ? false :
			WifiUtils.isConnectedTo(appContext, manager, ssid);
	}
	
	/**
	 * Ends with false once the limit is reached, and with true if the device is already on the
	 * SSID. The first try goes straight to attemptWith; later tries poll for the SSID first.
	 * Example with the ScanOptions defaults (delay 1000, timeout 30000, 3 attempts): tries 2 and 3
	 * each report STATE_RETRY and sleep 1 s up to 30 times, checking the SSID after each sleep,
	 * and a fourth call finishes with false.
	 */
	private final void attemptConnect(WifiManager manager)
	{
		if (attempts >= options.getMaxAttempts())
			notifyResult(false);
		else if (matchesSsid(manager))
			notifyResult(true);
		else
		{
			long delayMillis;
			long advanceMillis;
			if (++attempts > 1)
			{
				delayMillis = options.getInitialDelayMillis();
				advanceMillis = options.getTimeoutMillis();
				// force check at least once, even if timeout is 0
				if (delayMillis > 0)
				{
					long time;
					// timeout is an absolute deadline, and the max call turns a negative timeout
					// into zero time left.
					long timeout = (time = new Date().getTime()) + advanceMillis;
					advanceMillis = Math.max(timeout - time, 0);
					do
					{
						synchronized (this)
						{
							this.timeLeftMillis = advanceMillis;
						}
						// Sleeps a full delay while at least one fits before the deadline,
						// otherwise only the remainder, so the loop never waits past the deadline.
						if (advanceMillis >= delayMillis)
						{
							setState(STATE_RETRY);
							sleepFor(delayMillis);
						}
						else if (advanceMillis > 0)
						{
							setState(STATE_RETRY);
							sleepFor(advanceMillis);
						}
						advanceMillis = Math.max(timeout - new Date().getTime(), 0);
						// Success calls finish, which interrupts this thread, so the loop stops
						// and attemptWith is skipped below.
						if (matchesSsid(manager))
							notifyResult(true);
					} while (!isInterrupted() && advanceMillis > 0);
				}
				else
				{
					// With no delay configured, the whole timeout is waited in one sleep, followed
					// by a single SSID check.
					synchronized (this)
					{
						this.timeLeftMillis = advanceMillis;
					}
					setState(STATE_RETRY);
					sleepFor(advanceMillis);
					if (matchesSsid(manager))
						notifyResult(true);
				}
			}
			// An interrupt during the wait, whether from finish or from outside, ends the try here
			// without calling attemptWith.
			if (!isInterrupted())
				attemptWith(manager);
		}
	}
	
	private final synchronized void setBoundNetwork(NetworkHandle network)
	{
		boundNetwork = network;
	}
	
	final synchronized NetworkHandle getBoundNetwork()
	{
		return boundNetwork;
	}

	public final synchronized long getTimeLeft()
	{
		return timeLeftMillis;
	}
	
	public final synchronized boolean isConnected()
	{
		return connected;
	}

	final synchronized void notifyResult(boolean connected)
	{
		finish(connected, connected ? createBoundNetwork() : null);
	}
	
	/**
	 * connected and boundNetwork are set before STATE_FINISHED is reported, because listeners such
	 * as WifiConnection read them through isConnected and getBoundNetwork inside that callback.
	 * interrupt then stops any wait loop and, through the subclass overrides, their helpers.
	 */
	final synchronized void finish(boolean connected, NetworkHandle network)
	{
		this.connected = connected;
		setBoundNetwork(network);
		setState(STATE_FINISHED);
		interrupt();
	}
	
	/**
	 * Calls the listener synchronously on whichever thread changes the state; the name lookup only
	 * feeds Assertions.
	 */
	final void setState(int state)
	{
		if (Assertions.ENABLED)
			Assertions.expectSame(this,
				state == STATE_INIT ? "INIT" :
				state == STATE_RETRY ? "RETRY" :
				state == STATE_ACTIVATING_WIFI ? "ACTIVATING_WIFI" :
				state == STATE_SEARCHING_NETWORKS ? "SEARCHING_NETWORKS" :
				state == STATE_CONNECTING_WIFI ? "CONNECTING_WIFI" :
				state == STATE_FINISHED ? "FINISHED" : "N/A");
		StateListener listener = this.listener;
		if (listener != null)
			listener.onStateChanged(this, state);
	}
	
	/**
	 * State codes passed to StateListener; WifiConnection copies extra data only for STATE_RETRY
	 * and STATE_FINISHED.
	 */
	public static final int STATE_INIT = 0;
	public static final int STATE_RETRY = 1;
	public static final int STATE_ACTIVATING_WIFI = 2;
	public static final int STATE_SEARCHING_NETWORKS = 3;
	public static final int STATE_CONNECTING_WIFI = 4;
	public static final int STATE_FINISHED = 5;
	
	public interface StateListener
	{
		void onStateChanged(Object sender, int state);
	}
	
	/**
	 * Entry point for each try, called from run and again by ScanConnector after a failed step;
	 * missing system services end the connector with false.
	 */
	final void startAttempt()
	{
		WifiManager manager = wifiManager;
		if (manager == null || connectivityManager == null)
			finish(false, null);
		else
			attemptConnect(manager);
	}
	
	abstract void attemptWith(WifiManager manager);

	/**
	 * Keeps a single listener; a second call replaces the first.
	 */
	@Override
	public final void addListener(StateListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void run()
	{
		super.run();
		// STATE_INIT (0) is reported before the services are fetched; everything after this runs
		// from startAttempt.
		setState(0);
		wifiManager = WifiUtils.getWifiManagerFrom(appContext);
		connectivityManager = WifiUtils.getConnectivityManagerFrom(appContext);
		startAttempt();
	}
	
	/**
	 * For a visible SSID it runs a WifiScanner, picks the best result and takes its encryption,
	 * then enables Wi-Fi if needed and starts a SupplicantWatcher; for a hidden SSID it skips the
	 * scan. Each helper reports through a callback that first checks the sender is still the
	 * current helper, so results from replaced or stopped helpers are ignored. Failed steps go
	 * back to startAttempt for the next try.
	 */
	private static final class ScanConnector
		extends WifiConnector<ConnectorOptions.ScanOptions>
		implements WifiScanner.ScanListener, ScanMonitor.ScanStatusListener, PairListener<Object, Boolean>
	{
		private ScanMonitor scanMonitor;
		private WifiScanner scanner;
		private SupplicantWatcher monitorThread;
		
		ScanConnector(AppContext context, ConnectorOptions.ScanOptions options)
		{
			super(context, options);
			scanMonitor = null;
			scanner = null;
			monitorThread = null;
		}
		
		private final void startMonitoring(final WifiManager manager)
		{
			// The Wi-Fi state receiver is registered before Wi-Fi is switched on, so the enabled
			// event arrives after registration; onScanStatus then continues with startConnect.
			setState(STATE_ACTIVATING_WIFI);
			startScanMonitor();
			WifiUtils.setWifiEnabled(appContext.getAppContext(), manager, true);
		}
		
		private final synchronized void startConnect()
		{
			WifiManager manager = wifiManager;
			ConnectivityManager conn;
			if (manager == null || (conn = connectivityManager) == null)
				finish(false, null);
			else
			{
				WifiConfig config = options.createWifiConfig(appContext, manager);
				if (config == null)
					startAttempt();
				else
				{
					setState(STATE_CONNECTING_WIFI);
					// Any earlier watcher is stopped first, so accept only takes the newest one's
					// result; the scan period is passed as this watcher's timeout, giving 10 s
					// with the defaults.
					stopMonitorThread();
					(monitorThread = new SupplicantWatcher(appContext,
						conn, options.getScanPeriodMillis(), config)).setStateCallback(this);
					monitorThread.start();
				}
			}
		}
		
		private final synchronized void stopMonitorThread()
		{
			SupplicantWatcher watcher = monitorThread;
			monitorThread = null;
			if (watcher != null)
				watcher.interrupt();
		}
		
		private final void stopScanner()
		{
			WifiScanner w;
			synchronized (this)
			{
				w = scanner;
				scanner = null;
			}
			if (w != null)
				w.interrupt();
		}
		
		private final synchronized void startScanMonitor()
		{
			if (scanMonitor == null)
			{
				scanMonitor = new ScanMonitor();
				scanMonitor.register(appContext, this, getHandlerThread());
			}
		}
		
		private final synchronized void stopScanMonitor()
		{
			ListenerReceiver.unregisterFrom(scanMonitor, appContext);
			scanMonitor = null;
		}
		
		private final void startScanner()
		{
			stopScanner();
			WifiScanner w = new WifiScanner(appContext);
			w.setScanListener(this);
			// The field is assigned before the scanner starts, so its first callback already
			// passes the sender == scanner check.
			synchronized (this)
			{
				scanner = w;
				w.start();
			}
		}
		
		@Override
		final void attemptWith(WifiManager manager)
		{
			if (options.isHidden())
			{
				if (manager.isWifiEnabled())
					startConnect();
				else
					startMonitoring(manager);
			}
			else
				startScanner();
		}

		@Override
		public final void accept(Object sender, Boolean value)
		{
			// Only the current watcher's result counts. It is detached first so it cannot report
			// twice; then success finishes the connector and failure starts the next attempt.
			if (sender == monitorThread)
			{
				stopMonitorThread();
				if (value)
					notifyResult(true);
				else
					startAttempt();
			}
		}
		
		@Override
		public final void onScanState(Object sender, int state)
		{
			if (sender == scanner && !isInterrupted())
			{
				// 1 and 2 only report progress. On 3 the scanner's results are read and the
				// scanner is stopped; finding no result for the SSID counts as a failed try,
				// otherwise the result's capabilities set the encryption before connecting.
				switch (state)
				{
					case 1:
						setState(STATE_ACTIVATING_WIFI);
						break;
					case 2:
						setState(STATE_SEARCHING_NETWORKS);
						break;
					case 3:
						ScanResult nearest = WifiUtils.findBestScanResult(((WifiScanner)sender).getResults(), options.getSsid());
						stopScanner();
						if (nearest == null || wifiManager == null)
							startAttempt();
						else
						{
							options.setEncryption(nearest.capabilities);
							if (!wifiManager.isWifiEnabled())
								startMonitoring(wifiManager);
							else
								startConnect();
						}
						break;
				}
			}
		}
		
		@Override
		public final void interrupt()
		{
			// Helpers are stopped before the thread itself, so finish also tears down the watcher,
			// the Wi-Fi state receiver and the scanner.
			stopMonitorThread();
			stopScanMonitor();
			stopScanner();
			super.interrupt();
		}

		@Override
		public final void onScanStatus(ScanMonitor sender, Context context, int state)
		{
			// Acts once: the receiver is unregistered before connecting, and the sender check
			// drops events from a receiver that has already been replaced.
			if (sender == scanMonitor && state == android.net.wifi.WifiManager.WIFI_STATE_ENABLED && !isInterrupted())
			{
				stopScanMonitor();
				startConnect();
			}
		}
	}
	
	/**
	 * Helper thread that asks the WifiConfig to connect, then waits until the supplicant reports
	 * COMPLETED while the device is on the target SSID, or until timeoutMillis passes. The result
	 * goes once to the state callback as true or false.
	 */
	private static final class SupplicantWatcher
		extends HandlerWorkerThread
		implements SupplicantMonitor.SupplicantListener
	{
		private final ConnectivityManager connectivityManager;
		private final long timeoutMillis;
		private SupplicantMonitor supplicantMonitor;
		private final WifiConfig options;
		private PairListener<Object, Boolean> stateCallback;
		
		SupplicantWatcher(AppContext context, ConnectivityManager manager, long timeoutMillis, WifiConfig options)
		{
			super(context);
			connectivityManager = manager;
			this.timeoutMillis = timeoutMillis;
			this.options = options;
			supplicantMonitor = null;
			stateCallback = null;
		}
		
		/**
		 * Takes and clears the callback before calling it, so the result is delivered at most
		 * once; interrupt, which also clears the callback, has to come after.
		 */
		private final void finishWatch(boolean success)
		{
			PairListener<Object, Boolean> callback;
			synchronized (this)
			{
				callback = stateCallback;
				stateCallback = null;
			}
			if (callback != null)
				callback.accept(this, success);
			interrupt();
		}
		
		private final synchronized void startMonitor()
		{
			if (supplicantMonitor == null)
			{
				supplicantMonitor = new SupplicantMonitor();
				supplicantMonitor.register(appContext, this, getHandlerThread());
			}
		}
		
		private final synchronized void stopMonitor()
		{
			ListenerReceiver.unregisterFrom(supplicantMonitor, appContext);
			supplicantMonitor = null;
		}
		
		final void setStateCallback(PairListener<Object, Boolean> value)
		{
			stateCallback = value;
		}

		@Override
		public final void onSupplicantState(
			SupplicantMonitor sender, Context context, SupplicantState state)
		{
			if (state == SupplicantState.COMPLETED && !isInterrupted())
			{
				// A COMPLETED state for another network is ignored and the wait continues.
				if (!options.isConnectedToSsid())
				{
					if (Assertions.ENABLED)
						Assertions.expectNotSame(this, "state is completed, but device is not connected with ssid " + options.getSsid());
				}
				else
				{
					if (Assertions.ENABLED)
						Assertions.expectEqual(this, "state is completed, device is connected with ssid " + options.getSsid());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						WifiUtils.bindProcessToWifi(context, connectivityManager);
					stopMonitor();
					finishWatch(true);
				}
			}
		}
		
		@Override
		public final void interrupt()
		{
			stateCallback = null;
			stopMonitor();
			super.interrupt();
		}
		
		@Override
		public final void run()
		{
			super.run();
			// Fails at once if Wi-Fi is off, there is no config, or connect returns false; the
			// supplicant receiver is registered before connect, so an early COMPLETED state is
			// seen.
			if (!options.isWifiOn() || !options.hasConfig())
				finishWatch(false);
			else
			{
				startMonitor();
				if (!options.connect())
					finishWatch(false);
				else
				{
					long time = new Date().getTime();
					int step = 100;
					// Polls every 100 ms. Elapsed time is an absolute difference, so a clock moved
					// backwards also counts toward the timeout. Example: with 10000 ms it gives up
					// after about 100 sleeps. The loop ends when finishWatch or the owning
					// connector interrupts the thread.
					while (!isInterrupted())
					{
						sleepFor(step);
						if (Math.abs(new Date().getTime() - time) >= timeoutMillis)
							finishWatch(false);
					}
				}
			}
		}
	}
	
	/**
	 * Requests a network matching SpecifierOptions through ConnectivityManager instead of
	 * scanning. One NetworkBinder is pending at a time, and its single result ends the connector.
	 */
	private static final class SpecifierConnector
		extends WifiConnector<ConnectorOptions.SpecifierOptions>
		implements NetworkBinder.NetworkListener
	{
		private NetworkBinder pendingCallback;
		
		SpecifierConnector(AppContext context, ConnectorOptions.SpecifierOptions options)
		{
			super(context, options);
			pendingCallback = null;
		}
		
		private final void cancelCallback()
		{
			NetworkBinder callback;
			synchronized (this)
			{
				callback = pendingCallback;
				pendingCallback = null;
			}
			if (callback != null)
			{
				callback.release();
			}
		}
		
		@Override
		final void attemptWith(WifiManager manager)
		{
			// Releases any earlier request before making a new one; Wi-Fi must already be on,
			// because this path never enables it.
			cancelCallback();
			if (!manager.isWifiEnabled())
				finish(false, null);
			else
			{
				NetworkBinder callback = new NetworkBinder(appContext);
				callback.addListener(this);
				synchronized (this)
				{
					// Stored before the request is made, so onNetworkEvent's sender check matches
					// even a callback that arrives immediately.
					pendingCallback = callback;
					callback.requestNetworkCallback(
						options.buildRequest(), getHandler(), options.getTimeoutMillisInt());
				}
			}
		}
		
		@Override
		public final void interrupt()
		{
			// Releases a request that is still pending whenever the connector stops, including
			// through finish.
			cancelCallback();
			super.interrupt();
		}
		
		@Override
		public final void onNetworkEvent(Object sender, Network network)
		{
			// On failure the binder is released. On success only the reference is dropped, so the
			// interrupt from finish finds nothing to cancel and the binder that bound the network
			// stays in place. Example: onAvailable with network N leads to finish(true,
			// BoundNetwork(N)).
			if (sender == pendingCallback)
			{
				if (network == null)
					cancelCallback();
				else
					synchronized (this)
					{
						pendingCallback = null;
					}
				finish(network != null, network == null ? null : new NetworkHandle.BoundNetwork(network));
			}
		}
	}
}
