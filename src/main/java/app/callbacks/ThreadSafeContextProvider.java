/*
 * Declares an object that supplies an AppContext through getThreadSafeContext.
 */
package app.callbacks;

import app.util.AppContext;

public interface ThreadSafeContextProvider
{
	public AppContext getThreadSafeContext();
}
