/*
 * Abstract base for the app's Firebase message handler. A single instance is created by class name
 * from PushSettings, attached to a context and cached in a static AtomicReference; a null result
 * is cached too, so creation is tried only once. Each incoming message is wrapped in MessageData,
 * which reads custom keys from the data payload and falls back to the platform notification;
 * subclasses decide in buildNotification whether to call showNotification. Handler events are
 * fanned out to LifecycleCallbacks, which pass flags to a ResultCallback only while their screen
 * is resumed and otherwise collect them until the next resume.
 */
package de.zentedor.tools.fcm.bll;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.firebase.messaging.RemoteMessage;

import app.util.AppContext;
import app.util.Assertions;
import app.util.BitFlags;
import app.util.ContextUtils;

import app.push.PushListener;
import app.push.PushManager;
import app.push.config.NotificationConfig;
import app.push.config.PushSettings;

import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;

import app.ui.FragmentCallbacks;
import app.util3.ItemConsumer;

import de.zentedor.tools.ui.BaseActivity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.util2.MathUtils;
import app.util2.StringUtils;

/**
 * Message handler for Firebase messages
 */
public abstract class FcmMessageHandler extends PushListener {

    /**
     * Null until getInstance has run; afterwards it holds the handler, or null if none could be
     * made.
     */
    private static AtomicReference<FcmMessageHandler> instance;

    /**
     * Changed and iterated only while holding this handler's monitor.
     */
    private java.util.Collection<LifecycleCallbacks> listeners = null;

    /**
     * Checks if the messages are processed
     *
     * @param context the context
     * @return        true, if the messages are processed with this handler
     */
    public static boolean isHandled(ThreadSafeContextProvider context) {

        // May create the handler as a side effect, through getHandler.
        FcmMessageHandler handler = getHandler(context);

        return handler != null && handler.isEnabled(context);
    }

    @Nullable
    static synchronized FcmMessageHandler getInstance(AppContext context) {

        // Synchronized, so only one thread builds the instance; a failed attach is reported, but
        // the handler is still cached.
        if (instance == null) {
            FcmMessageHandler handler;
            String className = PushSettings.getHandler(context);
            handler = ContextUtils.createInstanceByName(FcmMessageHandler.class, className);

            if (handler != null) {

                try {
                    handler.attach(context);
                }
                catch (Exception e) {
                    Assertions.expectFlag(handler, e, true);
                }
            }
            else if (Assertions.ENABLED) {
                Assertions.expectNotSame(FcmMessageHandler.class, "instance not generated for class name: " + className);
            }
            // Caching even a null handler means later calls return null without trying again.
            instance = new AtomicReference<>(handler);
        }
        return instance.get();
    }

    @Nullable
    static FcmMessageHandler getHandler(ThreadSafeContextProvider context) {

        // Reads the static field without locking as a fast path and falls back to synchronized
        // getInstance only while it is unset.
        AtomicReference<FcmMessageHandler> handler = instance;

        return (handler == null) ? getInstance(context.getThreadSafeContext()) : handler.get();
    }

    private void notifyListeners(int flags) {

        // A null collection skips the lock entirely.
        java.util.Collection<LifecycleCallbacks> listeners = this.listeners;

        if (listeners != null) {
            // Iterate while holding the lock
            synchronized (this) {

                // Delivery runs under the same lock removeListener takes, so removal from another
                // thread cannot interleave with this loop.
                for (LifecycleCallbacks listener : listeners) {
                    listener.deliver(flags);
                }
            }
        }
    }

    @Override
    protected void onEvent(AppContext context, int flags) {
        // Every handler event is forwarded as flags to each registered lifecycle listener.
        notifyListeners(flags);
    }

    /**
     * The subclass decides what to show; showNotification returns the shared EmptyResult for it to
     * pass back.
     */
    protected abstract EmptyResult buildNotification(AppContext context, MessageData message);

