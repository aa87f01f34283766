/*
 * Shows a device's BindingItem list and picks one of four row layouts per item. An ActionBinding
 * becomes an info button row, or an image button row when compact is set. A FlaggedBinding becomes
 * a primary or secondary action row, depending on isFlagOne. Rows read the adapter's highlighted
 * flag to decide whether they are enabled, and they act through the device model. Button rows call
 * the item's apply with the current DeviceView, and action rows pass list selections to a
 * ToggleHandler that the DeviceView implements.
 */
package app.ui.list;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsActionListSimple.OnActionListener;
import de.zentedor.tools.ui.CsImageView;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

import resources2.LayoutIds;
import res.ViewIds;

import app.device4.ActionHandler2.ToggleHandler;
import app.device4.BindingItem;
import app.device4.BindingItem.ActionBinding;
import app.device4.BindingItem.BindingTarget;
import app.device4.BindingItem.FlaggedBinding;
import app.device4.DeviceHost;
import app.device4.DeviceView;
import app.listing.HeaderFooterAdapter.ItemViewHolder;
import app.listing.ListAdapter2;
import app.listing.ViewInflater;
import app.util.ContextUtils;

public final class ItemListAdapter extends ListAdapter2<BindingItem<?>> {

	// view types of the rows, kept in the negative range
	private static final class ViewType {

		static final int LABEL = -2147483647;

		static final int BUTTON = -2147483646;

		static final int ACTION = -2147483645;

		static final int IMAGE = -2147483644;
	}

	private final DeviceHost model;

	private final boolean compact;

	private boolean highlighted;

	public ItemListAdapter(DeviceHost model, boolean compact) {
		this.model = model;
		this.compact = compact;
	}

	/**
	 * The DeviceView is fetched from the model on each call, so a changed caller is picked up
	 * without rebuilding the adapter.
	 */
	private final DeviceView getSession() {
		return model.getModel().getCaller();
	}

	/**
	 * Returns the current DeviceView cast to the requested capability, such as ToggleHandler, or
	 * null when it does not implement it.
	 */
	private final <E extends BindingTarget> E getCapability(Class<E> cls) {
		return ContextUtils.castOrNull(getSession(), cls);
	}

	@Override
	protected final int getDataItemId(int position) {
		// Returns one of the ViewType constants that createViewHolder switches on. Other item
		// types fall back to the base id, which has no case in createViewHolder unless it equals
		// one of the constants.
		BindingItem<?> item = getDataItem(position);

		if (item instanceof ActionBinding) {
			return compact ? ViewType.IMAGE : ViewType.LABEL;
		} else if (item instanceof FlaggedBinding) {
			FlaggedBinding ib = (FlaggedBinding)item;
			return ib.isFlagOne() ? ViewType.BUTTON : ViewType.ACTION;
		} else {
			return super.getDataItemId(position);
		}
	}

	@Override
	protected final ItemViewHolder<BindingItem<?>,?,?> createViewHolder(ViewInflater inflater, ViewGroup parent, int viewType) {
		// Both action layouts share ActionHolder and differ only in the ids passed for the
		// subtitle, list, progress bar and status row. A failed inflation gives a null holder.
		switch (viewType) {
			case ViewType.LABEL: {
				View view = inflater.inflate(parent, InfoHolder.INFO_LAYOUT_ID);
				return view != null ? new InfoHolder(this, view) : null;
			}
			case ViewType.IMAGE: {
				View view = inflater.inflate(parent, ImageHolder.LAYOUT_ID);
				return view != null ? new ImageHolder(this, view) : null;
			}
			case ViewType.BUTTON: {
				View view = inflater.inflate(parent, ActionHolder.ACTION_VIEW_ID);
				return view != null ? new ActionHolder(this, view, ViewIds.primary_action_subtitle, ViewIds.primary_action_list, ViewIds.primary_action_progress, ViewIds.primary_action_status) : null;
			}
			case ViewType.ACTION: {
				View view = inflater.inflate(parent, ActionHolder.PROGRESS_VIEW_ID);
				return view != null ? new ActionHolder(this, view, ViewIds.secondary_action_subtitle, ViewIds.secondary_action_list, ViewIds.secondary_action_progress, ViewIds.secondary_action_status) : null;
			}
		}

		return null;
	}

	/**
	 * highlighted is stored before the list is set and the change event fired, so holders that
	 * bind afterwards pass the new value to resolveEnabled.
	 */
	public final void setItems2(List<BindingItem<?>> models, boolean enabled) {
		highlighted = enabled;
		setItems(models, true);
	}

	// //////////////////////////////////////////////////////////////////////////
	// INNER CLASSES

	private abstract static class BaseHolder<T extends BindingItem<?>> extends ItemViewHolder<BindingItem<?>,T,ItemListAdapter> {

		BaseHolder(ItemListAdapter adapter, Class<T> cls, View view) {
			super(adapter, cls, view);
		}
	}

	private static final class ActionHolder extends BaseHolder<FlaggedBinding> implements OnActionListener {

		private static final int ACTION_VIEW_ID = LayoutIds.item_primary_action;

		private static final int PROGRESS_VIEW_ID = LayoutIds.item_secondary_action;

