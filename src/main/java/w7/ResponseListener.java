package w7;

import java.net.URLConnection;

import app.util.AppContext;

/**
 * Told the HTTP response code of every answered request.
 */
public interface ResponseListener {
	/**
	 * Called with the connection and its HTTP response code, whatever that code is.
	 */
	void onResponse(AppContext context, URLConnection connection, int responseCode);
}
