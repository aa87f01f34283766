/*
 * Helpers around the Android Wi-Fi and connectivity services: permission-checked access to
 * WifiManager and ConnectivityManager, building and saving WifiConfiguration entries, finding scan
 * results and networks, and binding the whole process to a Network. Binding a null network unbinds
 * the process and, when a ConnectivityManager is at hand, unregisters and releases every callback
 * in CallbackRegistry. NetworkCallbackBase requests networks through that registry, which keeps
 * each callback once in a static list guarded by its class lock. WifiConfig builds a configuration
 * once per distinct set of inputs and connects by saving and enabling that entry.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import app.util.Assertions;
import app.util.AppContext;
import app.util.PermissionUtils;

import app.util2.ArrayUtils;
import app.util2.ListUtils;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi configuration, binding of the process to a network and network request callbacks.
 */
public final class WifiUtils
{
	/**
	 * Kinds of security a configuration can be built for; createConfigurationWithPriority sets
	 * different key, protocol and cipher sets for each.
	 */
	public static enum SecurityType
	{
		ctOpen, ctWep, ctWpa2;

		/**
		 * Upper-cases the capability string and tests for WPA2 before WEP; null, empty, or any
		 * string with neither token gives ctOpen. For example "[WPA2-PSK-CCMP][ESS]" gives ctWpa2,
		 * while "[WPA-PSK-TKIP]" gives ctOpen because only the WPA2 token is checked.
		 */
		public static final SecurityType fromCapabilities(String capabilities)
		{
			final SecurityType result;
			final boolean isSet = !StringUtils.isEmpty(capabilities);
			if (isSet)
			{
				capabilities = StringUtils.toUpperCaseSafe(capabilities);
				if (capabilities.contains("WPA2"))
					result = ctWpa2;
				else if (capabilities.contains("WEP"))
					result = ctWep;
				else
					result = ctOpen;
			}
			else
				result = ctOpen;

			if (Assertions.ENABLED)
				Assertions.expectSame(WifiUtils.class, "capabilities: " + capabilities + " => " + result);
			return result;
		}
	}

	/**
	 * Both permissions are checked first and the && short-circuits, so manager.startScan runs only
	 * when both are granted; otherwise the result is false. Once they are granted, the manager
	 * must be non-null.
	 */
	public static final boolean startScan(final Context appContext, final WifiManager manager)
	{
		return PermissionUtils.canChangeWifiState(appContext) && PermissionUtils.hasFineLocation(appContext)
				&& manager.startScan();
	}

	public static final boolean startScanFrom(final AppContext appProvider, final WifiManager manager)
	{
		return startScan(appProvider.getAppContext(), manager);
	}

