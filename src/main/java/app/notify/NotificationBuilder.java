/*
 * Builds and posts Android notifications: a ChannelSpec with its ChannelOptions describes a
 * channel and hands out builders, the fluent setters fill in icon, title, text and tint, and show
 * combines them with a Style. show first asks the Style for its expanded layout, then
 * buildNotification checks the content and, on API 26 and later, has the process-wide
 * ChannelRegistry create or update the channel once, and finally postNotification sends it under a
 * fresh tag and id. A missing manager, a null style result or rejected content makes show return
 * false without posting. The id counter and the registry are static and shared by all builders.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.ui.value.IntValue;
import app.util.Assertions;
import app.util.BitmapUtils;
import app.util.CameraFeatures;
import app.util.ContextUtils;
import app.util.ResourceId;
import app.util2.DateUtil;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Fluent builder that posts one notification through a registered channel; small icon 0 means
 * nothing is shown.
 */
public final class NotificationBuilder {
   /**
    * Shared by every builder; starts at Integer.MIN_VALUE from the static block and is only read
    * and advanced inside the synchronized nextNotificationId.
    */
   private static int nextId;
   /**
    * Fixed per builder; supplies the channel id string and, through its options, the priority set
    * when posting.
    */
   private final NotificationBuilder.ChannelSpec channelSpec;
   private int smallIcon;
   private boolean autoCancel;
   private Bitmap largeIcon;
   private IntValue tint;
   private CharSequence title;
   private CharSequence text;
   /**
    * When non-null, copied into the start intent before the PendingIntent is made, so the launched
    * activity receives these extras.
    */
   private Bundle extras;

   /**
    * Returns null unless smallIcon is non-zero and both title and text are non-empty.
    */
   private final NotificationCompat.Builder buildNotification(Context context, NotificationManager notificationManager, Intent intent, boolean createNewTask) {
      boolean enabled = Assertions.ENABLED;
      if (enabled) {
         Assertions.expectSame(this, "showNotification");
      }

      // Checks run in order small icon, title, text, and the first that fails ends at the shared
      // return null below.
      int smallIcon = this.smallIcon;
      if (smallIcon != 0) {
         CharSequence title = this.title;
         if (StringUtils.isNotEmpty(title)) {
            CharSequence text = this.getText();
            if (StringUtils.isNotEmpty(text)) {
               Bundle extras = this.extras;
               if (extras != null) {
                  // The caller's Intent object is changed in place: the extras and the new-task
                  // flag stay on it after this call.
                  intent.putExtras(extras);
               }

               // FLAG_ACTIVITY_NEW_TASK
               if (createNewTask) {
                  intent.addFlags(268435456);
               }

               // FLAG_ONE_SHOT | FLAG_UPDATE_CURRENT
               PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 1207959552);

               NotificationCompat.Builder notificationBuilder;
               // Channels exist only from API 26; there the channel must be ensured first and a
               // failure leaves no builder, while older versions skip registration and do not use
               // the channel id.
               if (Build.VERSION.SDK_INT >= 26) {
                  notificationBuilder = ChannelRegistry.getInstance().ensureChannel(context, notificationManager, this.channelSpec) ? new NotificationCompat.Builder(context, this.channelSpec.getChannelId().getName(context)) : null;
               } else {
                  notificationBuilder = new NotificationCompat.Builder(context, this.channelSpec.getChannelId().getName(context));
               }

               if (notificationBuilder != null) {
                  // setDefaults(-1) is DEFAULT_ALL (sound, vibration, lights); autoCancel is true
                  // unless setAutoCancel(false) was called.
                  notificationBuilder.setDefaults(-1).setSmallIcon(smallIcon).setContentTitle(title).setContentText(text).setAutoCancel(this.autoCancel);
                  Bitmap largeIcon = this.largeIcon;
                  // A large icon that BitmapUtils.isValid rejects is dropped and the notification
                  // is posted without it.
                  if (BitmapUtils.isValid(largeIcon)) {
                     notificationBuilder.setLargeIcon(largeIcon);
                  }

                  IntValue tint = this.tint;
                  if (tint != null) {
                     // The tint is resolved against the context only now, at build time.
                     notificationBuilder.setColor(tint.resolve(context));
                  }

                  notificationBuilder.setContentIntent(pendingIntent);
                  return notificationBuilder;
               }
            }
         }

         return null;
      }

      // Reached only when smallIcon is 0; the message text given here is as written.
      if (enabled) {
         Assertions.expectNotSame(this, "no small icon defined");
      }

