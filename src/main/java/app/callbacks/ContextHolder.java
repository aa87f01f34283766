package app.callbacks;

import android.content.Context;

/**
 * Gives access to an Android Context.
 */
public interface ContextHolder
{
	public Context getContext();
}
