/*
 * Shows the entries of a PickerColumn on a wheel. For a circular column it reports
 * Integer.MAX_VALUE items and folds each wheel index back onto the cached column size, so the
 * wheel can be turned without reaching an end. The constructor binds the column and sets the
 * starting item.
 */
package app.listing;

import android.content.Context;

import app.picker.PickerColumn;
import app.util2.MathUtils;

import de.zentedor.tools.ui.ZeroDateWidget;

public final class WheelDateAdapter extends WheelTextAdapter {
    //region Implementation

    private PickerColumn dataSource;
    /**
     * Cached column size used by wrapIndex and getItemsCount; updateCount must run again when the
     * column changes size.
     */
    private int itemCount;

    private int wrapIndex(int index) {
        // Folds a large circular index onto a column entry using MathUtils.remainderInt against
        // itemCount.
        return MathUtils.remainderInt(index, itemCount);
    }

    //endregion Implementation

    //region Lifecycle

    private void init(Context context, ZeroDateWidget wheelView) {
        // The column is initialized and bound before updateCount reads its size.
        dataSource.initialize(context);
        dataSource.bind(this);

        updateCount();

        int index = dataSource.getExtent();
        // For 12 items, 0x3FFFFFFF is 1073741823 with remainder 3, so 1073741820 is added: a
        // multiple of 12, so the wrapped entry stays at getExtent().
        if (dataSource.isCircular()) {
            /// start in the middle of the circular range so the wheel can turn both ways
            index += 0x3FFFFFFF - MathUtils.remainderInt(0x3FFFFFFF, itemCount);
        }

        wheelView.setCurrentItem(index);
    }

    public WheelDateAdapter(Context context, ZeroDateWidget wheelView, ItemSelectListener listener, PickerColumn column) {
        // The superclass attaches the wheel and sets item -1 before dataSource exists; init then
        // sets the real item.
        super(context, wheelView, listener, null, -1); /// contentArray: null, defaultItem: -1
        dataSource = column;

        init(context, wheelView);
    }

    //endregion Lifecycle

    //region Items

    @Override
    public int getItemsCount() {
        // Returns 0 while dataSource is still null, as during the superclass constructor.
        return null != dataSource ? (dataSource.isCircular() ? Integer.MAX_VALUE : itemCount) : 0;
    }

    @Override
    public CharSequence getItemText(int index) {
        int pos = wrapIndex(index);
        // The wrapped position picks the segment and is passed to it for formatting.
        return dataSource.segmentAt(pos).format(context, pos);
    }

    public void updateCount() {
        itemCount = dataSource.getCachedSize();
    }

    //endregion Items
}
