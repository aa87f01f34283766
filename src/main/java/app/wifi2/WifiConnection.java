/*
 * Relays the progress of one WifiConnector to its own listeners. connect builds a connector from
 * the options and hands it to setThread, onThreadAttached subscribes this object to it, and
 * onStateChanged copies the connector's time left, result and bound network before passing the
 * state on. All fields are guarded by this object's monitor, and listeners are called outside it.
 */
package app.wifi2;

import android.os.Build;

import app.network.NetworkHandle;
import app.util.AppContext;
import dordetia.ListenerRegistry;

public final class WifiConnection
	extends ListenerRegistry<WifiConnector, WifiConnector.StateListener>
	implements WifiConnector.StateListener
{
	private boolean connected;
	private NetworkHandle network;
	private int state;
	private long timeLeftMillis;
	
	public WifiConnection()
	{
		super();
		connected = false;
		network = null;
		state = 0;
		timeLeftMillis = 0;
	}
	
	public final synchronized NetworkHandle getNetwork()
	{
		return network;
	}
	
	public final synchronized long getTimeLeftMillis()
	{
		return timeLeftMillis;
	}
	
	public final synchronized WifiConnection connect(AppContext context, WifiConnector.ConnectorOptions options)
	{
		setThread(options.createConnector(context));
		return this;
	}
	
	public final synchronized boolean isConnected()
	{
		return connected;
	}

	@Override
	protected final Runnable createRunnable(final WifiConnector.StateListener listener)
	{
		// Captures the state at creation; the runnable notifies only if the state is still the
		// same when it runs, so a state that has since moved on is not reported late.
		final int expected = state;
		return new Runnable()
		{
			@Override
			public final void run()
			{
				if (expected == state)
					listener.onStateChanged(WifiConnection.this, state);
			}
		};
	}

	@Override
	protected final void onThreadAttached(WifiConnector source)
	{
		source.addListener(this);
	}

	@Override
	public final void onStateChanged(Object sender, int state)
	{
		// The connector's result and bound network are copied before the state is stored and
		// listeners run, so a listener reacting to STATE_FINISHED already sees them through
		// isConnected and getNetwork.
		if (state == WifiConnector.STATE_RETRY)
		{
			if (sender instanceof WifiConnector)
			{
				WifiConnector conn = (WifiConnector)sender;
				synchronized (this)
				{
					timeLeftMillis = conn.getTimeLeft();
				}
			}
		}
		else if (state == WifiConnector.STATE_FINISHED)
		{
			if (sender instanceof WifiConnector)
			{
				WifiConnector conn = (WifiConnector)sender;
				synchronized (this)
				{
					this.connected = conn.isConnected();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						this.network = conn.getBoundNetwork();
				}
			}
		}
		// Listeners are taken under the lock but called after releasing it, so a listener can call
		// the synchronized getters without blocking on this update.
		Iterable<WifiConnector.StateListener> all;
		synchronized (this)
		{
			this.state = state;
			all = getListeners();
		}
		if (all != null)
		{
			for (WifiConnector.StateListener listener : all)
				listener.onStateChanged(this, state);
		}
	}

	@Override
	protected final synchronized void clearData()
	{
		connected = false;
		network = null;
		state = 0;
		timeLeftMillis = 0;
	}
}
