/*
 * Lets the user edit a building amount by typing or by plus/minus taps, as an integer or, when the
 * useDecimals attribute is set, as a decimal with a configurable number of places. Typed changes
 * and taps both go through one of two apply methods, which offer the new value to an optional
 * integer or double transform and display what it returns, or the unchanged value if no transform
 * gives a result. The listenerEnabled flag is cleared while saved state is written back so that
 * restoring the text does not run the transforms. Only the amount field is saved and restored, and
 * only when it exists.
 */
package de.zentedor.syr.connect.investigation.sheet.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import de.zentedor.syr.connect.ui.view.UiSelectorPlusMinusView;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.InflatingLayout;

import app.view.transition.ViewDataTransform;
import app.view.transition.ViewStateListener;

import resources2.LayoutIds;
import app.res.StyleableIds;
import res.ViewIds;

import app.util2.ArrayUtils;

import savedstate.HolderSavedState;
import savedstate.ViewListHolder;

public class UiInvShBuildingDetailsSelectorView extends InflatingLayout implements ViewStateListener, CsEditText.OnCsEditTextListener {
    /**
     * Gives each non-null view the same integer transform; a null array is ignored.
     */
    public static final void bindIntListener(final ViewDataTransform<Integer> transform, final UiInvShBuildingDetailsSelectorView... views) {
        if (views != null) {
            for (final UiInvShBuildingDetailsSelectorView v : views) if (v != null) {
                v.setOnValueChangedListener(transform);
            }
        }
    }

    /**
     * Same as bindIntListener but for the double transform, which is kept separately from the
     * integer one.
     */
    public static final void bindDoubleListener(final ViewDataTransform<Double> transform, final UiInvShBuildingDetailsSelectorView... views) {
        if (views != null) {
            for (final UiInvShBuildingDetailsSelectorView v : views) if (v != null) {
                v.setOnValueChangedListenerDbl(transform);
            }
        }
    }

    private static final int[] styleableAttrs = StyleableIds.BUILDING_ATTRS;
    /**
     * useDecimals is fixed at construction and decides for every later change whether the amount
     * is handled as int or double.
     */
    private CsTextView titleView; private boolean useDecimals = false;
    public CsEditText amountEdit; private UiSelectorPlusMinusView plusMinusView;

    /**
     * Either transform may be null; the apply methods then fall back to the other type and finally
     * to the raw value.
     */
    private ViewDataTransform<Integer> intListener = null;
    private ViewDataTransform<Double> doubleListener = null;

    private boolean listenerEnabled = true;

    public UiInvShBuildingDetailsSelectorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.readLayoutAttributes(this.obtainOwnStyledArray(attrs, styleableAttrs));
    }

    @Override
    protected final boolean shouldDispatchToChildren() { return false; }

    @Override
    protected final int getLayoutId() { return LayoutIds.BUILDING_DETAILS_SELECTOR; }

    private final void readLayoutAttributes(final TypedArray attrs) {
        // decimalCount defaults to 3 places and is only applied in decimal mode.
        String title = null; int decimalCount = 3;
        this.titleView = (CsTextView)this.findView(ViewIds.BUILDING_TITLE);
        this.amountEdit = (CsEditText)this.findView(ViewIds.BUILDING_AMOUNT_EDIT);
        this.plusMinusView = (UiSelectorPlusMinusView)this.findView(ViewIds.BUILDING_PLUS_MINUS);
        if (this.plusMinusView != null) {
            this.plusMinusView.setOnPlusMinusClickListener(this);
        }
        
        if (this.amountEdit != null) this.amountEdit.setOnCsEditTextListener(this);

        if (attrs != null) {
            try {
                title = attrs.getString(StyleableIds.BUILDING_TITLE);
                this.useDecimals = attrs.getBoolean(StyleableIds.BUILDING_USE_DECIMALS, this.useDecimals);
                // Reads by fixed index, keeping the current defaults when an attribute is absent.
                decimalCount = attrs.getInt(StyleableIds.BUILDING_DECIMALS, decimalCount);
            } finally {
                attrs.recycle();
            }
        }

        if (title != null) {
            this.setTitle(title);
        }

        if (this.useDecimals && (this.amountEdit != null)) {
            this.amountEdit.setDecimals(decimalCount);
            // Puts 0.0 into the field right away so decimal mode shows a value from the start.
            this.amountEdit.displayDouble(true, 0.0);
        }
    }

    private final void setTitle(final String title) {
        if (this.titleView != null) {
            this.titleView.setValue(title);
        }
    }

    public final void setAmount(final double newAmount) {
        if (this.amountEdit != null) {  this.amountEdit.displayDouble(false, newAmount); }
    }

    public final void setAmount(final int newAmount) {
        if (this.amountEdit != null) {  this.amountEdit.displayInt(false, newAmount); }
    }

    public final void setOnValueChangedListener(final ViewDataTransform<Integer> transform) {
        this.intListener = transform;
    }

    public final void setOnValueChangedListenerDbl(final ViewDataTransform<Double> transform) {
        this.doubleListener = transform;
    }

    private final void applyIntAmount(final int newAmount) {
        Integer adjusted = null;
        // The transform matching the mode has priority; e.g. input 4 with no intListener and a
        // doubleListener returning 4.6 is rounded by Math.round to 5, and 5 is shown.
        if (this.intListener != null) adjusted = this.intListener.transform(this, newAmount);
        if (adjusted == null) {
            Double dAdj = null;
            if (this.doubleListener != null) dAdj = this.doubleListener.transform(this, (double)newAmount * 1.0);
            if (dAdj != null) adjusted = (int)Math.round(dAdj);
        }

        // With no transform, or every transform returning null, the value is shown as given.
        this.setAmount((adjusted != null) ? adjusted : newAmount);
    }

    private final void applyDoubleAmount(final double newAmount) {
        Double adjusted = null;
        if (this.doubleListener != null) adjusted = this.doubleListener.transform(this, newAmount);
        if (adjusted == null) {
            Integer iAdj = null;
            // Math.round rounds half up, so 2.5 is offered to the integer transform as 3, and a
            // result of 3 is shown as 3.0.
            if (this.intListener != null) iAdj = this.intListener.transform(this, (int)Math.round(newAmount));
            if (iAdj != null) adjusted = (double)iAdj;
        }

        this.setAmount((adjusted != null) ? adjusted : newAmount);
    }

    @Override
    public void onValueChanged(final CsEditText em, final String newValue) {
        // Changes from other edit fields are ignored, and nothing runs while restore has the flag
        // cleared.
        if (this.listenerEnabled && (em == this.amountEdit)) {
            if (this.useDecimals) this.applyDoubleAmount(em.getDoubleValue());
            else this.applyIntAmount(em.getIntValue());
        }
    }

    @Override
    public final void onVisibilityChanged(final View v, final boolean isIncrement) {
        // Called by the plus/minus control: isIncrement adds one, otherwise one is subtracted;
        // e.g. 3 becomes 2 on minus, or 1.5 becomes 2.5 on plus in decimal mode.
        if (this.listenerEnabled && (v == this.plusMinusView)) {
            if (this.amountEdit != null) {
                if (this.useDecimals) {
                    final double direction = (isIncrement) ? 1.0 : -1.0;
                    this.applyDoubleAmount(this.amountEdit.getDoubleValue() + direction);
                } else {
                    final int direction = (isIncrement) ? 1 : -1;
                    this.applyIntAmount(this.amountEdit.getIntValue() + direction);
                }
            }
        }
    }

    @Override
    protected final void onRestoreInstanceState(final Parcelable state) {
        // The previous flag value is remembered and put back afterwards rather than forced to
        // true, so an outer disabled state survives.
        final boolean bEnabled = this.listenerEnabled; this.listenerEnabled = false;
        // State of any other type goes straight to the superclass.
        if (!(state instanceof HolderSavedState)) super.onRestoreInstanceState(state);
        else {
            final HolderSavedState savedState = (HolderSavedState)state;
            super.onRestoreInstanceState(savedState.getSuperState());
            if (this.amountEdit != null) {
                savedState.restoreViews(new ViewListHolder<>(ArrayUtils.arrayOf(new CsEditText[]{this.amountEdit})));
            }
        }
        this.listenerEnabled = bEnabled;
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        // Without an amount field only the superclass state is saved, which restore takes through
        // its non-HolderSavedState branch.
        return (this.amountEdit == null) ? super.onSaveInstanceState()
            : new HolderSavedState(super.onSaveInstanceState(), this, new ViewListHolder<>(ArrayUtils.arrayOf(new CsEditText[]{this.amountEdit})));
    }
}
