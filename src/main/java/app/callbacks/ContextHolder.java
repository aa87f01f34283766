package app.callbacks;

import android.content.Context;

/**
 * Gives access to an Android Context.
 */
public interface ContextHolder
{
	public Context getContext();

	/**
	 * The application context of {@link #getContext()}; null without a context.
	 */
	public default Context getAppContext()
	{
		final Context context = getContext();
		return context == null ? null : context.getApplicationContext();
	}
}
