/*
 * Drives a RecyclerView whose rows are header views, then data items supplied by a subclass, then
 * footer views. Header and footer views are kept in lazily created lists with cached counts, and
 * getSpanCount() (the header count) is the offset used in every position conversion. Header and
 * footer rows share the view type Integer.MIN_VALUE and get a FrameLayout holder that takes in the
 * stored view when bound. Data rows take their view type from getDataItemId and their holders from
 * createViewHolder, which receives a ViewInflater built on first use. Adding or removing header
 * and footer views only calls notifyDataSetChanged when the caller asks for it.
 */
package app.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.AdapterPaddingProvider;
import app.ui.ListAdapterBase;
import app.ui.SpanSource;
import app.util.Assertions;
import app.util2.ListUtils;

import de.zentedor.tools.ui.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/// Adapter for items with static header and / or footer views
abstract public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SpanSource.SpanEventHandler {
    /**
     * Null until the first header is added; headerCount caches its size and is updated after every
     * add and remove, because all position math reads the count rather than the list.
     */
    private List<View> headerViews = null;
    private int headerCount = 0;
    private List<View> footerViews = null;
    private int footerCount = 0;

    /**
     * Released in onDetachedFromRecyclerView before the superclass is called.
     */
    private ListAdapterBase<?, T, HeaderFooterAdapter<T>> subscription;

    //region Header and footer views

    public final View createFooterView(Context context, int resId, boolean notify) {
        // The inflated view is appended after the existing footers; with notify false the caller
        // must refresh the adapter itself.
        View view = ViewUtil.inflate(context, resId, null);
        addFooterView(view, notify);
        return view;
    }

    public final void addFooterView(View view, boolean notify) {
        // Index -1 makes onKey append rather than insert.
        onKey(view, -1, notify);
    }

    public final View createHeaderView(Context context, int resId, boolean notify) {
        View view = ViewUtil.inflate(context, resId, null);
        addHeaderView(view, notify);
        return view;
    }

    public final void addHeaderView(View view, boolean notify) {
        // Index -1 makes onKeyUp append the view after the existing headers.
        onKeyUp(view, -1, notify);
    }

    //endregion Header and footer views

    //region Internals

    private final int relativeIndex(int groupCount, int position) {
        // Subtracts the header and data rows, for example 2 headers and 5 items turn position 7
        // into 0, the first footer; header and data positions give negative values.
        return position - groupCount - getDataCount();
    }

    private final int toDataIndex(int position) {
        // With 2 headers, position 3 becomes data index 1; header positions give negative indexes.
        return position - getSpanCount();
    }

    /**
     * True only for footer positions, since only those leave a non-negative index after headers
     * and data are subtracted.
     */
    private final boolean isInRange(int groupCount, int position) {
        return relativeIndex(groupCount, position) >= 0;
    }

    //endregion Internals

    //region Notifications

    protected abstract int getDataCount();

    protected abstract T getDataItem(int position); /// for position >= 0 && position < getDataCount()

    /**
     * Callers treat a negative result as not found and pass startIndex to find later duplicates.
     */
    protected abstract int indexOfItem(T item, int startIndex);

    /// any view type other than Integer.MIN_VALUE, which marks header and footer views
    protected int getDataItemId(int position) {
        // Equals Integer.MIN_VALUE + 1, one above the header and footer type, so all data rows
        // share a single view type unless a subclass overrides this.
        return -2147483647;
    }

    //endregion Notifications

    //region Creation

    protected abstract RecyclerView.ViewHolder createViewHolder(ViewInflater factory, ViewGroup viewGroup, int viewType);

    //endregion Creation

    //region Access

    public final int getPosition(T item) {
        // A found data index is shifted by the header count; a negative not-found value is
        // returned unchanged.
        int position = indexOfItem(item, 0);
        if (position >= 0) {
            position += getSpanCount();
        }
        return position;
    }

    public final T getItem(int position) {
        // There is no range check, so the position must point at a data row.
        return getDataItem(toDataIndex(position));
    }

    //endregion Access

    //region Usage

    public final void notifyItemChanged(T item) {
        // Passes single as false, so every occurrence of the item is refreshed, not just the
        // first.
        notifyAllItemsChanged(item, false);
    }

    public final void notifyAllItemsChanged(T item, boolean single) {
        // The header count is read only once a match exists.
        Integer offset = null;
        int searchIndex = 0;
        while (true) {
            int position = indexOfItem(item, searchIndex);
            if (position < 0) {
                break;
            }

            if (offset == null) {
                offset = getSpanCount();
            }
            // Searching resumes after the match, so duplicates are found: an item at data indexes
            // 1 and 4 with 2 headers notifies positions 3 and 6.
            searchIndex = position + 1;
            position += offset;
            notifyItemChanged(position);
            if (single) {
                break;
            }
        }
    }

    public final void scrollToItem(T item, RecyclerView recyclerView) {
        // Positions are only meaningful for the view this adapter is set on, so other views are
        // left alone.
        if (recyclerView.getAdapter() == this) {
            int position = getPosition(item);
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    //endregion Usage

    //region Callbacks: SpanSource.SpanEventHandler

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The item view is an empty frame; the actual header or footer view is put into it at bind
         * time.
         */
        HeaderViewHolder(Context context) {
            super(new FrameLayout(context));
        }

        final void attachView(View view) {
            // Walks up to the first parent that is a View, skipping non-View ViewParents; the
            // result is null when there is none.
            ViewParent parentView = view.getParent();
            while (parentView != null) {
                if (parentView instanceof View) {
                    break;
                }

                parentView = parentView.getParent();
            }

            View parent = (View) parentView;
            // If the view already sits in this frame nothing changes. Otherwise the frame drops
            // what it showed before recycling, and the view leaves its old parent, because a View
            // with a parent cannot be added elsewhere.
            if (parent != this.itemView) {
                FrameLayout thisView = (FrameLayout) this.itemView;
                thisView.removeAllViews();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                thisView.addView(view);
            }
        }
    }

    @Override
    public final boolean shouldHandle(View view, boolean animate) {
        // Removes a header view; false for null, before any header was added, or when the list
        // doesn't contain it.
        boolean handled = view != null && headerViews != null && headerViews.remove(view);
        if (handled) {
            headerCount = ListUtils.sizeOf(headerViews);
            if (animate) {
                notifyDataSetChanged();
            }
        }

        return handled;
    }

    @Override
    public final boolean onKey(View view, int index, boolean animate) {
        // Appends or inserts a footer view; a null view is ignored and gives false.
        boolean handled = view != null;
        if (handled) {
            if (footerViews == null) {
                footerViews = new ArrayList<>();
            }

            if (index < 0) {
                footerViews.add(view);
            } else {
                // An index past the list size makes ArrayList throw IndexOutOfBoundsException.
                footerViews.add(index, view);
            }
            footerCount = ListUtils.sizeOf(footerViews);
            if (animate) {
                notifyDataSetChanged();
            }
        }

        return handled;
    }

    @Override
    public final boolean onKeyUp(View view, int index, boolean animate) {
        // Same as onKey but for the header list.
        boolean handled = view != null;
        if (handled) {
            if (headerViews == null) {
                headerViews = new ArrayList<>();
            }

            if (index < 0) {
                headerViews.add(view);
            } else {
                headerViews.add(index, view);
            }
            headerCount = ListUtils.sizeOf(headerViews);
            if (animate) {
                notifyDataSetChanged();
            }
        }

        return handled;
    }

    @Override
    public final int getSpanCount() {
        return headerCount;
    }

    @Override
    public final boolean onHover(View view, boolean animate) {
        // Removes a footer view under the same rules as shouldHandle.
        boolean handled = view != null && footerViews != null && footerViews.remove(view);
        if (handled) {
            footerCount = ListUtils.sizeOf(footerViews);
            if (animate) {
                notifyDataSetChanged();
            }
        }

        return handled;
    }

    @Override
    public final int getSpanIndex() {
        return footerCount;
    }

    //endregion Callbacks: SpanSource.SpanEventHandler

    //region Callbacks: Adapter

    @Override
    public final int getItemCount() {
        // Headers, data and footers in that order, for example 2 + 5 + 1 gives 8 rows.
        return getSpanCount() + getDataCount() + getSpanIndex();
    }

    @Override
    public final int getItemViewType(int position) {
        int groupCount = getSpanCount();
        // Only positions between the headers and the first footer are data; with 2 headers and 5
        // items these are positions 2 to 6, passed on as data indexes 0 to 4.
        if (position >= groupCount && !isInRange(groupCount, position)) {
            return getDataItemId(position - groupCount); /// item view
        }

        // One shared type lets every header and footer reuse the same frame holders.
        return Integer.MIN_VALUE;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (Assertions.ENABLED) {
            // The message string is built only when assertions are enabled.
            Assertions.expectSame(this, "onBindViewHolder: " + holder + ", position: " + position);
        }

        // A HeaderViewHolder can also stand in for a data row. There the position is neither a
        // header nor a footer, view stays null and the holder is left empty.
        if (holder instanceof HeaderViewHolder) {
            View view = null;
            int groupCount = getSpanCount();
            if (position < groupCount) { /// header view
                view = ListUtils.getOrNull(headerViews, position);
            } else {
                position = relativeIndex(groupCount, position);
                if (position >= 0) { /// footer view
                    view = ListUtils.getOrNull(footerViews, position);
                }
            }

            if (view != null) {
                ((HeaderViewHolder) holder).attachView(view);
            }
        } else if (holder instanceof ItemViewHolder) {
            // A null data item leaves the holder unbound.
            T data = getDataItem(toDataIndex(position)); /// position - getSpanCount()
            if (data != null) {
                ((ItemViewHolder<T, T, HeaderFooterAdapter<T>>) holder).bindData(toDataIndex(position), data); /// position - getSpanCount()
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (Assertions.ENABLED) {
            Assertions.expectSame(this, "onCreateViewHolder: " + viewGroup + ", viewType: " + viewType);
        }

        RecyclerView.ViewHolder holder;
        if (viewType == Integer.MIN_VALUE) {
            holder = new HeaderViewHolder(viewGroup.getContext());
        } else {
            Context context = viewGroup.getContext();
            // Built once from the first parent's context and reused for every later holder.
            if (viewFactory == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                if (null != inflater) {
                    viewFactory = new ViewInflater(inflater);
                }
            }

            // Without an inflater the data row gets an empty frame holder.
            if (viewFactory == null) {
                holder = new HeaderViewHolder(context);
            } else {
                holder = createViewHolder(viewFactory, viewGroup, viewType);
                if (holder == null) {
                    holder = new HeaderViewHolder(context);
                }
            }
        }

        if (viewGroup instanceof AdapterPaddingProvider) {
            // Applied to every holder, header and footer frames included, whenever the parent
            // provides padding.
            ViewUtil.setChildPadding(holder.itemView, ((AdapterPaddingProvider) viewGroup).getAdapterChildPadding());
        }

        return holder;
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (Assertions.ENABLED) {
            Assertions.expectSame(this, "onDetachedFromRecyclerView" + recyclerView);
        }

        ListAdapterBase.release(subscription);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    //endregion Callbacks: Adapter

    //region Fields

    private ViewInflater viewFactory = null;

    //endregion Fields

    //region Inner classes: ViewHolders

    public static abstract class SingleTypeViewHolder<T> extends TypedViewHolder<T, HeaderFooterAdapter<T>> {
        protected SingleTypeViewHolder(HeaderFooterAdapter<T> adapter, Class<T> dataClass, View view) {
            super(adapter, dataClass, view);
        }
    }

    public static abstract class TypedViewHolder<T, Adapter extends HeaderFooterAdapter<T>> extends ItemViewHolder<T, T, Adapter> {
        protected TypedViewHolder(Adapter adapter, Class<T> dataClass, View view) {
            super(adapter, dataClass, view);
        }
    }

    /**
     * S may narrow T, so a holder only binds items that are instances of its dataClass.
     */
    public static abstract class ItemViewHolder<T, S extends T, Adapter extends HeaderFooterAdapter<T>> extends RecyclerView.ViewHolder {
        protected ItemViewHolder(Adapter adapter, Class<S> dataClass, View view) {
            super(view);
            this.adapter = adapter;
            this.dataClass = dataClass;
        }

        protected final Adapter adapter;
        private final Class<S> dataClass;

        @SuppressWarnings("unchecked")
        private final S castData(Object data) {
            // Returns null for items of another class and for null, since isInstance is false for
            // both.
            return dataClass.isInstance(data) ? (S) data : null;
        }

        /**
         * Called by the enclosing adapter with a data index, not an adapter position.
         */
        private final void bindData(int position, Object data) {
            final S item = castData(data);
            if (item != null) {
                onBindItem(position, item);
            }
        }

        /**
         * Gets the data index and an item already checked against dataClass.
         */
        protected abstract void onBindItem(int position, S item);

        @SuppressWarnings("unchecked")
        protected final <E extends View> E findView(int id) {
            return (E) itemView.findViewById(id);
        }

        protected final Context getContext2() {
            return itemView.getContext();
        }

        protected final S getItem() {
            // NO_POSITION appears while the holder isn't tied to an adapter position, so null is
            // returned instead of a lookup.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return null;
            }
            // The adapter position is turned into a data index inside getItem.
            Object data = adapter.getItem(position);
            return data == null ? null : castData(data);
        }
    }

    //endregion Inner classes: ViewHolders
}
