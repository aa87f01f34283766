package w7;

import app.download.ConnectionLoader;
import app.util.AppContext;

/**
 * Told when a ConnectionLoader could not establish its connection.
 */
public interface FailureListener {
	/**
	 * Receives the loader that failed and the context it ran with.
	 */
	void onFailure(ConnectionLoader<?> loader, AppContext context);
}
