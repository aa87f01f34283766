/*
 * Shows ChartLabelPair items as rows of two text views, one for the pair's start label and one for
 * its end label. Every row uses the same layout. Each label is resolved at bind time with the
 * holder's context.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import res.ViewIds;

import app.chart.AbstractChartData.ChartLabelPair;
import app.listing.HeaderFooterAdapter.ItemViewHolder;
import app.listing.HeaderFooterAdapter.SingleTypeViewHolder;
import app.listing.ListAdapter2;
import app.listing.ViewInflater;

public final class LabelAdapter extends ListAdapter2<ChartLabelPair> {

	public LabelAdapter() {}

	@Override
	protected final ItemViewHolder<ChartLabelPair,?,?> createViewHolder(ViewInflater inflater, ViewGroup parent, int viewType) {
		View view = inflater.inflate(parent, LayoutIds.item_label_pair);
		return view != null ? new LabelHolder(this, view) : null;
	}

	private static final class LabelHolder extends SingleTypeViewHolder<ChartLabelPair> {

		private final TextView firstLabel;

		private final TextView secondLabel;

		LabelHolder(LabelAdapter adapter, View view) {
			super(adapter, ChartLabelPair.class, view);
			firstLabel = findView(ViewIds.label_first);
			secondLabel = findView(ViewIds.label_second);
		}

		@Override
		protected final void onBindItem(int pos, ChartLabelPair item) {
			Context context = getContext2();
			// Each label is set only when the layout has its view, so a layout with just one of
			// the two still binds.
			if (firstLabel != null) {
				ViewUtils.setTextSafe(firstLabel, item.getStartLabel(context));
			}

			if (secondLabel != null) {
				ViewUtils.setTextSafe(secondLabel, item.getEndLabel(context));
			}
		}

	}

}
