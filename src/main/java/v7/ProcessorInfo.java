package v7;

import java.io.IOException;

import app.util.AppContext;

/**
 * Rewrites the URL of a request in place before the connection is opened.
 */
public interface ProcessorInfo {
	/**
	 * Edits url in place, and the builder's content is the URL opened.
	 */
	void process(AppContext context, StringBuilder url) throws IOException;
}
