/*
 * Holds one integer entry field with a title and a plus/minus control. Typed changes and
 * plus/minus taps both pass the new value to applyIntValue, which lets an optional integer
 * transform adjust it and then displays the result through setAmount. setAmount clears
 * listenerEnabled while it writes the field, so the write does not re-enter the change handling,
 * and restoring state uses the same flag. The title and the Done keyboard action come from XML
 * attributes read once in the constructor.
 */
package de.zentedor.syr.connect.investigation.sheet.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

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

public final class UiInvShTappingElementView extends InflatingLayout implements ViewStateListener, CsEditText.OnCsEditTextListener {
    private static final int[] styleableAttrs = StyleableIds.TAPPING_ATTRS;
    private CsTextView titleView;
    public CsEditText valueEdit; private UiSelectorPlusMinusView plusMinusView;
    /**
     * May be null; values are then shown as entered.
     */
    private ViewDataTransform<Integer> intListener = null;
    /**
     * Cleared while this view writes the field itself; both event handlers and applyIntValue check
     * it.
     */
    private boolean listenerEnabled = true;

    /**
     * Assigns one transform to each non-null view; a null array is ignored.
     */
    public static final void bindIntListener(final ViewDataTransform<Integer> transform, final UiInvShTappingElementView... views) {
        if (views != null) {
            for (final UiInvShTappingElementView v : views) if (v != null) {
                v.setOnValueChangedListener(transform);
            }
        }
    }

    public UiInvShTappingElementView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.readLayoutAttributes(this.obtainOwnStyledArray(attrs, styleableAttrs));
    }

    @Override
    protected final boolean shouldDispatchToChildren() { return false; }

    @Override
    protected final int getLayoutId() { return LayoutIds.TAPPING_ELEMENT; }

    /**
     * Children are found and this view is registered as their listener before the attributes are
     * read.
     */
    private final void readLayoutAttributes(final TypedArray attrs) {
        String title = null; boolean bImeOption = false;
        this.titleView = (CsTextView)this.findView(ViewIds.TAPPING_TITLE);
        this.valueEdit = (CsEditText)this.findView(ViewIds.TAPPING_VALUE_EDIT);
        this.plusMinusView = (UiSelectorPlusMinusView)this.findView(ViewIds.TAPPING_PLUS_MINUS);
        if (this.plusMinusView != null) {
            /* add listeners */
            this.plusMinusView.setOnPlusMinusClickListener(this);
        }

        if (this.valueEdit != null) this.valueEdit.setOnCsEditTextListener(this);

        if (attrs != null) {
            try {
                title = attrs.getString(StyleableIds.TAPPING_TITLE);
                // An absent attribute means false, so the field's IME options stay as the layout
                // set them.
                bImeOption = attrs.getBoolean(StyleableIds.TAPPING_IME_ENABLED, false);
            } finally {
                attrs.recycle();
            }
        }

        if (title != null)  this.setTitle(title);
        if (bImeOption) {
            if (this.valueEdit != null) this.valueEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    private final void setTitle(final String title) {
        if (this.titleView != null) {
            this.titleView.setValue(title);
        }
    }

    /**
     * The flag is remembered and put back after the write, so any onValueChanged fired during the
     * write is ignored and an outer disabled state survives.
     */
    public final void setAmount(final int newAmount) {
        if (this.valueEdit != null) {
            final boolean bEnabled = this.listenerEnabled; this.listenerEnabled = false;
            this.valueEdit.displayInt(false, newAmount);
            this.listenerEnabled = bEnabled;
        }
    }

    public final void setOnValueChangedListener(final ViewDataTransform<Integer> transform) {
        this.intListener = transform;
    }

    private final void applyIntValue(final int newValue) {
        Integer adjusted = null;
        // e.g. typing 7 with a transform that caps at 5 shows 5; a transform returning null keeps
        // 7.
        if (this.listenerEnabled && (this.intListener != null)) adjusted = this.intListener.transform(this, newValue);
        this.setAmount((adjusted != null) ? adjusted : newValue);
    }

    @Override
    public final void onValueChanged(final CsEditText em, final String newValue) {
        if (this.listenerEnabled && (em == this.valueEdit)) {
            this.applyIntValue(em.getIntValue());
        }
    }

    @Override
    public final void onVisibilityChanged(final View v, final boolean isIncrement) {
        // isIncrement adds one, otherwise one is subtracted from the current field value; e.g. 0
        // becomes -1 on minus, with any limit left to the transform.
        if (this.listenerEnabled && (v == this.plusMinusView)) {
            if (this.valueEdit != null) {
                final int direction = (isIncrement) ? 1 : -1;
                this.applyIntValue(this.valueEdit.getIntValue() + direction);
            }
        }
    }

    @Override
    protected final void onRestoreInstanceState(final Parcelable state) {
        // Restore runs with the flag cleared so writing the saved text back does not call the
        // transform.
        final boolean bEnabled = this.listenerEnabled; this.listenerEnabled = false;
        if (!(state instanceof HolderSavedState)) super.onRestoreInstanceState(state);
        else {
            final HolderSavedState savedState = (HolderSavedState)state;
            super.onRestoreInstanceState(savedState.getSuperState());
            if (this.valueEdit != null) {
                savedState.restoreViews(new ViewListHolder<>(ArrayUtils.arrayOf(new CsEditText[]{this.valueEdit})));
            }
        }
        this.listenerEnabled = bEnabled;
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        // Without a value field only the superclass state is saved, which restore takes through
        // its non-HolderSavedState branch.
        return (this.valueEdit == null) ? super.onSaveInstanceState()
            : new HolderSavedState(super.onSaveInstanceState(), this, new ViewListHolder<>(ArrayUtils.arrayOf(new CsEditText[]{this.valueEdit})));
    }
}