    private synchronized void removeListener(LifecycleCallbacks listener) {

        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    final void handleMessage(AppContext context, RemoteMessage message) {

        try {
            MessageData data = new MessageData(message);

            // Bit 2 of csF drops the message; any exception, including one from the subclass, is
            // reported and swallowed here.
            if (!data.isIgnored()) {
                buildNotification(context, data);
            }
            else if (Assertions.ENABLED) {
                Assertions.expectSame(this, "Message ignored");
            }
        }
        catch (Exception e) {
            Assertions.expectFlag(this, e, true);
        }
    }

    /**
     * Lets the handler create its dialog and shows it in the app context
     */
    public static void startWork(AppContext context) {

        FcmMessageHandler listener = getInstance(context);

        if (listener != null) {
            listener.createDialog(context).detachFromManager(context.getAppContext());
        }
    }

    /**
     * Passes the consumer on to the handler
     */
    public static void requestWork(AppContext context, ItemConsumer<PushManager.PushRegistration> consumer) {

        PushListener listener = getInstance(context);

        if (listener != null) {
            listener.dispatch(context, consumer);
        }
    }

    /**
     * Lets the handler create its dialog for the host and shows it
     */
    public static void startWorkFor(ThreadSafeContextHost host) {

        // getHandler uses the host's context if the handler has to be created now.
        FcmMessageHandler listener = getHandler(host);

        if (listener != null) {
            listener.createDialogFor(host).detachFromManager(host.getContext());
        }
    }

    /**
     * Data from Message
     */
    public static final class MessageData {

        /**
         * One shared instance is returned for every processed message.
         */
        private static final EmptyResult EMPTY_RESULT = new EmptyResult();

        private final RemoteMessage message;
        private final String notificationName;
        private final java.util.Map<String, String> data;

        /**
         * The lazy caches are wrapped in atomic holders, so a null notification is cached as well,
         * since the holder itself is non-null after the first call.
         */
        private java.util.concurrent.atomic.AtomicReference<RemoteMessage.Notification> cachedNotification = null;
        private java.util.concurrent.atomic.AtomicInteger flags = null;

        MessageData(RemoteMessage message) {

            this.message = message;
            this.data = message.getData();
            // csN picks which notification configuration getChannelConfig uses.
            this.notificationName = getData("csN");
        }

        private String getData(String key) {

            return (data == null) ? null : data.get(key);
        }

        /**
         * The custom key csB wins over the platform body; title (csT) and image (csP) follow the
         * same rule.
         */
        private String getBody() {

            String value = getData("csB");

            if (value == null) {
                RemoteMessage.Notification notification = getPlatformNotification();

                if (notification != null) {
                    value = notification.getBody();
                }
            }
            return value;
        }

        private String getTitle() {

            String value = getData("csT");

            if (value == null) {
                RemoteMessage.Notification notification = getPlatformNotification();

                if (notification != null) {
                    value = notification.getTitle();
                }
            }
            return value;
        }

        private String getImageUrl() {

            String value = getData("csP");

            if (value == null) {
                RemoteMessage.Notification notification = getPlatformNotification();

                if (notification != null) {
                    Uri imageUrl = notification.getImageUrl();
                    // A missing image Uri stays null instead of becoming text.
                    value = (imageUrl == null) ? null : imageUrl.toString();
                }
            }
            return value;
        }

        private RemoteMessage.Notification getPlatformNotification() {

            if (cachedNotification == null) {
                cachedNotification = new AtomicReference<>(message.getNotification());
            }
            return cachedNotification.get();
        }

        private NotificationConfig.Notifier getChannelConfig(AppContext context) {
            // Wenn mehrere NotificationConfig definiert sind, ist csN das key, das angibt, welches
            // NotificationConfig verwendet werden soll
            return PushSettings.getNotificationConfig(context).findChannel(this.notificationName);
        }

        /**
         * csF is parsed as hex and read once: "3" sets both the hidden (1) and ignored (2) bits,
         * "1" only hidden, and an absent or empty value gives 0.
         */
        private int getFlags() {

            if (flags == null) {

                String flagsText = getData("csF");
                int value = StringUtils.isNotEmpty(flagsText) ? MathUtils.parseHexInt(flagsText) : 0;

                flags = new AtomicInteger(value);
            }
            return flags.get();
        }

        public boolean isHidden() {

            // Hidden messages are still processed, but showNotification displays nothing for them.
            return BitFlags.allBitsSet(getFlags(), 1);
        }

        final boolean isIgnored() {

            return BitFlags.allBitsSet(getFlags(), 2);
        }

        public EmptyResult showNotification(AppContext context, Intent startIntent, boolean triggerAlarm) {

            // A hidden message shows nothing but still returns EMPTY_RESULT.
            if (isHidden()) {

                if (Assertions.ENABLED) {
                    Assertions.expectNotSame(this, "message is hidden. cannot show notification");
                }
            }
            else {
                NotificationConfig.Notifier builder = getChannelConfig(context);
                // csI is passed through unchanged as the notification target.
                String target = getData("csI");
                String imageUrl = getImageUrl();

                // A missing or empty image URL takes the icon-only path with a null image;
                // otherwise the URL variant is used.
                if (StringUtils.isEmpty(imageUrl)) {
                    builder.showWithIcon(context, startIntent, getTitle(), getBody(), target, null, triggerAlarm);
                }
                else {
                    builder.showWithIconUrl(context, startIntent, getTitle(), getBody(), target, imageUrl, triggerAlarm);
                }
            }
            return EMPTY_RESULT;
        }
    }

    /**
     * The result when a message has been processed
     */
    public static final class EmptyResult {

        /**
         * Private, so only code inside FcmMessageHandler can create one; MessageData.EMPTY_RESULT
         * is the only instance created here.
         */
        private EmptyResult() {
        }
    }

    /**
     * The signature for the handlers
     */
    public interface ResultCallback {

        /**
         * Called with the flags of a handler event
         */
        void deliver(Object result, int extraFlags);
    }

    /**
     * Tracks whether its screen is resumed and holds back flags until it is.
     */
    private static final class LifecycleCallbacks implements FragmentCallbacks.StartListener, FragmentCallbacks.DestroyListener,
            FragmentCallbacks.PauseListener, FragmentCallbacks.CreateListener, FragmentCallbacks.ResumeListener {

        @Nullable
        private ResultCallback callback;
        private FcmMessageHandler owner;
        private boolean active;
        /**
         * Bitwise OR of flags received while inactive. Example: deliver(1) while paused, then
         * deliver(4), leaves 5, which onResume3 sends once and then clears.
         */
        private int pendingResult;

        /**
         * Clears the pending flags and passes the given flags to the callback
         */
        private void dispatch(int extraFlags) {

            // Cleared before the callback runs, so flags are never sent twice.
            pendingResult = 0;

            if (callback != null) {
                callback.deliver(owner, extraFlags);
            }
        }

        final void deliver(int extraFlags) {

            if (active) {
                dispatch(extraFlags);
            }
            else {
                // Flags are merged rather than queued, so repeated events collapse into one
                // delivery.
                pendingResult |= extraFlags;
            }
        }

        @Override
        public final void onCreate(BaseActivity fragment) {

            // Creation, start and pause all mark the listener inactive; only onResume3 activates
            // it.
            active = false;
        }

        @Override
        public final void onDestroy3(BaseActivity fragment) {

            // Unregisters from the owner and drops the callback, so later events are neither
            // stored nor delivered.
            owner.removeListener(this);
            active = false;
            callback = null;
        }

        @Override
        public final void onStart(BaseActivity fragment) {

            active = false;
        }

        @Override
        public final void onPause3(BaseActivity fragment) {

            active = false;
        }

        @Override
        public final void onResume3(BaseActivity fragment) {

            active = true;

            // Zero pending flags mean there is nothing to send on resume.
            if (pendingResult != 0) {
                dispatch(pendingResult);
            }
        }
    }
}
