/*
 * Runs an upload for a session entry as a retrying request and reports its progress.
 * createFunctionRequest builds a fresh UploadTask on each call. Its UploadState snapshots the
 * session's key, gate and handle and takes over its pending flag. createRequest then sends any
 * command built from the stored handle and returns a holder list for the device. The remaining
 * overrides read the same shared state object for timeout, attempt count and completion.
 */
package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

import app.chart.ManagedRequest.FunctionRequest;
import app.chart.ScheduleHelper.Device;
import app.chart.ScheduleHelper.DeviceOverviewInfo;
import app.device3.CommandTask;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings.ItemBase;
import dordetia.ApiCaller;
import execution.Operation;
import app.device3.DatedItem;
import app.device4.DeviceView;
import report.layout.Layout2.LayoutBuilder;
import app.ui.value.TextValue;
import app.util.AppContext;
import app.util2.DateUtil;
import app.util2.TaskThread;
import resources2.StringIds;

public final class UploadSession extends app.device3.SecurityHolder {
	public static final Parcelable.Creator<UploadSession> CREATOR = new Parcelable.Creator<UploadSession>() {
		
		@Override
		public final UploadSession createFromParcel(final Parcel in) {
			return new UploadSession(in);
		}
		
		@Override
		public final UploadSession[] newArray(final int size) {
			return new UploadSession[size];
		}
	};
	
	public static final class UploadTask extends ManagedRequest.AbstractRetryRequest<app.util2.TaskThread, ScheduleHelper.Device<? extends ScheduleHelper.DeviceOverviewInfo>, UploadSession.UploadTask.UploadState> {
		
		private static final class UploadState {
			
			private final AppContext request;
			
			private final ItemBase device;
			
			private final app.device3.NamedValue network;
			
			private boolean pending;
			
			private app.device3.DeviceBase<? extends DatedItem> result;
			
			/**
			 * Taking over the pending flag clears it in the session, so only the first task built
			 * after it was set sees pending as true.
			 */
			UploadState(final AppContext request, final UploadSession source) {
				this.request = request;
				device = source.state.key;
				network = source.gate;
				// the pending flag is taken over from the session and cleared there
				if (source.state.enabled) {
					source.state.enabled = false;
					pending = true;
				} else {
					pending = false;
				}
				result = source.state.handle;
			}
		}
		
		UploadTask(final AppContext request, final UploadSession source, final long timeout) {
			super(new UploadState(request, source), source.state, timeout);
		}
		
		@Override
		protected final long getRetryDelay(final Device<? extends DeviceOverviewInfo> status) {
			// Waits 10 seconds before a retry while the device still has pending changes.
			// Otherwise it retries with no delay.
			if (app.device3.DeviceBase.hasPendingChanges(status)) return 10 * 1000; else return 0;
		}
		
		@Override
		protected final Operation.CloseableOperation<? super TaskThread, Object, Device<? extends DeviceOverviewInfo>> createRequest(final TaskThread caller, final UploadState state) throws InterruptedException, app.callbacks.TaskException {
			app.device3.CommandBatch command = null;
			if (state.result != null) command = app.device3.DeviceBase.buildCommand(state.network, state.result);
			if (command != null) {
				clearListener();
				final CommandTask task = command.newCommandTask(state.request);
				if (task != null) {
					track(task).run2(caller);
					if (app.util.Assertions.ENABLED) app.util.Assertions.expectSame(this, "upload succeeded");
					notifyDone();
				}
			}
			state.result = null;
			final boolean remove;
			if (state.pending) {
				state.pending = false;
				remove = true;
			} else remove = false;
			// Fails through requireNonNullValue when no device can be built from the stored key.
			final Device<? extends DeviceOverviewInfo> holder = app.ui.ValidationException.requireNonNullValue((Device<? extends DeviceOverviewInfo>)DeviceOverviewInfo.createDeviceFromParcel(null, state.device));
			return new app.device3.ValueHolderList<>(state.request, state.network, holder, remove);
		}
	}
	
	private UploadSession(final Parcel in) {
		super(in);
	}
	
	public UploadSession(final ItemBase entry, final app.device3.NamedValue session) {
		super(entry, session);
	}
	
	private final report.layout.Layout2.LayoutBuilder buildTask(final ApiCaller caller, final AppContext request) {
		// The caller is not used. This requires a non-null handle, so it only works once an upload
		// has completed.
		return ScheduleHelper.Device.buildDetailsFor(request, app.ui.ValidationException.requireNonNullValue(state.handle));
	}
	
	@Override
	public final app.ui.value.TextValue getAction() {
		return TextValue.ofResource(state.key.getTitle());
	}
	
	@Override
	protected final <DeviceType> FunctionRequest<TaskThread, DeviceView, DeviceType> createFunctionRequest(final AppContext request, final long timeout, final Operation<? super TaskThread, ? super DeviceView, ? extends DeviceType> function) {
		return new FunctionRequest<TaskThread, DeviceView, DeviceType>(new UploadTask(request, this, timeout), function);
	}
	
	@Override
	public final Operation<ApiCaller, AppContext, LayoutBuilder> getWrapperFunction() {
		return this::buildTask;
	}
	
	@Override
	public final Long getTimeout() {
		final ScheduleHelper.Device<? extends DeviceOverviewInfo> holder = state.handle;
		if ((holder != null) && holder.isSelectable()) {
			final long time = holder.getSelected().getDate().getTime();
			return Math.max(0, 2 * 1000 - Math.abs(DateUtil.currentMillis() - time));
		}
		return null;
	}
	
	@Override
	public final ItemBase getKeyInfo() {
		return state.key;
	}
	
	@Override
	public final String getTitle(final android.content.Context context) {
		return app.util2.StringUtils.getResourceStringOrEmpty(context, state.key.getTitle());
	}
	
	@Override
	public final int getAttemptCount() {
		final ScheduleHelper.Device<? extends DeviceOverviewInfo> holder = state.handle;
		// Without a handle the count is 0.
		return (holder == null) ? 0 : holder.getSelected().countMatches();
	}
	
	@Override
	public final String getSummary(final android.content.Context context) {
		return app.util2.StringUtils.getResourceStringOrEmpty(context, StringIds.uploadSummary);
	}
	
	@Override
	public final boolean isRetryable() {
		return state.dirty;
	}
	
	@Override
	public final boolean isCompleted() {
		// A session counts as completed as soon as it holds a handle.
		return state.handle != null;
	}
	
	@Override
	public final boolean isCancelable() {
		return true;
	}
	
	@Override
	public final void onFailed() {
		state.release();
	}
	
	public final app.device3.NamedValue getSession() {
		return gate;
	}
	
	@Override
	public final ScheduleHelper.Device<? extends ScheduleHelper.DeviceOverviewInfo> getCaller() {
		return state.handle;
	}
}