		private final View rowView;

		private final ProgressBar progressBar;

		private final TextView subtitleView;

		private final CsActionListSimple actionList;

		ActionHolder(ItemListAdapter adapter, View view, int prioId, int listId, int progId, int layoutId) {
			super(adapter, FlaggedBinding.class, view);

			// The progress bar and subtitle are looked up inside the status row, so both stay null
			// when the layout lacks that row.
			rowView = findView(layoutId);
			progressBar = ViewUtils.findChildView(rowView, progId);
			subtitleView = ViewUtils.findChildView(rowView, prioId);
			actionList = findView(listId);

			CsActionListSimple.bindActionListener(this, actionList);
		}

		@Override
		protected final void onBindItem(int pos, FlaggedBinding item) {
			// flag1 and flag2 stay false when their view is missing, which counts as nothing to
			// show.
			boolean flag1 = false;
			if (progressBar != null) {
				flag1 = item.isFlagTwo();
				ViewUtils.setVisibleOrGone(flag1, progressBar);
			}

			boolean flag2 = false;
			if (subtitleView != null) {
				int resId = item.getPriority();
				// A priority of 0 means no subtitle. Any other value is used as a string resource
				// id.
				flag2 = resId != 0;

				if (!flag2) {
					ViewUtils.setVisible(subtitleView, false);
				} else {
					ViewUtils.setTextResource(subtitleView, resId);
					ViewUtils.setVisible(subtitleView, true);
				}
			}

			// The status row shows only when there is progress or a subtitle. For example,
			// isFlagTwo false with priority 0 hides the whole row.
			ViewUtils.setVisible(rowView, flag1 || flag2);

			if (actionList != null) {
				actionList.setEnabled(item.resolveEnabled(adapter.highlighted));

				int sourceIndex = item.getExtra();
				actionList.setMode(item.getSourceKind()).setItemSourceAndSelect(item.getSpec(), sourceIndex).setImageRightRes(item.getKind()).setImageIndices(item.getIndices());
			}
		}

		@Override
		public final void onActionChanged(CsActionListSimple list, int selectedId, boolean valueChanged, boolean initiatedByUser) {
			// Only selections from this row's own list that actually changed the value are
			// forwarded.
			if (list != actionList || !valueChanged) {
				return;
			}

			FlaggedBinding item = getItem();
			ToggleHandler handler = item == null ? null : adapter.getCapability(ToggleHandler.class);

			if (item != null && handler != null) {
				int code = item.getCode();
				// A non-null answer from the handler becomes the model's busy state, and null
				// leaves it as it was. Nothing happens when the DeviceView lacks ToggleHandler.
				Boolean flag = handler.onToggle(adapter.model, code, selectedId, initiatedByUser);
				if (flag != null) {
					adapter.model.setBusy(flag);
				}
			}
		}
	}

	private abstract static class ButtonHolder extends BaseHolder<ActionBinding> implements OnClickListener {

		ButtonHolder(ItemListAdapter adapter, View view) {
			super(adapter, ActionBinding.class, view);
			// The whole row is the click target, so subclasses only bind content.
			view.setOnClickListener(this);
		}

		@Override
		public final void onClick(View view) {
			if (view != itemView) {
				return;
			}

			ActionBinding item = getItem();
			DeviceView session = item == null ? null : adapter.getSession();
			// Clicks are dropped while no item is bound or while the model has no DeviceView.
			if (item != null && session != null) {
				item.apply(session, adapter.model);
			}
		}

	}

	private static final class InfoHolder extends ButtonHolder {

		private static final int INFO_LAYOUT_ID = LayoutIds.item_info_button;

		private final UiInfoableButtonView infoButton;

		InfoHolder(ItemListAdapter adapter, View view) {
			super(adapter, view);
			// The row is used only if the inflated root is itself a UiInfoableButtonView.
			// Otherwise binding leaves the row unchanged, though clicks still reach apply.
			infoButton = (view instanceof UiInfoableButtonView) ? (UiInfoableButtonView)view : null;
		}

		@Override
		protected final void onBindItem(int pos, ActionBinding item) {
			if (infoButton != null) {
				infoButton.setEnabled(item.resolveEnabled(adapter.highlighted));
				infoButton.setText(item.getCode2());
				infoButton.setIconType(item.getDisplayIndex());
			}
		}
	}

	private static final class ImageHolder extends ButtonHolder {

		private static final int LAYOUT_ID = LayoutIds.item_image_button;

		private final CsImageView imageView;

		private final TextView titleView;

		ImageHolder(ItemListAdapter adapter, View view) {
			super(adapter, view);
			imageView = findView(ViewIds.image_button_icon);
			titleView = findView(ViewIds.image_button_title);
		}

		@Override
		protected final void onBindItem(int pos, ActionBinding item) {
			// Enablement is set on the row itself, which is also the click target registered in
			// ButtonHolder.
			itemView.setEnabled(item.resolveEnabled(adapter.highlighted));
			ViewUtils.setTextResource(titleView, item.getCode2());
			ViewUtils.setImageResourceSafe(imageView, item.getSourceIndex());
		}
	}

}
