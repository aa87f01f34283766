/*
 * Lists a reminder list's active items, each with a details button and a switch that marks the
 * source's selected item. Tapping the button reports the item through SelectListener.onSelect.
 * Turning a switch on reports the item's index through onCheckedId, which only a CheckListener
 * receives. Which switch is on comes from the source's cached selection at bind time, not from the
 * switch's own state.
 */
package app.ui.list;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import androidx.appcompat.widget.SwitchCompat;

import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import res.ViewIds;

import app.chart.ReminderItem;
import app.listing.HeaderFooterAdapter.ItemViewHolder;
import app.listing.HeaderFooterAdapter.TypedViewHolder;
import app.listing.ListAdapter2;
import app.listing.ViewInflater;

public final class SwitchAdapter extends ListAdapter2<ReminderItem> {

	public interface SelectListener {

		public void onSelect(ReminderItem item);
	}

	public interface CheckListener extends SelectListener {

		public void onCheckedId(int id);
	}

	private final ReminderItem.ReminderList source;

	private final boolean enabled;

	private SelectListener listener;

	public SwitchAdapter(SelectListener listener, ReminderItem.ReminderList source, boolean enabled) {
		this.listener = listener;
		this.source = source;
		this.enabled = enabled;

		setItems(source.getActiveItems(), false);
	}

	@Override
	protected final ItemViewHolder<ReminderItem,?,?> createViewHolder(ViewInflater inflater, ViewGroup parent, int viewType) {
		View view = inflater.inflate(parent, LayoutIds.item_switch);
		return view != null ? new SwitchHolder(this, view) : null;
	}

	private static final class SwitchHolder extends TypedViewHolder<ReminderItem,SwitchAdapter> implements OnClickListener, OnCheckedChangeListener {

		private final Button detailsButton;

		private final SwitchCompat toggle;

		SwitchHolder(SwitchAdapter adapter, View view) {
			super(adapter, ReminderItem.class, view);
			detailsButton = (Button)view.findViewById(ViewIds.switch_details);
			toggle = (SwitchCompat)view.findViewById(ViewIds.switch_toggle);

			ViewUtils.setClickListener(this, detailsButton);

			if (toggle != null) {
				toggle.setOnCheckedChangeListener(this);
			}
			// Switches follow the adapter's enabled flag. Without a CheckListener the switches are
			// hidden, and when the adapter is also disabled the details button is disabled too.
			ViewUtils.setEnabled(adapter.enabled, toggle);

			if (!(adapter.listener instanceof CheckListener)) {
				ViewUtils.setVisible(toggle, false);
				if (!adapter.enabled) {
					ViewUtils.setEnabled(false, detailsButton);
				}
			}
		}

		@Override
		protected final void onBindItem(int pos, ReminderItem item) {
			ViewUtils.setTextSafe(detailsButton, item.getName());

			if (toggle != null) {
				// The listener is detached while the state is set from the model, so rebinding a
				// recycled row does not fire onCheckedId.
				toggle.setOnCheckedChangeListener(null);
				ReminderItem itemT = adapter.source.getCachedSelectedItem();

				// The item is compared by identity with the cached selected item. The selected
				// item's row is checked and disabled. Other rows are unchecked, and enabled when
				// the adapter is enabled.
				boolean flagT = itemT == item;
				if (toggle.isChecked() != flagT) {
					toggle.setChecked(flagT);
				}

				// A checked switch cannot be turned off by the user. The selection moves only when
				// another row is checked.
				boolean flag = !flagT && adapter.enabled;
				if (toggle.isEnabled() != flag) {
					toggle.setEnabled(flag);
				}
				toggle.setOnCheckedChangeListener(this);
			}
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only turning a switch on is reported. Unchecking, and events from other buttons, are
			// ignored.
			if (buttonView == null || buttonView != toggle || !isChecked) {
				return;
			}

			ReminderItem item = getItem();
			if (item != null && adapter.listener instanceof CheckListener) {
				((CheckListener)adapter.listener).onCheckedId(item.getIndex());
			}
		}

		@Override
		public final void onClick(View view) {
			if (view == null || view != detailsButton) {
				return;
			}

			ReminderItem item = getItem();
			if (item != null) {
				adapter.listener.onSelect(item);
			}
		}
	}

}
