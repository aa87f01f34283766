package app.hook;

import app.util.AppContext;
import app.util.XmlUtils;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;

import v7.ExtraInfo;

/**
 * Body of an XML request: the callback builds the document when the connection is written, and
 * the document is sent as UTF-8 XML.
 */
public final class RequestHook implements ExtraInfo {

	public interface Callback {
		Document buildDocument(AppContext session);
	}

	private final Callback callback;
	private final boolean compact;

	public RequestHook(Callback callback, boolean compact) {
		this.callback = callback;
		this.compact = compact;
	}

	@Override
	public final String getContentType(AppContext context) {
		return "text/xml; charset=utf-8";
	}

	@Override
	public final void writeBody(AppContext context, OutputStream out) throws IOException {
		// The document is built on every write, so each send gets a fresh one for its session.
		final Document document = callback.buildDocument(context);
		// A null document or a failed write throws, so the request fails instead of sending an
		// empty body.
		if (document == null || !XmlUtils.writeStream(document, out, compact, false)) {
			throw new IOException("request document not written");
		}
	}
}
