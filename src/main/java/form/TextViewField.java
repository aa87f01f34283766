/*
 * Builds a plain TextView form field that can optionally take the theme's primary text colour;
 * everything else is inherited styling. The colour flag is parcelled after the inherited state,
 * only in full saves.
 */
package form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import de.zentedor.tools.ui.ViewUtil;

import app.util.ParcelUtils;

import app.callbacks.ParcelableItem;

public final class TextViewField extends StyledTextField<TextView, TextViewField> {
    /**
     * Used to deserialize instances of this class.
     */
    public static final Parcelable.Creator<TextViewField> CREATOR = new ParcelableItem.ParcelableItemCreator<TextViewField>() {
        @Override protected TextViewField createInstance() {
            return new TextViewField();
        }

        @Override public TextViewField[] newArray(final int size) {
            return new TextViewField[size];
        }
    };

    /**
     * False leaves the TextView's default colour untouched.
     */
    private boolean primaryColor = false;

    @Override protected TextViewField self() {
        return this;
    }

    @Override protected void restoreState(final Parcel in, final boolean full) {
        super.restoreState(in, full);
        if (full) {
            primaryColor = ParcelUtils.readBoolean(in);
        }
    }

    @Override protected void saveState(final Parcel dest, final boolean full) {
        super.saveState(dest, full);
        if (full) {
            ParcelUtils.writeBoolean(dest, primaryColor);
        }
    }

    @Override protected TextView newView(final Context ctx) {
        TextView res = new TextView(ctx);
        if (primaryColor) {
            // Resolved from the theme attribute of the given context; when it cannot be resolved,
            // the view keeps its default colour.
            final ColorStateList col = ViewUtil.getColorStateList(ctx, android.R.attr.textColorPrimary);
            if (col != null) res.setTextColor(col);
        }
        return res;
    }

    /**
     * Only views created after this call get the colour.
     */
    public TextViewField usePrimaryColor() {
        primaryColor = true;
        return self();
    }
}
