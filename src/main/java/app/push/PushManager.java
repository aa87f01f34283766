/*
 * Keeps one process-wide push registration state, loaded from an encrypted JSON file, and sends
 * changed device fields to a server on a background thread. Callers change the state through
 * update(), which runs a consumer, writes the file when change flags are pending, and starts a
 * PushRegistrationThread. The thread waits, obtains a server token, posts the pending DataItems as
 * JSON, and on a 2xx reply commits each item into PushRequestData. Those commits raise change
 * codes through ChangeListener into PushRegistration.pendingFlags, and the final flush persists
 * them. RetryTimers hold per-request back-off dates, which are saved with the rest, and shared
 * state is guarded by the PushRegistration monitor.
 */
package app.push;

import android.content.Context;
import android.os.Parcelable;

import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.callbacks.StreamWriter;
import app.callbacks.TextProvider;
import app.callbacks.ThreadInterruptHandler;
import app.callbacks.ThreadSafeContextProvider;
import app.checksum.RsaKey;
import app.checksum.StreamCrypto;
import app.download.ConnectionLoader;
import app.download.FileBackedLoader;
import app.download.NoContentLoader;
import app.download.ParsedLoader;
import app.net.ConnectionHeaders;
import v7.ExtraInfo;
import w7.FailureListener;
import w7.ResponseListener;
import w7.TransformInfo;
import app.push.config.PushSettings;
import app.ui.value.TextValue;
import app.util.AppContext;
import app.util.Assertions;
import app.util.CameraFeatures;
import app.util.ContextUtils;
import app.util.CountryCode;
import app.util.JsonParser;
import app.util.JsonWriter;
import app.util.Language;
import app.util.Nulls;
import app.util.Pair3;
import app.util2.DateUtil;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.util2.TaskThread;
import app.util3.ItemConsumer;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class PushManager {
    /**
     * The single registration, created lazily by getInstance under the PushManager class lock and
     * read without a lock by getInstanceFor.
     */
    private static PushRegistration instance;

    /**
     * Dialog whose positive result sets push mode 2 and whose negative result sets mode 1; any
     * other result leaves the mode as it was.
     */
    public static final class PushSettingsDialog extends ContentDialog {
        /**
         * Becomes true once any dialog instance has been constructed in this process, including
         * instances recreated through CREATOR; it is never reset.
         */
        private static boolean initialized = false;
        /**
         * Recreates the dialog from a parcel through createInstance, so the constructor below runs
         * again and the initialized flag is set.
         */
        public static final Parcelable.Creator<PushSettingsDialog> CREATOR = new ParcelableItemCreator<PushSettingsDialog>() {
            @Override
            protected PushSettingsDialog createInstance() {
                return new PushSettingsDialog();
            }

            @Override
            public PushSettingsDialog[] newArray(int size) {
                return new PushSettingsDialog[size];
            }
        };

        PushSettingsDialog() {
            // The unlocked read only skips the lock once the flag is already true; the write
            // itself happens under the class monitor that isInitialized also uses.
            if (!initialized) {
                synchronized (PushSettingsDialog.class) {
                    initialized = true;
                }
            }
        }

        static final boolean isInitialized() {
            boolean z;
            synchronized (PushSettingsDialog.class) {
                z = initialized;
            }
            return z;
        }

        @Override
        protected final void notifyListener(BaseActivity activity, DialogResult result) {
            final Boolean enabledObj;
            // Only the positive and negative results map to a Boolean; a null enabledObj means the
            // registration is not touched at all.
            switch (result) {
                case drPositive:
                    enabledObj = Boolean.valueOf(true);
                    break;
                case drNegative:
                    enabledObj = Boolean.valueOf(false);
                    break;
                default:
                    enabledObj = null;
                    break;
            }
            if (enabledObj != null) {
                // update() runs this consumer under the PushManager class lock, then writes the
                // file and restarts the upload thread, so a choice here leads straight to a new
                // transfer.
                PushManager.update(activity.getThreadSafeContext(), new ItemConsumer<PushRegistration>() {
                    @Override
                    public void consume(PushRegistration item) {
                        // Mode 2 means enabled and 1 means disabled; describeStatus and
                        // shouldSkipOnce treat every other value, including the initial 0, as "not
                        // asked".
                        item.setPushMode(enabledObj.booleanValue() ? 2 : 1);
                    }
                });
            }
            // Called on every path, after any mode change, so the base dialog's listeners see the
            // result once the registration has been updated.
            super.notifyListener(activity, result);
        }
    }

    /**
     * Mirrors the values the server has accepted. Each field sits in a ValueHolder with its own
     * single-bit change code, so the codes can be ORed together in pendingFlags. It is read from
     * and written to the "dtl" object of the saved file.
     */
    private static final class PushRequestData implements JsonParser.Visitor, JsonWriter.ObjectBody, ChangeListener {
        private final ValueHolder<List<String>> channels = new ValueHolder(4096);
        private final ValueHolder<String> deviceId = new ValueHolder(256);
        private final ValueHolder<Boolean> sandboxMode = new ValueHolder(1024);
        private final ValueHolder<String> user = new ValueHolder(2048);
        private final ValueHolder<String> androidVersion = new ValueHolder(64);
        private final ValueHolder<Boolean> debugMode = new ValueHolder(512);
        private final ValueHolder<String> language = new ValueHolder(16);
        /**
         * Set to the owning PushRegistration; clearUserState sets it to null so that items still
         * referring to a detached state no longer raise flags.
         */
        private ChangeListener listener = null;
        private final ValueHolder<String> osVersion = new ValueHolder(128);
        private final ValueHolder<String> platform = new ValueHolder(8);
        private final ValueHolder<String> region = new ValueHolder(32);
        private final ValueHolder<Integer> receiveMode = new ValueHolder(4);
        private final ValueHolder<String> token = new ValueHolder(2);
        private final ValueHolder<Date> updateDate = new ValueHolder(8192);

        PushRequestData(ChangeListener listener) {
            setListener(listener);
        }

        /**
         * Creates the list lazily, so buildItems returns null when no field differs and no request
         * is needed.
         */
        private static final <E> List<E> appendItem(List<E> items, E item) {
            if (items == null) {
                items = new ArrayList(1);
            }
            items.add(item);
            return items;
        }

        /**
         * A null date counts as stale. The two times are ordered before subtracting, so a date
         * lying in the future, for example after the clock moved back, is measured by its distance
         * from now. A date 30 days old gives true; one 10 days old gives false.
         */
        private static final boolean isDateStale(Date d) {
            if (d == null) {
                return true;
            }
            long min = d.getTime();
            long max = new Date().getTime();
            if (max < min) {
                long swap = min;
                min = max;
                max = swap;
            }
            // 28 days in milliseconds
            if (max - min <= 2419200000L) {
                return false;
            }
            return true;
        }

        /**
         * The comparison is order-sensitive and by position: ["a","b"] against ["b","a"] counts as
         * changed. A null old list always counts as changed; channels must be non-null because its
         * size is read.
         */
        private static final boolean channelsChanged(List<String> old, List<String> channels) {
            if (old == null) {
                return true;
            }
            int oldSize = old.size();
            int size = channels.size();
            if (oldSize != size) {
                return true;
            }
            for (int i = 0; i < size; i++) {
                if (!StringUtils.equalsNullSafe(old.get(i), channels.get(i))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final boolean handle(JsonParser parser, int index) {
            ValueHolder valueHolder;
            Object value;
            if (parser.isStringAt(index)) {
                if (parser.textEquals("tkn")) {
                    valueHolder = this.token;
                    value = parser.getValue().toString();
                } else if (parser.textEquals("rcv")) {
                    valueHolder = this.receiveMode;
                    value = Integer.valueOf(parser.getValue().asInt());
                } else if (parser.textEquals("pf")) {
                    valueHolder = this.platform;
                    value = parser.getValue().toString();
                } else if (parser.textEquals("lng")) {
                    valueHolder = this.language;
                    value = parser.getValue().toString();
                } else if (parser.textEquals("reg")) {
                    valueHolder = this.region;
                    value = parser.getValue().toString();
                } else if (parser.textEquals("avs")) {
                    valueHolder = this.androidVersion;
                    value = parser.getValue().toString();
                } else if (parser.textEquals("os")) {
                    valueHolder = this.osVersion;
                    value = parser.getValue().toString();
                } else if (parser.textEquals("dvc")) {
                    valueHolder = this.deviceId;
                    value = parser.getValue().toString();
                } else if (parser.textEquals("dbg")) {
                    valueHolder = this.debugMode;
                    value = Boolean.valueOf(parser.getValue().isTrue());
                } else if (parser.textEquals("sbx")) {
                    valueHolder = this.sandboxMode;
                    value = Boolean.valueOf(parser.getValue().isTrue());
                } else if (parser.textEquals("usr")) {
                    valueHolder = this.user;
                    value = parser.getValue().toString();
                } else if (parser.textEquals("upd")) {
                    valueHolder = this.updateDate;
                    value = parser.getValue().asDate();
                } else {
                    return false;
                }
                valueHolder.set(value);
                return true;
            } else if (parser.isArrayBeginAt(index) && parser.textEquals("chn")) {
                this.channels.set(parser.readStrings(new ArrayList(), 0));
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns a single item that clears the user field on the server and commits "" locally;
         * it returns null when no user is stored, so getCacheUpdateTask then builds no task.
         */
        final List<DataItem> createUserItems() {
            if (StringUtils.isNotEmpty(this.user.get())) {
                List<DataItem> items = new ArrayList(1);
                items.add(new StringDataItem(this, this.user, "", "usr"));
                return items;
            }
            return null;
        }

        /**
         * Compares each current device value with the stored one and adds an item only for
         * differences, unless allRequired forces every field. An item carries the new value, and
         * only its commit after a 2xx reply writes it into the holder. Example: stored language
         * "en", current "de" gives a StringDataItem for "lng" with "de".
         */
        final List<DataItem> buildItems(Context context, boolean allRequired, CharSequence newUserId, List<String> newChannels) {
            String newPlatform;
            // The platform string depends only on CameraFeatures.isQnx(), so a stored value that
            // differs from it is resent.
            if (CameraFeatures.isQnx()) {
                newPlatform = "BlackBerry";
            } else {
                newPlatform = "Android";
            }
            Integer mode = this.receiveMode.get();
            List<DataItem> list = null;
            // The receive mode always targets 1; an item is added when nothing is stored or the
            // stored value is different.
            if (allRequired || mode == null || 1 != mode.intValue()) {
                list = appendItem(null, new IntegerDataItem(this, this.receiveMode, 1, "rcv"));
            }
            if (allRequired || !StringUtils.equalsNullSafe(newPlatform, this.platform.get())) {
                list = appendItem(list, new StringDataItem(this, this.platform, newPlatform, "pf"));
            }
            String lang = Language.defaultCode();
            if (allRequired || !StringUtils.equalsNullSafe(lang, this.language.get())) {
                list = appendItem(list, new StringDataItem(this, this.language, lang, "lng"));
            }
            String newRegion = CountryCode.currentCountry();
            if (allRequired || !StringUtils.equalsNullSafe(newRegion, this.region.get())) {
                list = appendItem(list, new StringDataItem(this, this.region, newRegion, "reg"));
            }
            String newAndroidVersion = ContextUtils.getVersionName(context);
            if (allRequired || !StringUtils.equalsNullSafe(newAndroidVersion, this.androidVersion.get())) {
                list = appendItem(list, new StringDataItem(this, this.androidVersion, newAndroidVersion, "avs"));
            }
            String version = ContextUtils.getAndroidRelease();
            // A null release is replaced by "0" so it compares and stores as a stable non-null
            // value.
            if (version == null) {
                version = "0";
            }
            if (allRequired || !StringUtils.equalsNullSafe(version, this.osVersion.get())) {
                list = appendItem(list, new StringDataItem(this, this.osVersion, version, "os"));
            }
            String model = ContextUtils.getDeviceModel();
            // A null model becomes the empty string, which is then compared and sent like any
            // other model name.
            if (model == null) {
                model = "";
            }
            if (allRequired || !StringUtils.equalsNullSafe(model, this.deviceId.get())) {
                list = appendItem(list, new StringDataItem(this, this.deviceId, model, "dvc"));
            }
            Boolean flag = this.debugMode.get();
            // Debug and sandbox always target false, and each is sent when its stored value is
            // missing or true.
            if (allRequired || flag == null || flag.booleanValue()) {
                list = appendItem(list, new BooleanDataItem(this, this.debugMode, Boolean.valueOf(false), "dbg"));
            }
            flag = this.sandboxMode.get();
            if (allRequired || flag == null || flag.booleanValue()) {
                list = appendItem(list, new BooleanDataItem(this, this.sandboxMode, Boolean.valueOf(false), "sbx"));
            }
            // Here the user field is only ever cleared, and only when a user is stored but no user
            // id is set now; a user is stored only through UserDataTask.beforeFlush.
            if (StringUtils.isNotEmpty(this.user.get()) && StringUtils.isEmpty(newUserId)) {
                list = appendItem(list, new StringDataItem(this, this.user, "", "usr"));
            }
            // The cast is needed because channels is a raw ValueHolder; channelsChanged relies on
            // newChannels being non-null, which buildRequests guarantees by returning earlier on a
            // null or empty list.
            if (allRequired || channelsChanged((List) this.channels.get(), newChannels)) {
                list = appendItem(list, new ListDataItem(this, this.channels, newChannels, "chn"));
            }
            // With no differences and an update date under 28 days old, null means no request is
            // sent. Otherwise a DateDataItem is appended, so the server is contacted at least once
            // per 28 days and the commit refreshes the date. Example: nothing differs and the last
            // update is 30 days old, giving a list with just the date item.
            if (list == null && !isDateStale(this.updateDate.get())) {
                return list;
            }
            return appendItem(list, new DateDataItem(this, this.updateDate));
        }

        @Override
        public final void onChanged(Object source, int changeCode) {
            ChangeListener current = this.listener;
            if (current != null) {
                current.onChanged(this, changeCode);
            }
        }

        /**
         * True once a token has been committed through a TokenResetItem or loaded from the file.
         */
        final boolean hasToken() {
            return StringUtils.isNotEmpty(this.token.get());
        }

        @Override
        public final void writeTo(JsonWriter.ObjectWriter writer) throws IOException {
            writer.writeStringOption("tkn", this.token.get(), 4).writeBoxedInt("rcv", this.receiveMode.get(), 3, 0).writeStringOption("pf", this.platform.get(), 3).writeStringOption("lng", this.language.get(), 3).writeStringOption("reg", this.region.get(), 3).writeStringOption("avs", this.androidVersion.get(), 3).writeStringOption("os", this.osVersion.get(), 3).writeStringOption("dvc", this.deviceId.get(), 3).writeBoxedBoolean("dbg", this.debugMode.get(), true, 3, 0).writeBoxedBoolean("sbx", this.sandboxMode.get(), true, 3, 0).writeStringOption("usr", this.user.get(), 4).writeStringCollection("chn", (Collection) this.channels.get(), 4, 4).writeDate("upd", this.updateDate.get(), 3, 0);
        }

        /**
         * StringUtils.equalsNullSafe is used, so two nulls count as the same token.
         */
        final boolean hasSameToken(String tokenValue) {
            return StringUtils.equalsNullSafe(tokenValue, this.token.get());
        }

        final boolean hasSameUser(String idValue) {
            return StringUtils.equalsNullSafe(idValue, this.user.get());
        }

        final void setListener(ChangeListener newListener) {
            this.listener = newListener;
        }

        /**
         * Stores the given string in the token holder and raises that holder's change code;
         * TokenResetItem calls this with the token the server has just accepted.
         */
        final void addChannel(String name) {
            this.token.setAndNotify(this, name);
        }

        /**
         * Raises the user holder's change code only when the id differs from the stored one.
         */
        final void setUser(String idValue) {
            this.user.setAndNotify(this, idValue);
        }
    }

    /**
     * Holds the persistent registration: it acts as the JSON load handler, as the body writer for
     * the encrypted file, as the ChangeListener that collects pendingFlags, and as the handler
     * told when a thread stops.
     */
    public static final class PushRegistration implements JsonParser.EndHandler<AtomicReference<Long>>, JsonWriter.ObjectBody, StreamWriter<OutputStream>, ChangeListener, ThreadInterruptHandler {
        /**
         * Encrypted file that loadConfig reads from and flushChanges writes this object to through
         * writeTo(OutputStream).
         */
        private static final StreamCrypto.EncryptedFile config = new StreamCrypto.EncryptedFile("csfcm", "reg.json", true, "push");
        /**
         * While true, refreshRegistration merges the configured topics after each app version
         * change; it is written to the file only when false.
         */
        private boolean attentionNeeded = true;
        private ResultCallback callback = null;
        /**
         * Back-off for full requests, the ones built with cached set to true and saved under
         * "rdcc".
         */
        private final RetryTimer clientCache = new RetryTimer(this);
        /**
         * Back-off for incremental requests, saved under "rdcu".
         */
        private final RetryTimer clientUpdate = new RetryTimer(this);
        private List<String> disabledChannels = null;
        private List<String> enabledChannels = null;
        /**
         * OR of every change code raised since the last successful file write; a nonzero value
         * means the file lags behind memory.
         */
        private int pendingFlags = 0;
        private int pushMode = 0;
        /**
         * Set by the first shouldSkipOnce call while no push mode is chosen.
         */
        private boolean requestedOnce = false;
        /**
         * Back-off for the server-token request made by RetryableTokenTask, saved under "rdst";
         * setToken leaves it alone.
         */
        private final RetryTimer retryStore = new RetryTimer(this);
        /**
         * Back-off for the third-party user request, saved under "rd3p".
         */
        private final RetryTimer serverUser = new RetryTimer(this);
        /**
         * App version code at which configured topics were last merged; refreshRegistration
         * compares it to the installed version code.
         */
        private Integer notifyNumber = Integer.valueOf(0);
        private String token = null;
        /**
         * The running upload thread, replaced by startUpdate and cleared by
         * interruptThread(Thread) when that thread reports it has stopped.
         */
        private TaskThread thread = null;
        private PushRequestData userState = null;
        /**
         * Set by addChannelName so sortChannels re-sorts only after channels were appended.
         */
        private boolean userTokenReceived = false;
        private String userId = null;

        PushRegistration() {
        }

        private final boolean loadConfig(Context context) {
            // Parses the file with this object as handler and an AtomicReference that collects the
            // saved time for end(); when this returns false, getInstance discards the object and
            // starts from a new one.
            return JsonParser.parseWith(new JsonParser.Builder().withStream(config.openInputOrNull(context)), new AtomicReference(null), this);
        }

        /**
         * Sorts the enabled channels case-insensitively and clears the flag, so repeated flushes
         * sort only once after each batch of additions.
         */
        private final void sortChannels() {
            synchronized (this) {
                if (this.userTokenReceived) {
                    List<String> channels = this.enabledChannels;
                    if (channels != null) {
                        Collections.sort(channels, channelComparator());
                    }
                    this.userTokenReceived = false;
                }
            }
        }

        private final void addChannelName(String name) {
            // channelList() creates the enabled list on first use; only the flag update takes the
            // monitor.
            channelList().add(name);
            synchronized (this) {
                this.userTokenReceived = true;
            }
        }

        /**
         * Acts only when the installed version code differs from notifyNumber. Each configured
         * topic is added when it is in neither the enabled nor the disabled list, ignoring case,
         * so topics the user disabled stay disabled. Example: enabled ["news"], disabled
         * ["Sport"], topics ["sport","weather"] gives only "weather" added.
         */
        private final void refreshRegistration(AppContext context) {
            int newVersion = ContextUtils.getVersionCode(context.getAppContext());
            Integer number = this.notifyNumber;
            if (number == null || newVersion != number.intValue()) {
                if (this.attentionNeeded) {
                    List<String> channels = new ArrayList();
                    PushSettings.getNotificationConfig(context).collectTopics(channels);
                    while (channels.size() > 0) {
                        String channelName = channels.get(0);
                        if (!isChannelKnown(channelName)) {
                            addChannelName(channelName);
                        }
                        channels.remove(0);
                    }
                    sortChannels();
                }
                // The version is recorded even when attentionNeeded is false, so the merge check
                // does not repeat until the version changes again.
                this.notifyNumber = Integer.valueOf(newVersion);
                // Marks the state as changed so the flush that follows writes the new version and
                // channels to the file.
                onChanged(this, 8192);
                flushChanges(context);
            }
        }

        private static final Comparator<String> channelComparator() {
            return new Comparator<String>() {
                @Override
                public final int compare(String o1, String o2) {
                    return StringUtils.compareStrings(o1, o2, true);
                }
            };
        }

        /**
         * Returns null when no token is set, while the server-token timer is pending, or when
         * neither a client nor a user task is needed; otherwise the thread receives both tasks and
         * a RetryableTokenTask bound to retryStore.
         */
        private final PushRegistrationThread createRegistrationThread(AppContext context) {
            if (Assertions.ENABLED) {
                Assertions.expectSame(PushRegistrationThread.class, "create thread begin");
            }
            PushRegistrationThread thread = null;
            String currentToken = this.token;
            if (!StringUtils.isEmpty(currentToken)) {
                if (this.retryStore.isPending()) {
                    if (Assertions.ENABLED) {
                        Assertions.expectSame(PushRegistrationThread.class, "server token is in retry later mode");
                    }
                } else {
                    ClientDataTask clientTask = getCacheStoreTask(context, currentToken);
                    UserDataTask userTask = createUserRequest(context);
                    if (!(clientTask == null && userTask == null)) {
                        thread = new PushRegistrationThread(context, currentToken, this, new RetryableTokenTask(this, this.retryStore), clientTask, userTask);
                    }
                }
            }
            if (Assertions.ENABLED) {
                Assertions.expectSame(PushRegistrationThread.class, "create thread end: " + thread);
            }
            return thread;
        }

        /**
         * Runs under the monitor. A missing token or a pending timer gives null. When push is not
         * enabled or no channel is enabled, a state whose token never reached the server, or any
         * cached call, is dropped and saved locally; otherwise a ChannelClearItem asks the server
         * to clear channels. With push enabled and channels set, buildItems decides the fields,
         * with cached forcing all of them.
         */
        private final List<DataItem> buildRequests(AppContext context, boolean cached, String token, RetryTimer retryTimer) {
            synchronized (this) {
                if (StringUtils.isEmpty(token) || retryTimer.isPending()) {
                    return null;
                } else if (this.pushMode != 2) {
                    if (this.userState == null) {
                        return null;
                    } else if (!this.userState.hasToken() || cached) {
                        clearUserState();
                        // flushChanges takes the same monitor again, which Java allows because the
                        // lock is already held by this thread.
                        flushChanges(context);
                        return null;
                    } else {
                        List<DataItem> items = new ArrayList(1);
                        items.add(new ChannelClearItem(this));
                        return items;
                    }
                } else if (ListUtils.isNullOrEmpty(this.enabledChannels) || StringUtils.isEmpty(token)) {
                    if (this.userState == null) {
                        return null;
                    } else if (!this.userState.hasToken() || cached) {
                        clearUserState();
                        flushChanges(context);
                        return null;
                    } else {
                        List<DataItem> items = new ArrayList(1);
                        items.add(new ChannelClearItem(this));
                        return items;
                    }
                } else {
                    if (this.userState == null) {
                        // The new state has this object as listener, so commits on its fields
                        // reach pendingFlags.
                        this.userState = new PushRequestData(this);
                    }
                    List<DataItem> items = this.userState.buildItems(context.getAppContext(), cached, this.userId, this.enabledChannels);
                    if (cached && items != null) {
                        // On a full request the TokenResetItem commits the current token into the
                        // state once the server accepts, so later calls see hasSameToken as true
                        // and build incremental requests.
                        items.add(new TokenResetItem(this.userState, token));
                    }
                    return items;
                }
            }
        }

        /**
         * Uses a full request when no state exists or the state holds a different token, so every
         * new token leads to a complete resend of all fields.
         */
        private final ClientDataTask getCacheStoreTask(AppContext context, String token) {
            if (StringUtils.isEmpty(token)) {
                return null;
            }
            synchronized (this) {
                PushRequestData state = this.userState;
                return buildRequest(context, state == null || !state.hasSameToken(token), token);
            }
        }

        private final List<String> channelList() {
            if (this.enabledChannels == null) {
                this.enabledChannels = new ArrayList(1);
            }
            return this.enabledChannels;
        }

        /**
         * Full requests and incremental requests back off independently.
         */
        private final RetryTimer retryStoreFor(boolean cached) {
            return cached ? this.clientCache : this.clientUpdate;
        }

        /**
         * Reads the thread field without the lock and asks that thread to stop; the field itself
         * is replaced in startUpdate or cleared in interruptThread(Thread).
         */
        private final void interruptThread() {
            TaskThread thread = this.thread;
            if (thread != null) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "interrupt existing thread");
                }
                thread.stopThread();
            }
        }

        /**
         * A name counts as known when it appears in either the enabled or the disabled list,
         * ignoring case.
         */
        private final boolean isChannelKnown(String name) {
            return StringUtils.indexOfIgnoreCase(this.enabledChannels, name, true) >= 0 || StringUtils.indexOfIgnoreCase(this.disabledChannels, name, true) >= 0;
        }

        /**
         * An exception from the callback is caught and passed to Assertions.expectFlag, so it
         * cannot abort flushChanges or the upload thread.
         */
        final void notifyCallback(AppContext context, int changeFlags) {
            ResultCallback current = this.callback;
            if (current != null) {
                try {
                    current.onResult(context, this, changeFlags);
                } catch (Exception e) {
                    Assertions.expectFlag(this, e, true);
                }
            }
        }

        @Override
        public final boolean handle(JsonParser parser, int index, AtomicReference<Long> dateRef) {
            if (parser.isStringAt(index)) {
                if (parser.textEquals("psh")) {
                    this.pushMode = parser.getValue().asInt();
                } else if (parser.textEquals("atnn")) {
                    this.attentionNeeded = parser.getValue().isTrue();
                } else if (parser.textEquals("tkn")) {
                    this.token = parser.getValue().toString();
                } else if (parser.textEquals("usr")) {
                    this.userId = parser.getValue().toString();
                } else if (parser.textEquals("ntfNr")) {
                    this.notifyNumber = Integer.valueOf(parser.getValue().asInt());
                } else if (parser.textEquals("sd")) {
                    dateRef.set(Long.valueOf(parser.getValue().asLong()));
                } else {
                    RetryTimer timer;
                    if (parser.textEquals("rdst")) {
                        timer = this.retryStore;
                    } else if (parser.textEquals("rdcc")) {
                        timer = this.clientCache;
                    } else if (parser.textEquals("rdcu")) {
                        timer = this.clientUpdate;
                    } else if (parser.textEquals("rd3p")) {
                        timer = this.serverUser;
                    } else {
                        return false;
                    }
                    timer.readDate(parser.getValue());
                }
                return true;
            } else if (parser.isArrayBeginAt(index)) {
                if (parser.textEquals("ntfEn")) {
                    this.enabledChannels = parser.readStrings(new ArrayList(), 0);
                } else if (parser.textEquals("ntfDs")) {
                    this.disabledChannels = parser.readStrings(new ArrayList(), 0);
                } else {
                    return false;
                }
                return true;
            } else if (parser.isObjectBeginAt(index) && parser.textEquals("dtl")) {
                this.userState = parser.read(new PushRequestData(this));
                return true;
            } else {
                return false;
            }
        }

        @Override
        public final void end(AtomicReference<Long> dateRef) {
            Long lastTime = dateRef.get();
            if (lastTime != null && lastTime.longValue() > DateUtil.currentMillis()) {
                this.retryStore.clear();
                this.clientCache.clear();
                this.clientUpdate.clear();
                this.serverUser.clear();
            }
        }

        /**
         * The listener is detached before the state is dropped, and code 8192 makes the next flush
         * write the file without the "dtl" object.
         */
        final void clearUserState() {
            synchronized (this) {
                if (this.userState != null) {
                    this.userState.setListener(null);
                    this.userState = null;
                    onChanged(this, 8192);
                }
            }
        }

        /**
         * The flags are captured before writing, and pendingFlags is reset only when
         * writeEncrypted reports success, so a failed write is retried on the next flush. The
         * callback still gets the captured flags, and it is called outside the monitor.
         */
        final void flushChanges(AppContext context) {
            int flags;
            synchronized (this) {
                flags = this.pendingFlags;
                sortChannels();
                if (this.pendingFlags != 0 && config.writeEncrypted(context.getAppContext(), this)) {
                    this.pendingFlags = 0;
                }
            }
            if (flags != 0) {
                notifyCallback(context, flags);
            }
        }

        /**
         * The new thread is built before the old one is stopped, and the old one is stopped even
         * when no new thread is needed, so at most one upload runs per call.
         */
        final void startUpdate(AppContext context) {
            PushRegistrationThread thread = createRegistrationThread(context);
            interruptThread();
            if (thread != null) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "update");
                }
                thread.addTask(this);
                synchronized (this) {
                    this.thread = thread;
                }
                thread.start();
            }
        }

        final void setToken(String newToken) {
            // An empty token is stored as null, so describeStatus and the isEmpty checks treat
            // both alike.
            if (newToken != null && newToken.isEmpty()) {
                newToken = null;
            }
            synchronized (this) {
                if (!StringUtils.equalsNullSafe(this.token, newToken)) {
                    if (Assertions.ENABLED) {
                        Assertions.expectSame(this, "new token: " + (newToken == null ? "null" : "<hidden>"));
                    }
                    this.token = newToken;
                    // The client and user timers are cleared so the new token is sent at once, but
                    // retryStore keeps any back-off for the server-token request.
                    this.clientCache.clear();
                    this.clientUpdate.clear();
                    this.serverUser.clear();
                    onChanged(this, 8192);
                }
            }
        }

        final void setCallback(ResultCallback newCallback) {
            this.callback = newCallback;
        }

        /**
         * All four timers are cleared, so a new choice is sent without waiting on earlier
         * back-offs; change code 1 marks the mode change.
         */
        final void setPushMode(int newMode) {
            synchronized (this) {
                if (this.pushMode != newMode) {
                    this.pushMode = newMode;
                    this.retryStore.clear();
                    this.clientCache.clear();
                    this.clientUpdate.clear();
                    this.serverUser.clear();
                    onChanged(this, 1);
                }
            }
        }

        /**
         * An empty id is stored as null; a changed id clears only the user timer, so
         * createUserRequest can build a request immediately.
         */
        public final void setUserId(String idValue) {
            if (idValue != null && idValue.isEmpty()) {
                idValue = null;
            }
            synchronized (this) {
                if (!StringUtils.equalsNullSafe(this.userId, idValue)) {
                    this.userId = idValue;
                    this.serverUser.clear();
                    onChanged(this, 8192);
                }
            }
        }

        @Override
        public final void writeTo(OutputStream out) throws IOException {
            // Streams this object as JSON through its ObjectBody writeTo, which is how the
            // encrypted config file gets its content.
            new JsonWriter().writeStreamDefault(out, true, this);
        }

        @Override
        public final void onChanged(Object source, int changeFlag) {
            synchronized (this) {
                this.pendingFlags |= changeFlag;
            }
        }

        @Override
        public final void interruptThread(Thread thread) {
            synchronized (this) {
                if (this.thread == thread) {
                    this.thread = null;
                    Assertions.expectSame(this, "running thread interrupted: " + thread);
                } else if (Assertions.ENABLED) {
                    Assertions.expectEqual(this, "interrupted thread not current running thread: " + thread);
                }
            }
        }

        @Override
        public final void writeTo(JsonWriter.ObjectWriter writer) throws IOException {
            // "psh" is omitted for 0 and "atnn" only written when false, so on reload the initial
            // field values fill in for missing keys.
            int mode = this.pushMode;
            if (mode != 0) {
                writer.writeInt("psh", mode);
            }
            if (!this.attentionNeeded) {
                writer.writeBoolean("atnn", false, true, 3, 0);
            }
            // "sd" records the time of this write; end() compares it against the clock on the next
            // load.
            writer.writeStringOption("tkn", this.token, 4).writeStringOption("usr", this.userId, 4).writeBoxedInt("ntfNr", this.notifyNumber, 3, 0).writeLongOption("sd", DateUtil.currentMillis(), 3, 0);
            this.retryStore.writeDate(writer, "rdst");
            this.clientCache.writeDate(writer, "rdcc");
            this.clientUpdate.writeDate(writer, "rdcu");
            this.serverUser.writeDate(writer, "rd3p");
            // The "dtl" object is written only through the state's own writeTo, so
            // PushRequestData.handle can read it back.
            writer.writeStringCollection("ntfEn", this.enabledChannels, 4, 4).writeStringCollection("ntfDs", this.disabledChannels, 4, 4).writeObjectField("dtl", this.userState, 3);
        }

        /**
         * With no token the status is "unregistering" when the state still holds a server token,
         * else "not registered". With a token and mode 2 it is "registered" when the state's token
         * matches, "registering" when channels are enabled, otherwise "disabled"; mode 1 gives
         * "disabled" and every other mode "not asked".
         */
        final void describeStatus(Collection<TextProvider<?>> lines) {
            String currentToken = this.token;
            PushRequestData state = this.userState;
            String mode = "disabled";
            if (StringUtils.isEmpty(currentToken)) {
                if (state != null && state.hasToken()) {
                    mode = "unregistering";
                } else {
                    mode = "not registered";
                }
            } else {
                int currentMode = this.pushMode;
                if (currentMode == 2) {
                    if (state != null && state.hasSameToken(currentToken)) {
                        mode = "registered";
                    } else if (!ListUtils.isNullOrEmpty(this.enabledChannels)) {
                        mode = "registering";
                    }
                } else if (currentMode != 1) {
                    mode = "not asked";
                }
            }
            lines.add(TextValue.ofText("FCM: " + mode));
        }

        /**
         * Builds an incremental task that clears the user on the server; sendUserData uses it
         * after a failed user request, and it is null when no token, state or stored user exists.
         */
        final ClientDataTask getCacheUpdateTask() {
            if (StringUtils.isEmpty(this.token)) {
                return null;
            }
            synchronized (this) {
                PushRequestData state = this.userState;
                if (state == null) {
                    return null;
                }
                ClientDataTask task = null;
                List<DataItem> items = state.createUserItems();
                if (items != null) {
                    task = new ClientDataTask(this, retryStoreFor(false), items, false);
                }
                return task;
            }
        }

        /**
         * The timer chosen by cached is the one buildRequests checks and the one the task's
         * response handlers later set, so each request kind keeps its own back-off.
         */
        final ClientDataTask buildRequest(AppContext context, boolean cached, String token) {
            ClientDataTask clientDataTask = null;
            RetryTimer retryTimer = retryStoreFor(cached);
            List<DataItem> items = buildRequests(context, cached, token, retryTimer);
            if (items != null) {
                clientDataTask = new ClientDataTask(this, retryTimer, items, cached);
            }
            return clientDataTask;
        }

        /**
         * Builds a request only when a user id is set, its timer is not pending, a state exists,
         * the state's user differs from the id, and PushSettings has a non-empty third-party URL.
         */
        final UserDataTask createUserRequest(AppContext context) {
            synchronized (this) {
                String currentId = this.userId;
                if (StringUtils.isNotEmpty(currentId) && !this.serverUser.isPending()) {
                    PushRequestData state = this.userState;
                    if (state != null && !state.hasSameUser(currentId)) {
                        String endPoint = PushSettings.get(context).getThirdPartyUrl();
                        if (StringUtils.isEmpty(endPoint)) {
                            return null;
                        }
                        return new UserDataTask(this, this.serverUser, state, currentId, endPoint);
                    }
                    return null;
                }
                return null;
            }
        }

        final int getPushMode() {
            return this.pushMode;
        }

        /**
         * Returns true whenever a mode of 1 or 2 is chosen. Otherwise the first call returns false
         * and marks requestedOnce, and later calls return cached. Example with mode 0: a first
         * call with cached true gives false, a second gives true.
         */
        final boolean shouldSkipOnce(boolean cached) {
            int mode = this.pushMode;
            if (mode != 1 && mode != 2) {
                synchronized (this) {
                    boolean result = this.requestedOnce && cached;
                    this.requestedOnce = true;
                    return result;
                }
            }
            return true;
        }

        final boolean hasToken() {
            return StringUtils.isNotEmpty(this.token);
        }
    }

    /**
     * Writes an empty "chn" array; its commit drops the whole state, so after success nothing
     * server-side is remembered locally.
     */
    private static final class ChannelClearItem extends DataItem {
        private final PushRegistration registration;

        private ChannelClearItem(PushRegistration registration) {
            super();
            this.registration = registration;
        }

        @Override
        final void write(JsonWriter.ObjectWriter writer) throws IOException {
            writer.writeStringArray("chn", new String[0], 3, 3);
        }

        @Override
        final void commit() {
            this.registration.clearUserState();
        }
    }

    /**
     * Request body for the RegisterPushToken call. clientData holds the cached flag: it selects
     * the token request type and whether a 410 reply triggers re-registration in sendClientData.
     */
    private static final class ClientDataTask extends RequestTask implements JsonWriter.ObjectBody, ExtraInfo {
        private final boolean clientData;
        private final List<DataItem> items;

        ClientDataTask(PushRegistration registration, RetryTimer retryTimer, List<DataItem> items, boolean clientData) {
            super(registration, retryTimer);
            this.items = items;
            this.clientData = clientData;
        }

        /**
         * Commits run in list order, so a TokenResetItem appended last stores the token after the
         * fields.
         */
        @Override
        protected final void beforeFlush() {
            for (DataItem item : this.items) {
                item.commit();
            }
        }

        @Override
        public final String getContentType(AppContext context) {
            return "application/json";
        }

        @Override
        public final void writeTo(JsonWriter.ObjectWriter writer) throws IOException {
            // Writes "ver" and then each item while holding the registration monitor, the same
            // monitor onSuccess holds while committing items.
            writer.writeInt("ver", 1);
            synchronized (this.registration) {
                for (DataItem item : this.items) {
                    item.write(writer);
                }
            }
        }

        final boolean isClientData() {
            return this.clientData;
        }

        @Override
        public final void writeBody(AppContext context, OutputStream out) throws IOException {
            new JsonWriter().writeStreamDefault(out, false, this);
        }
    }

    /**
     * Adds nothing to the request body; its commit stores a date fixed at the first currentValue
     * call, so the update date only moves when a request succeeds.
     */
    private static final class DateDataItem extends CachedValueItem<Date> {
        private Date date = null;

        DateDataItem(ChangeListener listener, ValueHolder<Date> updateDate) {
            super(listener, updateDate);
        }

        @Override
        final void write(JsonWriter.ObjectWriter writer) {
        }

        @Override
        protected final Date currentValue() {
            if (this.date == null) {
                this.date = new Date();
            }
            return this.date;
        }
    }

    /**
     * Receives a source and a single-bit change code; PushRegistration ORs the codes into
     * pendingFlags.
     */
    private interface ChangeListener {
        void onChanged(Object source, int changeCode);
    }

    private static final class ListDataItem extends ValueItem<List<String>> {
        ListDataItem(ChangeListener listener, ValueHolder<List<String>> channels, List<String> value, String propertyName) {
            super(listener, channels, value, propertyName);
        }

        @Override
        final void writeValue(JsonWriter.ObjectWriter writer, String propertyName, List<String> value) throws IOException {
            // The cast is needed because ValueItem is generic over the list type while the writer
            // takes a raw collection.
            writer.writeStringCollection(propertyName, (List) value, 3, 3);
        }
    }

    private static final class BooleanDataItem extends ValueItem<Boolean> {
        BooleanDataItem(ChangeListener listener, ValueHolder<Boolean> value, Boolean newValue, String propertyName) {
            super(listener, value, newValue, propertyName);
        }

        @Override
        final void writeValue(JsonWriter.ObjectWriter writer, String propertyName, Boolean value) throws IOException {
            writer.writeBoxedBoolean(propertyName, value, false, 3, 0);
        }
    }

    private static final class StringDataItem extends ValueItem<String> {
        StringDataItem(ChangeListener listener, ValueHolder<String> value, String newValue, String propertyName) {
            super(listener, value, newValue, propertyName);
        }

        @Override
        final void writeValue(JsonWriter.ObjectWriter writer, String propertyName, String value) throws IOException {
            writer.writeStringOption(propertyName, value, 3);
        }
    }

    private static final class IntegerDataItem extends ValueItem<Integer> {
        IntegerDataItem(ChangeListener listener, ValueHolder<Integer> value, Integer newValue, String propertyName) {
            super(listener, value, newValue, propertyName);
        }

        @Override
        final void writeValue(JsonWriter.ObjectWriter writer, String propertyName, Integer value) throws IOException {
            writer.writeBoxedInt(propertyName, value, 3, 0);
        }
    }

    /**
     * Commit stores currentValue through setAndNotify, so a value equal to the stored one raises
     * no change flag.
     */
    private static abstract class CachedValueItem<E> extends DataItem {
        private final ChangeListener changeListener;
        private final ValueHolder<E> holder;

        protected abstract E currentValue();

        CachedValueItem(ChangeListener listener, ValueHolder<E> value) {
            super();
            this.changeListener = listener;
            this.holder = value;
        }

        @Override
        final void commit() {
            this.holder.setAndNotify(this.changeListener, currentValue());
        }
    }

    /**
     * The value written into the request is the same value that commit stores, so local state
     * matches what the server acknowledged.
     */
    private static abstract class ValueItem<E> extends CachedValueItem<E> {
        private final String key;
        private final E value;

        abstract void writeValue(JsonWriter.ObjectWriter writer, String propertyName, E value) throws IOException;

        ValueItem(ChangeListener listener, ValueHolder<E> updateTo, E value, String key) {
            super(listener, updateTo);
            this.value = value;
            this.key = key;
        }

        @Override
        final void write(JsonWriter.ObjectWriter writer) throws IOException {
            writeValue(writer, this.key, this.value);
        }

        @Override
        public final E currentValue() {
            return this.value;
        }
    }

    /**
     * Each item contributes fields to the request body through write and updates local state
     * through commit, which runs only after a 2xx reply.
     */
    private static abstract class DataItem {
        abstract void commit();

        abstract void write(JsonWriter.ObjectWriter writer) throws IOException;

        DataItem() {
        }
    }

    /**
     * Shares response-driven back-off among all request kinds; responded tells onFailure whether a
     * response already arrived for the current load.
     */
    private static abstract class RequestTask implements ResponseListener, FailureListener {
        protected final PushRegistration registration;
        private boolean responded = false;
        protected final RetryTimer retryTimer;

        protected abstract void beforeFlush();

        RequestTask(PushRegistration registration, RetryTimer retryStore) {
            this.registration = registration;
            this.retryTimer = retryStore;
        }

        /**
         * A delay of 0 or less clears the timer through dateAfterDelay.
         */
        private final void scheduleRetry(long seconds) {
            if (Assertions.ENABLED) {
                Assertions.expectSame(this, "retry after: " + seconds + " s");
            }
            this.retryTimer.setDelay(seconds);
        }

        @Override
        public final void onResponse(AppContext context, URLConnection connection, int httpCode) {
            Long retryDelay;
            this.responded = true;
            if (httpCode >= 200 && httpCode < 300) {
                retryDelay = Long.valueOf(0);
            } else if (httpCode > 0) {
                String delay = connection.getHeaderField("Retry-After");
                if (delay != null) {
                    delay = delay.trim();
                    if (delay.isEmpty() || !StringUtils.isDigits(delay)) {
                        retryDelay = null;
                    } else {
                        retryDelay = StringUtils.toLongObj(delay);
                    }
                } else {
                    retryDelay = null;
                }
                if (retryDelay == null && httpCode != 410) {
                    retryDelay = Long.valueOf(300);
                }
            } else {
                retryDelay = Long.valueOf(300);
            }
            if (retryDelay == null) {
                return;
            }
            synchronized (this.registration) {
                scheduleRetry(retryDelay.longValue());
            }
        }

        @Override
        public final void onFailure(ConnectionLoader<?> connectionLoader, AppContext appContext) {
            if (!this.responded && connectionLoader.getStatusCode() < 0) {
                synchronized (this.registration) {
                    scheduleRetry(300);
                }
            }
        }

        /**
         * The timer is cleared first, then items are committed, then the file is flushed; the
         * commit must come before the flush so the accepted values are saved.
         */
        final void onSuccess(AppContext context) {
            synchronized (this.registration) {
                scheduleRetry(0);
                beforeFlush();
                this.registration.flushChanges(context);
            }
        }

        /**
         * Called before each load, because the same task object can be sent again after a
         * re-registration.
         */
        final void resetResponded() {
            this.responded = false;
        }
    }

    /**
     * A null date means no wait; any other date holds back its request until that time has passed.
     */
    private static final class RetryTimer {
        private final ChangeListener listener;
        private Date retryDate = null;

        RetryTimer(ChangeListener listener) {
            this.listener = listener;
        }

        /**
         * Dates already in the past are loaded as null, so an expired back-off is not kept.
         */
        private static final Date dateIfFuture(long time) {
            if (time >= DateUtil.currentMillis()) {
                return new Date(time);
            }
            return null;
        }

        /**
         * For example, 300 seconds gives now plus 300000 milliseconds, and 0 or a negative value
         * gives null.
         */
        private static final Date dateAfterDelay(long seconds) {
            if (seconds <= 0) {
                return null;
            }
            return new Date(1000 * seconds + DateUtil.currentMillis());
        }

        private final void notifyChanged() {
            ChangeListener current = this.listener;
            if (current != null) {
                current.onChanged(this, 8192);
            }
        }

        final void clear() {
            this.retryDate = null;
        }

        final boolean isPending() {
            Date date = this.retryDate;
            return date != null && date.getTime() > DateUtil.currentMillis();
        }

        final void readDate(JsonParser.Value value) {
            this.retryDate = dateIfFuture(value.asLong());
        }

        final void setDelay(long seconds) {
            Date newDate = dateAfterDelay(seconds);
            // Nothing is notified when the timer is already clear and stays clear; any new date is
            // notified, even one equal in effect to the old.
            if (newDate != null || this.retryDate != null) {
                this.retryDate = newDate;
                notifyChanged();
            }
        }

        /**
         * A null date is passed to writeDate as it is.
         */
        final void writeDate(JsonWriter.ObjectWriter writer, String propertyName) throws IOException {
            writer.writeDate(propertyName, this.retryDate, 3, 0);
        }
    }

    /**
     * Wraps retryStore for the server-token request; it has no items, so beforeFlush does nothing.
     */
    private static final class RetryableTokenTask extends RequestTask {
        RetryableTokenTask(PushRegistration registration, RetryTimer retryStore) {
            super(registration, retryStore);
        }

        final boolean isPending() {
            return this.retryTimer.isPending();
        }

        @Override
        protected final void beforeFlush() {
        }
    }

    /**
     * Adds nothing to the body; its commit records the token in the state's token holder, so
     * hasSameToken and hasToken become true.
     */
    private static final class TokenResetItem extends DataItem {
        private final PushRequestData listener;
        private final String token;

        TokenResetItem(PushRequestData listener, String token) {
            super();
            this.listener = listener;
            this.token = token;
        }

        @Override
        final void write(JsonWriter.ObjectWriter writer) {
        }

        @Override
        final void commit() {
            this.listener.addChannel(this.token);
        }
    }

    /**
     * Sends the user id to the third-party URL from PushSettings, setting it as a header through
     * prepareConnection; on success the id is committed into the state.
     */
    private static final class UserDataTask extends RequestTask implements TransformInfo {
        private final PushRequestData data;
        private final String url;
        private final String user;

        private UserDataTask(PushRegistration registration, RetryTimer retryStore, PushRequestData listener, String user, String url) {
            super(registration, retryStore);
            this.data = listener;
            this.user = user;
            this.url = url;
        }

        @Override
        public final void prepareConnection(AppContext context, URLConnection connection) {
            ConnectionHeaders.setUserHeader(connection, this.user);
        }

        @Override
        protected final void beforeFlush() {
            this.data.setUser(this.user);
        }

        final String getUrl() {
            return this.url;
        }
    }

    /**
     * Runs one upload pass: client data first, then user data, with re-registration on 410
     * replies. dataTask and userTask can be replaced during the run by retryRegistration.
     */
    private static final class PushRegistrationThread extends TaskThread {
        private final AppContext context;
        private ClientDataTask dataTask;
        private final PushRegistration registration;
        private final RetryableTokenTask task;
        private final String token;
        private UserDataTask userTask;

        PushRegistrationThread(AppContext context, String token, PushRegistration registration, RetryableTokenTask task, ClientDataTask task2, UserDataTask userTask) {
            this.context = context;
            this.token = token;
            this.registration = registration;
            this.task = task;
            this.dataTask = task2;
            this.userTask = userTask;
        }

        /**
         * A server token must be obtained before each load; the request type is 0 for full data
         * and 1 for incremental. The task supplies the body and receives responses and failures,
         * while the token request is added as request listener.
         */
        private final FileBackedLoader<?, ?> buildClientLoader(ClientDataTask clientDataTask, Pair3<RsaKey, AtomicReference<String>> key) {
            if (isInterrupted()) {
                return null;
            }
            TokenRequest request = new TokenRequest(this.token, clientDataTask.isClientData() ? 0 : 1, key.first);
            if (!requestToken(request, (AtomicReference) key.second)) {
                return null;
            }
            clientDataTask.resetResponded();
            NoContentLoader.BooleanResultLoader loader = new NoContentLoader.BooleanResultLoader(this.context);
            loader.setUrl(PushSettings.get(this.context).getUrl() + "RegisterPushToken").setRequestBody(clientDataTask).addRequestListener(request).addResponseListener(clientDataTask).addFailureListener(clientDataTask);
            return loader;
        }

        /**
         * Uses request type 2; here the TokenRequest is the body and the user task is the request
         * listener as well as the response and failure listener.
         */
        private final FileBackedLoader<?, ?> buildUserLoader(UserDataTask userDataTask, Pair3<RsaKey, AtomicReference<String>> key) {
            if (isInterrupted()) {
                return null;
            }
            TokenRequest request = new TokenRequest(this.token, 2, key.first);
            if (!requestToken(request, (AtomicReference) key.second)) {
                return null;
            }
            userDataTask.resetResponded();
            NoContentLoader.BooleanResultLoader loader = new NoContentLoader.BooleanResultLoader(this.context);
            loader.setUrl(userDataTask.getUrl()).setRequestBody(request).addRequestListener(userDataTask).addResponseListener(userDataTask).addFailureListener(userDataTask);
            return loader;
        }

        /**
         * A 410 reply to an incremental request starts a full re-registration, whose result
         * becomes this method's result; 410 on a full request and every other non-2xx code give
         * false.
         */
        private final boolean sendClientData(ClientDataTask clientTask, Pair3<RsaKey, AtomicReference<String>> key) {
            boolean valid = false;
            boolean valid2 = Assertions.ENABLED;
            if (valid2) {
                Assertions.expectSame(this, "begin execute " + ContextUtils.getClassNameOf(clientTask));
            }
            FileBackedLoader<?, ?> loader = buildClientLoader(clientTask, key);
            if (loader != null) {
                if (loader.loadInto(this)) {
                    int statusCode = loader.getStatusCode();
                    if (statusCode >= 200 && statusCode < 300) {
                        clientTask.onSuccess(this.context);
                        valid = true;
                    } else if (statusCode == 410 && !clientTask.isClientData()) {
                        valid = retryRegistration(key);
                    }
                }
            }
            if (valid2) {
                Assertions.expectSame(this, "end execute " + ContextUtils.getClassNameOf(clientTask) + ": " + valid);
            }
            return valid;
        }

        /**
         * Like sendClientData but without the 410 handling, and a null task simply yields false.
         */
        private final boolean sendOptionalClientData(ClientDataTask clientTask, Pair3<RsaKey, AtomicReference<String>> key) {
            boolean valid = false;
            boolean valid2 = Assertions.ENABLED;
            if (valid2 && clientTask != null) {
                Assertions.expectSame(this, "begin execute " + ContextUtils.getClassNameOf(clientTask));
            }
            FileBackedLoader<?, ?> loader;
            if (clientTask == null) {
                loader = null;
            } else {
                loader = buildClientLoader(clientTask, key);
            }
            if (loader != null && loader.loadInto(this)) {
                int statusCode = loader.getStatusCode();
                if (statusCode >= 200 && statusCode < 300) {
                    clientTask.onSuccess(this.context);
                    valid = true;
                }
            }
            if (valid2 && clientTask != null) {
                Assertions.expectSame(this, "end execute " + ContextUtils.getClassNameOf(clientTask) + ": " + valid);
            }
            return valid;
        }

        /**
         * A 2xx reply commits the user. Any non-410 code, or 410 while a client task exists, sends
         * the clear-user task and returns its result. A 410 with no client task re-registers once
         * and resends the user request with didRepeat set, so this recursion runs at most twice.
         */
        private final boolean sendUserData(ClientDataTask clientTask, UserDataTask userTask, Pair3<RsaKey, AtomicReference<String>> key, boolean didRepeat) {
            FileBackedLoader<?, ?> loader = buildUserLoader(userTask, key);
            if (loader == null || !loader.loadInto(this)) {
                return false;
            }
            int statusCode = loader.getStatusCode();
            if (statusCode >= 200 && statusCode < 300) {
                userTask.onSuccess(this.context);
                return true;
            } else if (statusCode != 410 || clientTask != null) {
                return sendOptionalClientData(this.registration.getCacheUpdateTask(), key);
            } else {
                if (!didRepeat && retryRegistration(key)) {
                    // retryRegistration replaced userTask, so the resend uses a task built for the
                    // fresh state; it is null when that state already holds the user.
                    UserDataTask repeatTask = this.userTask;
                    if (repeatTask != null) {
                        return sendUserData(null, repeatTask, key, true);
                    }
                }
                return false;
            }
        }

        private final RsaKey loadKey() {
            return PushSettings.get(this.context).load(this.context.getAppContext());
        }

        /**
         * Drops and saves the local state, builds a full request for the current token and stores
         * it as dataTask, then sends it; a user task is rebuilt only when that send succeeds.
         */
        private final boolean retryRegistration(Pair3<RsaKey, AtomicReference<String>> key) {
            this.registration.clearUserState();
            this.registration.flushChanges(this.context);
            ClientDataTask clientTask = this.registration.buildRequest(this.context, true, this.token);
            this.dataTask = clientTask;
            boolean valid = sendOptionalClientData(clientTask, key);
            this.userTask = valid ? this.registration.createUserRequest(this.context) : null;
            return valid;
        }

        /**
         * Skipped while retryStore is pending. The cache key is fetched once per run and shared
         * through the AtomicReference by every call. The fully qualified name selects the
         * top-level app.push.PushRegistration class, not the nested class of the same name. Any
         * exception is passed to Assertions and yields false.
         */
        private final boolean requestToken(TokenRequest request, AtomicReference<String> cacheKey) {
            if (Assertions.ENABLED) {
                Assertions.expectSame(this, "begin get server token");
            }
            boolean valid = false;
            if (this.task.isPending()) {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "retry date later active");
                }
            } else {
                try {
                    if (cacheKey.get() == null) {
                        cacheKey.set(app.push.PushRegistration.getCacheKey(this.context));
                    }
                    this.task.resetResponded();
                    ParsedLoader.StringLoader ios = app.push.PushRegistration.registerRequest(this.context, request, cacheKey.get(), null, this.task);
                    if (ios.loadInto(this)) {
                        String generatedToken = ios.get();
                        if (Assertions.ENABLED) {
                            Assertions.expectSame(this, "generated token: " + (generatedToken == null ? "null" : "<hidden>"));
                        }
                        // An empty generated token counts as a failure, so no data request is
                        // built from it.
                        if (StringUtils.isNotEmpty(generatedToken)) {
                            request.setServerToken(generatedToken);
                            valid = true;
                        }
                    }
                } catch (Exception e) {
                    Assertions.expectFlag(this, e, true);
                }
            }
            if (Assertions.ENABLED) {
                Assertions.expectSame(this, "end get server token: " + valid);
            }
            return valid;
        }

        @Override
        public final void run() {
            if (Assertions.ENABLED) {
                Assertions.expectSame(this, "run starts");
            }
            try {
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "Begin initial wait: " + 30000 + " ms");
                }
                sleepChunked(30000, 1000);
                if (!isInterrupted()) {
                    RsaKey jobId;
                    boolean valid = true;
                    Pair3<RsaKey, AtomicReference<String>> key = null;
                    if (Assertions.ENABLED) {
                        Assertions.expectSame(this, "Begin transfer data");
                    }
                    if (this.dataTask != null) {
                        jobId = loadKey();
                        key = new Pair3(jobId, new AtomicReference(null));
                        if (Assertions.ENABLED) {
                            Assertions.expectSame(this, "Begin transfer client data");
                        }
                        valid = sendClientData(this.dataTask, key);
                        if (Assertions.ENABLED) {
                            Assertions.expectSame(this, "end transfer client data: " + valid);
                        }
                    }
                    if (valid && this.userTask != null) {
                        if (key == null) {
                            jobId = loadKey();
                            key = new Pair3(jobId, new AtomicReference(null));
                        }
                        if (Assertions.ENABLED) {
                            Assertions.expectSame(this, "Begin transfer user data");
                        }
                        valid = sendUserData(this.dataTask, this.userTask, key, false);
                        if (Assertions.ENABLED) {
                            Assertions.expectSame(this, "End transfer user data: " + valid);
                        }
                    }
                    if (!isInterrupted()) {
                        this.registration.flushChanges(this.context);
                    }
                }
            } catch (Exception e) {
                Assertions.expectNotSame(this, e);
            }
            stopThread();
            if (Assertions.ENABLED) {
                Assertions.expectSame(this, "run ends");
            }
        }
    }

    /**
     * Receives the OR of change codes that flushChanges captured before writing.
     */
    public interface ResultCallback {
        void onResult(AppContext context, Object source, int changeFlags);
    }

    /**
     * Holds one field with a fixed change code; set() loads silently, while setAndNotify reports
     * only real changes.
     */
    private static final class ValueHolder<E> {
        private final int changeCode;
        private E value = null;

        ValueHolder(int changeCode) {
            this.changeCode = changeCode;
        }

        final E get() {
            return this.value;
        }

        final void set(E newValue) {
            this.value = newValue;
        }

        final void setAndNotify(ChangeListener listener, E newValue) {
            // Nulls.equal decides whether anything changed; an equal value causes neither a store
            // nor a notification.
            if (!Nulls.equal(this.value, newValue)) {
                this.value = newValue;
                if (listener != null) {
                    listener.onChanged(this, this.changeCode);
                }
            }
        }
    }

    /**
     * The class lock makes concurrent updates run one after another. The consumer runs first, then
     * the file is written, then a new thread is started, so the thread starts from state already
     * saved.
     */
    static final synchronized void update(AppContext context, ItemConsumer<PushRegistration> consumer) {
        PushRegistration registration = getInstance(context);
        consumer.consume(registration);
        registration.flushChanges(context);
        registration.startUpdate(context);
    }

    /**
     * A failed load is replaced by a new object, and the topic refresh runs before the instance is
     * published, so callers never see an unmerged state.
     */
    static final synchronized PushRegistration getInstance(AppContext context) {
        if (instance == null) {
            PushRegistration ret = new PushRegistration();
            if (!ret.loadConfig(context.getAppContext())) {
                ret = new PushRegistration();
            }
            ret.refreshRegistration(context);
            instance = ret;
        }
        return instance;
    }

    /**
     * Returns a registration already created without taking the lock, and otherwise falls back to
     * the synchronized getInstance.
     */
    static final PushRegistration getInstanceFor(ThreadSafeContextProvider context) {
        PushRegistration ret = instance;
        if (ret != null) {
            return ret;
        }
        return getInstance(context.getThreadSafeContext());
    }
}
