package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.zentedor.syr.connect.R;
import de.zentedor.syr.connect.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import standin.AppStart;
import standin.Screens;

/** J16: an info page opens; a link to a listed domain opens in the app's web page, another goes to the browser. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /**
     * Robolectric removes the activity it returns, so each call sees only intents started since
     * the last call; null when none started.
     */
    private static String browserOpened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    /**
     * Depth-first search of the view tree, returning the first WebView found or null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void infoPageAndLinks() throws Exception {
        MainActivity main = AppStart.launch();
        Screens.tap(main.findViewById(R.id.mainpage_button0_detail));
        Activity info = Screens.next(main);
        assertEquals("About Connect", ((TextView) info.findViewById(R.id.text_title)).getText().toString());
        assertEquals("Log in to see your projects and devices.", ((TextView) info.findViewById(R.id.text_message)).getText().toString());

        // The menu is opened from the main activity again, not from the info page.
        Screens.tap(main.findViewById(R.id.iv_menu));
        Activity menu = Screens.next(main);
        Screens.tapText(menu, "Website");
        Activity page = Screens.next(menu);
        WebView web = webView(page.getWindow().getDecorView());
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1:18080/info", shadow.getLastLoadedUrl());

        // A link to the listed host loads in the same WebView and starts no activity.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/more");
        assertEquals("http://127.0.0.1:18080/more", shadow.getLastLoadedUrl());
        assertNull(browserOpened(page));
        // A link to another host keeps the last loaded page and opens a VIEW intent instead.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/page");
        assertEquals("http://127.0.0.1:18080/more", shadow.getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW + " https://example.org/page", browserOpened(page));
    }

    @Test
    public void listedDomainMatchesInAnyCaseButMailAndPdfGoToTheBrowser() {
        MainActivity main = AppStart.launch();
        // Scheme and host in upper case still match the listed domain.
        UrlOpener.open(main, "HTTP://127.0.0.1:18080/Info");
        assertEquals("app.ads.UrlOpener$WebPage", AppStart.nextScreen(main));
        // A .PDF link goes to a VIEW intent even on the listed domain.
        UrlOpener.open(main, "http://127.0.0.1:18080/terms.PDF");
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18080/terms.PDF", browserOpened(main));
        UrlOpener.open(main, "mailto:info@127.0.0.1:18080");
        assertEquals(Intent.ACTION_VIEW + " mailto:info@127.0.0.1:18080", browserOpened(main));
        // A null URL starts nothing.
        UrlOpener.open(main, null);
        assertNull(browserOpened(main));
    }
}
