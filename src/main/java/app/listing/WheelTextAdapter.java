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

/// TextView based adapter for wheel views.
public class WheelTextAdapter extends g9.b_2 {

    //region Lifecycle

    public WheelTextAdapter(Context context, int layoutBase, int resourceId, String[] contentArray) {
        super(context, layoutBase, resourceId);
        // The contentArray is not used; labels come from the subclass's override.
        super.k(ViewUtil.resolveColor(context, ColorIds.itemText));
    }

    public WheelTextAdapter(Context context, f9.g_2 wheel, final ItemSelectListener listener, int layoutBase, int resourceId, String[] contentArray, int defaultItem) {
        this(context, layoutBase, resourceId, contentArray);

        /// Setting the view adapter
        wheel.setViewAdapter(this);
        wheel.setCurrentItem(defaultItem);
        wheel.setVisibleItems(5);

        /// Setting listeners
        wheel.g(new f9.b_2() {
            @Override
            public void a(f9.g_2 wheel, int oldValue, int newValue) {
                // During a scroll changes are held back. The final selection is reported once when
                // the scroll ends.
                if (!scrolling && listener != null) {
                    listener.onItemSelected(wheel, newValue);
                }
            }
        });
        wheel.h(new f9.d_2() {
            @Override
            public void a(f9.g_2 wheel) {
                scrolling = true;
            }

            @Override
            public void b(f9.g_2 wheel) {
                scrolling = false;
                if (listener != null) {
                    listener.onItemSelected(wheel, wheel.getCurrentItem());
                }
            }
        });
    }

    public WheelTextAdapter(Context context, f9.g_2 wheel, final ItemSelectListener listener, String[] contentArray, int defaultItem) {
        this(context, wheel, listener, LayoutIds.wheelItem, IdRes.wheelText, contentArray, defaultItem);
    }

    //endregion Lifecycle

    //region Implementation

    private boolean scrolling = false;

    //endregion Implementation

    //region Callbacks: wheel adapter

    /// Gets the item text at the index
    protected CharSequence e(int index) {
        // Subclasses must override this to supply the item text.
        throw new AbstractMethodError();
    }

    @Override
    public View b(int index, View cachedView, ViewGroup parent) {
        View view = super.b(index, cachedView, parent);

        if (null != view) {
            TextView textView = (TextView) view.findViewById(f());
            // The text size is given in pixels, not sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h());
            textView.setTextColor(g());
        }

        return view;
    }

    //endregion Callbacks: wheel adapter

    //region Inner classes

    public interface ItemSelectListener {
        void onItemSelected(f9.g_2 view, int index);
    }

    //endregion Inner classes
}
