/*
 * Firebase messaging service that receives remote messages and token refreshes. With assertions
 * enabled, each message is first logged field by field. It is then handed, together with a lazily
 * created AppContext, to the FcmMessageHandler configured in PushSettings. A new token goes to
 * CsFcmJobIntentService.enqueueTokenWork with the same context. The service also acts as the
 * ThreadSafeContextProvider that getHandler uses to build the handler when none exists yet.
 */
package de.zentedor.tools.fcm.bll;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.Assertions;
import app.util.AppContext;

import java.util.Map;
import java.util.Set;

import app.callbacks.ThreadSafeContextProvider;

import app.util2.StringUtils;

/**
 * Google FCM {@link com.google.firebase.messaging.FirebaseMessagingService}
 */
public final class CsFcmMessagingService extends FirebaseMessagingService implements ThreadSafeContextProvider {

    /**
     * Created on the first getThreadSafeContext call and reused for every message and token after
     * that.
     */
    private AppContext safeContext = null;

    /**
     * Does work only when Assertions.ENABLED is set: it logs the header fields, the notification
     * block and then the data pairs as separate entries.
     */
    private static void logMessage(RemoteMessage message) {

        // The message is the log source, replaced by the class when the message is null so the
        // final entry still has an owner.
        Object source = message;

        if (Assertions.ENABLED) {
            String text;

            if (message == null) {
                source = CsFcmMessagingService.class;
                text = "no message defined";
            }
            else {
                Assertions.expectSame(message, "messageType: " + message.getMessageType() +
                    "\nfrom: " + message.getFrom() +
                    "\nto: " + message.getTo() +
                    "\nmessageId: " + message.getMessageId() +
                    "\ncollapseKey: " + message.getCollapseKey() +
                    "\nsendTime: " + message.getSentTime() +
                    "\nttl: " + message.getTtl() +
                    "\noriginalPriority: " + message.getOriginalPriority() +
                    "\npriority: " + message.getPriority());

                RemoteMessage.Notification notification = message.getNotification();

                if (notification == null) {
                    Assertions.expectSame(message, "notification: null");
                }
                else {
                    Assertions.expectSame(message, "notification: " +
                        "\ntitle: " + notification.getTitle() +
                        "\nbody: " + notification.getBody() +
                        "\nlink: " + notification.getLink() +
                        "\nimageUrl: " + notification.getImageUrl() +
                        "\ntag: " + notification.getTag() +
                        "\nclickAction: " + notification.getClickAction() +
                        "\nchannelId: " + notification.getChannelId() +
                        "\nicon: " + notification.getIcon() +
                        "\ncolor: " + notification.getColor() +
                        "\nsound: " + notification.getSound() +
                        "\ntitleLclKey: " + notification.getTitleLocalizationKey() +
                        "\ntitleLclArgs: " + StringUtils.joinSpace(notification.getTitleLocalizationArgs()) +
                        "\nbodyLclKey: " + notification.getBodyLocalizationKey() +
                        "\nbodyLclArgs: " + StringUtils.joinSpace(notification.getBodyLocalizationArgs()));
                }

                // Each data pair becomes one line; keys csT="Hi" and csN="x" give data: "csT" =
                // "Hi" then "csN" = "x" on the next line, in the map's iteration order.
                Map<String, String> data = message.getData();
                Set<String> keys = data.keySet();

                if (keys == null) {
                    text = "data: null";
                }
                else {
                    StringBuilder buffer = new StringBuilder("data: ");
                    // The first flag puts a newline only between entries, never before the first
                    // one.
                    boolean first = true;

                    for (String key : keys) {

                        if (first) {
                            first = false;
                        }
                        else {
                            buffer.append('\n');
                        }
                        buffer.append('\"').append(key).append("\" = \"").append(data.get(key)).append('\"');
                    }
                    text = buffer.toString();
                }
            }
            // Writes either the data text or "no message defined".
            Assertions.expectSame(source, text);
        }
    }

    @Override
    public final AppContext getThreadSafeContext() {

        if (safeContext == null) {
            safeContext = new AppContext(this);
        }
        return safeContext;
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {

        boolean debugMode = Assertions.ENABLED;

        if (debugMode) {
            Assertions.expectSame(this, "onMessageReceived");
            logMessage(message);
        }
        // getHandler builds the handler on first use from this service's context; it returns null
        // when no instance could be created.
        FcmMessageHandler handler = FcmMessageHandler.getHandler(this);

        if (handler != null) {
            // handleMessage catches and reports its own exceptions, so a faulty message does not
            // reach the service.
            handler.handleMessage(getThreadSafeContext(), message);
        }
        else if (debugMode) {
            Assertions.expectNotSame(this, "handler not found");
        }
    }

    @Override
    public final void onNewToken(String token) {

        if (Assertions.ENABLED) {
            Assertions.expectSame(this, "onNewToken: " + token);
        }
        super.onNewToken(token);
        // Duplicate tokens are filtered inside enqueueTokenWork, so a repeated refresh queues
        // nothing.
        CsFcmJobIntentService.enqueueTokenWork(getThreadSafeContext(), token);
    }
}
