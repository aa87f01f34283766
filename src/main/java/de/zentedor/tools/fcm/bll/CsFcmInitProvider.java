/*
 * Start-up hook that, in initialize, registers itself and asks Firebase Messaging for the current
 * token. When that asynchronous task succeeds, it hands the token to
 * CsFcmJobIntentService.enqueueTokenWork. As an item consumer it lets the message handler add its
 * rows to a collection, or appends one text row saying FCM is unavailable. Both paths share a
 * lazily built AppContext wrapper around getContext.
 */
package de.zentedor.tools.fcm.bll;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.FirebaseMessaging;

import app.util.Assertions;
import app.util.AppContext;
import app.util.VersionRegistry;

import app.push.InitProvider;
import app.push.PushListener;

import app.callbacks.TextProvider;
import app.ui.value.TextValue;
import app.util3.ItemConsumer;

import java.util.Collection;

/**
 * {@link InitProvider} connected to Google FCM
 */
public final class CsFcmInitProvider extends InitProvider implements ItemConsumer<Collection<TextProvider<?>>> {

    /**
     * Stays null until getContext returns a context.
     */
    private AppContext safeContext = null;

    @Nullable
    private AppContext getSafeContext() {

        // A missing context is not cached, so a later call can try again.
        if (safeContext == null) {
            Context context = getContext();

            if (context == null) {
                return null;
            }
            safeContext = new AppContext(context);
        }
        return safeContext;
    }

    @Nullable
    private Task<String> requestToken() {
        try {
            // Any exception from getInstance or getToken is reported and turned into null, so
            // initialize registers no listener.
            return FirebaseMessaging.getInstance().getToken();
        }
        catch (Exception e) {
            Assertions.expectFlag(this, e, true);
            return null;
        }
    }

    private void handleTokenTask(Task<String> task) {

        // Only a successful task yields a token; failures are reported when assertions are enabled
        // and are not retried here.
        if (task.isSuccessful()) {
            String token = task.getResult();
            AppContext context = getSafeContext();

            if (context != null) {

                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "token: " + token);
                }
                // enqueueTokenWork drops the token if the job id is 0 or the token equals the last
                // one.
                CsFcmJobIntentService.enqueueTokenWork(context, token);
            }
        }
        else if (Assertions.ENABLED) {

            Assertions.expectNotSame(this, "Firebase-Task is not succeeded: " + task);

            Exception exception = task.getException();

            if (exception != null) {
                Assertions.expectFlag(this, exception, false);
            }
        }
    }

    @Override
    protected final void initialize() {

        if (Assertions.ENABLED) {
            Assertions.expectSame(this, "init");
        }
        VersionRegistry.register(CsFcmInitProvider.class, this);

        AppContext context = getSafeContext();
        // The token is requested only once a context exists, because the completion handler needs
        // it to queue the work.
        Task<String> tokenTask = (context == null) ? null : requestToken();

        if (context != null && tokenTask != null) {
            tokenTask.addOnCompleteListener(task -> handleTokenTask(task));
        }
    }

    @Override
    public final void consume(Collection<TextProvider<?>> rows) {

        AppContext context = getSafeContext();
        String message;

        if (context != null) {
            // On the first call getInstance creates and attaches the handler, and it caches the
            // result even when that is null.
            PushListener handler = FcmMessageHandler.getInstance(context);

            if (handler != null) {
                handler.addListeners(context, rows);
                return;
            }
            // No message handler defined!
            message = "FCM: Unavailable/H";
        }
        else {
            // No context available yet
            message = "FCM: Unavailable/C";
        }
        // Reached only on failure, so the collection must accept additions; the trailing letter
        // tells a missing handler from a missing context.
        rows.add(TextValue.ofText(message));
    }
}
