package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import app.util.DebugLog;

import app.settings.SettingsProvider;

import de.zentedor.tools.ui.CsImageView;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import resources2.StringIds;
import app.res.StyleableIds;
import res.ViewIds;

/**
 * Zeigt einen Text und die Buttons zum vorherigen und weiteren Auswaehlenzwischen.
 */
public final class UiSelectionPreviousNextView extends InflatingLayout implements View.OnClickListener {

    /** Attribute ID Liste */
    private static final int[] styleables = StyleableIds.UiSelectionPreviousNextView;

    /** Zurück-Button */
    private CsImageView previousButton;

    /** Weiter-Button */
    private CsImageView nextButton;

    /** Titel */
    private TextView titleView;

    /** Click Listener */
    private OnSelectionClickListener selectionListener;

    /**
     * @param context Context
     * @param attrs   Layout Attribute
     */
    public UiSelectionPreviousNextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.previousButton = null;
        this.nextButton = null;
        this.titleView = null;
        this.selectionListener = null;

        // Attributes are read after the fields are nulled, because the read step also looks up and
        // assigns the buttons and title view.
        this.readLayoutAttributes(this.obtainOwnStyledArray(attrs, styleables));
    }

    /**
     * Auswerten Layout Attribute
     *
     * @param styledArray Attribute ID Liste
     */
    @SuppressWarnings({"SameParameterValue", "unused"})
    private void readLayoutAttributes(
            final TypedArray styledArray) {

        // Stays null when the text attribute is not set, so the title view then gets a null text
        // unless the layout editor preview fills it in.
        String title = null;
        if (styledArray != null) {
            try {
                final int count = styledArray.getIndexCount();
                for (int i = 0; i < count; i++) {
                    final int index = styledArray.getIndex(i);

                    // Only the text attribute is used; any other index is logged when debug
                    // logging is on and otherwise ignored.
                    if (index == StyleableIds.UiSelectionPreviousNextView_text) {
                        title = styledArray.getString(index);
                    } else if (DebugLog.ENABLED) {
                        DebugLog.log(this, "Unhandled Index: " + index);
                    }
                }
            } finally {
                // The TypedArray is recycled in finally so it goes back to the pool even if
                // reading a value throws.
                styledArray.recycle();
            }
        }

        // The placeholder title is used only in the layout editor preview, never at runtime.
        if ((title == null) && this.isInEditMode()) {
            title = this.resolveString(StringIds.selection_preview);
        }

        this.previousButton = (CsImageView) this.findViewInternal(ViewIds.iv_previous);
        ViewUtils.setImageResourceSafe(previousButton, SettingsProvider.resolveDeviceCache(this).getArrowLeftIcon());

        this.nextButton = (CsImageView) this.findViewInternal(ViewIds.iv_next);
        ViewUtils.setImageResourceSafe(nextButton, SettingsProvider.resolveDeviceCache(this).getArrowRightIcon());

        this.titleView = (TextView) this.findViewInternal(ViewIds.tv_selection);
        ViewUtils.setTextSafe(titleView, title);
    }

    /** {@inheritDoc} */
    @Override
    protected int getLayoutId() {
        return LayoutIds.ui_selection_previous_next;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(final View view) {
        // Clicks are dropped while no listener is set, so a button click before the listener is
        // bound does nothing.
        if ((view != null) && (this.selectionListener != null)) {
            if (view == this.previousButton) {
                this.selectionListener.onPrevious(this);
            } else if (view == this.nextButton) {
                this.selectionListener.onNext(this);
            }
        }
    }

    /**
     * @param enabled true => "weiter" Button enabled
     */
    public void setNextEnabled(final boolean enabled) {
        ViewUtils.setEnabled(enabled, this.nextButton);
    }

    /**
     * Setzen eines Click Listeners.
     *
     * @param l Click Listener
     */
    @SuppressWarnings("WeakerAccess")
    public void setOnSelectionClickListener(final OnSelectionClickListener l) {
        this.selectionListener = l;
        // Passing a null listener also detaches this view as the click handler of both buttons, so
        // they stop taking clicks.
        ViewUtils.setClickListeners((l == null) ? null : this, this.nextButton, this.previousButton);
    }

    /**
     * @param enabled true => "zurück" Button enabled
     */
    public void setPreviousEnabled(final boolean enabled) {
        ViewUtils.setEnabled(enabled, this.previousButton);
    }

    /**
     * Setzen des angezeigten Titels.
     *
     * @param resId Resource ID
     */
    public void setText(@StringRes final int resId) {
        ViewUtils.setTextResource(this.titleView, resId);
    }

    /**
     * Setzen des angezeigten Titels.
     *
     * @param text Text
     */
    @SuppressWarnings("unused")
    public void setText(final String text) {
        ViewUtils.setTextSafe(this.titleView, text);
    }

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Interface Klick Handling
     */
    @SuppressWarnings("WeakerAccess")
    public interface OnSelectionClickListener {

        /**
         * Reagiert auf einen Klick auf den "vorheriger" Button.
         *
         * @param view das View das geklickt wurde
         */
        void onPrevious(UiSelectionPreviousNextView view);

        /**
         * Reagiert auf einen Klick auf den "nächster" Button.
         *
         * @param view das View das geklickt wurde
         */
        @SuppressWarnings("unused")
        void onNext(UiSelectionPreviousNextView view);

    }

    /**
     * Find Bind Next/Prev
     *
     * @param l  Click-Binding
     * @param vh View Holder / Parent
     */
    public static void bindListener(
            final OnSelectionClickListener l,
            final UiSelectionPreviousNextView vh) {

        // A null view is skipped, so callers can pass views that were not found.
        if (vh != null) {
            vh.setOnSelectionClickListener(l);
        }
    }

    /**
     * Find Bind Next/Prev
     *
     * @param l  Click-Binding
     * @param vh View Holder / Parent
     * @param av View Array
     */
    public static void bindListeners(
            final OnSelectionClickListener l,
            final UiSelectionPreviousNextView vh,
            final UiSelectionPreviousNextView... av) {

        // The single view is bound first, then the array; null entries in either are skipped.
        bindListener(l, vh);
        bindListenerArray(l, av);
    }

    /**
     * Find Bind Next/Prev
     *
     * @param l  Click-Binding
     * @param av View Array
     */
    public static void bindListenerArray(
            final OnSelectionClickListener l,
            final UiSelectionPreviousNextView[] av) {

        // A null array is ignored; the same listener, or null to unbind, goes to every non-null
        // view.
        if (av != null) {
            for (final UiSelectionPreviousNextView v : av) {
                if (v != null) {
                    v.setOnSelectionClickListener(l);
                }
            }
        }
    }
}
