package app.ads;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import app.settings2.AppSettings;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import app.util2.LinkHandler;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens links: an address containing one of the settings' showInWebViewDomainParts is shown in the
 * app's web page, any other (and mailto or PDF links) goes to the browser.
 */
public final class UrlOpener {

	private static final UrlOpener instance = new UrlOpener();

	public static final UrlOpener getInstance() {
		return instance;
	}

	public static final void open(final Context context, final String url) {
		instance.openUrl(context, url);
	}

	public final void openUri(final Context context, final Uri uri) {
		// A null Uri is passed on as a null address.
		openUrl(context, (uri == null) ? null : uri.toString());
	}

	/**
	 * A null address opens nothing.
	 */
	public final void openUrl(final Context context, final String url) {
		// handleUrl starts the browser itself for addresses that are not shown in the app.
		if (createHandler(context).handleUrl(context, url, false)) {
			// Only a true result from handleUrl opens the address in the app's own page.
			WebPage.open(context, url);
		}
	}

	/**
	 * Built on each call, so it reads the current settings; without settings the pattern list
	 * stays empty.
	 */
	private static final LinkHandler createHandler(final Context context) {
		final List<List<String>> domainParts = new ArrayList<>();
		final AppSettings settings = AppSettings.get(context);
		if (settings != null) {
			domainParts.add(settings.getShowInWebViewDomainParts());
		}
		return new LinkHandler().setPatternList(domainParts);
	}

	/**
	 * Web page of the app: shows the address and follows links by the same rules.
	 */
	public static final class WebPage extends UiReflectedSubpageActivityItem {

		/**
		 * The class name prefix keeps the key apart from other extras of the intent.
		 */
		private static final String KEY_URL = WebPage.class.getName() + ".url";

		static final void open(final Context context, final String url) {
			final IntentBuilder intent = createSubpageIntent(context, WebPage.class);
			intent.putString(KEY_URL, url);
			CsBaseActivity.launchWith(context, intent);
		}

		@Override
		protected final boolean isSubpageEnabled() {
			return false;
		}

		@Override
		protected final void onCreate2(final PluginScreen savedState) {
			super.onCreate2(savedState);
			final WebView webView = new WebView(getContext());
			setContentView(webView);
			// The handler is set before loadUrl, so the same rules apply to links followed inside
			// the page.
			ViewUtils.setupWebView(createHandler(getContext()), webView);
			webView.loadUrl(getLifecycleHost().getString(KEY_URL));
		}
	}
}
