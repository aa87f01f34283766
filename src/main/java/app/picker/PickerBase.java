/*
 * Common base for wheel pickers. It holds the enabled, clearable and visible flags, styles,
 * per-column labels and extra views, and gives indexed access to the subclass's columns. Parceling
 * writes the visible flag first and uses it as the full flag. readFields and writeFields are the
 * hooks that subclasses extend after calling super. setVisible pushes the flag to every column and
 * extra view and then calls the onChanged hook.
 */
package app.picker;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ParcelableItem;
import format.FormatListener;
import resources.ResourceIds;
import app.text.CompositeText;
import app.text.Dimension;
import app.util.ParcelUtils;
import app.util2.ListUtils;

import java.util.ArrayList;
import java.util.List;

import ui.parcel.ParcelableView;

import kankan.wheel.widget.WheelView;

/**
 * getColumns may return null and is used only for visibility updates. getColumnList is the list
 * that getColumn and the value getters index.
 */
public abstract class PickerBase implements ParcelableItem {
    private boolean clearable;
    private boolean enabled;
    private CompositeText style;
    private Dimension startStyle;
    private Dimension endStyle;
    private List<String> labels;
    private List<ParcelableView> extras;
    private boolean hasExtras;

    /**
     * Doubles as the parcel's full flag: a hidden picker writes and reads only the short form.
     */
    protected boolean visible;

    public PickerBase() {
        this.clearable = false;
        this.enabled = true;
        this.style = null;
        this.startStyle = null;
        this.endStyle = null;
        this.labels = null;
        this.extras = null;
        this.hasExtras = false;
        this.visible = true;
    }

    protected abstract List<PickerColumn> getColumns();

    public abstract List<PickerColumn> getColumnList();

    /**
     * Must stay in the same order as writeFields. Styles are exchanged only in full mode, while
     * labels and the hasExtras flag are always exchanged.
     */
    protected void readFields(Parcel src, boolean full) {
        clearable = ParcelUtils.readBoolean(src);
        enabled = ParcelUtils.readBoolean(src);
        if (full) {
            style = CompositeText.readNullable(src);
            startStyle = Dimension.read(src);
            endStyle = Dimension.read(src);
        }
        labels = ParcelUtils.readStringArrayList(src);
        hasExtras = ParcelUtils.readBoolean(src);
        // Extras are exchanged in full mode, or in partial mode when hasExtras was written as
        // true, so reader and writer stay aligned.
        if (full || hasExtras) {
            extras = ParcelUtils.readParcelableArrayList(src);
        }
    }

    protected void writeFields(Parcel dest, boolean full) {
        ParcelUtils.writeBoolean(dest, clearable);
        ParcelUtils.writeBoolean(dest, enabled);
        if (full) {
            CompositeText.writeNullable(dest, style);
            Dimension.write(dest, startStyle);
            Dimension.write(dest, endStyle);
        }
        ParcelUtils.writeStringList(dest, labels);
        ParcelUtils.writeBoolean(dest, hasExtras);
        if (full || hasExtras) {
            ParcelUtils.writeParcelableCollectionNullable(dest, extras);
        }
    }

    @Override
    public final void readFromParcel(Parcel src) {
        // Read first because it decides how many fields follow, matching writeToParcel.
        visible = ParcelUtils.readBoolean(src);
        readFields(src, visible);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeBoolean(dest, visible);
        writeFields(dest, visible);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public void bindCell(FormatListener format, WheelView binder, int position) {
    }

    /**
     * Sets each column's active flag, which picks full or partial parceling for that column, then
     * enables or disables the extra views and notifies the subclass.
     */
    public final void setVisible(boolean value) {
        visible = value;
        List<PickerColumn> columns = getColumns();
        if (columns != null) {
            for (PickerColumn col : columns) {
                PickerColumn.setActiveOf(col, value);
            }
        }
        if (extras != null) {
            for (ParcelableView item : extras) {
                item.setEnabled(value);
            }
        }
        onChanged();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final List<ParcelableView> getExtras() {
        return extras;
    }

    public final Dimension getStartStyle() {
        // Created on first use with the startStyle resource id, so callers never get null.
        if (startStyle == null) {
            startStyle = new Dimension();
            startStyle.setResId(ResourceIds.startStyle);
        }
        return startStyle;
    }

    public final CompositeText getStyle() {
        if (style == null) {
            style = new CompositeText();
        }
        return style;
    }

    public final PickerColumn getColumn(int index) {
        List<PickerColumn> columns = getColumnList();
        boolean validIndex = ListUtils.isValidIndex(columns, index);
        // An out-of-range index returns a new column that is not added to any list. Its extent
        // comes from an empty segment list.
        return validIndex ? columns.get(index) : new PickerColumn();
    }

    public final Dimension getEndStyle() {
        if (endStyle == null) {
            endStyle = new Dimension();
            endStyle.setResId(ResourceIds.endStyle);
        }
        return endStyle;
    }

    public final boolean isClearable() {
        return clearable;
    }

    public final int getLabelCount() {
        // Uses ListUtils.sizeOf, which is called even while labels is still null.
        return ListUtils.sizeOf(labels);
    }

    public final String getLabel(int column) {
        // Falls back to null for a column without a label.
        return ListUtils.getOrDefault(labels, column, null);
    }

    public final PickerBase addLabel(String value) {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(value);
        return this;
    }

    public void attach(Context context) {
    }

    public void detach(Context context) {
    }

    protected void onChanged() {
    }

    public final int getColumnExtent(int column) {
        PickerColumn pickerColumn = getColumn(column);
        return pickerColumn.getExtent();
    }

    /**
     * The value at the column's selected position, as the segment holding that position gives it.
     */
    public final int getValue(int column) {
        final int position = getColumnExtent(column);
        // Looks up the segment holding the selected position and lets it turn the position into a
        // value.
        return getColumn(column).segmentAt(position).resolveValue(null, position);
    }

    public final PickerBase setPadding(int value) {
        // Padding is stored as the style's resource id.
        getStyle().setResId(value);
        return this;
    }

    public final PickerBase setClearable(boolean value) {
        clearable = value;
        return this;
    }
}
