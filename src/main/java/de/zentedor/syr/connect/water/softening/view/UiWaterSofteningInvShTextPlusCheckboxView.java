/*
 * Compound view that inflates a layout holding a title text view and a checkbox, takes the title
 * from a styled XML attribute when it is built, and exposes the checked state through a getter and
 * a setter. Saving and restoring instance state wraps the parent's state in a HolderSavedState
 * that carries the checkbox, so its checked state is restored explicitly rather than by the base
 * class.
 */
package de.zentedor.syr.connect.water.softening.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.InflatingLayout;

import res.ViewIds;
import resources2.LayoutIds;
import app.res.StyleableIds;

import savedstate.ViewListHolder;
import savedstate.HolderSavedState;

import app.util2.ArrayUtils;

public final class UiWaterSofteningInvShTextPlusCheckboxView extends InflatingLayout {

    private static final int[] ATTRS = StyleableIds.textPlusCheckboxView;
    private boolean restoring = true;

    private CsTextView valueView;
    private CheckBox checkBox;

    public UiWaterSofteningInvShTextPlusCheckboxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child views must already exist here, because readLayoutAttributes looks them up
        // before it reads the title attribute.
        readLayoutAttributes(obtainOwnStyledArray(attrs, ATTRS));
    }

    private void readLayoutAttributes(TypedArray a) {

        // If the layout lacks either id, the field stays null, and every later use checks for null
        // and then does nothing.
        valueView = (CsTextView) findView(ViewIds.invShTitle);
        checkBox = (CheckBox) findView(ViewIds.invShCheckbox);

        try {
            String value = null;

            if (a != null) {
                value = a.getString(StyleableIds.textPlusCheckboxViewTitle);
            }

            // Without the attribute the title keeps whatever text the layout gives it.
            if (value != null) {
                setTitle(value);
            }
        }
        finally {
            // Recycling sits in finally so the array is released even if setTitle throws; a null
            // array, when there are no attributes, skips both the read and the recycle.
            if (a != null) {
                a.recycle();
            }
        }
    }

    public final boolean getCheckedStatus(){
        // Reports false when there is no checkbox.
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    protected final boolean shouldDispatchToChildren() {
        // The checkbox state is saved and restored by this view's own onSaveInstanceState and
        // onRestoreInstanceState instead.
        return false;
    }


    @Override
    protected int getLayoutId() {
        return LayoutIds.uiWaterSofteningInvShTextPlusCheckbox;
    }


    @Override
    protected final void onRestoreInstanceState(Parcelable state) {

        // The previous flag is kept and put back at the end, so restoring reads false only while
        // this restore runs.
        boolean oldValue = restoring;
        restoring = false;

        // A plain parent state, such as the one saved when the checkbox was null, goes straight to
        // the parent.
        if (!(state instanceof HolderSavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            HolderSavedState ss = (HolderSavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            if (checkBox != null) {
                // The holder lists only the checkbox, matching the list stored by
                // onSaveInstanceState.
                ss.restoreViews(new ViewListHolder<>(new CheckBox[]{checkBox}));
            }
        }
        restoring = oldValue;
    }


    @Override
    protected final Parcelable onSaveInstanceState() {

        if (checkBox != null) {
            return new HolderSavedState(super.onSaveInstanceState(), this, new ViewListHolder<>(new CheckBox[]{checkBox}));
        }
        return super.onSaveInstanceState();
    }

    private void setTitle(String title) {

        if (valueView != null) {
            valueView.setValue(title);
        }
    }

    public final void setCheckedStatus(boolean status){
        if (checkBox != null) {
            checkBox.setChecked(status);
        }
    }
}
