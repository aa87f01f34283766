/*
 * Wraps a user account, a place record and a device descriptor as a profile holder that fetches a
 * summary document for that device and exposes its display, retry and connection details.
 * createFunctionRequest chains a retrying document query (SummaryCursor) into a converter
 * (SummaryConverter) that takes the document's status info, and then into the caller's function.
 * Every getter reads the inherited state object, whose session is null until a document has been
 * obtained; several methods treat that null as "not done" rather than failing. Instances are
 * Parcelable through CREATOR and the private Parcel constructor.
 */
package app.chart;

import account.PlaceRecord;
import account.UserAccount;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import dordetia.ApiCaller;
import app.catalog.DocumentNode;
import app.catalog.ItemNode;
import app.device.ValveStatusBase;
import app.device3.ProfileHolder;
import app.device4.DeviceView;
import app.settings.SettingsProvider.ConnectConfig.ConnectSettings;
import app.ui.value.TextValue;
import app.util.AppContext;
import app.util2.StringUtils;
import app.util2.TaskThread;
import checks.Checks;
import events.EventSource;
import execution.Operation;
import report.layout.Layout2;
import app.request.ReportRequests;

public final class TripSummary extends ProfileHolder
{
	/**
	 * Rebuilds instances from a Parcel through the private constructor, which hands the parcel to
	 * the superclass.
	 */
	public static final Parcelable.Creator<TripSummary> CREATOR = new Parcelable.Creator<TripSummary>()
	{
		@Override
		public TripSummary createFromParcel(final Parcel source)
		{
			return new TripSummary(source);
		}

		@Override
		public TripSummary[] newArray(final int size)
		{
			return new TripSummary[size];
		}
	};

	/**
	 * Repeats a document query, waiting between attempts as long as the last returned document's
	 * interval says; the repeat value from construction goes to the base class together with the
	 * state.
	 */
	public static final class SummaryCursor extends ManagedRequest.AbstractRetryRequest<TaskThread, DocumentNode, SummaryCursor.SummaryCursorArgs>
	{
		SummaryCursor(final SummaryCursorArgs items, final long repeat)
		{
			super(items, items.settings, repeat);
		}

		@Override
		protected final long getRetryDelay(final DocumentNode key)
		{
			return key.getIntervalMs();
		}

		@Override
		protected final Operation.CloseableOperation<? super TaskThread, Object, DocumentNode> createRequest(final TaskThread executor, final SummaryCursorArgs items)
		{
			// Reads the state's key, value, range and session at each call rather than at
			// construction, so changes made to that state object between attempts go out with the
			// next query.
			return new DocumentNode.Query(items.key, new ReportRequests.DocumentRequest(items.settings.key, items.settings.value, items.settings.range, items.settings.session));
		}

		private static final class SummaryCursorArgs
		{
			private final AppContext key;
			/**
			 * Holds a reference to the summary's state object, not a copy of its fields.
			 */
			private final ProfileState settings;
			SummaryCursorArgs(final AppContext items, final TripSummary settings)
			{
				this.key = items;
				this.settings = settings.state;
			}
		}
	}

	public static final class SummaryConverter extends ManagedRequest.AbstractFunctionRequest<TaskThread, DocumentNode, DeviceView>
	{
		<E extends Operation.CloseableOperation<? super TaskThread, ? super Object, ? extends DocumentNode> & EventSource.Emitter<ManagedRequest.AbstractRetryRequest.Status>> SummaryConverter(final E tripDocument)
		{
			super(tripDocument);
		}

		@Override
		protected final DeviceView convert(final TaskThread executor, final DocumentNode item)
		{
			// Fails rather than passing on null when the document carries no status info.
			return Checks.requireNonNullValue(item.getStatusInfo());
		}
	}

	public TripSummary(final ItemNode key, final UserAccount value, final PlaceRecord profile)
	{
		super(value, profile, new DeviceDescriptor(key));
	}

	@Override
	protected <DeviceType> ManagedRequest.FunctionRequest<TaskThread, DeviceView, DeviceType> createFunctionRequest(final AppContext context, final long refreshInterval, final Operation<? super TaskThread, ? super DeviceView, ? extends DeviceType> function)
	{
		// Wiring order: the args capture the context and this holder's state, the cursor gets
		// refreshInterval as its repeat value, the converter turns each document into its
		// DeviceView, and the outer request applies function to that view.
		return new ManagedRequest.FunctionRequest<>(new SummaryConverter(new SummaryCursor(new SummaryCursor.SummaryCursorArgs(context, this), refreshInterval)), function);
	}

	private Layout2.LayoutBuilder loadSummary(final ApiCaller api, final AppContext context) throws InterruptedException
	{
		final DocumentNode session = state.session;
		// Only valid once a session exists; with none, this check fails before any API call is
		// made.
		Checks.requireNotNull(session);
		// The session builds the layout from the API, the context and the account; a null result
		// is rejected as well.
		return Checks.requireNonNullValue(session.createResult(api, context, state.key));
	}

	@Override
	public final Operation<ApiCaller, AppContext, Layout2.LayoutBuilder> getWrapperFunction()
	{
		return (api, context) -> loadSummary(api, context);
	}

	@Override
	public final Long getTimeout()
	{
		final DocumentNode session = state.session;
		// No session means no known timeout, reported as null rather than zero.
		return session == null ? null : session.getRemainingTime();
	}

	@Override
	public final ConnectSettings.WifiAp getConnectSettings()
	{
		return state.range.getConnectDetails();
	}

	@Override
	public final ConnectSettings.ItemBase getKeyInfo()
	{
		return state.range.getType();
	}

	@Override
	public final String getTitle(final Context context)
	{
		return state.range.getDisplayName();
	}

	@Override
	public final DeviceView getCaller()
	{
		final DocumentNode session = state.session;
		return session == null ? null : session.getStatusInfo();
	}

	@Override
	public final int getAttemptCount()
	{
		return state.range.getAttempts();
	}

	@Override
	public final String getSummary(final Context context)
	{
		return StringUtils.nullToEmpty(state.value.getName());
	}

	@Override
	public final TextValue getAction()
	{
		return TextValue.ofText(state.range.getDisplayName());
	}

	@Override
	public final boolean isRetryable()
	{
		final ValveStatusBase session = state.session;
		// Retry is offered only for a session that exists and is marked dirty; a missing session
		// is never retryable.
		return session != null && session.isDirty();
	}

	@Override
	public final boolean isCompleted()
	{
		// Completion means only that a session has been stored; its contents are not checked.
		return state.session != null;
	}

	@Override
	public final void onFailed()
	{
		state.release();
	}

	public final String getLabel()
	{
		return state.range.getCode();
	}

	public final PlaceRecord getPrimaryRecord()
	{
		return state.value;
	}

	public final UserAccount getSecondaryRecord()
	{
		return state.key;
	}

	public final DeviceDescriptor getDevice()
	{
		return state.range;
	}

	/**
	 * The key of the account the statistics are asked for.
	 */
	public final String getParameters()
	{
		return state.key.getKey();
	}

	public final void applyRecord(final PlaceRecord profile, final DeviceDescriptor device)
	{
		// Changes the state in place; requests already wired in createFunctionRequest share that
		// state object and see the new values on their next attempt.
		state.update(profile, device);
	}

	private TripSummary(final Parcel in)
	{
		super(in);
	}
}
