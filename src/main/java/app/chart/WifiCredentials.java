package app.chart;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ThreadSafeContextProvider;
import app.device3.ReminderState;
import app.network.WifiUtils.SecurityType;
import app.settings.SettingsProvider;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.ItemBase;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.WifiAp;
import app.text.CompositeText;
import app.ui.ExtendedIntent;
import app.util.LazyResId;
import app.util.ParcelUtils;
import app.util2.StringUtils;
import app.wifi2.WifiConnector.ConnectorOptions;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import res.ViewIds;
import wifi.connect.WifiPermissionActivity;

/**
 * The device that setup puts on Wi-Fi: its configured device kind version, which holds the
 * {@code <wifiAp>} entry, and its name (the serial number). The device's own access point is
 * the entry's SSID affixes around the name, and the device answers at the entry's url.
 */
public final class WifiCredentials implements Parcelable {
	/**
	 * Parcel rebuilds instances through this field; it reads in the order writeToParcel writes.
	 */
	public static final Parcelable.Creator<WifiCredentials> CREATOR = new Parcelable.Creator<WifiCredentials>() {

		@Override
		public final WifiCredentials createFromParcel(final Parcel in) {
			return new WifiCredentials(in);
		}

		@Override
		public final WifiCredentials[] newArray(final int size) {
			return new WifiCredentials[size];
		}
	};

	private static final int argKey = ViewIds.keyData;

	private final ItemBase deviceKind;
	private final String name;

	/**
	 * Reads the kind first and then the name, the order writeToParcel writes them; change both
	 * sides together.
	 */
	private WifiCredentials(final Parcel in) {
		deviceKind = ItemBase.readItem(in);
		name = ParcelUtils.readStringValue(in);
	}

	private WifiCredentials(final ItemBase deviceKind, final String name) {
		this.deviceKind = deviceKind;
		this.name = name;
	}

	/**
	 * Null when the name is empty or the kind is not usable or has no access point.
	 */
	public static final WifiCredentials create(final ItemBase deviceKind, final String name) {
		// For instances made here, getVersionInfo never returns null, so getSsid and showDialog
		// can use its result directly.
		if (deviceKind == null || !deviceKind.isVisible() || deviceKind.getWifiAp() == null || StringUtils.isEmpty(name)) {
			return null;
		}
		return new WifiCredentials(deviceKind, name);
	}

	/**
	 * The code on the device is its serial number, whose first two characters are the number of
	 * its device kind version; "12A0042" is device 12A0042 of kind 12. Null for any other code.
	 */
	public static final WifiCredentials fromDevice(final ThreadSafeContextProvider context, final String code) {
		// The code must not be null; surrounding whitespace is dropped before the length check.
		final String serial = code.trim();
		// Two characters give a kind but no device part, so "12" gives null while "12A" is
		// accepted.
		if (serial.length() <= 2) {
			return null;
		}
		// A prefix that does not parse falls back to 0; create still refuses a kind that is hidden
		// or has no access point.
		final int kind = StringUtils.fromLocalisedStringAsInt(serial.substring(0, 2), 0);
		return create(SettingsProvider.resolveConnectConfig(context).getSettings().getDeviceKindVersions().findItemOrDefault(kind), serial);
	}

	/**
	 * Asks to make the device's access point ready, with the kind's prepare texts. The
	 * credentials ride in the dialog and come back through fromDialog.
	 */
	public final void showDialog(final Activity activity, final LazyResId requestId) {
		final WifiAp wifiAp = getVersionInfo();
		final ContentDialog dialog = new ContentDialog();
		dialog.withTitleRes(wifiAp.getPrepareTitle());
		dialog.setMessageRes(wifiAp.getPrepareMessage());
		dialog.withPositive().withNegative();
		// The dialog's arguments carry this object, so fromDialog gets the same credentials back
		// from the result without any state in the activity.
		dialog.getArguments().putParcelableById(argKey, this);
		dialog.showForResultResId(activity, requestId, DialogResult.drPositive);
	}

	/**
	 * Null unless the dialog of showDialog was confirmed.
	 */
	public static final WifiCredentials fromDialog(final Context context, final int result, final ExtendedIntent data) {
		if (result != Activity.RESULT_OK) {
			return null;
		}
		// A result whose dialog cannot be restored gives null rather than failing.
		final ManagedDialog<?> dialog = ManagedDialog.restoreFrom(context, data);
		return dialog == null ? null : dialog.getArguments().<WifiCredentials>getParcelableById(argKey);
	}

	/**
	 * Joining the device's access point: from Android 10 on through a network request, which
	 * waits as long as the configuration's android10WifiConnectionTimeoutMs when set; before that
	 * by scanning for the SSID.
	 */
	public final WifiPermissionActivity.TaskInfo toNetworkConfig(final ThreadSafeContextProvider context) {
		final String ssid = getSsid();
		final ConnectorOptions options;
		// Q is Android 10. Only there is a network specifier used; older versions scan for the
		// SSID instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			final ConnectSettings settings = SettingsProvider.resolveConnectConfig(context).getSettings();
			// The device's access point is joined as an open network, with no passphrase.
			final ConnectorOptions.SpecifierOptions specifier = new ConnectorOptions.SpecifierOptions(ssid, false, SecurityType.ctOpen);
			// A timeout of 0 or less leaves the connector's own waiting time in place.
			if (settings.getAndroid10TimeoutMs() > 0) {
				specifier.setTimeoutMillis(settings.getAndroid10TimeoutMs());
			}
			options = specifier;
		} else {
			options = ConnectorOptions.ScanOptions.fromSsid(ssid);
		}
		// The SSID is also the text shown for the task.
		return new ReminderState(new CompositeText().appendText(ssid), options);
	}

	public final String getSsid() {
		return getVersionInfo().buildSsid(name);
	}

	public final WifiAp getVersionInfo() {
		return deviceKind.getWifiAp();
	}

	public final ItemBase getDeviceKind() {
		return deviceKind;
	}

	public static final WifiCredentials readFromParcel(final Parcel in) {
		return new WifiCredentials(in);
	}

	/**
	 * The credentials must not be null. The bytes written are the ones readFromParcel reads.
	 */
	public static final void writeCredentials(final Parcel dest, final WifiCredentials credentials) {
		credentials.writeToParcel(dest, 0);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		ItemBase.writeItem(dest, deviceKind);
		// Must match the constructor's reading order: kind, then name.
		ParcelUtils.writeString(dest, name);
	}
}
