/*
 * Passes a new FCM token on through a job queued under the job id from PushSettings, skipping any
 * token equal to the last one seen in this process. enqueueTokenWork is called by the messaging
 * service and the init provider. It builds an intent that carries the token under "fcm", and
 * onHandleWork reads the token back and calls sendToken. The last token lives in a static
 * reference guarded by the synchronized setTokenIfChanged.
 */
package de.zentedor.tools.fcm.bll;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.util.AppContext;
import app.util.Assertions;
import app.util.IntentBuilder;

import app.push.BaseTitledFragment;
import app.push.config.PushSettings;

import java.util.concurrent.atomic.AtomicReference;

import app.util2.StringUtils;

/**
 * Job service that passes a new FCM token on
 */
public final class CsFcmJobIntentService extends BaseTitledFragment {

    /**
     * Process-wide; null until the first token is recorded.
     */
    private static java.util.concurrent.atomic.AtomicReference<String> currentToken = null;

    /**
     * Synchronized so two threads with the same token cannot both get true. Example: "a" gives
     * true, "a" again gives false, and "b" gives true and replaces it.
     */
    private static synchronized boolean setTokenIfChanged(String token) {

        if (currentToken == null) {
            // Token wurde noch nie gesetzt
            currentToken = new java.util.concurrent.atomic.AtomicReference<>(token);
            return true;
        }

        if (StringUtils.equalsNullSafe(currentToken.get(), token)) {
            // token already set!
            if (Assertions.ENABLED) {
                Assertions.expectEqual(CsFcmJobIntentService.class, "token already set!");
            }
            return false;
        }
        // change!
        currentToken.set(token);
        return true;
    }

    static void enqueueTokenWork(AppContext context, String fcmToken) {

        int jobId = PushSettings.getJobId(context);

        if (Assertions.ENABLED) {
            Assertions.expectSame(CsFcmJobIntentService.class, "start task, job-id: " + jobId + ", fcmToken: " + fcmToken);
        }

        // A job id of 0 is checked first, so the token is not recorded when no job can be queued.
        if (jobId != 0 && setTokenIfChanged(fcmToken)) {
            Context appContext = context.getAppContext();
            IntentBuilder builder = new IntentBuilder(appContext, CsFcmJobIntentService.class);
            builder.putString("fcm", fcmToken);
            Intent workIntent = builder.build();

            // Nothing is queued when the builder yields no intent.
            if (workIntent != null) {
                JobIntentService.enqueueWork(appContext, CsFcmJobIntentService.class, jobId, workIntent);
            }
        }
    }

    @Override
    protected final void onHandleWork(Intent intent) {

        IntentBuilder bundle = new IntentBuilder(this, intent);
        // The key must match the "fcm" key written in enqueueTokenWork.
        String token = bundle.getString("fcm");

        if (Assertions.ENABLED) {
            Assertions.expectSame(this, "onHandleWork: token: " + token + ", intent: " + intent);
        }
        sendToken(token);
    }
}
