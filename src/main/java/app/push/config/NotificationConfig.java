/*
 * Parses notification settings from XML into channels, each holding named topics, and shows local
 * notifications with them. findChannel maps a topic name to a Notifier: the matching TopicConfig,
 * or else the default channel's own Notifier. Each setting resolves from topic to channel to the
 * global defaults held here, and the small icon finally to DEF_SMALL_ICON. A Notifier shows text
 * or picture notifications and first loads any image URLs through IconLoadTask, whose callback
 * carries on the display.
 */
package app.push.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.callbacks.ThreadInterruptHandler;
import app.download.BitmapLoader;
import app.notify.NotificationBuilder;
import app.notify.NotificationBuilder.ChannelOptions;
import app.notify.NotificationBuilder.ChannelSpec;
import app.notify.NotificationBuilder.PictureStyle;
import app.notify.NotificationBuilder.TextStyle;
import app.push.PushCache;
import app.res.DrawableIds;
import app.ui.value.IntValue;
import app.util.AppContext;
import app.util.Assertions;
import app.util.BitmapUtils;
import app.util.XmlAttrReader;
import app.util2.StringUtils;
import app.util3.ItemConsumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * lädt benutzerdefinierte Einstellungen für lokale Meldungen aus einer XML-Datei
 */
public final class NotificationConfig implements XmlAttrReader.ValueItem {
    /**
     * Last fallback for the small icon when neither topic nor channel sets one.
     */
    private static final int DEF_SMALL_ICON = DrawableIds.notificationSmallIcon;
    /**
     * Channels in document order; both notif and default elements are appended, and findChannel
     * searches them in this order.
     */
    private final List<ChannelConfig> channels = new ArrayList<>();
    /**
     * Set by a default element, the last one if there are several; otherwise getDefaultChannel
     * picks the first parsed channel.
     */
    private ChannelConfig defaultChannel = null;
    /**
     * Notifier of the default channel without topic overrides, built on first use.
     */
    private Notifier pushSettings = null;
    /**
     * Global defaults that a channel uses when it doesn't set its own value; 0 or null means
     * unset.
     */
    private int defMsgTitle = 0;
    private IntValue defAccentColor = null;
    private IntValue defLightColor = null;
    private int defLargeIcon = 0;

    NotificationConfig() {
    }

    /**
     * Requires at least one parsed channel: with none, channels.get(0) throws
     * IndexOutOfBoundsException.
     */
    private ChannelConfig getDefaultChannel() {
        if (defaultChannel == null) {
            defaultChannel = this.channels.get(0);
        }
        return defaultChannel;
    }

    private Notifier getPushSettings() {
        // Checked again under the instance lock, so only one Notifier is built when threads race
        // here.
        if (pushSettings == null) {
            synchronized (this) {
                if (pushSettings == null) {
                    pushSettings = new Notifier(getDefaultChannel());
                }
            }
        }
        return pushSettings;
    }

    public final Notifier findChannel(final String name) {
        // A null or empty name skips the search, and a name that no topic matches also falls
        // through; both return the default channel's Notifier. For a name found only in the second
        // channel, that channel's TopicConfig is returned, which inherits the second channel's
        // settings.
        if (StringUtils.isNotEmpty(name)) {
            for (final ChannelConfig channelCfg : this.channels) {
                final TopicConfig topicCfg = channelCfg.findTopic(name);
                if (topicCfg != null) {
                    return topicCfg;
                }
            }
        }
        return getPushSettings();
    }

    /**
     * @param topics where to add names of topics to subscribe automatically
     */
    public final void collectTopics(final Collection<String> topics) {
        // Adds to the given collection without clearing it, so a name used by topics in two
        // channels is added twice to a list.
        for (final ChannelConfig channel : channels) {
            channel.collectTopics(topics);
        }
    }

