/*
 * Builds a form field that produces a Button whose clicks run a stored ContextInitializer with the
 * clicked view's context. Setters chain through self() and affect only views created afterwards,
 * because newView reads the style when the button is made. The style and the action are parcelled
 * after the inherited state, but only in full saves.
 */
package form;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;

import app.util.ParcelUtils;

import app.callbacks.ParcelableItem;

import app.util3.ContextInitializer;

public final class ButtonField extends StyledTextField<Button, ButtonField> implements View.OnClickListener {
    /**
     * Used to deserialize instances of this class.
     */
    public static final Parcelable.Creator<ButtonField> CREATOR = new ParcelableItem.ParcelableItemCreator<ButtonField>() {
        @Override protected ButtonField createInstance() {
            return new ButtonField();
        }

        @Override public ButtonField[] newArray(final int size) {
            return new ButtonField[size];
        }
    };

    /**
     * Null means a click does nothing. The bounds on setAction make sure the stored object is also
     * Parcelable, which the cast in saveState relies on.
     */
    private ContextInitializer action = null;
    private int style = 0;

    @Override protected void restoreState(final Parcel in, final boolean full) {
        super.restoreState(in, full);
        if (full) {
            // Read in the same order that saveState writes them: style first, then the nullable
            // action.
            style = ParcelUtils.readInt(in);
            action = (ContextInitializer) ParcelUtils.readParcelableByName(in);
        }
    }

    @Override protected void saveState(final Parcel dest, final boolean full) {
        super.saveState(dest, full);
        if (full) {
            ParcelUtils.writeInt(dest, style);
            ParcelUtils.writeNullableParcelableWithName(dest, (Parcelable) action);
        }
    }

    @Override protected ButtonField self() {
        return this;
    }

    public <E extends ContextInitializer & Parcelable> ButtonField setAction(final E action) {
        this.action = action;
        return self();
    }

    @Override protected Button newView(final Context ctx) {
        // Zero keeps the plain constructor. Any other value is passed as the default style
        // attribute, for example the one chosen by useButtonBarStyle.
        final Button button = style == 0 ? new Button(ctx) : new Button(ctx, null, style);
        button.setOnClickListener(this);
        return button;
    }

    @Override public void onClick(final View v) {
        if (action != null) action.initialize(v.getContext());
    }

    public ButtonField setStyle(final int style) {
        this.style = style;
        return self();
    }

    public ButtonField useButtonBarStyle() {
        return setStyle(Build.VERSION.SDK_INT >= 21 ? android.R.attr.buttonBarNeutralButtonStyle : android.R.attr.buttonBarButtonStyle);
    }
}
