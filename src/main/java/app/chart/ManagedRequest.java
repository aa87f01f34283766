package app.chart;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicReference;

import app.callbacks.ContextHolder;
import app.callbacks.TaskException;
import app.device4.DeviceView;
import app.device4.ResourceOwner;
import app.loader.ThreadedLoader;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.ui.CallbackLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.ui.value.TextValue;
import app.util.AppContext;
import app.util.BundleState;
import app.util.ContextUtils;
import app.util.ParcelUtils;
import app.util2.TaskThread;
import app.util3.ItemConsumer;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.AsyncResultDialog;
import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.UiRequest;
import de.zentedor.tools.ui.ViewUtil;
import dordetia.ApiCaller;
import dordetia.BaseWorkerFragment;
import dordetia.ListenerRegistry;
import events.EventSource;
import execution.Operation;
import report.layout.Layout2;
import resources2.StringIds;

/**
 * The request behind a device screen. It loads the device on a worker thread through a chain of
 * operations, keeps its state in a payload that travels between screens and back as activity
 * result, and commits pending changes through a load in a blocking dialog.
 */
public abstract class ManagedRequest implements Parcelable {
	/**
	 * All four places that write or read the payload use this key, so a change here affects saved
	 * state and activity results alike.
	 */
	private static final String PAYLOAD_KEY = ContextUtils.getClassName(ManagedRequest.class) + "_p";

	/**
	 * Forgets that the state has changes the screen has not yet reported.
	 */
	protected abstract void onReset();

	/**
	 * Takes over a payload made by createPayload; false when it is of another kind.
	 */
	protected abstract boolean restoreFrom(Parcelable saved);

	public abstract Parcelable createPayload();

	/**
	 * The load: it waits refreshInterval ms, fetches the device (sending pending changes with it)
	 * and maps it with the function.
	 */
	protected abstract <DeviceType> FunctionRequest<TaskThread, DeviceView, DeviceType> createFunctionRequest(AppContext context, long refreshInterval, Operation<? super TaskThread, ? super DeviceView, ? extends DeviceType> function);

	public abstract Operation<ApiCaller, AppContext, Layout2.LayoutBuilder> getWrapperFunction();

	/**
	 * Milliseconds until the loaded data should be fetched again, or null when that is not known.
	 */
	public abstract Long getTimeout();

	public abstract String getTitle(Context context);

	public abstract String getSummary(Context context);

	public abstract TextValue getAction();

	/**
	 * The loaded device, or null before the first load.
	 */
	public abstract DeviceView getCaller();

	/**
	 * The image of the device kind, as the kind's filters pick it; 0 for none.
	 */
	public abstract int getAttemptCount();

	/**
	 * True while there are changes that a load still has to send.
	 */
	public abstract boolean isRetryable();

	public abstract boolean isCompleted();

	/**
	 * Called when a commit failed after all attempts.
	 */
	public abstract void onFailed();

	public boolean isCancelable() {
		return false;
	}

	/**
	 * The access point of the device; requests that do not come from a project have none.
	 */
	public ConnectSettings.WifiAp getConnectSettings() {
		return null;
	}

