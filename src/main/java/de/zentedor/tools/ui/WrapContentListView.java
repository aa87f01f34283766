/*
 * A list view that, inside a scroll view with a WRAP_CONTENT height, measures every adapter row
 * and sets its own height to the sum, so the enclosing scroll view does the scrolling. Scrollbars
 * and the scrolling cache are switched off in the constructor.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import app.util.DebugLog;

public class WrapContentListView extends CsListView {
    public WrapContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureScrolling();
    }

    /**
     * Computed on the first measure and kept afterward; moving the view to another parent does not
     * refresh it.
     */
    private Boolean cachedInScrollView = null;

    private final void configureScrolling() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollingCacheEnabled(false);
        setSmoothScrollbarEnabled(false);
    }

    private final boolean isInScrollView() {
        if (cachedInScrollView == null) {
            cachedInScrollView = ViewUtil.findScrollView(this) != null;
        }
        return cachedInScrollView;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isInScrollView()) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Without WRAP_CONTENT the height from super.onMeasure is kept.
            if (params == null || params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (DebugLog.ENABLED) {
                    DebugLog.expectSame(this, "No Layout-Params found or Layout-Params-Height is not WRAP_CONTENT.");
                }
                return;
            }
            final ListAdapter adapter = getAdapter();
            int totalHeight = getPaddingTop() + getPaddingBottom();
            if (adapter != null) {
                final int itemCount = adapter.getCount();
                if (itemCount != 0) {
                    // Rows are measured at exactly the inner width.
                    final int measuredWidth = this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                    if (DebugLog.ENABLED) {
                        DebugLog.expectSame(this, "measuredWidth: " + measuredWidth);
                    }

                    // n rows have n-1 dividers: 3 rows of 48 px, a divider of 1 and padding 8+8
                    // give 16+2+144 = 162.
                    totalHeight += getDividerHeight() * (itemCount - 1);

                    // Measure every item so the list can be as tall as all its rows together.
                    View listItem = null;
                    int lastViewType = ListAdapter.IGNORE_ITEM_VIEW_TYPE;
                    for (int i = 0; i < itemCount; i++) {
                        // The previous row is passed back as the convert view only when it has the
                        // same view type, so an adapter that recycles measures with few view objects.
                        final int viewType = adapter.getItemViewType(i);
                        // IGNORE_ITEM_VIEW_TYPE rows never get a recycled view.
                        if (viewType != lastViewType || viewType == ListAdapter.IGNORE_ITEM_VIEW_TYPE) {
                            listItem = null;
                            lastViewType = viewType;
                        }
                        listItem = adapter.getView(i, listItem, this);
                        // An UNSPECIFIED height lets each row report its natural height.
                        listItem.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                        if (DebugLog.ENABLED) {
                            DebugLog.expectSame(adapter, "Measured (" + i + "): w/h " + listItem.getMeasuredWidth() + "/" + listItem.getMeasuredHeight());
                        }
                        totalHeight += listItem.getMeasuredHeight();
                    }
                }
            }

            if (DebugLog.ENABLED) {
                DebugLog.expectSame(this, "List-View-Height: " + totalHeight);
            }

            // The width from super.onMeasure is kept; only the height is replaced.
            this.setMeasuredDimension(getMeasuredWidth(), totalHeight);
        }
    }
}
