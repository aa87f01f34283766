/*
 * Lists OsEntry items as rows with an icon, a confirm button and a cancel button, and reports a
 * tapped row to one registered ChoiceListener. The multiSelect flag set by submitItems decides on
 * each bind whether the buttons are enabled. The holder reads the adapter's listener and flag
 * directly, so both can change after the views exist.
 */
package app.ui.list;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

import resources2.LayoutIds;
import res.ViewIds;

import app.listing.HeaderFooterAdapter.ItemViewHolder;
import app.listing.HeaderFooterAdapter.TypedViewHolder;
import app.listing.ListAdapter2;
import app.listing.ViewInflater;
import app.chart.OsEntry;

public final class ChoiceAdapter extends ListAdapter2<OsEntry> {

	public interface ChoiceListener {

		public void onChoice(OsEntry entry);
	}

	private ChoiceListener listener = null;

	private boolean multiSelect = false;

	public ChoiceAdapter() {}

	@Override
	protected final ItemViewHolder<OsEntry,?,?> createViewHolder(ViewInflater inflater, ViewGroup parent, int viewType) {
		View view = inflater.inflate(parent, LayoutIds.item_choice);
		return view != null ? new ChoiceHolder(this, view) : null;
	}

	/**
	 * The flag is stored before the items, so rows bound for the new list use it.
	 */
	public ListAdapter2<OsEntry> submitItems(boolean multiSelect, List<OsEntry> items, boolean fireEvent) {
		this.multiSelect = multiSelect;
		return super.setItems(items, fireEvent);
	}

	public final void setListener(ChoiceListener listener) {
		this.listener = listener;
	}

	private static final class ChoiceHolder extends TypedViewHolder<OsEntry,ChoiceAdapter> implements OnClickListener {

		private final Button cancelButton;

		private final Button confirmButton;

		private final ImageView iconView;

		ChoiceHolder(ChoiceAdapter adapter, View view) {
			super(adapter, OsEntry.class, view);
			confirmButton = (Button)view.findViewById(ViewIds.choice_confirm);
			cancelButton = (Button)view.findViewById(ViewIds.choice_cancel);
			iconView = (ImageView)view.findViewById(ViewIds.choice_icon);

			ViewUtils.setClickListeners(this, confirmButton, cancelButton);
		}

		@Override
		protected final void onBindItem(int pos, OsEntry item) {
			// Both buttons are enabled only when the last submitItems call passed multiSelect as
			// true.
			ViewUtils.setEnabled(adapter.multiSelect, cancelButton, confirmButton);
			ViewUtils.setTextSafe(confirmButton, item.getVersion());
			ViewUtils.setImageResourceSafe(iconView, item.getOsType().getColorRes());
		}

		@Override
		public final void onClick(View view) {
			// Confirm and cancel both end in the same onChoice call with the row's item. Clicks
			// are dropped when there is no listener or no bound item.
			if (view == null || (view != cancelButton && view != confirmButton)) {
				return;
			}

			if (adapter.listener == null) {
				return;
			}

			OsEntry item = getItem();
			if (item != null) {
				adapter.listener.onChoice(item);
			}
		}
	}

}
