/*
 * Builds a form field showing a CheckBox whose ticked state is kept on the field, seeded into each
 * new view and copied back by syncFromView.
 */
package form;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.CheckBox;

import app.util.ParcelUtils;

import app.callbacks.ParcelableItem;

public final class CheckBoxField extends StyledTextField<CheckBox, CheckBoxField> {
    private boolean checked = false;
    private boolean required = false;

    /**
     * Used to deserialize instances of this class.
     */
    public static final Parcelable.Creator<CheckBoxField> CREATOR = new ParcelableItem.ParcelableItemCreator<CheckBoxField>() {
        @Override protected CheckBoxField createInstance() {
            return new CheckBoxField();
        }

        @Override public CheckBoxField[] newArray(final int size) {
            return new CheckBoxField[size];
        }
    };

    @Override protected CheckBoxField self() {
        return this;
    }

    @Override protected void restoreState(final Parcel in, final boolean full) {
        super.restoreState(in, full);
        // Unlike the styled attributes, the checked flag is read in both full and partial
        // restores, matching saveState, so it survives even when the view is retained.
        checked = ParcelUtils.readBoolean(in);
    }

    @Override public void syncFromView() {
        super.syncFromView();
        final CheckBox cb = getView();
        // Without an attached view the last known value is kept. Call this before parcelling so
        // the saved flag reflects what the user ticked.
        if (cb != null) checked = cb.isChecked();
    }

    @Override protected void saveState(final Parcel dest, final boolean full) {
        super.saveState(dest, full);
        ParcelUtils.writeBoolean(dest, checked);
    }

    @Override protected CheckBox newView(final Context ctx) {
        final CheckBox view = new CheckBox(ctx);
        // The view starts in the field's state, so a restored field shows the tick it saved
        // earlier.
        view.setChecked(checked);
        return view;
    }

    public CheckBoxField setChecked(final boolean checked) {
        this.checked = checked;
        return self();
    }

    /**
     * Whether the box must be ticked for the dialog's answer; kept with the field, not parcelled.
     */
    public CheckBoxField setRequired(final boolean required) {
        this.required = required;
        return self();
    }
}
