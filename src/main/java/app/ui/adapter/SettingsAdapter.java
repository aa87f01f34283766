/*
 * Renders a settings list of Layout2 items and picks one of five row kinds from each item's
 * runtime type. getDataItemId maps each item to a view-type constant, createViewHolder turns that
 * constant back into a layout and a matching holder, and each holder binds its own item subtype.
 * All holders share BaseHolder, which styles the row and keeps a default top padding that is
 * dropped for the first row. Expandable rows keep their expanded state in the item's flag, so that
 * state survives row recycling.
 */
package app.ui.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.device3.UiConfig;

import de.zentedor.syr.connect.sc.ui.view.CategoryIconView;
import de.zentedor.tools.ui.CsAniXpandView;
import de.zentedor.tools.ui.ViewUtils;

import java.util.List;

import report.layout.Layout2;
import report.layout.SourceItem;

import app.listing.HeaderFooterAdapter;
import app.listing.ListAdapter2;
import app.listing.ViewInflater;

import res.ColorRes;
import app.res.DrawableIds;
import resources2.LayoutIds;
import res.ValueIds;
import res.ViewIds;

public final class SettingsAdapter extends ListAdapter2<Layout2>
{
    /**
     * Read only when an ExpandHolder is created, to pick the alert image shown in that row.
     */
    private final UiConfig handler;
    public SettingsAdapter(List<Layout2> data, UiConfig handler)
    {
        super(data);

        this.handler = handler;
    }

    @Override
    protected final int getDataItemId(int position)
    {
        // The returned value serves as the view type, and each constant must match a case in
        // createViewHolder. The checks run in order, so an item matching several types takes the
        // first one, and any other Layout2 falls through to the detail row. For example, a
        // RangeItem yields -2147483645 and is later bound by an InfoHolder.
        int viewType;
        Layout2 dataItem = getDataItem(position);
        if(dataItem instanceof Layout2.SpacingItem)
            viewType = -2147483646;
        else if(dataItem instanceof Layout2.RangeItem)
            viewType = -2147483645;
        else if(dataItem instanceof Layout2.PairItem)
            viewType = -2147483644;
        else if(dataItem instanceof SourceItem)
            viewType = -2147483643;
        else
            viewType = -2147483647;
        return viewType;
    }

