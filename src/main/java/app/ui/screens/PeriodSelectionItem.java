/*
 * Shows a monthly and a yearly date pager, each with a previous/next selector and a list of the
 * selected item's sections. onConfigure finds the views and attaches the two section adapters.
 * onItem takes both pagers from the loaded factory, fills those lists and two more lists from the
 * yearly pager. The selector callbacks move one pager and refill its adapter, and refreshSelectors
 * then syncs button states and labels.
 */
package app.ui.screens;

import androidx.recyclerview.widget.RecyclerView;

import app.chart.DateItem;
import app.chart.DatePager;
import app.chart.TripSummary;
import app.device4.ReminderPeriod;
import app.device.StatisticType;
import app.ui.list.LabelAdapter;
import app.util.PluginScreen;

import de.zentedor.syr.connect.ui.view.UiSelectionPreviousNextView;

import resources2.LayoutIds;
import res.ViewIds;

public final class PeriodSelectionItem extends ResultFragmentBase<ResultFragmentBase.RequestArgs, DatePager.DatePagerFactory> implements UiSelectionPreviousNextView.OnSelectionClickListener {

	private RecyclerView secondRecycler;
	private final LabelAdapter firstAdapter = new LabelAdapter();
	private final LabelAdapter secondAdapter = new LabelAdapter();
	/**
	 * Null until onItem runs; every use checks for null, so a selector click before data arrives
	 * changes no list and the refresh skips that pager.
	 */
	private DatePager firstPeriod = null;
	private DatePager secondPeriod = null;
	private UiSelectionPreviousNextView secondSelector;
	private UiSelectionPreviousNextView firstSelector;
	private RecyclerView firstRecycler;

	public static final RequestArgs createFactory(final TripSummary connection) {
		return new RequestArgs(connection, PeriodSelectionItem.class);
	}

	/**
	 * Button states are crossed to match the callbacks: next is enabled from hasPrevious because
	 * onNext calls movePrevious, and previous from hasNext because onPrevious calls moveNext.
	 */
	private void refreshSelectors() {
		if (firstPeriod != null) {
			firstSelector.setNextEnabled(firstPeriod.hasPrevious());
			firstSelector.setPreviousEnabled(firstPeriod.hasNext());
			firstSelector.setText(firstPeriod.getSelectedLabel());
		}
		if (secondPeriod != null) {
			secondSelector.setNextEnabled(secondPeriod.hasPrevious());
			secondSelector.setPreviousEnabled(secondPeriod.hasNext());
			secondSelector.setText(secondPeriod.getSelectedLabel());
		}
	}

	@Override
	public final void onPrevious(final UiSelectionPreviousNextView sender) {
		if (sender == firstSelector) {
			// A null result from moveNext leaves the list unchanged; the selectors are refreshed
			// either way.
			final DateItem first = firstPeriod != null ? firstPeriod.moveNext() : null;
			if (first != null) {
				firstAdapter.setItems(first.getSections(), true);
			}
		} else if (sender == secondSelector) {
			final DateItem second = secondPeriod != null ? secondPeriod.moveNext() : null;
			if (second != null) {
				secondAdapter.setItems(second.getSections(), true);
			}
		}
		refreshSelectors();
	}

	@Override
	final int getTitleViewId() {
		return ViewIds.statisticPeriodsPage;
	}

	@Override
	final DatePager.DatePagerFactory createRequest() {
		return new DatePager.DatePagerFactory();
	}

	@Override
	protected final void onConfigure(final PluginScreen context, final RequestArgs args) {
		super.onConfigure(context, args);
		setContentLayout(LayoutIds.statisticPeriods);
		firstSelector = findViewInActivity(ViewIds.monthSelector);
		secondSelector = findViewInActivity(ViewIds.yearSelector);
		// The month selector is first and the year selector second; the callbacks tell them apart
		// by reference identity.
		UiSelectionPreviousNextView.bindListeners(this, firstSelector, secondSelector);
		final RecyclerView firstPeriodRecycler = findViewInActivity(ViewIds.monthList);
		final RecyclerView secondPeriodRecycler = findViewInActivity(ViewIds.yearList);
		firstRecycler = findViewInActivity(ViewIds.yearEntriesList);
		secondRecycler = findViewInActivity(ViewIds.yearSectionsList);
		// Adapters are attached once here; onItem and the callbacks only replace their items.
		firstPeriodRecycler.setAdapter(firstAdapter);
		secondPeriodRecycler.setAdapter(secondAdapter);
	}

	@Override
	public final void onItem(final DatePager.DatePagerFactory data) {
		super.onItem(data);
		// The pager is stored before getCurrent is called, so the selectors can use it even when
		// there is no current item.
		final DateItem firstItem = (firstPeriod = data.getOrCreateSet(ReminderPeriod.srMonth).
				getOrCreateResult(StatisticType.stStandard)).getCurrent();
		if (firstItem != null) {
			firstAdapter.setItems(firstItem.getSections(), true);
		}
		final DateItem secondItem = (secondPeriod = data.getOrCreateSet(ReminderPeriod.srYear).getOrCreateResult(StatisticType.stStandard)).getCurrent();
		if (secondItem != null) {
			secondAdapter.setItems(secondItem.getSections(), true);
		}
		// Both lists below are filled from the yearly period
		firstRecycler.setAdapter(new LabelAdapter().setItems(secondPeriod.getStatistics(), true));
		secondRecycler.setAdapter(new LabelAdapter().setItems(secondPeriod.buildSections(), true));
		// Runs last so labels and button states reflect both newly stored pagers.
		refreshSelectors();
	}

	@Override
	public final void onNext(final UiSelectionPreviousNextView sender) {
		if (sender == firstSelector) {
			// Mirror of onPrevious: the next button moves the pager with movePrevious.
			final DateItem first = firstPeriod != null ? firstPeriod.movePrevious() : null;
			if (first != null) {
				firstAdapter.setItems(first.getSections(), true);
			}
		} else if (sender == secondSelector) {
			final DateItem second = secondPeriod != null ? secondPeriod.movePrevious() : null;
			if (second != null) {
				secondAdapter.setItems(second.getSections(), true);
			}
		}
		refreshSelectors();
	}
}
