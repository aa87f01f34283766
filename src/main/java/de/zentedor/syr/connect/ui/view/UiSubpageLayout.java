package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import de.zentedor.tools.ui.HeaderFooterLayout;

/**
 * Subpage Layout
 */

public final class UiSubpageLayout extends HeaderFooterLayout<UiHeaderView, View, UiLoadingView> {

    /**
     * Constructor
     *
     * @param context Context
     * @param attrs   Attributes
     */
    public UiSubpageLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * View Initialisieren
     */
    private void initView() {

        // Guarded by the class so the setup runs only once for this type.
        this.setupOnce(UiSubpageLayout.class);

        this.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected View createFooter(final Context context) {
        // Returning null means this layout has no footer.
        return null; // null => wir benoetigen keinen Footer.
    }

    @Override
    protected UiLoadingView createContent(final Context context) {
        return new UiLoadingView(context);
    }

    @Override
    protected UiHeaderView createHeader(final Context context) {
        // The next-page action starts hidden; setNextPageIcon or setNextPageText makes it visible.
        return new UiHeaderView(context).hideNextPage();
    }

    /**
     * Set next page icon
     *
     * @param imageId          icon id
     * @param nextPageListener next page click listener
     */
    public void setNextPageIcon(@DrawableRes final int imageId, final UiHeaderView.OnNextPageClickListener nextPageListener) {
        final UiHeaderView headerView = this.getHeaderView();
        if (headerView != null) {
            // The listener is set before the icon is shown, so a visible action already has its
            // handler.
            headerView.setOnNextPageClickListener(nextPageListener);
            headerView.setIvNextPage(imageId);
        }
    }

    /**
     * Set next page text
     *
     * @param textId           resource id
     * @param nextPageListener next page click listener
     */
    public void setNextPageText(@StringRes final int textId, final UiHeaderView.OnNextPageClickListener nextPageListener) {
        final UiHeaderView headerView = this.getHeaderView();
        if (headerView != null) {
            // The listener is set before the text is shown, so a visible action already has its
            // handler.
            headerView.setOnNextPageClickListener(nextPageListener);
            headerView.setTvNextPage(textId);
        }
    }
}
