/*
 * Renders the children of a tree item as a header plus a column of child views, reusing views
 * across updates. updateItems sets the header from the source, loads the item list, then makes the
 * pooled itemViews match it: surplus views are hidden, missing ones appended, and any view of the
 * wrong kind for its item is replaced in place. SourceItem entries get a CategoryIconView, all
 * others a text description view. Children go into the inflated view group when there is one,
 * otherwise into this layout itself.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.device4.TreeItem;
import app.device4.TreeNode;
import app.util.Assertions;
import app.util.ContextUtils;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import report.layout.Item;
import report.layout.SourceItem;
import report.layout.TextItem;

public final class DescriptionListView extends InflatingLayout {

	/**
	 * Pool of child views in display order; after updateItems, entry i serves item i, and entries
	 * past the item count stay attached but hidden.
	 */
	private final List<View> itemViews = new ArrayList<>();

	private TextView titleView = null;
	private ImageView iconView = null;

	public DescriptionListView(Context context) {
		super(context);
		initHeaderViews();
	}

	private static final void addChildView(View view, DescriptionListView owner, int index) {
		ViewGroup viewList = owner.getViewGroup();
		if (viewList == null)
			viewList = owner;

		// An index of -1 appends, following the Android ViewGroup convention; each child fills the
		// width and wraps its height.
		viewList.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private static final UiScDevicesOvItemDescriptionItemView createDescriptionItemView(Context context, DescriptionListView owner, int index) {
		UiScDevicesOvItemDescriptionItemView child = new UiScDevicesOvItemDescriptionItemView(context);
		addChildView(child, owner, index);

		return child;
	}

	private final CategoryIconView createCategoryView(UiInfoableButtonView.InfoClickListener clickListener, int index) {
		CategoryIconView child = new CategoryIconView(this.getContext());
		child.setOnInfoClickListener(clickListener);
		addChildView(child, this, index);

		return child;
	}

	private final void initHeaderViews() {
		// Without a header in the layout both header fields stay null, and updateItems passes
		// those nulls to the ViewUtils setters.
		View headerView = findViewInternal(ViewIds.description_header);
		if (headerView == null) {
			this.iconView = null;
			this.titleView = null;
		} else {
			TextView label = headerView.findViewById(ViewIds.description_label);
			this.iconView = headerView.findViewById(ViewIds.description_icon);
			this.titleView = headerView.findViewById(ViewIds.description_title);

			ViewUtils.setTextResource(label, StringIds.description_label_text);
		}
	}

	/**
	 * Returns the former position, or -1 if the view was not a child, so a replacement created at
	 * that index lands in the same spot or at the end.
	 */
	private final int removeChildView(View view) {
		ViewGroup viewList = getViewGroup();
		if (viewList == null)
			viewList = this;

		int pos = viewList.indexOfChild(view);
		if (pos >= 0) viewList.removeViewAt(pos);
		return pos;
	}

	@Override
	protected final int getLayoutId() {
		return LayoutIds.description_list_view;
	}

	// adds, shows or hides sub views as required
	final void updateItems(TreeNode<?> tree, TreeItem source, UiInfoableButtonView.InfoClickListener clickListener) {
		// Header icon and title resource ids are taken from the source's getChildCount and
		// getDepth values.
		ViewUtils.setImageResourceSafe(this.iconView, source.getChildCount());
		ViewUtils.setTextResource(this.titleView, source.getDepth());

		List<Item> items = source.loadChildren(this, tree);
		int itemCount = items.size();
		int s = this.itemViews.size();
		// Example: 5 pooled views and 3 items hide views 3 and 4; 2 pooled views and 4 items show
		// both and append two new ones, each kind chosen by the item at that index.
		if (s > itemCount) {
			// show views in use and hide surplus child views at the end of the sub view list
			for (int i = 0; i < s; ++i) {
				ViewUtils.setVisible(this.itemViews.get(i), i < itemCount);
			}
		} else {
			// show existing views first and add new ones as necessary
			for (int i = 0; i < s; ++i) {
				ViewUtils.setVisible(this.itemViews.get(i), true);
			}

			for (int i = s; i < itemCount; ++i) {
				this.itemViews.add(items.get(i) instanceof SourceItem ? createCategoryView(clickListener, -1) : createDescriptionItemView(this
						.getContext(), this, -1));
			}
		}

		// A reused view can be the wrong kind when the item type at a position changed since the
		// last update; it is swapped for the right kind at the same child position and in the
		// pool.
		for (int i = 0; i < itemCount; ++i) {
			View child = this.itemViews.get(i);
			Item item = items.get(i);
			if (item instanceof SourceItem) {
				CategoryIconView iconView = child instanceof CategoryIconView ? (CategoryIconView) child : null;
				if (iconView == null) {
					iconView = createCategoryView(clickListener, removeChildView(child));
					if (Assertions.ENABLED)
						Assertions.expectEqual(this, "item \"" + ContextUtils.getClassNameOf(child)
								+ "\" is not a valid view in this case. replace view with \"" + ContextUtils.getClassNameOf(iconView) + "\"");
					this.itemViews.set(i, iconView);
				}
				iconView.setCategory(((SourceItem) item).getImage());
			} else {
				UiScDevicesOvItemDescriptionItemView textView = child instanceof UiScDevicesOvItemDescriptionItemView ? (UiScDevicesOvItemDescriptionItemView) child : null;
				if (textView == null) {
					textView = createDescriptionItemView(getContext(), this, removeChildView(child));
					if (Assertions.ENABLED)
						Assertions.expectEqual(this, "item \"" + ContextUtils.getClassNameOf(child)
								+ "\" is not a valid view in this case. replace view with \"" + ContextUtils.getClassNameOf(textView) + "\"");
					this.itemViews.set(i, textView);
				}
				// Items that are neither SourceItem nor TextItem are passed as null.
				textView.setItem(item instanceof TextItem ? (TextItem) item : null);
			}
		}
	}

}