	/**
	 * The kind entry of the device behind the request; requests that do not stand for one device
	 * have none.
	 */
	public ConnectSettings.ItemBase getKeyInfo() {
		return null;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final String getTitleFor(final ContextHolder host) {
		return getTitle(host.getContext());
	}

	/**
	 * A request is authorized once its loaded state holds no unsent changes.
	 */
	public final boolean isAuthorized() {
		// A request not yet loaded is never authorized, even with no changes pending.
		return isCompleted() && !isRetryable();
	}

	/**
	 * Tells the request that the screen has taken it over; a completed request without unsent
	 * changes drops its change marks.
	 */
	public final void notifyCompletion() {
		// Change marks stay while changes are unsent or before the first load, so a later load
		// still sends them.
		if (isAuthorized()) {
			onReset();
		}
	}

	public final void saveState(final BundleState state) {
		state.putParcelable(PAYLOAD_KEY, createPayload());
	}

	public final void restoreState(final BundleState state) {
		final Parcelable payload = state.getParcelable(PAYLOAD_KEY);
		// With no saved payload the current state is kept. The result of restoreFrom is not
		// checked here, so a payload of another kind is simply not taken over.
		if (payload != null) {
			restoreFrom(payload);
		}
	}

	/**
	 * The payload as activity result, read back by RequestHandle and ResultHelper.
	 */
	public final ExtendedIntent toResultData() {
		final ExtendedIntent data = ExtendedIntent.createEmpty();
		data.putParcelable(PAYLOAD_KEY, createPayload());
		return data;
	}

	/**
	 * Takes over the payload of a result; false when the result brought none.
	 */
	private boolean applyResult(final int resultCode, final ExtendedIntent data) {
		// Only RESULT_OK counts. A cancelled or other result gives no payload even when data is
		// present.
		final Parcelable payload = resultCode == Activity.RESULT_OK && data != null ? data.getParcelable(PAYLOAD_KEY) : null;
		// restoreFrom is only called for a payload that is present.
		return payload != null && restoreFrom(payload);
	}

	public final ChainedRequest<DeviceView, DeviceView> request(final AppContext context) {
		// The same load as a reload, with no initial wait.
		return createReloadTask(context, 0L);
	}

	public final ChainedRequest<DeviceView, DeviceView> createReloadTask(final AppContext context, final long initialDelay) {
		// The identity function makes the loaded device itself the output.
		return new ChainedRequest<>(createFunctionRequest(context, initialDelay, (TaskThread caller, DeviceView device) -> device));
	}

	/**
	 * Shows on the loading view that the load waits for the device to take over the changes.
	 */
	public static void applyLoadingDescription(final UiSubpageLayout layout) {
		// Does nothing when the layout or its content view is null.
		if (layout != null && layout.getContentView() != null) {
			layout.getContentView().setLoadingDescription(StringIds.loadingDeviceUpdate);
		}
	}

	/**
	 * A screen that can be started for a request.
	 */
	public interface RequestListener extends CallbackLauncher {
		/**
		 * A launcher that travels in saved state and is given the current request again before
		 * it runs.
		 */
		interface ListenerWithParcel extends RequestListener, Parcelable {
			void attach(ManagedRequest request);
		}

		final class ResultHelper {
			private ResultHelper() {
			}

			/**
			 * Takes over the payload a screen started for the request handed back; false when it
			 * ended without one.
			 */
			public static boolean finishIfSuccess(final int resultCode, final ExtendedIntent data, final ManagedRequest request) {
				return request.applyResult(resultCode, data);
			}
		}
	}

	/**
	 * Commits a request through its load in a blocking dialog and reads the outcome back.
	 */
	public static final class RequestHandle {
		private RequestHandle() {
		}

		/**
		 * Null while the request has not been loaded: the screen's own first load is still due.
		 */
		public static UiRequest.Starter getStarter(final ManagedRequest request) {
			// The starter needs a loaded request. A request not yet loaded gets null so the screen
			// runs its own load.
			return request.isCompleted() ? new LoadStarter(request) : null;
		}

		/**
		 * False when the dialog brought no payload back; the request is then told it failed.
		 */
		public static boolean handleOutcome(final int resultCode, final ExtendedIntent data, final ManagedRequest request) {
			// Any result without a payload ends here, a cancelled dialog included, so onFailed
			// also runs on cancel.
			if (request.applyResult(resultCode, data)) {
				return true;
			}
			request.onFailed();
			return false;
		}

		private static final class LoadStarter implements UiRequest.Starter {
			private final ManagedRequest request;

			LoadStarter(final ManagedRequest request) {
				this.request = request;
			}

			/**
			 * The change marks are dropped, so the load runs as a plain reload.
			 */
			@Override
			public void invalidate() {
				// After this, isRetryable is expected to be false, so nothing pending is sent
				// again.
				request.onReset();
			}

			@Override
			public void start(final Activity activity, final int requestCode, final ElementIdState state) {
				final AsyncResultDialog.DialogArgs args = new AsyncResultDialog.DialogArgs(new LoadTask(request)).setPrimaryTextRes(StringIds.loadingDeviceUpdate);
				// isCancelable is false unless a subclass overrides it, so by default the dialog
				// cannot be dismissed while the load runs.
				if (!request.isCancelable()) {
					args.disableCancel();
				}
				args.launchWithCallback(activity, requestCode, state);
			}
		}

		/**
		 * Runs the load of a copy of the request and returns the payload of the copy.
		 */
		private static final class LoadTask implements AsyncResultDialog.StatefulTask<DeviceView>, Parcelable {
			private final ManagedRequest request;

			LoadTask(final ManagedRequest request) {
				this.request = request;
			}

			private LoadTask(final Parcel in) {
				request = ParcelUtils.readParcelableByName(in);
			}

			@Override
			public Operation.CloseableOperation<? super ThreadedLoader.SimpleThreadedLoader<DeviceView>, ? super Object, ? extends DeviceView> createListener(final AppContext context) {
				return new Operation.CloseableOperation<TaskThread, Object, DeviceView>() {
					private FunctionRequest<TaskThread, DeviceView, DeviceView> running;

					@Override
					public DeviceView execute(final TaskThread caller, final Object input) throws InterruptedException, TaskException {
						// A new load for each run, with no initial wait.
						final FunctionRequest<TaskThread, DeviceView, DeviceView> load = request.createFunctionRequest(context, 0L, (TaskThread c, DeviceView device) -> device);
						// Stored under the lock because close() may run on another thread and must
						// see the load to stop it.
						synchronized (this) {
							running = load;
						}
						try {
							return load.execute(caller, input);
						} finally {
							// Closes the load whether it returned or threw, and clears running
							// through close().
							close();
						}
					}

					@Override
					public synchronized void close() {
						Operation.Closer.closeQuietly(running);
						running = null;
					}
				};
			}

			@Override
			public int runTask(final BaseActivity activity, final DeviceView result, final AtomicReference<ExtendedIntent> resultRef) {
				// The payload is taken after the load has run, so it carries the state the load
				// left in the request. Without resultRef the result code is still RESULT_OK.
				if (resultRef != null) {
					resultRef.set(request.toResultData());
				}
				return Activity.RESULT_OK;
			}

			@Override
			public Bundle saveState() {
				// No state of its own. The request travels through writeToParcel.
				return null;
			}

			@Override
			public void restoreState(final Bundle state) {
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(final Parcel dest, final int flags) {
				// Must stay in step with readParcelableByName in the parcel constructor.
				ParcelUtils.writeParcelableWithName(dest, request);
			}

			public static final Creator<LoadTask> CREATOR = new Creator<LoadTask>() {
				@Override
				public LoadTask createFromParcel(final Parcel source) {
					return new LoadTask(source);
				}

				@Override
				public LoadTask[] newArray(final int size) {
					return new LoadTask[size];
				}
			};
		}
	}

	/**
	 * Fetches an item until it is final: after an initial wait it runs the request made by
	 * createRequest, hands the item to the target and, while getRetryDelay gives a wait, fetches
	 * again after that wait. The waits are reported as Status events.
	 */
	public abstract static class AbstractRetryRequest<Caller extends TaskThread, Item, Args>
			implements Operation.CloseableOperation<Caller, Object, Item>, EventSource.Emitter<AbstractRetryRequest.Status> {

		public enum Status {
			stLoading,
			stWaiting,
		}

		/**
		 * Told when the text the loading view shows for the load changes.
		 */
		public interface Completable {
			void onLoadingDescriptionChanged();
		}

		private final Args args;
		private final ItemConsumer<? super Item> target;
		private final long initialDelay;
		/**
		 * Volatile because the worker thread reads it in report while other threads set or clear
		 * it.
		 */
		private volatile ItemConsumer<? super Status> listener = null;
		/**
		 * running and closed are guarded by this object's lock.
		 */
		private Operation.Closeable2 running = null;
		private boolean closed = false;

		protected AbstractRetryRequest(final Args args, final ItemConsumer<? super Item> target, final long initialDelay) {
			this.args = args;
			this.target = target;
			this.initialDelay = initialDelay;
		}

		/**
		 * Milliseconds until the item is fetched again; 0 or less when it is final.
		 */
		protected abstract long getRetryDelay(Item item);

		protected abstract Operation.CloseableOperation<? super Caller, Object, Item> createRequest(Caller caller, Args args) throws InterruptedException, TaskException;

		@Override
		public final void setEventListener(final ItemConsumer<? super Status> listener) {
			this.listener = listener;
		}

		private void report(final Status status) {
			final ItemConsumer<? super Status> listener = this.listener;
			if (listener != null) {
				listener.consume(status);
			}
		}

		/**
		 * Keeps the running operation so that close() also closes it.
		 */
		protected final synchronized <E extends Operation.Closeable2> E track(final E operation) {
			// Once closed, an operation tracked later is closed at once, so a close that comes
			// while a request is being made still stops it.
			if (closed) {
				Operation.Closer.closeQuietly(operation);
			} else {
				running = operation;
			}
			return operation;
		}

		/**
		 * Stops the status reports of this load, as while a command is sent to the device.
		 */
		protected final void clearListener() {
			listener = null;
		}

		/**
		 * Tells the listener, if any is left, that the load now waits for the device.
		 */
		protected final void notifyDone() {
			report(Status.stWaiting);
		}

		private synchronized void untrack(final Operation.Closeable2 operation) {
			// close() may already have taken and cleared it. Only the same operation is removed.
			if (running == operation) {
				running = null;
			}
		}

		@Override
		public final Item execute(final Caller caller, final Object input) throws InterruptedException, TaskException {
			// With an initial delay of 0 (request()) the first fetch runs at once.
			caller.sleepFor(initialDelay);
			// Checked after every wait, so an interrupt during the wait is seen before the next
			// fetch.
			caller.checkInterrupted();
			while (true) {
				report(Status.stLoading);
				// Tracked before it runs, so a close() from another thread can stop the running
				// fetch.
				final Operation.CloseableOperation<? super Caller, Object, Item> request = track(createRequest(caller, args));
				final Item item;
				try {
					item = request.execute(caller, null);
				} finally {
					// Each request serves exactly one fetch and is closed afterwards, also when it
					// throws.
					untrack(request);
					Operation.Closer.closeQuietly(request);
				}
				// The target gets every fetched item, including those that are fetched again
				// later, and gets each one before the retry decision.
				if (target != null) {
					target.consume(item);
				}
				final long delay = getRetryDelay(item);
				// A delay of 0 or less ends the loop and returns the last item.
				if (delay <= 0) {
					return item;
				}
				// Waiting is reported before the sleep, so the screen can show that the load waits
				// for the device.
				report(Status.stWaiting);
				caller.sleepFor(delay);
				caller.checkInterrupted();
			}
		}

		@Override
		public final void close() {
			final Operation.Closeable2 running;
			// Setting closed under the lock makes any later track() close its operation right
			// away.
			synchronized (this) {
				closed = true;
				running = this.running;
				this.running = null;
			}
			// No status reports after close.
			listener = null;
			// Closed outside the lock, so closing does not block track or untrack.
			Operation.Closer.closeQuietly(running);
		}
	}

	/**
	 * Maps the item of a source operation; the source's events are passed on.
	 */
	public abstract static class AbstractFunctionRequest<Caller extends TaskThread, Input, Output>
			implements Operation.CloseableOperation<Caller, Object, Output>, EventSource.Emitter<AbstractRetryRequest.Status> {
		private final Operation.CloseableOperation<? super Caller, ? super Object, ? extends Input> source;
		private final EventSource.Emitter<AbstractRetryRequest.Status> events;

		/**
		 * The source must be both an operation and an event emitter. The same object is kept under
		 * both types.
		 */
		protected <E extends Operation.CloseableOperation<? super Caller, ? super Object, ? extends Input> & EventSource.Emitter<AbstractRetryRequest.Status>> AbstractFunctionRequest(final E source) {
			this.source = source;
			this.events = source;
		}

		protected abstract Output convert(Caller caller, Input item) throws InterruptedException, TaskException;

		@Override
		public final Output execute(final Caller caller, final Object input) throws InterruptedException, TaskException {
			return convert(caller, source.execute(caller, input));
		}

		@Override
		public final void setEventListener(final ItemConsumer<? super AbstractRetryRequest.Status> listener) {
			// Status listeners are registered on the source. This class emits nothing of its own.
			events.setEventListener(listener);
		}

		@Override
		public final void close() {
			// Closing the mapper closes the source.
			source.close();
		}
	}

	/**
	 * Maps the source's item with the given function.
	 */
	public static final class FunctionRequest<Caller extends TaskThread, Input, Output> extends AbstractFunctionRequest<Caller, Input, Output> {
		private final Operation<? super Caller, ? super Input, ? extends Output> function;

		public <E extends Operation.CloseableOperation<? super Caller, ? super Object, ? extends Input> & EventSource.Emitter<AbstractRetryRequest.Status>> FunctionRequest(final E source, final Operation<? super Caller, ? super Input, ? extends Output> function) {
			super(source);
			this.function = function;
		}

		@Override
		protected Output convert(final Caller caller, final Input item) throws InterruptedException, TaskException {
			return function.execute(caller, item);
		}
	}

	/**
	 * Worker fragment that runs a load on its own thread, keeps its result and tells the screen
	 * when the load starts waiting for the device.
	 */
	public static final class ChainedRequest<Output, Input> extends BaseWorkerFragment.ProgressWorkerFragment<
			ThreadedLoader.SimpleThreadedLoader<Output>, ThreadedLoader.SimpleThreadedLoader<Output>, Output, ChainedRequest<Output, Input>> {
		private AbstractRetryRequest.Completable listener = null;
		private ContextHolder host = null;

		/**
		 * An instance made this way has no load attached.
		 */
		public ChainedRequest() {
		}

		ChainedRequest(final FunctionRequest<TaskThread, Input, Output> request) {
			// Registered before the thread is attached, so no status is missed. Both statuses lead
			// to the same callback; the value is ignored.
			request.setEventListener(status -> onStatus());
			attachThread(new ThreadedLoader.SimpleThreadedLoader<>(request));
		}

		@Override
		protected ChainedRequest<Output, Input> getThisHolder() {
			return this;
		}

		private void onStatus() {
			final AbstractRetryRequest.Completable listener;
			final ContextHolder host;
			// Both fields are copied under the lock and used outside it.
			synchronized (this) {
				listener = this.listener;
				host = this.host;
			}
			final Activity activity = host == null ? null : ViewUtil.getHostActivity(host.getContext());
			// Nothing is told while there is no listener, no host, or no host activity. The call
			// is posted to the UI thread because status comes from the worker thread.
			if (listener != null && activity != null) {
				activity.runOnUiThread(listener::onLoadingDescriptionChanged);
			}
		}

		public synchronized void setListener(final AbstractRetryRequest.Completable listener) {
			this.listener = listener;
		}

		/**
		 * The host on whose UI thread the listener is told.
		 */
		public synchronized void attachListener(final ContextHolder host) {
			this.host = host;
		}

		/**
		 * Starts the load if it has not run yet; the callback gets this request once the result
		 * is in.
		 */
		public void addCallback(final ItemConsumer<? super ChainedRequest<Output, Input>> callback) {
			addListenerAndStart(callback);
		}
	}

	/**
	 * Thread that, at a fixed period until it is interrupted, sends a device resource's changed
	 * values and asks it to read its status again.
	 */
	public static final class PollingThread extends TaskThread {
		private final ResourceOwner.LifecycleResource resource;
		private final long period;

		public PollingThread(final ResourceOwner.LifecycleResource resource, final long period) {
			this.resource = resource;
			this.period = period;
		}

		@Override
		public void run() {
			// Sleeps first, so the first send comes one period after start.
			while (!isInterrupted()) {
				sleepFor(period);
				// Checked again after the sleep, so an interrupt during the wait sends nothing
				// more.
				if (!isInterrupted()) {
					// Changed values are sent before the status is read again.
					resource.sendBluetoothData();
					resource.resetConnection();
				}
			}
		}

		/**
		 * Fragment that keeps the polling thread and stops it when the screen ends.
		 */
		public static final class TaskCallbacks extends ListenerRegistry<PollingThread, Object> {
			public TaskCallbacks() {
			}

			public TaskCallbacks withThread(final PollingThread thread) {
				setThread(thread);
				return this;
			}

			@Override
			protected Runnable createRunnable(final Object listener) {
				// No listeners are run. The registry only holds the thread.
				return null;
			}

			@Override
			protected void onThreadAttached(final PollingThread thread) {
			}

			@Override
			protected void clearData() {
			}
		}
	}
}
