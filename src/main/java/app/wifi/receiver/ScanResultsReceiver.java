package app.wifi.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import app.receiver.ListenerReceiver;
import app.util.AppContext;

import java.util.List;

/**
 * Tells its listener that a Wi-Fi scan has ended and whether its results are new.
 */
public final class ScanResultsReceiver extends ListenerReceiver<ScanResultsReceiver.ScanResultsListener>
{
	public interface ScanResultsListener
	{
		void onScanResults(ScanResultsReceiver receiver, Context context, boolean results);
	}

	/**
	 * A scan can be requested while Wi-Fi is on.
	 */
	public static final boolean isScanAvailableFor(final AppContext context, final WifiManager manager)
	{
		// Only the Wi-Fi switch is checked.
		return manager.isWifiEnabled();
	}

	public static final List<ScanResult> getScanResultsFor(final AppContext context, final WifiManager manager)
	{
		// These are the results the platform holds from the last scan; no new scan is started.
		return manager.getScanResults();
	}

	@Override
	protected final IntentFilter getIntentFilter()
	{
		return new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
	}

	@Override
	protected final void handleIntent(final Context context, final Intent intent, final ScanResultsListener listener)
	{
		// With no listener the broadcast is dropped.
		if (listener != null)
			listener.onScanResults(this, context, intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
	}
}
