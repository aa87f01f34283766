/*
 * Response type with an empty body. Every hook is a no-op, so resetting, reading and writing cover
 * only what the ApiResponse base class handles itself.
 */
package app.profile2;

import app.util.AppContext;
import app.util.XmlPullReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.api.ApiResponse;

/**
 * Response that carries no body.
 */
public final class NoOpStore extends ApiResponse {

	public NoOpStore() {
	}

	@Override
	protected void onReset() {
	}

	@Override
	protected boolean parseBody(final XmlPullReader reader) {
		return false;
	}

	@Override
	protected void readApiBody(final AppContext context, final Node body) {
	}

	@Override
	protected void writeBody(final Document doc, final Node body) {
	}

}
