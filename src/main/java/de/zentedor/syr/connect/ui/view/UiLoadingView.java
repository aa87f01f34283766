/*
 * Loading layout that shows an optional description text alongside the progress bar.
 * createProgressBar wraps the base progress bar in the ui_loading layout and binds the description
 * TextView found there. The requested string id is stored, so setLoadingDescription works whether
 * it is called before or after that view exists.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import de.zentedor.tools.ui.LoadingLayout;
import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import res.ViewIds;

/**
 * Loading View mit Beschreibung
 */

public final class UiLoadingView extends LoadingLayout {

    /** Description Text */
    private TextView descriptionView;

    /** Description Resource Id */
    private int descriptionResId;

    /**
     * Contructor Loading View
     *
     * @param context Context
     */
    public UiLoadingView(final Context context) {
        super(context);

        this.descriptionView = null;
        // 0 means no description. bindDescriptionView applies the stored value once the TextView
        // is created.
        this.descriptionResId = 0;

        this.initialize();
    }

    /**
     * Initialsierung
     */
    private void initialize() {
        this.initOnce(UiLoadingView.class);
    }

    /**
     * Binden von Views
     *
     * @param progressBar Progress Bar
     */
    private void bindDescriptionView(final View progressBar) {
        // The lookup searches the inflated wrapper passed in, not this layout's own children.
        this.descriptionView = (TextView) progressBar.findViewById(ViewIds.tv_loading_description);
        if (this.descriptionView != null) {
            applyDescription(this.descriptionView, this.descriptionResId);
        }
    }

    /**
     * Applizieren der Beschreibung
     *
     * @param view Description Text
     * @param stringId StringId, 0 => verwerfen
     */
    private static void applyDescription(
            final TextView view,
            final @StringRes int stringId) {

        // The text defaults to GONE, so id 0 hides the TextView and frees its space, while a
        // nonzero id sets the text and shows it.
        int textViewVisibility = View.GONE;
        if (stringId != 0) {
            view.setText(stringId);
            textViewVisibility = View.VISIBLE;
        }

        ViewUtils.setVisibility(view, textViewVisibility);
    }

    @Override
    protected View createProgressBar() {
        final View progressBar = super.createProgressBar();

        // If inflation yields null, the bare progress bar is returned and descriptionView stays
        // null. Later descriptions are then only stored.
        final View loadingLayout = ViewUtils.inflate(this.getContext(), LayoutIds.ui_loading);
        if (loadingLayout != null) {
            if (loadingLayout instanceof ViewGroup) {
                ((ViewGroup) loadingLayout).addView(progressBar, 0);
            }
            // The bar is inserted at index 0, ahead of the layout's own children. If the root is
            // not a ViewGroup, the bar is not added, but the layout is still returned.
            this.bindDescriptionView(loadingLayout);

            return loadingLayout;
        }

        return progressBar;
    }

    public void setLoadingDescription(
            final @StringRes int descriptionResId) {

        // The id is stored first, so a description set before the view is bound still appears when
        // binding happens.
        this.descriptionResId = descriptionResId;
        if (this.descriptionView != null) {
            applyDescription(this.descriptionView, descriptionResId);
        }
    }
}
