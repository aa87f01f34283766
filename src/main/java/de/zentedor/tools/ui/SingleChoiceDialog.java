/*
 * Shows the rows of a ResultCursor in an alert dialog, optionally scrolls to the cursor's current
 * row and draws gray dividers between rows. buildInternal records the cursor position, which
 * onDialogCreated uses once and then clears; showDivider is parceled only together with the active
 * state.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListView;

import app.cursor.ResultCursor;
import app.callbacks.ParcelableItem;
import app.util.ParcelUtils;

public final class SingleChoiceDialog extends CsAlertDialog {
    /**
     * Produces blank instances and typed arrays when the dialog is unpacked from a Parcel.
     */
    public static final Parcelable.Creator<SingleChoiceDialog> CREATOR = new ParcelableItem.ParcelableItemCreator<SingleChoiceDialog>() {
        @Override
        protected final SingleChoiceDialog createInstance() {
            return new SingleChoiceDialog();
        }

        @Override
        public final SingleChoiceDialog[] newArray(final int size) {
            return new SingleChoiceDialog[size];
        }
    };

    private boolean showDivider = false;

    /**
     * -1 means no pending scroll; buildInternal fills it and onDialogCreated consumes it.
     */
    private int scrollPosition = -1;

    @Override
    protected final void onDialogCreated(final AlertDialog dialog) {
        super.onDialogCreated(dialog);

        if (scrollPosition >= 0) {
            final ListView list = dialog.getListView();
            if (list != null) {
                final int y = list.getSelectedItemPosition();
                // Scrolling happens only when the stored position differs from the selected row
                // and is not the first row.
                if (scrollPosition != y && scrollPosition != 0) {
                    list.smoothScrollToPosition(scrollPosition);
                }
            }
            // Cleared so a later dialog creation without a new build does not scroll again.
            scrollPosition = -1;
        }

        if (showDivider) {
            final ListView list = dialog.getListView();
            if (list != null) {
                // One pixel of gray between rows.
                list.setDivider(new ColorDrawable(Color.GRAY));
                list.setDividerHeight(1);
            }
        }
    }

    @Override
    protected final boolean buildInternal(final Context context, final AlertDialog.Builder builder, final DialogInterface.OnClickListener listener, final DialogState dialogState) {
        final ResultCursor cursor = dialogState.getHelper(context);
        // The position is read before setCursor hands the cursor to the builder.
        scrollPosition = cursor.getPosition();
        // The string from getClassName is passed to AlertDialog.Builder.setCursor as the label
        // column name.
        builder.setCursor(cursor, listener, cursor.getClassName());
        return true;
    }

    public final SingleChoiceDialog enableDivider() {
        showDivider = true;
        return this;
    }

    @Override
    protected final void onReset() {
        scrollPosition = -1;
        super.onReset();
    }

    @Override
    protected final void readFields(final Parcel source, final boolean isActiveState) {
        super.readFields(source, isActiveState);
        // Reading and writing must both follow the base fields and use the same isActiveState
        // flag, or the Parcel gets out of step.
        if (isActiveState) {
            showDivider = ParcelUtils.readBoolean(source);
        }
    }

    @Override
    protected final void writeFields(final Parcel dest, final boolean isActiveState) {
        super.writeFields(dest, isActiveState);
        if (isActiveState) {
            ParcelUtils.writeBoolean(dest, showDivider);
        }
    }
}
