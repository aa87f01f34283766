/*
 * A picker whose columns are added by callers, not derived from a value. It extends the base
 * parcel fields with the typed column list in both full and partial modes. The circular setting
 * applies to existing columns and to columns later made by newColumn, but not to columns passed to
 * addColumn.
 */
package app.picker;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class PickerGroup extends PickerBase {
    private final List<PickerColumn> columns;
    /**
     * Read only by newColumn. Turning it off does not unset circular on columns that already have
     * it.
     */
    private boolean circular = false;

    public PickerGroup() {
        columns = new ArrayList<>();
    }

    @Override
    public final List<PickerColumn> getColumnList() {
        return columns;
    }

    @Override
    protected final List<PickerColumn> getColumns() {
        return columns;
    }

    @Override
    protected void readFields(Parcel src, boolean full) {
        super.readFields(src, full);
        // Read after the base fields and in both modes, matching writeFields.
        ParcelUtils.readTypedList(src, columns, PickerColumn.CREATOR);
    }

    public final PickerColumn newColumn() {
        PickerColumn column = new PickerColumn();
        // Only columns made here pick up the group's circular setting.
        if (circular) column.setCircular();
        columns.add(column);
        return column;
    }

    @Override
    protected void writeFields(Parcel dest, boolean full) {
        super.writeFields(dest, full);
        ParcelUtils.writeTypedList(dest, columns);
    }

    public final PickerGroup addColumn(PickerColumn column) {
        // The column is added as given, with no circular setting applied.
        columns.add(column);
        return this;
    }

    /**
     * Makes the columns of this group, and those made later by newColumn, wrap around.
     */
    public final PickerGroup setCircular(boolean circular) {
        this.circular = circular;
        if (circular) {
            // Only true is passed on, because PickerColumn has no way to turn circular off.
            for (PickerColumn column : columns) column.setCircular();
        }
        return this;
    }

    /**
     * The column added last, or a new, detached column when there is none.
     */
    public final PickerColumn lastColumn() {
        return getColumn(columns.size() - 1);
    }

    public static final Parcelable.Creator<PickerGroup> CREATOR = new ParcelableItem.ParcelableItemCreator<PickerGroup>() {
        @Override
        public PickerGroup[] newArray(int size) {
            return new PickerGroup[size];
        }

        @Override
        protected PickerGroup createInstance() {
            return new PickerGroup();
        }
    };
}