      return null;
   }

   // Returns the current id and advances the counter, wrapping around at Integer.MAX_VALUE.
   private static final synchronized int nextNotificationId() {
      // Example: after the static start the calls return MIN_VALUE, MIN_VALUE+1 and so on; the
      // call that returns MAX_VALUE sets the next one back to MIN_VALUE.
      int id = nextId;
      if (id == Integer.MAX_VALUE) {
         nextId = Integer.MIN_VALUE;
      } else {
         nextId = id + 1;
      }

      return id;
   }

   private static final NotificationManager getNotificationManager(Context context) {
      // "notification" is Context.NOTIFICATION_SERVICE; a null result makes show return false.
      return (NotificationManager) context.getSystemService("notification");
   }

   private final void postNotification(Context context, NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder) {
      // The priority is the raw -2..2 value from ChannelOptions, which matches
      // NotificationCompat's PRIORITY_MIN..PRIORITY_MAX and is what devices below API 26 use in
      // place of channel importance.
      notificationBuilder.setPriority(this.channelSpec.getOptions().getImportance());
      // The tag joins the package name and the current formatted time; with the counter id it keys
      // the notification, so a second show normally posts a separate notification instead of
      // replacing the first.
      String tag = ContextUtils.getPackageName2(context) + "_unknown_" + DateUtil.formatNow();
      int id = nextNotificationId();
      if (Assertions.ENABLED) {
         Assertions.expectSame(this, "notify - tag: " + tag + ", id: " + id);
      }

      notificationManager.notify(tag, id, notificationBuilder.build());
   }

   /**
    * Also read by PictureStyle and TextStyle as their fallback text.
    */
   public final CharSequence getText() {
      return this.text;
   }

   public final NotificationBuilder setTint(IntValue intColor) {
      this.tint = intColor;
      return this;
   }

   public final NotificationBuilder setAutoCancel(boolean b) {
      this.autoCancel = b;
      return this;
   }

   public final NotificationBuilder setText(CharSequence text) {
      // Empty text is stored as null; with no text buildNotification rejects the content and
      // TextStyle produces no layout.
      this.text = StringUtils.emptyToNull(text);
      return this;
   }

   public final NotificationBuilder setLargeIcon(Bitmap bitmap) {
      this.largeIcon = bitmap;
      return this;
   }

   /**
    * Converts the drawable resource through BitmapUtils; if the result is not a valid bitmap it is
    * skipped when the notification is built.
    */
   public final NotificationBuilder setLargeIconResource(Context context, int resourceId) {
      return this.setLargeIcon(BitmapUtils.drawableToBitmap(context, resourceId));
   }

   public final NotificationBuilder setSmallIcon(int smallIcon) {
      this.smallIcon = smallIcon;
      return this;
   }

   public final NotificationBuilder setTitle(CharSequence title) {
      this.title = StringUtils.emptyToNull(title);
      return this;
   }

   /**
    * Order matters: the style is built before the content checks and channel registration, so a
    * style that yields null returns false without touching the registry. style itself must be
    * non-null, and PictureStyle.create can return null. Returns true only after notify has been
    * called.
    */
   public final boolean show(Context context, Intent startIntent, NotificationBuilder.Style style, boolean createNewTask) {
      NotificationManager notificationManager = getNotificationManager(context);
      if (notificationManager == null) {
         return false;
      } else {
         NotificationCompat.Style styleBuilder = style.buildStyle(context, this);
         if (styleBuilder == null) {
            return false;
         } else {
            NotificationCompat.Builder notificationBuilder = this.buildNotification(context, notificationManager, startIntent, createNewTask);
            if (notificationBuilder == null) {
               return false;
            } else {
               notificationBuilder.setStyle(styleBuilder);
               this.postNotification(context, notificationManager, notificationBuilder);
               return true;
            }
         }
      }
   }

   /**
    * Usually reached through ChannelSpec.newBuilder; autoCancel starts true, so tapping the
    * notification dismisses it unless setAutoCancel(false) is called.
    */
   public NotificationBuilder(NotificationBuilder.ChannelSpec channelSpec) {
      this.channelSpec = channelSpec;
      this.smallIcon = 0;
      // smallIcon starts at 0, so setSmallIcon must be called with a non-zero value before show can
      // succeed.
      this.autoCancel = true;
   }

   static {
      // The first id handed out is Integer.MIN_VALUE, so ids run upward through the whole int
      // range before they wrap.
      nextId = Integer.MIN_VALUE;
   }

   /**
    * Expanded layout showing a picture; create is the factory and returns null for an invalid
    * bitmap, so callers check the result before passing it to show.
    */
   public static class PictureStyle extends NotificationBuilder.Style {
      private final Bitmap picture;
      private CharSequence title;
      private AtomicReference<CharSequence> summary;
      private Bitmap bigPicture;

      protected PictureStyle(Bitmap picture) {
         this.picture = picture;
      }

      @Override
      protected NotificationCompat.Style buildStyle(Context context, NotificationBuilder builder) {
         // Title and bigPicture are added only when present, and the summary line falls back to
         // the notification text when no summary reference is held.
         NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(this.picture);
         CharSequence title = this.title;
         if (title != null) {
            pictureStyle.setBigContentTitle(title);
         }

         AtomicReference<CharSequence> summary = this.summary;
         CharSequence text;
         if (summary == null) {
            text = builder.getText();
         } else {
            text = summary.get();
         }

         if (text != null) {
            pictureStyle.setSummaryText(text);
         }

         // bigLargeIcon sets the large icon shown while the picture is expanded; it is skipped
         // unless the bitmap is valid.
         if (BitmapUtils.isValid(this.bigPicture)) {
            pictureStyle.bigLargeIcon(this.bigPicture);
         }

         return pictureStyle;
      }

      public final NotificationBuilder.PictureStyle setBigPicture(Bitmap bitmap) {
         this.bigPicture = bitmap;
         return this;
      }

      public final NotificationBuilder.PictureStyle setBigPictureResource(Context context, int resourceId) {
         Bitmap bigPicture = BitmapUtils.drawableToBitmap(context, resourceId);
         return this.setBigPicture(bigPicture);
      }

      public static NotificationBuilder.PictureStyle create(Bitmap bitmap) {
         return BitmapUtils.isValid(bitmap) ? new NotificationBuilder.PictureStyle(bitmap) : null;
      }
   }

   /**
    * Subclasses produce the NotificationCompat.Style for one show call; returning null makes show
    * return false and post nothing.
    */
   public static abstract class Style {
      protected abstract NotificationCompat.Style buildStyle(Context context, NotificationBuilder builder);
   }

   /**
    * Expanded text layout whose body is the notification text, or the text reference when one is
    * set, and whose bigText field becomes the expanded title.
    */
   public static class TextStyle extends NotificationBuilder.Style {
      private CharSequence bigText;
      private CharSequence summary;
      private AtomicReference<CharSequence> text;

      @Override
      protected NotificationCompat.Style buildStyle(Context context, NotificationBuilder builder) {
         AtomicReference<CharSequence> textRef = this.text;
         CharSequence text;
         if (textRef == null) {
            text = builder.getText();
         } else {
            text = textRef.get();
         }

         // With no text there is no layout, so show fails before the notification is built.
         if (text == null) {
            return null;
         }

         NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText(text);
         CharSequence bigText = this.bigText;
         if (bigText != null) {
            textStyle.setBigContentTitle(bigText);
         }

         CharSequence summary = this.summary;
         if (summary != null) {
            textStyle.setSummaryText(summary);
         }

         return textStyle;
      }

      public final NotificationBuilder.TextStyle setBigText(CharSequence text) {
         this.bigText = text;
         return this;
      }

      /**
       * Empty input stores null, so it clears any earlier expanded title rather than leaving it in
       * place.
       */
      public final NotificationBuilder.TextStyle setBigTextIfNotEmpty(CharSequence text) {
         return this.setBigText(StringUtils.isEmpty(text) ? null : text);
      }
   }

   /**
    * Process-wide cache of channels already ensured, keyed by the ChannelSpec's int resource id;
    * the NotificationManager is asked to create or update a channel only on the first
    * ensureChannel for each id.
    */
   private static final class ChannelRegistry {
      private static NotificationBuilder.ChannelRegistry instance;
      /**
       * Plain list, guarded by synchronizing on the registry in findId and ensureChannel.
       */
      private final Collection<Integer> ids = new ArrayList<>();

      /**
       * Linear scan that returns the boxed entry or null; ensureChannel uses it only as a presence
       * test.
       */
      private final synchronized Integer findId(int channelId) {
         for (Integer id : this.ids) {
            if (id.intValue() == channelId) {
               return id;
            }
         }

         return null;
      }

      /**
       * Matches by the channel id string, unlike findId, which compares the int key.
       */
      private static final NotificationChannel findChannel(Iterable<NotificationChannel> channels, String channelId) {
         for (NotificationChannel channel : channels) {
            if (channelId.equals(channel.getId())) {
               return channel;
            }
         }

         return null;
      }

      static final NotificationBuilder.ChannelRegistry getInstance() {
         // Reads without locking first; only when it finds null does createInstance lock the class
         // and check again, so a single registry is stored.
         NotificationBuilder.ChannelRegistry registry = instance;
         return registry == null ? createInstance() : registry;
      }

      private static final synchronized NotificationBuilder.ChannelRegistry createInstance() {
         if (instance == null) {
            instance = new NotificationBuilder.ChannelRegistry();
         }

         return instance;
      }

      private static final List<NotificationChannel> getChannels(NotificationManager manager) {
         try {
            // getNotificationChannels exists from API 26, which is the only path that reaches
            // here; any exception is reported and turned into null, so ensureChannel returns
            // false.
            return manager.getNotificationChannels();
         } catch (Exception exception) {
            Assertions.expectFlag(NotificationBuilder.ChannelRegistry.class, exception, true);
            return null;
         }
      }

      final synchronized boolean ensureChannel(Context context, NotificationManager manager, NotificationBuilder.ChannelSpec spec) {
         // Worked case: an id string of 41 characters fails the length check and returns false
         // before the id is recorded, so the next call tries again; an empty id string fails the
         // same way.
         int channelId = spec.getChannelId().getResId();
         if (this.findId(channelId) != null) {
            return true;
         } else {
            String channelIdStr = spec.getChannelId().getName(context);
            if (StringUtils.isEmpty(channelIdStr)) {
               if (Assertions.ENABLED) {
                  Assertions.expectNotSame(this, "Channel must have an identifier!");
               }

               return false;
            } else if (channelIdStr.length() > 40) {
               if (Assertions.ENABLED) {
                  Assertions.expectNotSame(this, "Channel-identifier is too long (max 40, current is " + channelIdStr.length() + "!");
               }

               return false;
            } else {
               List<NotificationChannel> channels = getChannels(manager);
               if (channels == null) {
                  return false;
               } else {
                  // Recorded before create or update runs, so later calls for this id return true
                  // at once without asking the manager again, including when the attempt below
                  // throws.
                  this.ids.add(channelId);
                  NotificationChannel channel = findChannel(channels, channelIdStr);

                  try {
                     // A channel the manager does not know is created from the spec; an existing
                     // one keeps its settings and only gets name, description and badge changes.
                     if (channel == null) {
                        spec.create(context, manager);
                     } else {
                        spec.update(context, manager, channel);
                     }
                  } catch (Exception exception) {
                     Assertions.expectFlag(this, exception, true);
                     return false;
                  }

                  return true;
               }
            }
         }
      }
   }

   /**
    * Describes one channel: the ResourceId supplies both the int key for ChannelRegistry through
    * getResId and the channel id string through getName, the name and description come from string
    * resources, and the options hold importance, lights, sound, vibration and badge.
    */
   public static final class ChannelSpec {
      private final ResourceId channelId;
      private final int nameResId;
      private final int descResId;
      private final NotificationBuilder.ChannelOptions options;

      public final NotificationBuilder newBuilder() {
         return new NotificationBuilder(this);
      }

      final void create(Context context, NotificationManager manager) {
         String name = StringUtils.getResourceStringOrEmpty(context, this.nameResId);
         String desc = StringUtils.getResourceStringOrEmpty(context, this.descResId);
         // IMPORTANCE_DEFAULT
         NotificationChannel channel = new NotificationChannel(this.channelId.getName(context), name, 3);
         channel.setDescription(desc);
         // apply then sets the importance from the options, so the 3 passed above is only the
         // starting value.
         this.options.apply(context, channel);
         if (Assertions.ENABLED) {
            Assertions.expectSame(this, "createNotificationChannel: " + channel);
         }

         manager.createNotificationChannel(channel);
      }

      final ResourceId getChannelId() {
         return this.channelId;
      }

      final NotificationBuilder.ChannelOptions getOptions() {
         return this.options;
      }

      final void update(Context context, NotificationManager manager, NotificationChannel channel) {
         String newName = StringUtils.getResourceStringOrEmpty(context, this.nameResId);
         String newDesc = StringUtils.getResourceStringOrEmpty(context, this.descResId);
         boolean update = false;
         // The channel's CharSequence name is turned into a String before the null-safe comparison
         // with the resource text.
         if (!StringUtils.equalsNullSafe(newName, StringUtils.toStringOrNull(channel.getName()))) {
            channel.setName(newName);
            update = true;
         }

         if (!StringUtils.equalsNullSafe(newDesc, channel.getDescription())) {
            channel.setDescription(newDesc);
            update = true;
         }

         // The badge is compared separately and ChannelOptions writes it onto the channel object;
         // importance, lights, sound and vibration are not revisited for an existing channel.
         boolean badgeChanged = this.options.updateBadge(channel);
         if (badgeChanged || update) {
            if (Assertions.ENABLED) {
               Assertions.expectSame(this, "updateNotificationChannel: " + channel);
            }

            // Submitting a channel whose id already exists updates that channel instead of adding
            // a new one; this happens only when something changed.
            manager.createNotificationChannel(channel);
         }

      }

      /**
       * The int channelId is wrapped in ResourceId; the name and description resources are read
       * with whatever context is given at create or update time.
       */
      public ChannelSpec(int channelId, int nameResId, int descResId, NotificationBuilder.ChannelOptions options) {
         this.channelId = new ResourceId(channelId);
         this.nameResId = nameResId;
         this.descResId = descResId;
         this.options = options;
      }
   }

   /**
    * Mutable settings for one channel; the constructor sets priority 0, sound type 2,
    * CameraFeatures.vibratePattern and a shown badge, with no light color.
    */
   public static final class ChannelOptions {
      private int importance = 0;
      private IntValue lightColor;
      private int soundType;
      private long[] vibrationPattern;
      private boolean showBadge;

      // Maps the notification priority scale (-2..2) to NotificationManager importance levels.
      private final int toImportance() {
         // Example: parseImportance("high") gives 1, which maps to 4 (IMPORTANCE_HIGH); 0 and any
         // value outside -2..2 fall to 3 (IMPORTANCE_DEFAULT).
         switch(this.importance) {
         case -2:
            return 1;
         case -1:
            return 2;
         case 1:
            return 4;
         case 2:
            return 5;
         default:
            return 3;
         }
      }

      private final Uri getSoundUri() {
         int id = this.soundType;
         // 1, 2 and 4 are RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any
         // other soundType gives null, and apply then leaves the channel's sound as it is.
         switch(id) {
         case 1:
         case 2:
         case 4:
            return RingtoneManager.getDefaultUri(id);
         default:
            return null;
         }
      }

      /**
       * Case-insensitive: "max" gives 2, "high" 1, "low" -1, "min" -2 and anything else 0; value
       * must be non-null because equalsIgnoreCase is called on it.
       */
      public static final int parseImportance(String value) {
         if (value.equalsIgnoreCase("max")) {
            return 2;
         } else if (value.equalsIgnoreCase("high")) {
            return 1;
         } else if (value.equalsIgnoreCase("low")) {
            return -1;
         } else {
            return value.equalsIgnoreCase("min") ? -2 : 0;
         }
      }

      final void apply(Context context, NotificationChannel channel) {
         // Runs only when a channel is created; lights are switched on exactly when a light color
         // is set, and vibration only for a non-null, non-empty pattern.
         channel.setImportance(this.toImportance());
         if (this.lightColor == null) {
            channel.enableLights(false);
         } else {
            channel.enableLights(true);
            channel.setLightColor(this.lightColor.resolve(context));
         }

         channel.setShowBadge(this.showBadge);
         Uri soundUri = this.getSoundUri();
         if (soundUri != null) {
            channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
         }

         if (this.vibrationPattern != null && this.vibrationPattern.length != 0) {
            channel.enableVibration(true);
            channel.setVibrationPattern(this.vibrationPattern);
         } else {
            channel.enableVibration(false);
         }

      }

      /**
       * Raw -2..2 value that postNotification uses as the builder priority, whereas toImportance
       * converts it for channels.
       */
      final int getImportance() {
         return this.importance;
      }

      public final NotificationBuilder.ChannelOptions setImportance(int importance) {
         this.importance = importance;
         return this;
      }

      public final NotificationBuilder.ChannelOptions setLightColor(IntValue color) {
         this.lightColor = color;
         return this;
      }

      final boolean updateBadge(NotificationChannel channel) {
         boolean changed = false;
         // Reports whether the channel needed a change, so update knows whether to submit the
         // channel again.
         if (this.showBadge != channel.canShowBadge()) {
            changed = true;
            channel.setShowBadge(this.showBadge);
         }

         return changed;
      }

      public ChannelOptions() {
         this.lightColor = null;
         this.soundType = 2;
         this.vibrationPattern = CameraFeatures.vibratePattern;
         this.showBadge = true;
      }
   }
}
