package w7;

import java.io.IOException;
import java.net.URLConnection;

import app.util.AppContext;

/**
 * Prepares an opened connection (headers, signing) before the request is sent.
 */
public interface TransformInfo {
	/**
	 * Runs on the opened connection before the request is sent, and may throw IOException.
	 */
	void prepareConnection(AppContext context, URLConnection connection) throws IOException;
}
