package monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import app.receiver.ListenerReceiver;

/**
 * Tells its listener each new Wi-Fi state (WifiManager.WIFI_STATE_*).
 */
public final class ScanMonitor extends ListenerReceiver<ScanMonitor.ScanStatusListener>
{
	public interface ScanStatusListener
	{
		void onScanStatus(ScanMonitor sender, Context context, int state);
	}

	@Override
	protected final IntentFilter getIntentFilter()
	{
		return new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
	}

	@Override
	protected final void handleIntent(final Context context, final Intent intent, final ScanStatusListener listener)
	{
		// A broadcast without the extra reports WIFI_STATE_UNKNOWN; while no listener is set,
		// every broadcast is dropped.
		if (listener != null)
			listener.onScanStatus(this, context, intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
	}
}
