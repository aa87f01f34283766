/*
 * Keeps one process-wide login session whose user is an itinerary, stores an extra user code with
 * the session state, and adds a login parameter to request URLs. restoreExtra and writeExtra keep
 * the code in the "uc" attribute, and onUserChanged drops it when the user is cleared.
 */
package app.briterex;

import android.content.Context;

import app.api.UserSession;
import app.callbacks.ThreadSafeContextHost;
import app.download.UrlUtils;
import app.model3.Itinerary;
import app.util.XmlUtils;
import app.util2.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import qrcode.QrBase;

public final class BriteRexLogin extends UserSession<Itinerary> {
	private static BriteRexLogin instance;

	/**
	 * The context only matters on the first call, when loadState restores saved state; later calls
	 * return the same instance.
	 */
	public static BriteRexLogin getInstance(final Context context) {
		if (instance == null) {
			instance = new BriteRexLogin();
			instance.loadState(context);
		}
		return instance;
	}

	private String userCode;

	private BriteRexLogin() {
		super("BriteRexApiLogin", Itinerary.class);
	}

	@Override
	protected void onUserChanged(final Itinerary user) {
		if (user == null) {
			userCode = null;
		}
	}

	public boolean hasUserCode() {
		return StringUtils.isNotEmpty(userCode);
	}

	public BriteRexLogin withUserCode(final String value) {
		userCode = value;
		return this;
	}

	@Override
	protected void restoreExtra(final Context context, final Node node) {
		userCode = XmlUtils.getAttr(node, "uc");
	}

	@Override
	protected void writeExtra(final Document xmlDoc, final Node node) {
		XmlUtils.setAttribute(xmlDoc, node, "uc", userCode);
	}

	public String appendLoginParam(final ThreadSafeContextHost context, final String url) {
		final var itinerary = StringUtils.isNotEmpty(url) && hasValidLogin(context) && isLoggedIn() ? getUser() : null;
		if (itinerary != null) {
			// Joins with '&', so the URL must already carry a query string; an empty URL or a
			// missing or invalid login returns the URL unchanged.
			return url + '&' + UrlUtils.buildParam("u", QrBase.decryptValue(context, itinerary.getKey()));
		} else {
			return url;
		}
	}

	public String getUserCode() {
		return userCode;
	}
}
