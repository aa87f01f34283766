package app.callbacks;

import android.content.Context;

import app.util.ContextUtils;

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
		return ContextUtils.getAppContext(getContext());
	}
}
