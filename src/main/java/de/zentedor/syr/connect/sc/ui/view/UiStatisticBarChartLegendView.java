/*
 * Static legend for the statistics bar chart: it only inflates its layout and adds no behaviour.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import de.zentedor.tools.ui.InflatingLayout;

import resources2.LayoutIds;

public final class UiStatisticBarChartLegendView extends InflatingLayout {

	public UiStatisticBarChartLegendView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final int getLayoutId() {
		return LayoutIds.ui_statistic_bar_chart_legend_view;
	}

}
