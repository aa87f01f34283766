package v7;

import java.io.IOException;
import java.io.OutputStream;

import app.util.AppContext;

/**
 * Body of a request sent by a ConnectionLoader: its content type and the bytes written after the
 * connection is open.
 */
public interface ExtraInfo {
	String getContentType(AppContext context);

	/**
	 * Called once the connection is open, and it may throw IOException.
	 */
	void writeBody(AppContext context, OutputStream out) throws IOException;
}