    @Override
    protected final HeaderFooterAdapter.ItemViewHolder<Layout2, ?, ?> createViewHolder(ViewInflater inflater, ViewGroup parent, int viewType)
    {
        final BaseHolder holder;
        switch(viewType)
        {
            case -2147483646:
            {
                View view = inflater.inflate(parent, LayoutIds.sectionItem);
                holder = (view != null ? new TitleHolder(this, view) : null);
                break;
            }
            case -2147483645:
            {
                View view = inflater.inflate(parent, LayoutIds.infoItem);
                holder = (view != null ? new InfoHolder(this, view) : null);
                break;
            }
            case -2147483644:
            {
                View view = inflater.inflate(parent, LayoutIds.expandItem);
                holder = (view != null ? new ExpandHolder(this, view) : null);
                break;
            }
            case -2147483643:
            {
                // The category row is built in code rather than inflated, so this is the one
                // branch that never yields a null holder; its width fills the parent and its
                // height wraps its content.
                CategoryIconView categoryIconView = inflater.setLayoutSize(new CategoryIconView(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder = new CategoryHolder(this, categoryIconView);
                break;
            }
            // Any unmatched view type, including -2147483647 from getDataItemId, becomes a detail
            // row.
            default:
            {
                View view = inflater.inflate(parent, LayoutIds.detailItem);
                holder = (view != null ? new DetailHolder(this, view) : null);
                break;
            }
        }
        return holder;
    }

    // +=================================================+
    // |                   H O L D E R                   |
    // +=================================================+

    private static final class DetailHolder extends BaseHolder<Layout2.FieldItem>
    {
        private final TextView titleView;
        private final TextView subtitleView;

        /**
         * Text colors as first inflated, kept so a recycled row can be reset to them after another
         * item has applied size-based colors.
         */
        private final ColorStateList titleColors;
        private final ColorStateList subtitleColors;

        DetailHolder(SettingsAdapter adapter, View view)
        {
            super(adapter, Layout2.FieldItem.class, view);
            this.titleView = (TextView) findView(ViewIds.detailTitle);
            this.subtitleView = (TextView) findView(ViewIds.detailSubtitle);
            this.titleColors = (titleView == null ? null : titleView.getTextColors());
            this.subtitleColors = (subtitleView == null ? null : subtitleView.getTextColors());
        }

        @Override
        protected final void onBindItem(int position, Layout2.FieldItem item)
        {
            super.applyTopPadding(position, item);
            // The subtitle shows the item's value and is hidden when that value is null; the title
            // shows the item's label.
            String label = item.getValue();
            ViewUtils.setTextSafe(titleView, item.getLabel());
            ViewUtils.setVisible(subtitleView, (label != null));
            ViewUtils.setTextSafe(subtitleView, label);

            final int size = item.getSize();
            // A size of zero restores the cached layout colors; any other size lets ViewUtils
            // derive colors for both views from that size.
            if(size == 0)
            {
                if(titleView != null)
                {
                    final ColorStateList defaultTextColors = titleColors;
                    if(defaultTextColors != null)
                        titleView.setTextColor(defaultTextColors);
                }
                if(subtitleView != null)
                {
                    final ColorStateList defaultTextColors = subtitleColors;
                    if(defaultTextColors != null)
                        subtitleView.setTextColor(defaultTextColors);
                }
            }
            else
                ViewUtils.applyTextColors(getContext2(), size, titleView, subtitleView);
        }
    }

    private static final class CategoryHolder extends BaseHolder<SourceItem>
    {
        private final CategoryIconView categoryView;
        CategoryHolder(SettingsAdapter adapter, CategoryIconView categoryView)
        {
            // Passes innerPadding true, so the top padding of the icon view's first child is moved
            // onto the row itself.
            super(adapter, SourceItem.class, categoryView, true);
            this.categoryView = categoryView;
        }
        @Override
        protected final void onBindItem(int position, SourceItem item)
        {
            super.applyTopPadding(position, item);
            categoryView.setCategory(item.getImage());
        }
    }

    private static final class ExpandHolder extends BaseHolder<Layout2.PairItem> implements View.OnClickListener
    {
        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView iconView;

        private final CsAniXpandView expandView; // null -> no expansion options or animation
        private final View rowView; // clicks -> expand/collapse

        ExpandHolder(SettingsAdapter adapter, View view)
        {
            super(adapter, Layout2.PairItem.class, view);
            this.titleView = view.findViewById(ViewIds.expandTitle);
            this.subtitleView = view.findViewById(ViewIds.expandSubtitle);
            this.iconView = view.findViewById(ViewIds.expandIcon);
            this.expandView = view.findViewById(ViewIds.expandContent);
            this.rowView = view.findViewById(ViewIds.expandRow);
            // +=================================================+
            // |                   M I S C                       |
            // +=================================================+
            ImageView alertIndicatorView = (ImageView) findView(ViewIds.alertIcon);
            // The alert image is set once per holder, not on each bind, so it is the same for
            // every item this holder shows.
            ViewUtils.setImageResourceSafe(alertIndicatorView, adapter.handler.getAlertImage());
            // Clicks are taken from the row view, not from the holder's root.
            ViewUtils.setClickListener(this, rowView);
        }

        /**
         * A flagged item gets the expanded icon and an unflagged item gets the collapsed icon.
         */
        private static final void applyExpandIcon(ImageView iconView, boolean flagged)
        {
            ViewUtils.setImageResourceSafe(iconView,flagged ? DrawableIds.expandedIcon : DrawableIds.collapsedIcon);
        }

        @Override
        protected final void onBindItem(int position, Layout2.PairItem item)
        {
            super.applyTopPadding(position, item);
            ViewUtils.setTextSafe(titleView, item.getLabel());
            ViewUtils.setTextSafe(subtitleView, item.getValue());

            final boolean flagged = item.isFlagged();
            applyExpandIcon(iconView, flagged);
            // The content view is animated only when the item's flag and the view's current
            // visibility disagree, so rebinding a row that is already in the right state starts no
            // animation.
            final CsAniXpandView expandView = this.expandView;
            if(expandView != null)
                if(flagged != (expandView.getVisibility() == View.VISIBLE))
                {
                    if(flagged)
                        this.expandView.animateHide(false);
                    else
                        this.expandView.animateShow(false);
                }
        }

        @Override
        public final void onClick(View view)
        {
            // The toggle needs both the content view and the icon view. It first flips the flag
            // stored in the item, then redraws the icon from the new flag and toggles the content,
            // so a later rebind of this item finds the same state.
            if(view != null && view == rowView)
            {
                CsAniXpandView expandView = this.expandView;
                ImageView iconView = this.iconView;
                if(expandView != null && iconView != null)
                {
                    Layout2.PairItem item = getItem();
                    if(item != null)
                    {   // toggle expand/collapse
                        item.setFlagged(!item.isFlagged());
                        applyExpandIcon(iconView, item.isFlagged());
                        expandView.toggle();
                    }
                }
            }
        }
    }

    private static final class InfoHolder extends BaseHolder<Layout2.RangeItem>
    {
        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView iconView;

        InfoHolder(SettingsAdapter adapter, View view)
        {
            super(adapter, Layout2.RangeItem.class, view);
            this.titleView = view.findViewById(ViewIds.infoTitle);
            this.subtitleView = view.findViewById(ViewIds.infoSubtitle);
            this.iconView = view.findViewById(ViewIds.infoIcon);
        }

        @Override
        protected final void onBindItem(int position, Layout2.RangeItem item)
        {
            super.applyTopPadding(position, item);
            // The range item's start and step are used as string resources for the title and
            // subtitle, and its end as the icon's drawable resource.
            ViewUtils.setTextResource(titleView, item.getStart());
            ViewUtils.setTextResource(subtitleView, item.getStep());
            ViewUtils.setImageResourceSafe(iconView, item.getEnd());
        }
    }

    private static final class TitleHolder extends BaseHolder<Layout2.SpacingItem>
    {
        private final TextView titleView;
        TitleHolder(SettingsAdapter adapter, View view)
        {
            super(adapter, Layout2.SpacingItem.class, view);
            this.titleView = view.findViewById(ViewIds.sectionTitle);
        }
        @Override
        protected final void onBindItem(int position, Layout2.SpacingItem item)
        {
            super.applyTopPadding(position, item);
            // The section title comes from the item's space value, used as a string resource.
            ViewUtils.setTextResource(titleView, item.getSpace());
        }
    }

    // +=================================================+
    // |                B A S E   H O L D E R            |
    // +=================================================+

    private static abstract class BaseHolder<T extends Layout2> extends HeaderFooterAdapter.ItemViewHolder<Layout2, T, SettingsAdapter>
    {
        // Common padding handling:
        // the first item of the list gets no top padding, all others get this one
        private final int defaultPaddingTop;

        BaseHolder(SettingsAdapter adapter, Class<T> type, View view)
        { this(adapter, type, view, false); }

        /**
         * The item style and background are applied before any padding is read, so the stored
         * default reflects the view after styling.
         */
        BaseHolder(SettingsAdapter adapter, Class<T> type, View view, boolean innerPadding)
        {
            super(adapter, type, view);
            ViewUtils.applyStyle(view, ValueIds.itemStyle);
            ViewUtils.setBackgroundRes(ColorRes.itemBackground, view);
            // setup inner padding
            final View innerView;
            final int defaultPaddingTop;
            // With innerPadding set and a first child present, the child's top padding moves to
            // the outer view. A child top padding of 16 becomes 0 on the child and 16 on the row,
            // and 16 is stored as the default. Otherwise the row's own top padding is stored.
            if(innerPadding && ((view instanceof ViewGroup) && (((ViewGroup) view).getChildCount() > 0)))
                innerView = ((ViewGroup) view).getChildAt(0);
            else
                innerView = null;
            if(innerView != null)
            {
                // store inner padding:top, reset inner padding:top
                int innerPaddingTop = innerView.getPaddingTop();
                innerView.setPadding(innerView.getPaddingLeft(), 0, innerView.getPaddingRight(), innerView.getPaddingBottom());
                // move the inner top padding to the outer view
                view.setPadding(view.getPaddingLeft(), innerPaddingTop, view.getPaddingRight(), view.getPaddingBottom());
                defaultPaddingTop = innerPaddingTop;
            }
            else
                defaultPaddingTop = view.getPaddingTop();
            this.defaultPaddingTop = defaultPaddingTop;
        }

        protected void applyTopPadding(final int position, T item)
        {
            // Position 0 gets no top padding and every other position gets the stored default.
            // setPadding runs only when the value changes, so binding a row that is already
            // correct leaves its layout untouched.
            final int paddingTop = (position == 0 ? 0 : defaultPaddingTop);
            if(paddingTop != itemView.getPaddingTop())
                itemView.setPadding(itemView.getPaddingLeft(), paddingTop, itemView.getPaddingRight(), itemView.getPaddingBottom());
        }
    }
}
