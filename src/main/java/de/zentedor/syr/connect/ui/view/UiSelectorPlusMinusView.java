/*
 * Plus/minus button pair that reports plus clicks to a ViewStateListener as
 * onVisibilityChanged(this, true) and minus clicks as false. The listener is either set directly
 * or resolved lazily on the first click. The listenerView attribute names an id searched for
 * within the subtrees of the ancestors, and the match is used only if it implements
 * ViewStateListener. The gravity attribute aligns the buttons in the root LinearLayout.
 */
package de.zentedor.syr.connect.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.view.transition.ViewStateListener;

import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import resources2.LayoutIds;
import app.res.StyleableIds;
import res.ViewIds;

public final class UiSelectorPlusMinusView extends InflatingLayout implements View.OnClickListener {

    /** Styleable Ids */
    private static final int[] styleables = StyleableIds.UiSelectorPlusMinusView;

    /** Plus Button */
    private View plusButton;

    /** Minus Button */
    private View minusButton;

    /** Plus/Minus Listener */
    private ViewStateListener plusMinusListener;

    /** Listener View Id */
    private int listenerViewId;

    public UiSelectorPlusMinusView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        this.plusButton = null;
        this.minusButton = null;
        this.plusMinusListener = null;
        // 0 means no listener view id is configured, and resolveListener then does nothing.
        this.listenerViewId = 0;

        this.readLayoutAttributes(this.obtainOwnStyledArray(attrs, styleables));
    }

    /**
     * Auswerten Layout Attribute
     *
     * @param styledArray Attribute ID Liste
     */
    private void readLayoutAttributes(
            final TypedArray styledArray) {

        // Default gravity is left and vertically centred, kept when the attribute is absent.
        int gravity = (Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (styledArray != null) {
            try {
                // The current field values are passed as defaults, so missing attributes leave the
                // id at 0 and gravity unchanged.
                this.listenerViewId = styledArray.getResourceId(StyleableIds.UiSelectorPlusMinusView_listenerView, this.listenerViewId);
                gravity = styledArray.getInt(StyleableIds.UiSelectorPlusMinusView_gravity, gravity);
            } finally {
                styledArray.recycle();
            }
        }

        // The root must be a LinearLayout, because the cast fails for any other ViewGroup.
        final LinearLayout vg = (LinearLayout) this.getViewGroup();
        if (vg != null) {
            vg.setGravity(gravity);
        }

        this.plusButton = this.findViewInternal(ViewIds.btn_plus);
        this.minusButton = this.findViewInternal(ViewIds.btn_minus);
        ViewUtils.setClickListeners(this, this.plusButton, this.minusButton);
    }

    @Override
    protected boolean shouldDispatchToChildren() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.ui_selector_plus_minus;
    }

    /**
     * Suche dem ersten übergeordneten View mit der konfigurierten ID
     *
     * @param viewId View ID
     * @return übergeordneter View
     */
    private View findAncestorView(
            final int viewId) {

        if (viewId == 0) {
            return null;
        }

        // Each ancestor's whole subtree is searched, so the first match may be a sibling or cousin
        // of this view. The walk ends when getParent returns null.
        Object parent = this.getParent();
        View view = null;
        while ((view == null) && (parent != null)) {
            if (parent instanceof View) {
                view = ((View) parent).findViewById(viewId);
            }

            if (view == null) {
                parent = ((ViewParent) parent).getParent();
            }
        }

        return view;
    }

    /**
     * Auflösen des Listeners
     */
    private void resolveListener() {
        if (this.plusMinusListener == null) {
            if (this.listenerViewId != 0) {
                final View view = this.findAncestorView(this.listenerViewId);
                // The id is cleared whether or not the search succeeds, so the lookup runs at most
                // once. For example, a click while detached finds nothing and disables later
                // lookups.
                this.listenerViewId = 0;

                if (view instanceof ViewStateListener) {
                    this.plusMinusListener = (ViewStateListener) view;
                }
            }
        }
    }

    @Override
    public void onClick(final View view) {
        if (view != null) {
            // Plus maps to true and minus to false. Each branch resolves the listener lazily
            // before use.
            if (view == this.plusButton) {
                this.resolveListener();
                final ViewStateListener l = this.plusMinusListener;
                if (l != null) {
                    l.onVisibilityChanged(this, true);
                }
            } else if (view == this.minusButton) {
                this.resolveListener();
                final ViewStateListener l = this.plusMinusListener;
                if (l != null) {
                    l.onVisibilityChanged(this, false);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void setOnPlusMinusClickListener(
            final ViewStateListener l) {

        // A listener set here takes precedence, because resolveListener searches only while
        // plusMinusListener is null.
        this.plusMinusListener = l;
    }
}
