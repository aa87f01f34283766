/*
 * Shows a statistics page with two hygiene element views, fed by a loader built from the task's
 * connection. The task packs four booleans into a bit mask and travels by Parcel; the screen reads
 * it back through getBuilder. onConfigure uses the mask to order and show the views, and onItem
 * binds the four loaded values into them.
 */
package app.ui.screens;

import android.os.Parcel;

import app.catalog.ScreenSet;
import app.chart.TripSummary;
import app.device.ChartRequest;
import app.util.BitFlags;
import app.util.DisplayName;
import app.util.ParcelUtils;
import app.util.PluginScreen;

import de.zentedor.syr.connect.sc.ui.view.UiStatisticHygieneElementView;
import de.zentedor.tools.ui.ViewUtil;

import resources2.LayoutIds;
import res.ViewIds;

import dordetia.RequestFactory;

public final class HygieneScreen extends BaseChartScreen<HygieneScreen.HygieneScreenTask, ScreenSet, RequestFactory.Request<?, ScreenSet>> {
	public static final class HygieneScreenTask extends BaseChartScreen.BaseBuilder<HygieneScreenTask, TripSummary> {

		public static final Creator<HygieneScreenTask> CREATOR = new Creator<HygieneScreenTask>() {
			@Override
			public final HygieneScreenTask createFromParcel(final Parcel source) {
				return new HygieneScreenTask(source);
			}

			@Override
			public final HygieneScreenTask[] newArray(final int size) {
				return new HygieneScreenTask[size];
			}
		};
		/**
		 * Bit mask: 1 inverts the bound values, 2 shows the first view, 4 shows the second view,
		 * and 8 swaps which layout view counts as first.
		 */
		private final int flags;

		private HygieneScreenTask(final Parcel source) {
			super(source);
			// Read after the base fields, mirroring writeToParcel, which writes the mask after
			// super; the two orders must stay in step or the mask is read from the wrong position.
			flags = ParcelUtils.readInt(source);
		}

		public HygieneScreenTask(final TripSummary connection, final boolean d1, final boolean d2, final boolean d3, final boolean d4) {
			super(connection);
			// Each true argument sets its own bit, so passing only d1 and d4 as true gives 1 | 8 =
			// 9.
			int flags = 0;
			if (d1) {
				flags |= 1;
			}
			if (d2) {
				flags |= 2;
			}
			if (d3) {
				flags |= 4;
			}
			if (d4) {
				flags |= 8;
			}
			this.flags = flags;
		}

		@Override
		protected final Class<? extends SubpageItem<HygieneScreenTask>> getItemClass() {
			return HygieneScreen.class;
		}

		@Override
		public final void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			ParcelUtils.writeInt(dest, this.flags);
		}
	}

	private UiStatisticHygieneElementView primaryView, secondaryView;

	@Override
	final int getTitleViewId() {
		return ViewIds.statisticHygienePage;
	}

	@Override
	final RequestFactory.Request<?, ScreenSet> createFragment(final HygieneScreenTask args) {
		return RequestFactory.Request.ofFunction(new ScreenSet.Loader(new ChartRequest.Query.RequestParams(this.getThreadSafeContext(), args.connection.getDevice().getCode(), args.connection.getParameters(), DisplayName.createDefault())));
	}

	@Override
	protected final void onConfigure(final PluginScreen context, final HygieneScreenTask args) {
		super.onConfigure(context, args);
		setContentLayout(LayoutIds.statisticHygiene);
		final UiStatisticHygieneElementView view1 = findViewInActivity(ViewIds.primaryHygieneElement);
		final UiStatisticHygieneElementView view2 = findViewInActivity(ViewIds.secondaryHygieneElement);
		final UiStatisticHygieneElementView first, second;
		// With bit 8 set, the secondary layout view becomes first, gets the first pair of values
		// and follows bit 2; e.g. flags 10 (2 | 8) shows the secondary layout view holding the
		// first and second values and hides the primary one.
		if (BitFlags.allBitsSet(args.flags, 8)) {
			first = view2;
			second = view1;
		} else {
			first = view1;
			second = view2;
		}
		primaryView = first;
		secondaryView = second;
		ViewUtil.setVisibleOrGone(BitFlags.allBitsSet(args.flags, 2), first);
		ViewUtil.setVisibleOrGone(BitFlags.allBitsSet(args.flags, 4), second);
	}

	@Override
	public final void onItem(final ScreenSet data) {
		super.onItem(data);
		// Inversion comes from the stored builder rather than a parameter; both views share it and
		// differ only in the last argument.
		final boolean inverse = BitFlags.allBitsSet(getBuilder().flags, 1);
		primaryView.bindValues(data.getFirst(), data.getSecond(), inverse, false);
		secondaryView.bindValues(data.getThird(), data.getFourth(), inverse, true);
	}
}
