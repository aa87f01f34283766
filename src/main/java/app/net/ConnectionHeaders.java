package app.net;

import java.net.URLConnection;

/**
 * Request headers the push server reads besides the body.
 */
public final class ConnectionHeaders
{
	/** Header naming the app user a push client belongs to. */
	public static final String USER = "X-User";

	private ConnectionHeaders()
	{
	}

	public static void setUserHeader(URLConnection connection, String user)
	{
		// Replaces any earlier value of this header. Under the URLConnection contract it must be
		// set before the connection is made.
		connection.setRequestProperty(USER, user);
	}
}
