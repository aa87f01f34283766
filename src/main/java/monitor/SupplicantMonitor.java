package monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import app.receiver.ListenerReceiver;

/**
 * Tells its listener each new state of the Wi-Fi supplicant, the step of joining a network.
 */
public final class SupplicantMonitor extends ListenerReceiver<SupplicantMonitor.SupplicantListener>
{
	public interface SupplicantListener
	{
		void onSupplicantState(SupplicantMonitor sender, Context context, SupplicantState state);
	}

	@Override
	protected final IntentFilter getIntentFilter()
	{
		return new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
	}

	@Override
	protected final void handleIntent(final Context context, final Intent intent, final SupplicantListener listener)
	{
		final SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
		// getParcelableExtra gives null when EXTRA_NEW_STATE is missing; such broadcasts, and all
		// broadcasts while no listener is set, are skipped.
		if (listener != null && state != null)
			listener.onSupplicantState(this, context, state);
	}
}
