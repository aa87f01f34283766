/*
 * Base for subpage screens whose arguments travel as a Parcelable builder. create puts the builder
 * into an intent under builderKey, and onCreate2 reads it back, restores and notifies its
 * connection, then runs onPreBind and updateHeaderView. The builder's connection also saves state
 * and decides whether the subpage is enabled.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.chart.ManagedRequest;
import app.chart.TripSummary;
import app.ui.ResultFactory;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.ParcelUtils;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiHeaderView;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;

abstract class SubpageItem<Builder extends SubpageItem.SubpageBuilder<Builder, ?>> extends UiReflectedSubpageActivityItem {

	public abstract static class SubpageBuilder<Derivative extends SubpageBuilder<Derivative, ConnectionType>, ConnectionType extends ManagedRequest> implements ResultFactory, Parcelable {

		public final ConnectionType connection;

		/**
		 * Subclasses that write extra fields after super.writeToParcel must read them back in that
		 * same order, after this constructor returns.
		 */
		SubpageBuilder(final Parcel source) {
			connection = ParcelUtils.readParcelableByName(source);
		}

		SubpageBuilder(final ConnectionType connection) {
			this.connection = connection;
		}

		@Override
		public final IntentBuilder create(final Context context) {
			final IntentBuilder intent = SubpageItem.createSubpageIntent(context, getItemClass());
			intent.putParcelable(builderKey, this);
			return intent;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		protected abstract Class<? extends SubpageItem<Derivative>> getItemClass();

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			ParcelUtils.writeParcelableWithName(dest, connection);
		}
	}

	private static final String LOG_TAG = CsBaseActivity.tagOf(SubpageItem.class);
	/**
	 * One key shared by create and onCreate2, so writer and reader look up the builder under the
	 * same name.
	 */
	private static final String builderKey = LOG_TAG + "b";
	private Builder builder;

	protected void onPreBind(final PluginScreen context, final Builder argsUntyped) {
	}

	protected void updateHeaderView(final PluginScreen context, final Builder argsUntyped) {
		// Only cancelable connections lose the menu button; a missing layout or header view is
		// skipped without error.
		if (argsUntyped.connection.isCancelable()) {
			final UiSubpageLayout subpageLayout = findViewByClass(UiSubpageLayout.class);
			if (subpageLayout != null) {
				final UiHeaderView headerView = subpageLayout.getHeaderView();
				if (headerView != null) {
					headerView.hideMenuButton();
				}
			}
		}
	}

	@Override
	protected final void onCreate2(final PluginScreen context) {
		super.onCreate2(context);
		builder = (Builder) getLifecycleHost().getParcelable(builderKey);
		// State is restored only when a context is given, but notifyCompletion and both hooks run
		// either way, in this order.
		if (context != null) {
			builder.connection.restoreState(context);
		}
		builder.connection.notifyCompletion();
		onPreBind(context, builder);
		updateHeaderView(context, builder);
	}

	@Override
	protected void onSaveState(final BundleState context) {
		super.onSaveState(context);
		// Assumes onCreate2 has already set builder.
		builder.connection.saveState(context);
	}

	@Override
	protected final boolean isSubpageEnabled() {
		// True only for TripSummary connections; any other ManagedRequest disables the subpage.
		return builder.connection instanceof TripSummary;
	}

	final Builder getBuilder() {
		return builder;
	}
}
