/*
 * Binds each DeviceParcel in a selectable list to one row inflated from the ssid row layout. A
 * parcel whose key is wstCustomSsid gets a fixed string-resource title and the custom view, while
 * every other parcel shows its own name and the default view.
 */
package app.ui.adapter;

import android.view.View;

import de.zentedor.tools.ui.BaseActivity;
import de.zentedor.tools.ui.CsSimpleRowView;
import de.zentedor.tools.ui.ViewUtils;

import bluetooth.device.DeviceParcel;

import java.util.List;

import app.listing.SelectableListAdapter;

import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class RowAdapter extends SelectableListAdapter<DeviceParcel>
{
    private static final int rowLayout;
    static
    {
        rowLayout = LayoutIds.ssidRow;
    }

    public RowAdapter(BaseActivity activity, List<DeviceParcel> data)
    {
        super(activity, rowLayout, data);
    }

    @Override
    protected final void bindItem(View row, DeviceParcel device, int position)
    {
        // When the row has no simpleRow view nothing is bound, so both child views keep whatever
        // visibility they already had.
        CsSimpleRowView rowView = (CsSimpleRowView) ViewUtils.findView(row, ViewIds.simpleRow);
        if(rowView != null)
        {
            View customView = row.findViewById(ViewIds.customSsidView);
            View defaultView = row.findViewById(ViewIds.defaultSsidView);
            // Each branch makes exactly one of the two views visible, which also undoes the state
            // left behind by a recycled row.
            switch(device.getKey())
            {
                default:
                    rowView.setTitle(device.getName());
                    ViewUtils.setVisible(customView, false);
                    ViewUtils.setVisible(defaultView, true);
                    break;
                case wstCustomSsid:
                    rowView.setTitle(StringIds.customSsid);
                    ViewUtils.setVisible(customView, true);
                    ViewUtils.setVisible(defaultView, false);
                    break;
            }
        }
    }
}
