/*
 * Shows menu entries in a list whose row layout and child view ids come from an ItemLayoutConfig,
 * and reports taps on a row to one optional consumer. The adapter creates a SelectionHolder for
 * each row. The holder looks up its text and icon views once and binds each entry's text and icon
 * resources. On a click it reads the adapter's current listener, so a listener set later through
 * setListener also reaches holders made earlier.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.zentedor.tools.ui.ViewUtils;

import app.util3.ItemConsumer;

import app.listing.HeaderFooterAdapter;
import app.listing.ListAdapter2;
import app.listing.ViewInflater;

import app.settings.PageConfig;

public final class SelectionAdapter extends ListAdapter2<PageConfig.MenuItemList.MenuEntry>
{
    private final PageConfig.ItemLayoutConfig options;
    private ItemConsumer<PageConfig.MenuItemList.MenuEntry> listener;

    public SelectionAdapter(PageConfig.ItemLayoutConfig options)
    {
        this.listener = null;
        this.options = options;
    }

    @Override
    protected final HeaderFooterAdapter.ItemViewHolder<PageConfig.MenuItemList.MenuEntry, ?, ?> createViewHolder(ViewInflater inflater, ViewGroup parent, int viewType)
    {
        // A failed inflation yields a null holder rather than an exception.
        View view = inflater.inflate(parent, this.options.getLayout());
        return (view == null ? null : new SelectionHolder(this, view));
    }

    /**
     * Returns this so the call can be chained after the constructor; passing null stops click
     * reports.
     */
    public final SelectionAdapter setListener(ItemConsumer<PageConfig.MenuItemList.MenuEntry> listener)
    {
        this.listener = listener;
        return this;
    }

    private static final class SelectionHolder extends HeaderFooterAdapter.TypedViewHolder<PageConfig.MenuItemList.MenuEntry, SelectionAdapter> implements View.OnClickListener
    {
        private final TextView textView;
        private final ImageView iconView;

        SelectionHolder(SelectionAdapter adapter, View itemView)
        {
            super(adapter, PageConfig.MenuItemList.MenuEntry.class, itemView);

            Object imageView;
            TextView textView;
            // When the inflated root is itself a TextView it serves as the text view and the row
            // has no icon; otherwise both are looked up by the configured ids, and either may come
            // back null.
            if(itemView instanceof TextView)
            {
                textView = (TextView) itemView;
                imageView = null;
            }
            else
            {
                textView = (TextView) itemView.findViewById(adapter.options.getTextView());
                imageView = itemView.findViewById(adapter.options.getImageView());
            }
            this.iconView = (ImageView) imageView;
            this.textView = textView;

            // +=================================================+
            // |                   M I S C                       |
            // +=================================================+

            ViewUtils.setClickListener(this, itemView);
        }

        // +=================================================+
        // |                   B I N D I N G                 |
        // +=================================================+

        @Override
        protected final void onBindItem(int position, PageConfig.MenuItemList.MenuEntry item)
        {
            // The null checks let layouts that lack a text or icon view still bind.
            if(textView != null)
                ViewUtils.setTextResource(textView, item.getTextResId());
            if(iconView != null)
                ViewUtils.setImageResourceSafe(iconView, item.getIconResId());
        }

        // +=================================================+
        // |        O N   C L I C K   L I S T E N E R         |
        // +=================================================+

        @Override
        public final void onClick(View view)
        {
            // Only clicks on the row root count. The entry is fetched at click time so it matches
            // the item currently bound, and nothing is reported when no listener is set or no item
            // is bound.
            if(view == this.itemView)
            {
                ItemConsumer<PageConfig.MenuItemList.MenuEntry> listener = adapter.listener;
                if(listener != null)
                {
                    PageConfig.MenuItemList.MenuEntry item = getItem();
                    if(item != null)
                        listener.consume(item);
                }
            }
        }
    }
}
