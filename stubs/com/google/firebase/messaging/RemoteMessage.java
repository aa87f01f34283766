/*
 * Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), written for
 * this project from its readers (CsFcmMessagingService, FcmMessageHandler). A message is the extras
 * of the intent that delivered it: the keys below make the envelope, keys starting with
 * "notification." the notification part, and every other string extra the data map.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public static final String FROM = "from", TO = "to", MESSAGE_ID = "message_id", MESSAGE_TYPE = "message_type",
            COLLAPSE_KEY = "collapse_key", SENT_TIME = "sent_time", TTL = "ttl", PRIORITY = "priority",
            ORIGINAL_PRIORITY = "original_priority", NOTIFICATION = "notification.";

    private final Bundle extras;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && !key.startsWith(NOTIFICATION) && !isEnvelopeKey(key)) {
                    map.put(key, (String) value);
                }
            }
            data = map;
        }
        return data;
    }

    private static boolean isEnvelopeKey(String key) {
        return key.equals(FROM) || key.equals(TO) || key.equals(MESSAGE_ID) || key.equals(MESSAGE_TYPE)
                || key.equals(COLLAPSE_KEY);
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        if (notification == null) {
            for (String key : extras.keySet()) {
                if (key.startsWith(NOTIFICATION)) {
                    notification = new Notification(extras);
                    break;
                }
            }
        }
        return notification;
    }

    public String getFrom() {
        return extras.getString(FROM);
    }

    public String getTo() {
        return extras.getString(TO);
    }

    public String getMessageId() {
        return extras.getString(MESSAGE_ID);
    }

    public String getMessageType() {
        return extras.getString(MESSAGE_TYPE);
    }

    public String getCollapseKey() {
        return extras.getString(COLLAPSE_KEY);
    }

    public long getSentTime() {
        return extras.getLong(SENT_TIME);
    }

    public int getTtl() {
        return extras.getInt(TTL);
    }

    public int getPriority() {
        return extras.getInt(PRIORITY);
    }

    public int getOriginalPriority() {
        return extras.getInt(ORIGINAL_PRIORITY);
    }

    public static final class Notification {
        private final Bundle extras;

        Notification(Bundle extras) {
            this.extras = extras;
        }

        private String text(String name) {
            return extras.getString(NOTIFICATION + name);
        }

        private Uri uri(String name) {
            String value = text(name);
            return value == null ? null : Uri.parse(value);
        }

        public String getTitle() {
            return text("title");
        }

        public String getBody() {
            return text("body");
        }

        public Uri getImageUrl() {
            return uri("image");
        }

        public Uri getLink() {
            return uri("link");
        }

        public String getTag() {
            return text("tag");
        }

        public String getClickAction() {
            return text("click_action");
        }

        public String getChannelId() {
            return text("channel_id");
        }

        public String getIcon() {
            return text("icon");
        }

        public String getColor() {
            return text("color");
        }

        public String getSound() {
            return text("sound");
        }

        public String getTitleLocalizationKey() {
            return text("title_loc_key");
        }

        public String[] getTitleLocalizationArgs() {
            return extras.getStringArray(NOTIFICATION + "title_loc_args");
        }

        public String getBodyLocalizationKey() {
            return text("body_loc_key");
        }

        public String[] getBodyLocalizationArgs() {
            return extras.getStringArray(NOTIFICATION + "body_loc_args");
        }
    }
}
