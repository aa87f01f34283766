/*
 * Routes a URL to one of three subclass hooks. handleUri requires a context, a non-empty URL and
 * app settings whose detection matches the URL. A qualifying URL with a non-empty q parameter goes
 * to handleQuestion, and otherwise one with a non-empty a parameter goes to handleAnswer.
 * Everything else, including rejected URLs, goes to handleOther, whose result is returned. When
 * both parameters are present, q wins.
 */
package app.receiver2;

import android.content.Context;
import android.content.Intent;

import app.download.UrlUtils;
import app.history.ResultHandler;
import image.IntentHandler;
import app.settings2.AppSettings;
import app.util2.StringUtils;

public abstract class DeepLinkHandler implements ResultHandler, IntentHandler {
    protected DeepLinkHandler() {
        super();
    }

    private final boolean shouldHandle(Context context, String url) {
        if (StringUtils.isEmpty(url))
            return false;
        AppSettings appSettings = AppSettings.get(context);
        // Without settings the URL is treated as not matching and falls to handleOther.
        if (appSettings == null)
            return false;
        return appSettings.matchesBriteRexDetection(url);
    }

    @Override
    public final boolean handleUri(Context context, String url) {
        if (context == null || !shouldHandle(context, url)) {
            // context may still be null here and is passed to handleOther unchanged.
            return handleOther(context, url);
        }

        String q = UrlUtils.getQueryParam(url, "q");
        if (StringUtils.isNotEmpty(q)) {
            handleQuestion(context, q, url);
            // Returns true once the question hook has run, whatever that hook did.
            return true;
        }

        String a = UrlUtils.getQueryParam(url, "a");
        if (StringUtils.isNotEmpty(a)) {
            handleAnswer(context, a, url);
            return true;
        }

        return handleOther(context, url);
    }

    @Override
    public final void handle(Intent intent) {
    }

    protected abstract boolean handleOther(Context context, String url);

    protected abstract void handleQuestion(Context context, String q, String url);

    protected abstract void handleAnswer(Context context, String a, String url);
}
