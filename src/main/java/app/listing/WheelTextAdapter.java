/*
 * Base text adapter for a WheelView. The wheel constructors attach the adapter, set the starting
 * item and five visible rows, and forward selections to an ItemSelectListener. Changes during a
 * scroll gesture are held back, and the item the wheel stops on is reported when scrolling
 * finishes. Subclasses supply getItemText, and getItem applies the current text size and color to
 * every row view.
 */
package app.listing;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ColorIds;
import app.res.IdRes;
import resources2.LayoutIds;

import de.zentedor.tools.ui.ViewUtil;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/// TextView based adapter for wheel views.
public class WheelTextAdapter extends AbstractWheelTextAdapter {

    //region Lifecycle

    public WheelTextAdapter(Context context, int layoutBase, int resourceId, String[] contentArray) {
        super(context, layoutBase, resourceId);
        // The item text color is set here, so it applies through every constructor.
        super.setTextColor(ViewUtil.getColor(context, ColorIds.itemText));
    }

    public WheelTextAdapter(Context context, WheelView wheel, final ItemSelectListener listener, int layoutBase, int resourceId, String[] contentArray, int defaultItem) {
        this(context, layoutBase, resourceId, contentArray);

        /// Setting the view adapter
        wheel.setViewAdapter(this);
        wheel.setCurrentItem(defaultItem);
        // Five rows are visible at once.
        wheel.setVisibleItems(5);

        /// Setting listeners
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // While a scroll gesture runs, changes are not reported; changes outside a gesture
                // go to the listener at once.
                if (!scrolling && listener != null) {
                    listener.onItemSelected(wheel, newValue);
                }
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The flag is cleared first, then the item the wheel stopped on is reported once.
                scrolling = false;
                if (listener != null) {
                    listener.onItemSelected(wheel, wheel.getCurrentItem());
                }
            }
        });
    }

    public WheelTextAdapter(Context context, WheelView wheel, final ItemSelectListener listener, String[] contentArray, int defaultItem) {
        // Uses the default wheel item layout and its text view id.
        this(context, wheel, listener, LayoutIds.wheelItem, IdRes.wheelText, contentArray, defaultItem);
    }

    //endregion Lifecycle

    //region Implementation

    private boolean scrolling = false;

    //endregion Implementation

    //region Callbacks: wheel adapter

    /// Gets the item text at the index
    protected CharSequence getItemText(int index) {
        // Subclasses must override this, since the base version always throws.
        throw new AbstractMethodError();
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);

        if (null != view) {
            // Applied on every call, so reused cached views also get the current size and color.
            TextView textView = (TextView) view.findViewById(getItemTextResource());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            textView.setTextColor(getTextColor());
        }

        return view;
    }

    //endregion Callbacks: wheel adapter

    //region Inner classes

    public interface ItemSelectListener {
        void onItemSelected(WheelView view, int index);
    }

    //endregion Inner classes
}