	/**
	 * On Lollipop and later this goes through bindProcessToNetwork with null; on older versions it
	 * does nothing.
	 */
	public static final void unbindProcess(final Context appContext)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			bindProcessToNetwork(appContext, null);
	}

	/**
	 * From Marshmallow the process is bound through the ConnectivityManager instance. If none can
	 * be obtained and the call is an unbind, unbindAllNetworkCallbacks gets null and so only logs.
	 * Older versions take the static setProcessDefaultNetwork path.
	 */
	public static final void bindProcessToNetwork(final Context appContext, final Network network)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			final ConnectivityManager connectivityManager = getConnectivityManager(appContext);
			final boolean hasConnectivityManager = connectivityManager != null;
			if (hasConnectivityManager)
				bindProcessModern(connectivityManager, network);
			else if (network == null)
				CallbackRegistry.unbindAllNetworkCallbacks(null);
		}
		else
			bindProcessLegacy(network);
	}

	/**
	 * Same version split as bindProcessToNetwork, but with a manager the caller supplies instead
	 * of one fetched from a context.
	 */
	public static final void bindProcess(final ConnectivityManager connectivityManager, final Network network)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			bindProcessModern(connectivityManager, network);
		else
			bindProcessLegacy(network);
	}

	public static final void bindProcessFrom(final AppContext appProvider, final Network network)
	{
		WifiUtils.bindProcessToNetwork(appProvider.getAppContext(), network);
	}

	private static final void bindProcessLegacy(final Network network)
	{
		if (Assertions.ENABLED)
		{
			final String nwTxt = network == null ? "unbind network" : "bindProcessToNetwork: " + network;
			Assertions.expectSame(WifiUtils.class, nwTxt);
		}
		// Exceptions from the binding call are caught and passed to Assertions rather than
		// rethrown, so the null-network step below still runs.
		try
		{
			ConnectivityManager.setProcessDefaultNetwork(network);
		}
		catch (Exception e)
		{
			Assertions.expectNotSame(WifiUtils.class, e);
		}
		// With a null manager unbindAllNetworkCallbacks only logs.
		if (network == null)
			CallbackRegistry.unbindAllNetworkCallbacks(null);
	}

	private static final void bindProcessModern(final ConnectivityManager connectivityManager, final Network network)
	{
		if (Assertions.ENABLED)
		{
			final String nwTxt = network == null ? "unbind network" : "bindProcessToNetwork: " + network;
			Assertions.expectSame(WifiUtils.class, nwTxt);
		}
		try
		{
			connectivityManager.bindProcessToNetwork(network);
		}
		catch (Exception e)
		{
			Assertions.expectNotSame(WifiUtils.class, e);
		}
		// After an unbind, every registered callback is unregistered from this manager and then
		// released.
		if (network == null)
			CallbackRegistry.unbindAllNetworkCallbacks(connectivityManager);
	}

	/**
	 * Binds only when a Wi-Fi network is found; when none is, the current binding is left
	 * unchanged.
	 */
	public static final void bindProcessToWifi(final Context appContext, final ConnectivityManager connectivityManager)
	{
		final Network wifiNetwork = findWifiNetwork(appContext, connectivityManager);
		if (Assertions.ENABLED)
			Assertions.expectSame(WifiUtils.class, "bindProcessToWifiNetwork: " + wifiNetwork);
		if (wifiNetwork != null)
			WifiUtils.bindProcess(connectivityManager, wifiNetwork);
	}

	public static final WifiConfiguration createConfiguration(final SecurityType securityType, final String securedNetworkSSID,
			final String password, final boolean hiddenNetwork)
	{
		// Delegates with a fixed priority of 40.
		return createConfigurationWithPriority(securityType, securedNetworkSSID, password, hiddenNetwork, 40);
	}

	public static final WifiConfiguration createConfigurationWithPriority(final SecurityType securityType, final String securedNetworkSSID,
			final String password, final boolean hiddenNetwork, final int priority)
	{
		final WifiConfiguration result;
		// A null SSID yields no configuration, which ConfigHolder.createIfChanged treats as
		// invalid input.
		if (securedNetworkSSID == null)
			result = null;
		else
		{
			result = new WifiConfiguration();
			// WifiConfiguration expects a plain SSID wrapped in double quotes, so Home becomes
			// "Home".
			result.SSID = "\"" + securedNetworkSSID + "\"";
			result.hiddenSSID = hiddenNetwork;
			result.status = WifiConfiguration.Status.DISABLED;
			result.priority = priority;
			// A null type is built as an open network.
			final SecurityType safeSecurityType = securityType == null ? SecurityType.ctOpen : securityType;
			switch (safeSecurityType)
			{
				case ctWep:
					result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					result.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					result.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					result.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					result.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					// a hex key is taken as is, any other key is quoted
					if (StringUtils.isHexString(password))
						result.wepKeys[0] = password;
					else
						result.wepKeys[0] = "\"" + StringUtils.nullToEmpty(password) + "\"";
					// Only key slot 0 is filled, and the same slot is selected for transmitting.
					result.wepTxKeyIndex = 0;
					break;
				case ctWpa2:
					result.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					result.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					// The passphrase is stored quoted; a null password becomes an empty
					// passphrase, stored as a pair of quotes.
					result.preSharedKey = "\"" + StringUtils.nullToEmpty(password) + "\"";
					break;
				case ctOpen:
				default:
					result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					result.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					result.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					result.allowedAuthAlgorithms.clear();
					result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					break;
			}
		}
		return result;
	}

	/**
	 * Removes the saved configuration for an SSID. With isInQuotes true the given SSID is wrapped
	 * in quotes before lookup; otherwise it must already match the stored form. Lookup needs the
	 * wifi-state permission and removal needs the change permission. The outcome is only logged,
	 * never returned, and a null manager or empty SSID does nothing but log a failure.
	 */
	public static final void deleteNetwork(final Context appContext, final WifiManager wifiManager, final String ssid,
			final boolean isInQuotes)
	{
		boolean deleteSuccess = false;
		String quotedSSID = ssid;
		if (wifiManager != null && !StringUtils.isEmpty(ssid))
		{
			if (isInQuotes)
				quotedSSID = "\"" + ssid + "\"";
			final WifiConfiguration existingNetwork = PermissionUtils.hasWifiState(appContext) ? WifiUtils.findConfiguredNetwork(wifiManager,
					quotedSSID)
					: null;
			if (existingNetwork == null)
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(WifiUtils.class, "could not delete network " + quotedSSID
							+ ". Network not found in saved configurations");
			}
			else if (PermissionUtils.canChangeWifiState(appContext))
				deleteSuccess = wifiManager.removeNetwork(existingNetwork.networkId);
		}
		if (Assertions.ENABLED)
			Assertions.expectSame(WifiUtils.class, "delete network: " + quotedSSID + " "
					+ (deleteSuccess ? "succeeded" : "failed"));
	}

	public static final void deleteNetworkFor(final Context appContext, final String ssid, final boolean isInQuotes)
	{
		WifiUtils.deleteNetwork(appContext, WifiUtils.getWifiManager(appContext), ssid, isInQuotes);
	}

	/**
	 * Returns the result with the highest level among entries whose SSID equals the given one
	 * exactly; on equal levels the earlier one stays. A null list or an empty SSID gives null.
	 */
	public static final ScanResult findBestScanResult(final List<ScanResult> scanResults, final String ssid)
	{
		ScanResult result = null;
		if (scanResults != null && !StringUtils.isEmpty(ssid))
			for (final ScanResult current : scanResults)
				if (StringUtils.equalsNullSafe(current.SSID, ssid))
					if (result == null || current.level > result.level)
						result = current;
		return result;
	}

	/**
	 * not permission safe
	 */
	public static final WifiConfiguration findConfiguredNetwork(final WifiManager wifiManager, final String ssid)
	{
		// The SSID must be in the same form as the stored configurations, since the comparison is
		// exact. The loop advances only on a miss, so it stops at the first match in list order. A
		// null manager, a null list or an empty SSID gives null.
		final List<WifiConfiguration> configuredNetworks = wifiManager != null ? wifiManager.getConfiguredNetworks() : null;
		WifiConfiguration result = null;
		if (configuredNetworks != null && StringUtils.isNotEmpty(ssid))
		{
			int index = 0;
			while (result == null && index < configuredNetworks.size())
			{
				final WifiConfiguration currentConfig = configuredNetworks.get(index);
				if (currentConfig != null && StringUtils.equalsNullSafe(currentConfig.SSID, ssid))
					result = currentConfig;
				else
					index++;
			}
		}
		return result;
	}

	public static final ConnectivityManager getConnectivityManager(final Context appContext)
	{
		// A null context gives null instead of an exception.
		return appContext == null ? null
				: (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static final ConnectivityManager getConnectivityManagerFrom(final AppContext appProvider)
	{
		return getConnectivityManager(appProvider.getAppContext());
	}

	public static final WifiInfo getConnectionInfo(final Context appContext, final WifiManager wifiManager)
	{
		// Without the wifi-state permission this returns null and leaves the manager untouched;
		// with the permission, the manager must be non-null.
		return PermissionUtils.hasWifiState(appContext) ? wifiManager.getConnectionInfo()
				: null;
	}

	public static final WifiInfo getConnectionInfoFrom(final AppContext appProvider, final WifiManager wifiManager)
	{
		return getConnectionInfo(appProvider.getAppContext(), wifiManager);
	}

	public static final WifiManager getWifiManager(final Context appContext)
	{
		final WifiManager result;
		// Returns null for a null context or a missing wifi-state permission. The service is
		// fetched from the application context, and any exception is reported and turned into
		// null.
		if (appContext == null || !PermissionUtils.hasWifiState(appContext))
			result = null;
		else
		{
			try
			{
				result = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}
			catch (Exception e)
			{
				Assertions.expectFlag(WifiUtils.class, e, true);
				return null;
			}
		}
		return result;
	}

	public static final WifiManager getWifiManagerFrom(final AppContext appProvider)
	{
		return getWifiManager(appProvider.getAppContext());
	}

	private static final Network findWifiNetwork(final Context appContext, final ConnectivityManager connectivityManager)
	{
		// Without the network-state permission the result is null. Otherwise it is the first
		// network, in getAllNetworks order, whose NetworkInfo type is TYPE_WIFI, so the manager
		// must be non-null here.
		if (PermissionUtils.hasNetworkState(appContext))
		{
			final Network[] allNetworks = connectivityManager.getAllNetworks();
			if (ArrayUtils.isEmptyArray(allNetworks))
				return null;
			for (final Network current : allNetworks)
			{
				final NetworkInfo networkInfo = getNetworkInfo(appContext.getApplicationContext(), connectivityManager, current);
				if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
					if (Assertions.ENABLED)
					{
						final String nwTxt = "getWifiNetwork: " + current;
						final String niTxt = networkInfo + "";
						Assertions.expectSame(WifiUtils.class, nwTxt + " - info: " + niTxt);
					}
					return current;
				}
			}
		}
		return null;
	}

	public static final Network findWifiNetworkFrom(final AppContext appProvider, final ConnectivityManager connectivityManager)
	{
		return findWifiNetwork(appProvider.getAppContext(), connectivityManager);
	}

	public static final NetworkInfo getNetworkInfo(final Context appContext, final ConnectivityManager connectivityManager,
			final Network network)
	{
		final boolean hasNetworkState = PermissionUtils.hasNetworkState(appContext);
		// Null when the permission is missing or no manager is given.
		return hasNetworkState && connectivityManager != null ? connectivityManager.getNetworkInfo(network) : null;
	}

	public static final SupplicantState getSupplicantState(final WifiInfo wifiInfo)
	{
		// wifiInfo must be non-null; a null state from it is replaced by INVALID, so callers can
		// compare without a null check.
		SupplicantState result = wifiInfo.getSupplicantState();
		if (Assertions.ENABLED)
			Assertions.expectSame(WifiUtils.class, "SupplicantState: " + result);
		if (result == null)
			result = SupplicantState.INVALID;
		return result;
	}

	public static final boolean isConnectedTo(final AppContext appProvider, final WifiManager wifiManager, final String ssid)
	{
		// Returns false when Wi-Fi is off, the connection is not in the COMPLETED supplicant
		// state, or fine location is missing. The reported SSID may or may not carry quotes, so
		// both forms are tried: for ssid Home, both Home and "Home" match. wifiManager must be
		// non-null.
		final boolean isEnabled = wifiManager.isWifiEnabled();
		boolean isConnectedToNetwork = false;
		if (isEnabled)
		{
			final WifiInfo connectionInfo = getConnectionInfoFrom(appProvider, wifiManager);
			if (Assertions.ENABLED)
				Assertions.expectEqual(WifiUtils.class, "WIFI-Info: " + connectionInfo);
			if (isCompleted(connectionInfo))
			{
				final Context appContext = appProvider.getAppContext();
				final boolean hasFineLocation = PermissionUtils.hasFineLocation(appContext);
				if (hasFineLocation)
				{
					final String ssidForConnection = connectionInfo.getSSID();
					isConnectedToNetwork = StringUtils.equalsNullSafe(ssid, ssidForConnection)
							|| StringUtils.equalsNullSafe("\"" + ssid + "\"", ssidForConnection);
				}
			}
		}
		return isConnectedToNetwork;
	}

	public static final boolean isCompleted(final WifiInfo wifiInfo)
	{
		// A null WifiInfo counts as not completed.
		return wifiInfo != null && getSupplicantState(wifiInfo) == SupplicantState.COMPLETED;
	}

	public static final boolean isWifiEnabled(final Context appContext)
	{
		final boolean result;
		// False when no manager is available, which includes a null context and a missing
		// wifi-state permission.
		final WifiManager wifiManager = getWifiManager(appContext);
		if (wifiManager == null)
			result = false;
		else
			result = wifiManager.isWifiEnabled();
		return result;
	}

	public static final boolean setWifiEnabled(final Context appContext, final WifiManager wifiManager, final boolean enabled)
	{
		// Returns false without calling the manager if the change permission is missing.
		return PermissionUtils.canChangeWifiState(appContext) && wifiManager.setWifiEnabled(enabled);
	}

	/**
	 * Process-wide list of network callbacks, held in the static instance and guarded by the
	 * CallbackRegistry class lock. The list is created on the first request and set back to null
	 * when it empties or when all callbacks are unbound, so every access must check for null.
	 */
	public static final class CallbackRegistry extends ArrayList<CallbackRegistry.NetworkCallbackBase>
	{
		private static CallbackRegistry instance = null;

		private CallbackRegistry()
		{
		}

		/**
		 * The callback is added only if it is not already listed, so repeated requests keep one
		 * entry. The system request itself is made after the class lock is released, under the
		 * callback's own monitor.
		 */
		private static final void requestNetwork(final ConnectivityManager connectivityManager, final NetworkRequest networkRequest,
				final NetworkCallbackBase callback, final Handler handler, final int timeoutMs)
		{
			final boolean isLoggingEnabled = Assertions.ENABLED;
			if (isLoggingEnabled)
			{
				final String request = "requestNetwork: " + networkRequest;
				Assertions.expectSame(CallbackRegistry.class, request);
			}
			synchronized (CallbackRegistry.class)
			{
				if (instance == null)
					instance = new CallbackRegistry();
				final boolean needsToBeRegistered = instance.indexOf(callback) < 0;
				if (needsToBeRegistered)
					instance.add(callback);
				if (isLoggingEnabled)
					Assertions.expectSame(instance, "Callbacks: " + instance.size());
			}
			callback.registerRequest(connectivityManager, networkRequest, handler, timeoutMs);
		}

		private static final void unbindAllNetworkCallbacks(final ConnectivityManager connectivityManager)
		{
			if (Assertions.ENABLED)
				Assertions.expectSame(CallbackRegistry.class, "unbindAllNetworkCallbacks");
			// With a null manager nothing is unregistered or released; the call only logs.
			if (connectivityManager != null)
			{
				ArrayList<NetworkCallbackBase> existingCallbacks;
				synchronized (CallbackRegistry.class)
				{
					// Detaching the list under the lock lets requests made afterwards start a
					// fresh list, while the old callbacks are unregistered from the system before
					// the lock is released.
					existingCallbacks = instance;
					instance = null;
					if (existingCallbacks != null)
						for (final NetworkCallbackBase current : existingCallbacks)
							current.unregister(connectivityManager);
				}
				if (existingCallbacks != null)
					while (!existingCallbacks.isEmpty())
					{
						// Each callback is released outside the class lock and then removed from
						// the head of the detached list until it is empty.
						existingCallbacks.get(0).release();
						existingCallbacks.remove(0);
					}
			}
		}

		private static final void unregisterNetworkCallback(final ConnectivityManager connectivityManager, final NetworkCallbackBase callback)
		{
			// The system unregistration is skipped without a manager, but the callback is still
			// dropped from the list.
			if (connectivityManager != null)
				callback.unregister(connectivityManager);
			synchronized (CallbackRegistry.class)
			{
				if (instance != null)
				{
					// Each remove call drops one occurrence and returns false once none is left.
					while (instance.remove(callback))
					{
						// remove every occurrence
					}
					// An empty list is discarded, so the next request creates a new one.
					if (instance.isEmpty())
						instance = null;
				}
				if (Assertions.ENABLED)
				{
					final int instancesSize = ListUtils.sizeOf(instance);
					Assertions.expectSame(CallbackRegistry.class, "unregisterNetworkCallback. New size: " + instancesSize);
				}
			}
		}

		/**
		 * Base for network callbacks that go through the registry. requested marks a system
		 * request that has not been unregistered yet. hasNetwork records whether bindNetwork was
		 * told the network is secured, which decides whether release unregisters. Both flags are
		 * guarded by this object's monitor.
		 */
		public static abstract class NetworkCallbackBase extends ConnectivityManager.NetworkCallback
		{
			protected final AppContext provider;
			private boolean requested = false;
			private boolean hasNetwork = false;

			protected NetworkCallbackBase(final AppContext appProvider)
			{
				super();
				this.provider = appProvider;
			}

			/**
			 * thread safe synchronized.
			 */
			private final synchronized boolean isSecured()
			{
				return hasNetwork;
			}

			/**
			 * Unregisters this callback from the system when a manager is available and removes it
			 * from the registry; it issues no new request.
			 */
			private final void reregister()
			{
				final ConnectivityManager connectivityManager = getConnectivityManagerFrom(provider);
				CallbackRegistry.unregisterNetworkCallback(connectivityManager, this);
			}

			/**
			 * Binds the whole process first, or unbinds it when the network is null, and then
			 * records the flag. An unbind also unregisters every callback in the registry, this
			 * one included if it is listed.
			 */
			protected final void bindNetwork(final Network network, final boolean isSecured)
			{
				WifiUtils.bindProcessFrom(provider, network);
				synchronized (this)
				{
					hasNetwork = isSecured;
				}
			}

			/**
			 * Hook called once per requestNetworkCallback, telling whether a request was issued;
			 * the base version only logs.
			 */
			protected void onNetworkRequested(final boolean result)
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "onNetworkRequested: " + result);
			}

			/**
			 * marks this callback as requested and asks the system for the network
			 */
			final synchronized void registerRequest(final ConnectivityManager connectivityManager, final NetworkRequest networkRequest,
					final Handler handler, final int timeoutMs)
			{
				requested = true;
				connectivityManager.requestNetwork(networkRequest, this, handler, timeoutMs);
			}

			/**
			 * Any earlier registration of this callback is dropped first, so each call starts from
			 * an unregistered state. A request is made only with a manager, a handler and the
			 * change-network-state permission. onNetworkRequested is told the outcome either way,
			 * and gets false when any of these is missing.
			 */
			public final void requestNetworkCallback(final NetworkRequest networkRequest, final Handler handler, final int timeoutMs)
			{
				reregister();
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "requestNetwork: " + networkRequest);
				final ConnectivityManager connectivityManager = getConnectivityManagerFrom(provider);
				final boolean canChangeNetworkState = connectivityManager != null && handler != null
						&& PermissionUtils.canChangeNetworkState(provider.getAppContext());
				if (canChangeNetworkState)
					CallbackRegistry.requestNetwork(connectivityManager, networkRequest, this, handler, timeoutMs);
				onNetworkRequested(canChangeNetworkState);
			}

			/**
			 * unregisters this callback unless a network has been bound through it
			 */
			public void release()
			{
				if (!isSecured())
					reregister();
			}

			/**
			 * The requested flag makes this idempotent: the system unregistration runs at most
			 * once per registerRequest, and calls made before any request do nothing.
			 */
			final synchronized void unregister(final ConnectivityManager connectivityManager)
			{
				if (requested)
				{
					requested = false;
					connectivityManager.unregisterNetworkCallback(this);
				}
			}

			@Override
			public void onAvailable(final Network network)
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "onAvailable: " + network);
				super.onAvailable(network);
			}

			@Override
			public void onBlockedStatusChanged(final Network network, final boolean blocked)
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "onBlockedStatusChangedChanged: " + network + ", " + blocked);
				super.onBlockedStatusChanged(network, blocked);
			}

			@Override
			public void onCapabilitiesChanged(final Network network, NetworkCapabilities networkCapabilities)
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "onCapabilitiesChanged: " + network + ", " + networkCapabilities);
				super.onCapabilitiesChanged(network, networkCapabilities);
			}

			@Override
			public void onLinkPropertiesChanged(final Network network, LinkProperties linkProperties)
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "onLinkPropertiesChanged: " + network + ", " + linkProperties);
				super.onLinkPropertiesChanged(network, linkProperties);
			}

			@Override
			public void onLosing(final Network network, final int maxMsToLive)
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "onLosing: " + network + ", " + maxMsToLive);
				super.onLosing(network, maxMsToLive);
			}

			@Override
			public void onLost(final Network network)
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "onLost: " + network);
				super.onLost(network);
			}

			@Override
			public void onUnavailable()
			{
				if (Assertions.ENABLED)
					Assertions.expectSame(this, "onUnavailable: ");
				super.onUnavailable();
				// no network matched the request: drop the registration
				reregister();
			}
		}
	}

	/**
	 * Keeps one Wi-Fi configuration and the WifiManager it was set up with. configure replaces
	 * both under this object's lock and must come first; until then connect, isConnectedToSsid and
	 * isWifiOn all return false.
	 */
	public static final class WifiConfig
	{
		/**
		 * Pairs the inputs with the configuration built from them. resolvedId and added cache the
		 * outcome of the two connect steps: null means not tried yet, and once set they are not
		 * recomputed for this holder.
		 */
		private static final class ConfigHolder
		{
			private final WifiConfiguration configuration;
			private final SecurityType securityType;
			private final String ssid;
			private final String password;
			private final boolean hidden;
			private Boolean resolvedId = null;
			private Boolean added = null;

			private ConfigHolder(final WifiConfiguration configuration, final SecurityType securityType, final String ssid, final String password,
					final boolean hidden)
			{
				super();
				this.configuration = configuration;
				this.securityType = securityType;
				this.ssid = ssid;
				this.password = password;
				this.hidden = hidden;
			}

			static final ConfigHolder createIfChanged(final ConfigHolder existing, final SecurityType securityType, final String ssid,
					final String password, final boolean hidden)
			{
				// Identical inputs return the existing holder, so its cached connect results
				// survive. Changed inputs build a new configuration, and a null SSID gives a null
				// holder, which configure then stores, clearing the config.
				final boolean isChanged = existing == null || existing.isChanged(securityType, ssid, password, hidden);
				final ConfigHolder result;
				if (!isChanged)
				{
					if (Assertions.ENABLED)
						Assertions.expectSame(ConfigHolder.class, "netConfig is unchanged: " + existing);
					result = existing;
				}
				else
				{
					final WifiConfiguration netConfig = WifiUtils.createConfiguration(securityType, ssid, password, hidden);
					final boolean isValidConfig = netConfig != null;
					if (!Assertions.ENABLED)
						result = isValidConfig ? new ConfigHolder(netConfig, securityType, ssid, password, hidden) : null;
					else if (!isValidConfig)
					{
						result = null;
						Assertions.expectNotSame(ConfigHolder.class,
								"invalid configuration: " + securityType + ", " + ssid + ", " + (password == null ? "null" : "***") + ", " + hidden);
					}
					else
					{
						result = new ConfigHolder(netConfig, securityType, ssid, password, hidden);
						Assertions.expectSame(ConfigHolder.class, "netConfig changed: " + netConfig);
					}
				}
				return result;
			}

			private final boolean isChanged(final SecurityType securityType, final String ssid, final String password, final boolean hidden)
			{
				// Security types are enum constants, so an identity comparison suffices; the
				// strings are compared null-safe.
				return securityType != this.securityType || hidden != this.hidden
						|| !StringUtils.equalsNullSafe(ssid, this.ssid) || !StringUtils.equalsNullSafe(password, this.password);
			}

			@Override
			public final String toString()
			{
				return configuration.toString();
			}
		}

		private final AppContext contextProvider;
		private WifiManager wifiManager;
		private ConfigHolder config = null;

		public WifiConfig(final AppContext appProvider)
		{
			super();
			this.contextProvider = appProvider;
		}

		/**
		 * The update is tried first; when it returns -1 the configuration is added as new instead.
		 * The configuration list is saved only when one of the two calls returns an id.
		 */
		private static final boolean updateOrAddNetwork(final WifiManager wifiManager, final WifiConfiguration netConfig)
		{
			int networkId = wifiManager.updateNetwork(netConfig);
			if (networkId == -1)
				networkId = wifiManager.addNetwork(netConfig);
			final boolean result;
			if (result = (networkId != -1))
				wifiManager.saveConfiguration();
			return result;
		}

		/**
		 * takes over the network id of a saved configuration with the same SSID, if the configuration has none yet
		 */
		private static final boolean findExistingNetworkId(final WifiManager wifiManager, final WifiConfiguration netConfig)
		{
			final boolean result;
			// A configuration that already has an id is left alone and reported as false, so true
			// means an id was taken over just now. The lookup uses the quoted SSID the
			// configuration stores.
			if (netConfig.networkId == -1)
			{
				final WifiConfiguration existingNetworkConfig = WifiUtils.findConfiguredNetwork(wifiManager, netConfig.SSID);
				if (result = existingNetworkConfig != null)
				{
					netConfig.networkId = existingNetworkConfig.networkId;
					if (Assertions.ENABLED)
						Assertions.expectEqual(WifiUtils.class, "change Network in networkID: " + netConfig.networkId);
				}
			}
			else
				result = false;
			return result;
		}

		/**
		 * needs access to the wifi state and permission to change it
		 */
		public final boolean connect()
		{
			boolean result;
			final WifiManager wifiManager = this.wifiManager;
			final boolean isEnabled = wifiManager != null && wifiManager.isWifiEnabled();
			if (isEnabled && PermissionUtils.hasWifiState(contextProvider.getAppContext())
					&& PermissionUtils.canChangeWifiState(contextProvider.getAppContext()))
			{
				// Config is read under the lock so a concurrent configure cannot swap it midway;
				// the two cached steps below run only on first use of this holder.
				final ConfigHolder localConfig;
				synchronized (this)
				{
					localConfig = config;
				}
				if (localConfig == null)
					result = false;
				else
				{
					if (localConfig.resolvedId == null)
						localConfig.resolvedId = WifiConfig.findExistingNetworkId(wifiManager, localConfig.configuration);
					if (localConfig.added == null)
						localConfig.added = WifiConfig.updateOrAddNetwork(wifiManager, localConfig.configuration);
					result = localConfig.added;
					// The saved entry is looked up again by SSID to get the id the system holds.
					// Whenever it exists, the current connection is dropped, and the entry is
					// enabled with all others disabled if the add or update succeeded or an
					// existing id was taken over. For example, a failed add with resolvedId true
					// still enables. Without a saved entry the result is false.
					final WifiConfiguration updatedNetworkConfig = WifiUtils.findConfiguredNetwork(wifiManager, localConfig.configuration.SSID);
					if (updatedNetworkConfig != null)
					{
						wifiManager.disconnect();
						if (result || localConfig.resolvedId)
							result = wifiManager.enableNetwork(updatedNetworkConfig.networkId, true);
					}
					else
						result = false;
				}
			}
			else
				result = false;
			return result;
		}

		public final String getSsid()
		{
			final ConfigHolder localConfig;
			// Returns the SSID in its stored, quoted form, or null when there is no config.
			return (localConfig = config) == null ? null : localConfig.configuration.SSID;
		}

		public final boolean hasConfig()
		{
			return config != null;
		}

		/**
		 * false-safe test whether the wifi device is connected to the expected SSID
		 */
		public final boolean isConnectedToSsid()
		{
			// The stored SSID is quoted, so in isConnectedTo it matches a quoted connection SSID
			// through the direct comparison.
			final boolean result;
			final WifiManager wifiManagerX = wifiManager;
			if (wifiManagerX == null)
				result = false;
			else
			{
				final String ssid = getSsid();
				if (StringUtils.isEmpty(ssid))
					result = false;
				else
					result = WifiUtils.isConnectedTo(contextProvider, wifiManagerX, ssid);
			}
			return result;
		}

		public final boolean isWifiOn()
		{
			return wifiManager != null && wifiManager.isWifiEnabled();
		}

		public final WifiConfig configure(final WifiManager wifiManager, final SecurityType securityType, final String ssid, final String password,
				final boolean hidden)
		{
			// The holder is built before the lock is taken; then the manager and config are
			// replaced together, and this object is returned for chaining.
			final ConfigHolder localConfig = ConfigHolder.createIfChanged(config, securityType, ssid, password, hidden);
			synchronized (this)
			{
				this.wifiManager = wifiManager;
				this.config = localConfig;
			}
			return this;
		}

	}

}
