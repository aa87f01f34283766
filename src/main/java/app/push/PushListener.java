/*
 * Base for push status observers. attach registers the instance as the PushManager callback, and
 * onResult forwards only results whose owner is a push registration to onEvent. The other helpers
 * build the push settings dialog for the current push mode, report whether a token exists, collect
 * status text providers and pass update tasks to PushManager.
 */
package app.push;

import app.callbacks.TextProvider;
import app.callbacks.ThreadSafeContextProvider;
import app.push.config.PushSettings;
import app.util.AppContext;
import app.util3.ItemConsumer;

import de.zentedor.tools.ui.ContentDialog;

import java.util.Collection;

public abstract
class PushListener implements PushManager.ResultCallback
{
	@Override
	public
	final
	void onResult(AppContext context, Object owner, int status)
	{
		// Results from any other owner are dropped, so subclasses see only registration status
		// codes.
		if (owner instanceof PushManager.PushRegistration)
		{
			onEvent(context, status);
		}
	}

	protected abstract
	void onEvent(AppContext context, int status);

	protected
	void attach(AppContext context)
	{
		PushManager.getInstance(context).setCallback(this);
	}

	protected
	final
	ContentDialog createDialog(AppContext context)
	{
		// Pairs a new settings dialog with the manager's current push mode; createDialogFor does
		// the same from a ThreadSafeContextProvider.
		return PushSettings.getDialogConfig(context).createDialog(new PushManager.PushSettingsDialog(), PushManager.getInstance(context).getPushMode());
	}
	protected
	final
	boolean isEnabled(ThreadSafeContextProvider context)
	{
		return PushManager.getInstanceFor(context).hasToken();
	}
	protected
	final
	ContentDialog createDialogFor(ThreadSafeContextProvider context)
	{
		return PushSettings.getDialogConfigFrom(context).createDialog(new PushManager.PushSettingsDialog(), PushManager.getInstanceFor(context).getPushMode());
	}

	public
	final
	void addListeners(AppContext context, Collection<TextProvider<?>> listeners)
	{
		final PushManager.PushRegistration pm = PushManager.getInstance(context);
		pm.describeStatus(listeners);
	}

	public
	final
	void dispatch(AppContext context, ItemConsumer<PushManager.PushRegistration> task)
	{
		PushManager.update(context, task);
	}
}