    @Override
    public final boolean handleNode(final XmlAttrReader xml, final int index) {
        // Root attributes set the global defaults; the root's child elements notif and default
        // each parse into a new ChannelConfig.
        if (xml.isAtAttribute(index)) {
            if (xml.attributeNameIs("defMsgTitle")) {
                defMsgTitle = xml.getAttribute().resourceOf(10);
            } else if (xml.attributeNameIs("defAccentColor")) {
                defAccentColor = xml.getAttribute().toColorIntValue();
            } else if (xml.attributeNameIs("defLightColor")) {
                defLightColor = xml.getAttribute().toColorIntValue();
            } else if (xml.attributeNameIs("defLargeIcon")) {
                defLargeIcon = xml.getAttribute().resourceOf(5);
            } else {
                return false;
            }
            return true;
        } else if (xml.isAtNodeStart(index)) {
            if (xml.nodeNameIs("notif")) {
                channels.add(xml.parseElement(new ChannelConfig(this)));
            } else if (xml.nodeNameIs("default")) {
                // The default channel also goes into channels, so findChannel finds its topics and
                // collectTopics collects them.
                defaultChannel = xml.parseElement(new ChannelConfig(this));
                channels.add(defaultChannel);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Turns a BitmapRequest into a one-shot callback: whichever of consume or interruptThread
     * comes first delivers the bitmap, or null, and every later call is ignored.
     */
    private static final class IconLoadTask implements ItemConsumer<Object>, ThreadInterruptHandler {
        public interface IconCallback {
            void onLoaded(final AppContext appContext, final Bitmap bitmap);
        }

        /**
         * Guarded by the lock of deliver; once true, no further delivery happens.
         */
        private boolean done = false;

        private final AppContext appContext;

        private IconCallback callback;

        private IconLoadTask(final AppContext appContext, final IconCallback callback) {
            this.appContext = appContext;
            this.callback = callback;
        }

        /**
         * The callback field is cleared before it runs, so the task keeps no reference to it
         * afterwards. An exception from the callback goes to Assertions.expectFlag rather than
         * back into the loader.
         */
        private synchronized void deliver(final Bitmap bitmap) {
            if (!this.done) {
                this.done = true;
                final IconCallback cb = this.callback;
                this.callback = null;
                try {
                    if (cb != null) {
                        cb.onLoaded(this.appContext, bitmap);
                    }
                } catch (final Exception ex) {
                    Assertions.expectFlag(this, ex, true);
                }
            }
        }

        static final void load(final AppContext appContext, final String iconUrl, final IconCallback cb) {
            final IconLoadTask task = new IconLoadTask(appContext, cb);
            final BitmapLoader.BitmapRequest request = new BitmapLoader.BitmapRequest(appContext);
            // The storage is chosen by the PushCache token of the URL, and downloads are limited
            // to 1048576 bytes, which is 1 MiB.
            request.setStorageFromConfig(PushCache.getToken(appContext.getAppContext(), iconUrl)).setAlwaysFallback().setMaxContentSize(1048576L);
            // Registered both as listener and as task, so completion and interruption can each
            // reach deliver, and done keeps it to one callback.
            request.addListener(task);
            request.addTask(task);
            request.start();
        }

        private static Bitmap bitmapOf(final Object obj) {
            // Any object other than a BitmapRequest gives null, so the callbacks go on without
            // that image.
            if (obj instanceof BitmapLoader.BitmapRequest) {
                return ((BitmapLoader.BitmapRequest) obj).get();
            }
            return null;
        }

        @Override
        public final void interruptThread(final Thread thread) {
            this.deliver(bitmapOf(thread));
        }

        @Override
        public final void consume(final Object item) {
            this.deliver(bitmapOf(item));
        }
    }

    /**
     * Settings of one notification channel; each getter returns the channel's own value if set,
     * else the global default from the owning NotificationConfig.
     */
    private static final class ChannelConfig implements XmlAttrReader.ValueItem {
        private final NotificationConfig notificationConfig;
        private IntValue accentColor = null;
        private IntValue lightColor = null;
        private int smallIcon = 0;
        /**
         * Integer so that null means unset; an explicitly parsed value, even 0, then overrides
         * defLargeIcon.
         */
        private Integer largeIcon = null;
        /**
         * Defaults to true; topics inherit it unless they set autoCancel themselves.
         */
        private boolean autoCancel = true;
        private int defMsgTitle = 0;
        private final Collection<TopicConfig> topics = new ArrayList<>(1);
        private int channelIdRes = 0;
        private int nameRes = 0;
        private int descRes = 0;
        /**
         * Null when no prio attribute was parsed; getChannelSpec then uses importance 1.
         */
        private Integer priority = null;
        /**
         * Built once by getChannelSpec and shared by every Notifier of this channel, including its
         * topics.
         */
        private ChannelSpec channelSpec = null;

        ChannelConfig(final NotificationConfig notificationConfig) {
            this.notificationConfig = notificationConfig;
        }

        private IntValue getAccentColor() {
            return this.accentColor == null ? this.notificationConfig.defAccentColor : this.accentColor;
        }

        private IntValue getLightColor() {
            if (this.lightColor == null) {
                // Falls back to the global light color, then to the global accent color; with only
                // defAccentColor set, the light color equals that accent.
                return this.notificationConfig.defLightColor == null ? this.notificationConfig.defAccentColor : this.notificationConfig.defLightColor;
            }
            return this.lightColor;
        }

        final int getDefMsgTitle() {
            return this.defMsgTitle == 0 ? this.notificationConfig.defMsgTitle : this.defMsgTitle;
        }

        final int getLargeIcon() {
            return this.largeIcon == null ? this.notificationConfig.defLargeIcon : this.largeIcon;
        }

        final ChannelSpec getChannelSpec() {
            // Built lazily under the instance lock; light color and priority are read only once,
            // so changes made after the first call have no effect.
            if (this.channelSpec == null) {
                synchronized (this) {
                    if (this.channelSpec == null) {
                        final ChannelOptions options = new ChannelOptions();
                        options.setImportance(this.priority == null ? 1 : priority).setLightColor(getLightColor());
                        channelSpec = new ChannelSpec(this.channelIdRes, this.nameRes, this.descRes, options);
                    }
                }
            }
            return this.channelSpec;
        }

        final int getSmallIcon() {
            // Zero means unset, so the channel takes DEF_SMALL_ICON; the XML offers no global
            // default for the small icon.
            return this.smallIcon == 0 ? DEF_SMALL_ICON : smallIcon;
        }

        final boolean isAutoCancel() {
            return this.autoCancel;
        }

        final TopicConfig findTopic(final String name) {
            // The first topic whose name matches wins; later topics with the same name are never
            // returned.
            for (final TopicConfig topic : this.topics) {
                if (topic.matchesName(name)) {
                    return topic;
                }
            }
            return null;
        }

        final void collectTopics(final Collection<String> topics) {
            for (final TopicConfig topic : this.topics) {
                topic.addNameIfSubscribed(topics);
            }
        }

        @Override
        public final boolean handleNode(final XmlAttrReader xml, final int index) {
            if (xml.isAtAttribute(index)) {
                if (xml.attributeNameIs("channel")) {
                    this.channelIdRes = xml.getAttribute().resourceOf(10);
                } else if (xml.attributeNameIs("title")) {
                    this.nameRes = xml.getAttribute().resourceOf(10);
                } else if (xml.attributeNameIs("descr")) {
                    this.descRes = xml.getAttribute().resourceOf(10);
                } else if (xml.attributeNameIs("accentColor")) {
                    this.accentColor = xml.getAttribute().toColorIntValue();
                } else if (xml.attributeNameIs("lightColor")) {
                    this.lightColor = xml.getAttribute().toColorIntValue();
                } else if (xml.attributeNameIs("prio")) {
                    this.priority = ChannelOptions.parseImportance(xml.getAttribute().toString());
                } else if (xml.attributeNameIs("smallIcon")) {
                    this.smallIcon = xml.getAttribute().resourceOf(5);
                } else if (xml.attributeNameIs("largeIcon")) {
                    this.largeIcon = xml.getAttribute().resourceOf(5);
                } else if (xml.attributeNameIs("autoCancel")) {
                    this.autoCancel = xml.getAttribute().toBoolean();
                } else if (xml.attributeNameIs("defMsgTitle")) {
                    this.defMsgTitle = xml.getAttribute().resourceOf(10);
                } else {
                    return false;
                }
                return true;
            } else if (xml.isAtNodeStart(index) && xml.nodeNameIs("id")) {
                this.topics.add(xml.parseElement(new TopicConfig(this)));
                return true;
            }
            return false;
        }
    }

    /**
     * A topic is itself a Notifier: each overridden getter returns the topic's value if set, else
     * the channel's value through super. Light color, priority and channel id come only from the
     * channel, because the channel spec is shared.
     */
    private static final class TopicConfig extends Notifier implements XmlAttrReader.ValueItem {
        @SuppressLint ("Range")
        private String name = "";
        /**
         * Defaults to true, so a topic is collected for subscription unless the XML sets
         * autoSubscribe to false.
         */
        private boolean autoSubscribe = true;
        private int smallIcon = 0;
        /**
         * Null means inherit from the channel, as does 0 for smallIcon and defMsgTitle.
         */
        private Integer largeIcon = null;
        private Boolean autoCancel = null;
        private IntValue accentColor = null;
        private int defMsgTitle = 0;

        TopicConfig(final ChannelConfig channel) {
            super(channel);
        }

        @Override
        protected final IntValue getAccentColor() {
            return this.accentColor == null ? super.getAccentColor() : accentColor;
        }

        @Override
        protected final int getDefMsgTitle() {
            return this.defMsgTitle == 0 ? super.getDefMsgTitle() : this.defMsgTitle;
        }

        @Override
        protected final int getLargeIcon() {
            return this.largeIcon == null ? super.getLargeIcon() : this.largeIcon;
        }

        @Override
        protected final int getSmallIcon() {
            return this.smallIcon == 0 ? super.getSmallIcon() : this.smallIcon;
        }

        @Override
        protected final boolean isAutoCancel() {
            return this.autoCancel == null ? super.isAutoCancel() : this.autoCancel;
        }

        final void addNameIfSubscribed(final Collection<String> topics) {
            if (this.autoSubscribe) {
                // Adds the name as parsed, which is an empty string when the topic has no name
                // attribute.
                topics.add(this.name);
            }
        }

        final boolean matchesName(final String name) {
            return StringUtils.equalsMaybeIgnoreCase(name, this.name, false);
        }

        @Override
        public final boolean handleNode(final XmlAttrReader xml, final int index) {
            // Only attributes are handled; topics take no child elements.
            if (xml.isAtAttribute(index)) {
                if (xml.attributeNameIs("name")) {
                    this.name = xml.getAttribute().toString();
                } else if (xml.attributeNameIs("autoSubscribe")) {
                    this.autoSubscribe = xml.getAttribute().toBoolean();
                } else if (xml.attributeNameIs("smallIcon")) {
                    this.smallIcon = xml.getAttribute().resourceOf(5);
                } else if (xml.attributeNameIs("largeIcon")) {
                    this.largeIcon = xml.getAttribute().resourceOf(5);
                } else if (xml.attributeNameIs("autoCancel")) {
                    this.autoCancel = xml.getAttribute().toBoolean();
                } else if (xml.attributeNameIs("accentColor")) {
                    this.accentColor = xml.getAttribute().toColorIntValue();
                } else if (xml.attributeNameIs("defMsgTitle")) {
                    this.defMsgTitle = xml.getAttribute().resourceOf(10);
                } else {
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Shows notifications for one channel; the protected getters supply the icon, color, title and
     * auto-cancel values, and TopicConfig overrides them.
     */
    public static class Notifier {
        private final ChannelConfig channel;

        Notifier(final ChannelConfig channel) {
            this.channel = channel;
        }

        private NotificationBuilder createBuilder(final Context context, final Bitmap picture) {
            final NotificationBuilder nb = this.channel.getChannelSpec().newBuilder()
                    .setSmallIcon(getSmallIcon())
                    .setAutoCancel(isAutoCancel())
                    .setTint(getAccentColor());
            // A valid downloaded picture is used as the large icon; otherwise the large icon
            // resource is applied.
            if (BitmapUtils.isValid(picture)) {
                return nb.setLargeIcon(picture);
            }
            return nb.setLargeIconResource(context, getLargeIcon());
        }

        private void onIconLoaded(final Intent intent, final String title, final String message, final Bitmap picture, final boolean behindSecureScreen, final AppContext appContext, final Bitmap bitmap) {
            // A missing bitmap, or a picture notification that could not be shown, falls back to a
            // text notification with picture as its large icon and no big text.
            if (bitmap == null || !showPicture(appContext.getAppContext(), intent, title, message, picture, bitmap, behindSecureScreen)) {
                showText(appContext.getAppContext(), intent, title, message, picture, null, behindSecureScreen);
            }
        }

        private void onIconLoadedWithUrl(final Intent intent, final String title, final String message, final String imageUrl, final boolean behindSecureScreen, final AppContext appContext, final Bitmap picture) {
            // Second step of a two-image load: the first download has become picture, and now the
            // fallback URL is loaded and shown through onIconLoaded.
            this.loadIconAndShow(appContext, intent, title, message, picture, imageUrl, behindSecureScreen);
        }

        private void onFallbackIconLoaded(final Intent intent, final String title, final String message, final String bigText, final boolean behindSecureScreen, final AppContext appContext, final Bitmap bitmap) {
            // The loaded bitmap, possibly null, becomes the large icon of a text notification that
            // carries bigText.
            showText(appContext.getAppContext(), intent, title, message, bitmap, bigText, behindSecureScreen);
        }

        private void loadIconAndShow(final AppContext appContext, final Intent intent, final String title, final String message, final Bitmap picture, final String imageUrl, final boolean behindSecureScreen) {
            // The lambda captures the notification data so onIconLoaded can finish the display
            // when the download ends.
            IconLoadTask.load(appContext, imageUrl, (appCtx, bmp) -> onIconLoaded(intent, title, message, picture, behindSecureScreen, appCtx, bmp));
        }

        private boolean showPicture(final Context context, final Intent intent, final String title, final String message, final Bitmap picture, final Bitmap bitmap, final boolean behindSecureScreen) {
            // A null picture style, which create returns for the bitmap it gets, leads to a text
            // notification instead.
            final PictureStyle pictStyle = PictureStyle.create(bitmap);
            if (pictStyle == null) {
                return showText(context, intent, title, message, picture, null, behindSecureScreen);
            }
            // An empty title takes the default title resource string, and an empty message then
            // repeats the title.
            final String msgTitle = StringUtils.isEmpty(title) ? StringUtils.getResourceStringOrEmpty(context, this.getDefMsgTitle()) : title;
            final String msgText = StringUtils.isEmpty(message) ? msgTitle : message;
            // With a valid picture, picture is the large icon and bitmap goes into the picture
            // style; otherwise bitmap is also the large icon and the large icon resource is passed
            // to the picture style.
            final boolean useAccent = BitmapUtils.isValid(picture);
            if (!useAccent) {
                pictStyle.setBigPictureResource(context, this.getLargeIcon());
            }
            return this.createBuilder(context, useAccent ? picture : bitmap).setTitle(msgTitle).setText(msgText).show(context, intent, pictStyle, behindSecureScreen);
        }

        private boolean showText(final Context context, final Intent intent, final String title, final String message, final Bitmap picture, final String bigText, final boolean behindSecureScreen) {
            // Returns false and shows nothing when title, message and bigText are all empty.
            if (StringUtils.allEmpty(title, message, bigText)) {
                return false;
            }
            final String msgTitle = StringUtils.isEmpty(title) ? StringUtils.getResourceStringOrEmpty(context, this.getDefMsgTitle()) : title;
            final String bigTxt = StringUtils.isNullOrEmpty(bigText) ? null : bigText;
            // The text falls back from message to bigText to title: with title and message empty
            // and bigText X, the title is the default title string and the text is X.
            final String msgText = StringUtils.isEmpty(message) ? (StringUtils.isEmpty(bigTxt) ? msgTitle : bigTxt) : message;
            return createBuilder(context, picture)
                    .setTitle(msgTitle).setText(msgText).show(context, intent, new TextStyle().setBigTextIfNotEmpty(bigTxt), behindSecureScreen);
        }

        /**
         * TopicConfig overrides these getters to apply topic values first.
         */
        protected IntValue getAccentColor() {
            return this.channel.getAccentColor();
        }

        protected int getDefMsgTitle() {
            return this.channel.getDefMsgTitle();
        }

        protected int getLargeIcon() {
            return this.channel.getLargeIcon();
        }

        protected int getSmallIcon() {
            return this.channel.getSmallIcon();
        }

        protected boolean isAutoCancel() {
            return this.channel.isAutoCancel();
        }

        public final void showWithIconUrl(final AppContext appContext, final Intent intent, final String title, final String message, final String imageUrl, final String fallbackImageUrl, final boolean behindSecureScreen) {
            // An image URL equal to the fallback, ignoring case, is dropped so the same image
            // isn't loaded twice. For imageUrl A and fallback B, A is loaded, then B, and B goes
            // into the picture style with A as large icon.
            final String fullUrl = StringUtils.equalsIgnoreCase(fallbackImageUrl, imageUrl) ? null : imageUrl;
            if (StringUtils.isEmpty(fullUrl)) {
                // Only the fallback is loaded; with no picture, showPicture passes the large icon
                // resource to the picture style.
                this.loadIconAndShow(appContext, intent, title, message, null, fallbackImageUrl, behindSecureScreen);
            } else {
                IconLoadTask.load(appContext, fullUrl, (appCtx, bmp) -> onIconLoadedWithUrl(intent, title, message, fallbackImageUrl, behindSecureScreen, appCtx, bmp));
            }
        }

        public final void showWithIcon(final AppContext appContext, final Intent intent, final String title, final String message, final String imageUrl, final String bigMessage, final boolean behindSecureScreen) {
            // Without an image URL the text notification is shown at once, using the large icon
            // resource.
            if (StringUtils.isEmpty(imageUrl)) {
                showText(appContext.getAppContext(), intent, title, message, null, bigMessage, behindSecureScreen);
            } else {
                // The downloaded bitmap becomes the large icon of a text notification, with
                // bigMessage as its big text.
                IconLoadTask.load(appContext, imageUrl, (appCtx, bmp) -> onFallbackIconLoaded(intent, title, message, bigMessage, behindSecureScreen, appCtx, bmp));
            }
        }
    }
}
