/*
 * Shows one DescriptionListView row per device, taken from a pool of row views that only grows.
 * Rows that are not needed are hidden rather than removed, and a later bind shows them again.
 * setDevices binds each child of a tree node to its own row, and setDevice binds one item to the
 * first row. Both go through syncItemCount, which sizes the pool to the needed count before any
 * row is filled in.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import resources2.LayoutIds;

import app.device4.TreeItem;
import app.device4.TreeNode;

public final class UiScDevicesOvInfosView extends InflatingLayout {
    /**
     * Row pool shared by setDevices and setDevice. syncItemCount appends to it and nothing removes
     * from it, so going from four devices to one leaves three hidden rows.
     */
    private final List<de.zentedor.syr.connect.sc.ui.view.DescriptionListView> infoItems = new ArrayList<>();

    public UiScDevicesOvInfosView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the first requiredCount item views, hides the rest and inflates missing ones.
    private final int syncItemCount(int requiredCount, List<DescriptionListView> items) {
        int size = items.size();
        for (int index = requiredCount; index < size; index++) {
            ViewUtils.setVisible(items.get(index), false);
        }
        int sharedCount = Math.min(requiredCount, size);
        for (int index = 0; index < sharedCount; index++) {
            ViewUtils.setVisible(items.get(index), true);
        }
        // When the pool already holds enough rows, nothing is inflated and the needed count comes
        // back. For example, size 5 and requiredCount 2 hides rows 2 to 4 and returns 2.
        if (size > requiredCount) {
            return requiredCount;
        }
        if (size >= requiredCount) {
            return requiredCount;
        }
        Context context = getContext();
        ViewGroup container = getViewGroup();
        // Without a container no rows can be added, so the existing size is returned and only
        // those rows get bound.
        if (container == null) {
            return Math.min(size, requiredCount);
        }
        for (int index = size; index < requiredCount; index++) {
            DescriptionListView itemView = new DescriptionListView(context);
            // Width -1 and height -2 are the ViewGroup.LayoutParams values MATCH_PARENT and
            // WRAP_CONTENT.
            container.addView(itemView, -1, -2);
            items.add(itemView);
        }
        return requiredCount;
    }

    private final void bindDeviceList(TreeNode<?> devices, List<DescriptionListView> items, UiInfoableButtonView.InfoClickListener infoListener) {
        List deviceItems = devices.getChildren();
        // The loop is bounded by the returned count rather than the child count, so a missing
        // container never reads past the pool. Each child is cast to TreeItem.
        int itemCount = syncItemCount(deviceItems.size(), items);
        for (int index = 0; index < itemCount; index++) {
            items.get(index).updateItems(devices, (TreeItem) deviceItems.get(index), infoListener);
        }
    }

    private final void bindSingleDevice(TreeItem device, List<DescriptionListView> items, UiInfoableButtonView.InfoClickListener infoListener) {
        int itemCount = syncItemCount(1, items);
        for (int index = 0; index < itemCount; index++) {
            // A single device is bound with no parent node.
            items.get(index).updateItems(null, device, infoListener);
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.ui_sc_devices_ov_infos_view;
    }

    public final void setDevices(TreeNode<?> devices, UiInfoableButtonView.InfoClickListener infoClicked) {
        bindDeviceList(devices, this.infoItems, infoClicked);
    }

    public final void setDevice(TreeItem device, UiInfoableButtonView.InfoClickListener infoClicked) {
        bindSingleDevice(device, this.infoItems, infoClicked);
    }
}
