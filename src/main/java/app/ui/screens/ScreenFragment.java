/*
 * Drives screens that show a device obtained from the builder's ManagedRequest connection.
 * updateHeaderView, called at bind, either starts or reattaches a load request with a layout
 * callback, or keeps a reloader restored from saved state. onResume2 turns the connection into a
 * device through createDevice and passes it to applyDevice. onStart2 or the first window focus may
 * then start a periodic auto reloader, and onPause2 stops it. Every sub-request launched under
 * getRequestCode2 carries a numeric kind in its ElementIdState, and handleActivityResult
 * dispatches on that kind. The flags active, waitingForLoad, started and reloadStarted link these
 * lifecycle callbacks, so their order matters.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.LoadingLayout;
import de.zentedor.tools.ui.UiRequest;
import de.zentedor.tools.ui.ViewUtil;

import app.chart.FeatureStates;
import app.chart.ManagedRequest;
import app.chart.ManagedRequest.ChainedRequest;
import app.chart.ManagedRequest.RequestHandle;
import app.chart.ManagedRequest.RequestListener;
import app.device4.DeviceView;
import app.device4.ReminderItem;
import app.device4.SelectableView;
import app.device4.StaticDeviceView;
import resources2.StringIds;
import app.ui.ActivityLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.ValidationException;
import app.util.Assertions;
import app.util.BundleAccessor;
import app.util.ContextUtils;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util3.ItemConsumer;

public abstract class ScreenFragment<BuilderType extends SubpageItem.SubpageBuilder<BuilderType, ?>,
        DeviceType extends DeviceView>
        extends SubpageItem<BuilderType> implements ManagedRequest.AbstractRetryRequest.Completable {
    private static final String TAG = CsBaseActivity.tagOf(ScreenFragment.class);
    /**
     * Each key is TAG plus a suffix: LOAD_KEY and RELOADER_KEY tag the attached load and reload
     * fragments, REQUEST_CODE_KEY holds the request kind, and BUNDLE_KEY and INTEGER_KEY hold a
     * deferred action and its id.
     */
    private static final String LOAD_KEY = TAG + "i";
    private static final String RELOADER_KEY = TAG + "l";
    private static final String REQUEST_CODE_KEY = TAG + "r";
    private static final String BUNDLE_KEY = TAG + "mb";
    private static final String INTEGER_KEY = TAG + "mc";

    /**
     * Cleared in onPreBind and set again in onResume2; while false, isReloadEnabled reports false
     * whatever reloadEnabled says.
     */
    private boolean active = true;
    protected boolean reloadEnabled = true;
    /**
     * True while the initial load runs; it stops onResume2 from refreshing and stops
     * startAutoReloaderIfNotStarted2 until onReloadFinished clears it.
     */
    private boolean waitingForLoad = false;
    /**
     * Set by onStart2 and cleared by onPause2; together with reloadStarted it lets the reloader be
     * started at most once per start, either right away if the window has focus or on the first
     * later focus.
     */
    private boolean started = false;
    private boolean reloadStarted = false;
    private ChainedRequest<?, ?> autoReloader = null;

    ScreenFragment() {
    }

    @Override
    protected void onPause2() {
        // The reloader keeps running only across a configuration change of an activity that is not
        // finishing; in every other pause it is stopped.
        if (!isChangingConfigs() || isActivityFinishing()) {
            if (Assertions.ENABLED) {
                Assertions.expectSame(this, "stop auto reloader in onPause");
            }
            stopLoading();
        }
        // Cleared on every pause, so the next onStart2 or focus gain may start the reloader again.
        started = false;
        reloadStarted = false;
        super.onPause2();
    }

    /**
     * Returns true when the caller should run the action itself. When the listener is parcelable
     * and the connection is retryable, it stores the listener and the optional id under kind 2 and
     * launches the connection's request; it returns false only if that launch started. With no
     * starter, launchRequest returns false and this returns true, so the action runs directly.
     */
    private boolean sendDialogRequest(RequestListener launcher, Integer id) {
        final ManagedRequest request;
        if (launcher instanceof RequestListener.ListenerWithParcel
                && (request = getBuilder().connection).isRetryable()) {
            final ElementIdState state = newRequest(2);
            state.putParcelable(BUNDLE_KEY, (RequestListener.ListenerWithParcel) launcher);
            if (id != null) {
                state.putInteger(INTEGER_KEY, id);
            }
            return !launchRequest(getActivity(), request, getRequestCode2(), state, false);
        }
        return true;
    }

    private static ElementIdState newRequest(int code) {
        // Every sub-request state carries its kind under REQUEST_CODE_KEY for dispatch in
        // handleActivityResult.
        final ElementIdState state = new ElementIdState(ElementIdState.EMPTY_IDS);
        state.putInt(REQUEST_CODE_KEY, code);
        return state;
    }

    @Override
    protected void onPreBind(PluginScreen state, BuilderType builder) {
        // Both flags are cleared before binding; updateHeaderView may set waitingForLoad again if
        // a load is needed.
        waitingForLoad = active = false;
        super.onPreBind(state, builder);
    }

    protected final DeviceType getDevice() {
        // Returns null when the connection has no caller; refreshState treats that as invalid data
        // and finishes the screen.
        final DeviceView caller = getBuilder().connection.getCaller();
        return caller == null ? null : createDevice(caller);
    }

    final boolean isReloadEnabled() {
        return reloadEnabled && active;
    }

    public static void showInvalidDataError(Activity activity) {
        ViewUtil.showToast(activity, "Error: Invalid data", Toast.LENGTH_LONG);
    }

    abstract DeviceType createDevice(DeviceView view);

    @Override
    protected final void updateHeaderView(PluginScreen state, BuilderType builder) {
        super.updateHeaderView(state, builder);
        ChainedRequest load = null;
        final ChainedRequest reloader;
        if (state != null) {
            load = (ChainedRequest) state.getItemByName(LOAD_KEY);
            reloader = (ChainedRequest) state.getItemByName(RELOADER_KEY);
        } else {
            reloader = null;
        }
        // A load is needed when a load fragment survived in the saved state, when the connection
        // is not completed, or on a fresh start (no state) with a retryable but unauthorized
        // connection. A completed connection on a fresh start therefore skips loading.
        if (load != null || !builder.connection.isCompleted()
                || state == null && builder.connection.isRetryable() && !builder.connection.isAuthorized()
        ) {
            stopLoading();
            waitingForLoad = true;
            if (load == null) {
                // Attached under LOAD_KEY so that, after recreation, state.getItemByName(LOAD_KEY)
                // finds the same request and reattaches to it instead of starting another.
                load = attachFragmentByTag(LOAD_KEY, builder.connection.request(getThreadSafeContext()));
            }
            load.setListener(this);
            load.attachListener(this);
            // The loader is bound either to the UiSubpageLayout or to the plain content view; both
            // paths end in ResultCallback.
            if (useSubpageLayout()) {
                attachSubpageLoader(load);
            } else {
                attachLoader(load);
            }
        } else {
            // No load is pending: any reloader saved in the state is kept, so onResume2 can resume
            // it.
            waitingForLoad = false;
            autoReloader = reloader;
        }
    }

    @Override
    public final void onLoadingDescriptionChanged() {
        final UiSubpageLayout layout = findViewByClass(UiSubpageLayout.class);
        ManagedRequest.applyLoadingDescription(layout);
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        if (requestCode == getRequestCode2()) {
            final BundleAccessor params = ElementIdState.restoreFromState(getContext(), data);
            // A missing state, or one without a kind, falls into case 0.
            final int code = params != null ? params.getIntOr(REQUEST_CODE_KEY, 0) : 0;
            // code is the kind stored by newRequest()
            switch (code) {
                // Kind 3 comes from runAction: the screen finishes if the action succeeded, and
                // the state is refreshed.
                case 3:
                    handleResultWithRefresh(resultCode, data, true);
                    break;
                // Kinds 0, 1 and 2 share outcome handling; kind 1 (from back press) skips the
                // refresh because the screen finishes right after.
                case 0:
                case 1:
                case 2: {
                    boolean checkResult = true;
                    if (code == 1) {
                        checkResult = false;
                    }
                    if (handleRequestResult(resultCode, data, checkResult)) {
                        if (code == 2) {
                            // params cannot be null here, because code is 2 only when it was read
                            // from params.
                            final RequestListener.ListenerWithParcel action = (RequestListener.ListenerWithParcel) params.getParcelable(BUNDLE_KEY);
                            if (action != null) {
                                // The restored listener is attached to this screen's connection
                                // before it runs again; runAction or runActionWithId may again
                                // defer it through sendDialogRequest.
                                action.attach(getBuilder().connection);
                                final Integer extra = params.getInteger(INTEGER_KEY);
                                if (extra == null) {
                                    runAction(action);
                                } else {
                                    runActionWithId(action, extra);
                                }
                            }
                        }
                    }
                    // Kind 1 finishes whether or not the outcome was handled.
                    if (code == 1) {
                        finishActivity();
                    }
                    break;
                }
                // Kind 4 comes from showCodeDialog and kind 5 from onDismissRetry; any other kind
                // is consumed without action.
                case 4:
                    handleDismiss(resultCode);
                    break;
                case 5:
                    handleSuccess(resultCode, data);
                    break;
            }
            return true;
        } else {
            return super.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleSuccess(int resultCode, ExtendedIntent data) {
        // The info dialog appears only when handleRequestResult reports a handled outcome.
        if (handleRequestResult(resultCode, data, true)) {
            showErrorDialog(getContext());
        }
    }

    private static void showErrorDialog(Context ctx) {
        new ContentDialog()
                .withTitleRes(StringIds.infoTitle)
                .setMessageRes(StringIds.infoMessage)
                .withPositive()
                .detachFromManager(ctx);
    }

    private void handleDismiss(int resultCode) {
        // Only RESULT_OK triggers the retry; other results from the code dialog are ignored.
        switch (resultCode) {
            case Activity.RESULT_OK:
                onDismissRetry();
                break;
        }
    }

    private boolean requestLoadAt(int requestCode, int loadKind, boolean checkLayout) {
        return requestLoadWith(requestCode, newRequest(loadKind), checkLayout);
    }

    private void attachSubpageLoader(ChainedRequest<? extends DeviceView, ?> load) {
        final UiSubpageLayout layout = findViewByClassChecked(UiSubpageLayout.class);
        // Throws if the layout has no UiSubpageLayout, since findViewByClassChecked is used.
        layout.loadContent(load, new LoadingLayout.LoadTaskCallback<>(new ResultCallback(this)));
    }

    private static <ResultData> void bindResult(ChainedRequest<ResultData, ?> loader,
                                                LoadingLayout.LoadTaskCallback<ResultData> callback, View layout) {
        // The view is attached to the callback before the callback is registered with the loader.
        callback.attachView(layout);
        loader.addCallback(callback);
    }

    private void attachLoader(ChainedRequest<? extends DeviceView, ?> load) {
        bindResult(load, new LoadingLayout.LoadTaskCallback<>(new ResultCallback(this)), getContentViewChecked());
    }

    /**
     * The view is shown only when checkFeature is set, the device is a ReminderItem and its
     * feature state is a Toggle; activated then follows toggle.isActive(). In every other case it
     * is hidden and deactivated.
     */
    protected static void bindFeatureView(View view, SelectableView<?> device, boolean checkFeature) {
        final FeatureStates.Toggle toggle;
        if (checkFeature && device instanceof ReminderItem) {
            toggle = ContextUtils.castOrNull(device.getFeatureState(), FeatureStates.Toggle.class);
        } else {
            toggle = null;
        }
        final boolean visible;
        final boolean activated;
        if (toggle != null) {
            visible = true;
            activated = toggle.isActive();
        } else {
            visible = false;
            activated = false;
        }
        ViewUtil.setVisible(view, visible);
        ViewUtil.setActivated(view, activated);
    }

    /**
     * Returns false when the connection has no starter, in which case nothing is launched. With
     * force, the starter is invalidated before start; callers pass their checkLayout flag as
     * force.
     */
    static boolean launchRequest(Activity activity, ManagedRequest connection, int requestCode,
                                 ElementIdState state, boolean force) {
        final UiRequest.Starter starter = RequestHandle.getStarter(connection);
        if (starter != null) {
            if (force) {
                starter.invalidate();
            }
            starter.start(activity, requestCode, state);
            return true;
        }
        return false;
    }

    protected final void runAction(RequestListener action) {
        if (sendDialogRequest(action, null)) {
            // A directly run action reports back under getRequestCode2 as kind 3.
            action.launchWithCallback(getActivity(), getRequestCode2(), newRequest(3));
        }
    }

    protected final void runActionWithId(RequestListener action, int id) {
        if (sendDialogRequest(action, id)) {
            // Here the id itself is the request code, so this result does not come back through
            // the getRequestCode2 branch unless the id equals that code.
            action.launch(getActivity(), id);
        }
    }

    /**
     * A null device shows the invalid-data toast and finishes the screen. Otherwise reloadEnabled
     * is set to false around applyDevice, so isReloadEnabled reports false during the call, and
     * the previous value is restored afterwards.
     */
    private void refreshState() {
        final DeviceType device = getDevice();
        if (device == null) {
            showInvalidDataError(getActivity());
            finishActivity();
        } else if (!isDestroyedCompat()) {
            final boolean old = reloadEnabled;
            reloadEnabled = false;
            applyDevice(device, device.canHandle(this, getBuilder().connection));
            reloadEnabled = old;
        }
    }

    protected final void requestLoadDefault(int requestCode) {
        requestLoad(requestCode, null);
    }

    protected final boolean requestLoad(int requestCode, ElementIdState state) {
        return requestLoadWith(requestCode, state, false);
    }

    /**
     * checkLayout is passed to launchRequest as force and invalidates the starter first.
     */
    protected final boolean requestLoadWith(int requestCode, ElementIdState state, boolean checkLayout) {
        return launchRequest(getActivity(), getBuilder().connection, requestCode, state, checkLayout);
    }

    protected final boolean isDeviceConnected(DeviceView connected) {
        return connected != null && connected.canHandle(this, getBuilder().connection);
    }

    @Override
    protected final void onResume2() {
        // While the initial load is pending, no refresh runs here; ResultCallback refreshes once
        // the load ends.
        active = true;
        if (!waitingForLoad) {
            refreshState();
            if (autoReloader != null) {
                // A reloader that already has data is replaced at once by a new one; otherwise a
                // one-shot ReloadCallback waits for its data.
                if (autoReloader.getData() != null) {
                    startAutoReloader();
                } else {
                    autoReloader.addCallback(new ReloadCallback(this));
                }
            }
        }
        super.onResume2();
    }

    @Override
    protected void onWindowFocusChanged2(boolean visible) {
        super.onWindowFocusChanged2(visible);
        // Starts the reloader on the first focus gain after onStart2 when onStart2 found no focus.
        if (visible && started && !reloadStarted) {
            reloadStarted = true;
            startAutoReloaderIfNotStarted2();
        }
    }

    protected final boolean handleResultWithRefresh(int resultCode, ExtendedIntent data, boolean checkRequest) {
        final boolean success = RequestListener.ResultHelper.finishIfSuccess(resultCode, data, getBuilder().connection);
        if (checkRequest) {
            refreshState();
        }
        return success;
    }

    @Override
    protected final void onStart2() {
        super.onStart2();
        started = true;
        if (hasFocus()) {
            reloadStarted = true;
            startAutoReloaderIfNotStarted2();
        } else {
            reloadStarted = false;
        }
    }

    protected final boolean handleRequestResult(int resultCode, ExtendedIntent data, boolean checkRequest) {
        boolean completed = true;
        // When the outcome is not handled, the onNoDevice hook runs and false is returned; the
        // refresh still runs if requested.
        if (!RequestHandle.handleOutcome(resultCode, data, getBuilder().connection)) {
            onNoDevice();
            completed = false;
        }
        if (checkRequest) {
            refreshState();
        }
        return completed;
    }

    abstract int getRequestCode2();

    protected void onNoDevice() {
    }

    abstract void applyDevice(DeviceType device, boolean connected);

    @Override
    protected void onStop2() {
        super.onStop2();
        // The connection is notified only when the activity stops without finishing.
        if (!isActivityFinishing()) {
            getBuilder().connection.notifyCompletion();
        }
    }

    @Override
    protected void onFinish2() {
        if (isActivityAlive()) {
            final BuilderType builder = getBuilder();
            // The connection's result data is returned only for builders that implement
            // RequestListener, such as DeviceSubpageBuilder.
            if (builder instanceof RequestListener) {
                setResultWithData(Activity.RESULT_OK, builder.connection.toResultData());
            }
        }
        super.onFinish2();
    }

    protected void stopLoading() {
        stopAutoReloader();
    }

    private void startAutoReloader() {
        final boolean debug = Assertions.ENABLED;
        if (debug) {
            Assertions.expectSame(this, "deviceLoadedByAutoReloader()");
        }
        // The current reloader is dropped first, so at most one reloader is kept.
        stopAutoReloader();
        if (shouldAutoReload() && !isDestroyedCompat()) {
            final ManagedRequest connection = getBuilder().connection;
            // Only non-retryable connections whose caller is not a StaticDeviceView get a
            // reloader.
            if (!connection.isRetryable() && autoReloader == null
                    && ContextUtils.castOrNull(connection.getCaller(), StaticDeviceView.class) == null) {
                final Long interval = connection.getTimeout();
                // A missing timeout gives 30000 ms; otherwise the timeout is used with a 2000 ms
                // floor, so 500 becomes 2000 and 60000 stays 60000.
                final Long delay = interval == null ? 30000L : Math.max(interval.longValue(), 2000L);
                if (debug) {
                    Assertions.expectSame(this, "Start auto reloader with initial waiting: " + delay + " ms");
                }
                (autoReloader = attachFragmentByTag(RELOADER_KEY,
                        connection.createReloadTask(getThreadSafeContext(), delay)))
                        .addCallback(new ReloadCallback(this));
            }
        }
    }

    protected boolean isLoadRequired() {
        return getBuilder().connection.isRetryable();
    }

    private void onReloadFinished() {
        // Clearing waitingForLoad here is what lets onResume2 and startAutoReloaderIfNotStarted2
        // act again.
        waitingForLoad = false;
        setTitleText(LOAD_KEY);
        startAutoReloader();
    }

    private void stopAutoReloader() {
        if (Assertions.ENABLED && autoReloader != null) {
            Assertions.expectSame(this, "autoReloader stopping");
        }
        setTitleText(RELOADER_KEY);
        autoReloader = null;
    }

    protected final void onDismissRetry() {
        final ReminderItem data = ContextUtils.castOrNull(getDevice(), ReminderItem.class);
        // A retry is requested, as kind 5, only when armUpgrade newly arms a ReminderItem; a
        // successful result then shows the info dialog.
        if (data != null && data.armUpgrade()) {
            requestLoadAt(getRequestCode2(), 5, false);
        }
    }

    /**
     * The argument is passed as the positive button's resource; the dialog result returns as kind
     * 4 and is handled by handleDismiss.
     */
    protected final void showCodeDialog(int requestCode) {
        final ReminderItem reminder = ContextUtils.castOrNull(getDevice(), ReminderItem.class);
        if (reminder != null) {
            new ContentDialog()
                    .withTitleRes(StringIds.infoTitle)
                    .setMessageRes(reminder.getPeriod())
                    .withPositiveRes(requestCode)
                    .showForResultSetWithCallback(getActivity(), getRequestCode2(), newRequest(4), DialogResult.NONE);
        }
    }

    @Override
    protected final boolean handleBackPressed() {
        // When a load is required and a kind 1 request starts, the back press is not passed on and
        // the request result later finishes the screen; otherwise default handling applies.
        if (isLoadRequired() && requestLoadAt(getRequestCode2(), 1, false)) {
            return false;
        } else {
            return super.handleBackPressed();
        }
    }

    protected void startAutoReloaderIfNotStarted2() {
        if (Assertions.ENABLED) {
            Assertions.expectSame(this, "startAutoReloaderIfNotStarted()");
        }
        // Nothing starts while the initial load is pending or while a reloader is already held.
        if (!waitingForLoad && autoReloader == null) {
            startAutoReloader();
        }
    }

    final void refresh() {
        refreshWith(false);
    }

    final void refreshWith(boolean force) {
        refreshAndRequest(force, false);
    }

    /**
     * refresh() only refreshes; refreshWith(f) requests a reload when f is true, always without
     * invalidating the starter.
     */
    final void refreshAndRequest(boolean reload, boolean force) {
        refreshState();
        if (reload) {
            requestLoadWith(getRequestCode2(), null, force);
        }
    }

    protected boolean useSubpageLayout() {
        return true;
    }

    /**
     * Off by default, so startAutoReloader creates nothing unless a subclass returns true.
     */
    protected boolean shouldAutoReload() {
        return false;
    }

    /**
     * One-shot consumer: it drops its screen reference on the first call and posts a refresh and
     * reloader restart to the UI thread, skipped if the screen is destroyed by then.
     */
    private static final class ReloadCallback implements ItemConsumer<Object> {
        private ScreenFragment fragment;

        public ReloadCallback(ScreenFragment fragment) {
            this.fragment = fragment;
        }

        private static void reloadIfNeeded(ScreenFragment fragment) {
            if (!fragment.isDestroyedCompat()) {
                fragment.refreshState();
                fragment.startAutoReloader();
            }
        }

        @Override
        public final void consume(Object value) {
            // only the first call is handled
            final ScreenFragment fragment = this.fragment;
            this.fragment = null;
            if (fragment != null) {
                fragment.runOnUi(() -> reloadIfNeeded(fragment));
            }
        }
    }

    /**
     * One-shot handler for the initial load: it refreshes the device and then ends the wait
     * through onReloadFinished, which also starts the reloader if allowed.
     */
    private static final class ResultCallback implements ItemConsumer.ItemHandler<Object> {
        private ScreenFragment fragment;

        public ResultCallback(ScreenFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItem(Object item) {
            // only the first call is handled
            final ScreenFragment fragment = this.fragment;
            if (fragment != null) {
                fragment.refreshState();
                fragment.onReloadFinished();
                this.fragment = null;
            }
        }
    }

    /**
     * Concrete builder that pairs a connection with the ScreenFragment class to open.
     */
    public static final class ScreenArgs<ConnectionType extends ManagedRequest>
            extends DeviceSubpageBuilder<ScreenArgs<ConnectionType>, ConnectionType> {

        public static final Parcelable.Creator<ScreenArgs> CREATOR = new Parcelable.Creator<ScreenArgs>() {
            @SuppressWarnings("unchecked")
            @Override
            public ScreenArgs createFromParcel(Parcel in) {
                return new ScreenArgs(in);
            }

            @Override
            public ScreenArgs[] newArray(int size) {
                return new ScreenArgs[size];
            }
        };

        private ScreenArgs(Parcel in) {
            super(in);
        }

        ScreenArgs(ConnectionType connection, Class<? extends ScreenFragment<ScreenArgs<ConnectionType>, ?>> deviceClass) {
            super(connection, deviceClass);
        }

    }

    protected abstract static class DeviceSubpageBuilder<
            Derivative extends DeviceSubpageBuilder<Derivative, ConnectionType>,
            ConnectionType extends ManagedRequest>
            extends SubpageItem.SubpageBuilder<Derivative, ConnectionType> implements RequestListener {
        /**
         * Stored in the parcel as a class name and loaded back by name when the builder is
         * restored.
         */
        private final Class<? extends ScreenFragment<Derivative, ?>> deviceClass;

        @SuppressWarnings("unchecked")
        DeviceSubpageBuilder(Parcel in) {
            super(in);
            Class<?> dc;
            try {
                // A name that cannot be loaded leaves dc null after the assertion hook, and
                // requireNotNull then rejects it.
                dc = ContextUtils.loadClass(ParcelUtils.readString(in));
            } catch (ClassNotFoundException e) {
                Assertions.expectFlag(this, e, true);
                dc = null;
            }
            ValidationException.requireNotNull(dc);
            deviceClass = (Class<? extends ScreenFragment<Derivative, ?>>) dc;
        }

        DeviceSubpageBuilder(ConnectionType connection, Class<? extends ScreenFragment<Derivative, ?>> deviceClass) {
            super(connection);
            this.deviceClass = deviceClass;
        }

        @Override
        public final void launch(Activity ctx, int requestCode) {
            ActivityLauncher.launchWithDefaults(this, ctx, requestCode);
        }

        @Override
        public final void launchWithCallback(Activity ctx, int requestCode, ElementIdState state) {
            ActivityLauncher.launchWithCallback(this, ctx, requestCode, state);
        }

        @Override
        protected final Class<? extends ScreenFragment<Derivative, ?>> getItemClass() {
            return deviceClass;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The class name is written after the superclass data, matching the read order in the
            // Parcel constructor.
            ParcelUtils.writeString(dest, ContextUtils.getClassName(deviceClass));
        }
    }

}
