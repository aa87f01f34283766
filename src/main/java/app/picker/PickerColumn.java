/*
 * A single picker wheel made of consecutive value segments. The selected position is its offset
 * reduced by the total item count. initialize gives each segment its start position within the
 * column, and segmentAt finds the segment owning a position. Parceling writes the active flag
 * first, and an inactive column writes only its offset and computed size, without segments.
 */
package app.picker;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.formatter.StringListFormatter;
import app.listing.WheelDateAdapter;
import app.text.CompositeText;
import app.util.ParcelUtils;
import app.util2.MathUtils;

import java.util.ArrayList;
import java.util.List;

import widget.range.RangeBase;

public final class PickerColumn implements ParcelableItem {
    private final List<RangeBase> segments;
    private CompositeText options;
    private int offset;
    private boolean circular;
    private int alignment;
    /**
     * Total of all segment counts. -1 marks it as stale, and addSegment resets it to -1 so the
     * next getCachedSize recomputes it.
     */
    private int cachedSize;
    /**
     * Set through setActiveOf by PickerBase.setVisible, and sent as the full flag when parceling.
     */
    private boolean active;

    public PickerColumn() {
        segments = new ArrayList<>();
        options = null;
        offset = 0;
        circular = false;
        alignment = 1;
        cachedSize = -1;
        active = true;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    /**
     * A partial read leaves segments, options, alignment and circular as they were. The offset and
     * size it reads are enough for getExtent.
     */
    private void readFields(Parcel src, boolean full) {
        if (full) {
            alignment = ParcelUtils.readInt(src);
            circular = ParcelUtils.readBoolean(src);
        }
        offset = ParcelUtils.readInt(src);
        cachedSize = ParcelUtils.readInt(src);
        if (full) {
            ParcelUtils.readParcelableCollection(src, segments);
            options = CompositeText.readNullable(src);
        }
    }

    private void writeFields(Parcel dest, boolean full) {
        if (full) {
            ParcelUtils.writeInt(dest, alignment);
            ParcelUtils.writeBoolean(dest, circular);
        }
        ParcelUtils.writeInt(dest, offset);
        // a partial write keeps only the position state and the computed size
        if (!full) {
            // Writes the computed size rather than the field, so a partial reader gets a real
            // count instead of -1 even though no segments follow.
            ParcelUtils.writeInt(dest, getCachedSize());
        } else {
            ParcelUtils.writeInt(dest, cachedSize);
            ParcelUtils.writeParcelableCollection(dest, segments);
            CompositeText.writeNullable(dest, options);
        }
    }

    @Override
    public void readFromParcel(Parcel src) {
        active = ParcelUtils.readBoolean(src);
        readFields(src, active);
    }

    public static PickerColumn read(Parcel src) {
        return ParcelUtils.readNullableParcelableWithCreator(src, CREATOR);
    }

    public static void setActiveOf(PickerColumn column, boolean active) {
        column.setActive(active);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeBoolean(dest, active);
        writeFields(dest, active);
    }

    public static void writeTo(Parcel dest, PickerColumn column) {
        ParcelUtils.writeNullableParcelable(dest, column);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAlignment() {
        // Values below 1 are raised to 1.
        return MathUtils.maxInt(alignment, 1);
    }

    public boolean isCircular() {
        return circular;
    }

    public void reset() {
        for (RangeBase segment : segments) {
            segment.resetOffset();
        }
    }

    public void bind(WheelDateAdapter adapter) {
    }

    /**
     * Gives each segment its first position as a running sum of counts. For example, segments of 1
     * and 11 items start at positions 0 and 1.
     */
    public void initialize(Context context) {
        int offset = 0;
        for (RangeBase segment : segments) {
            segment.prepare(context);
            segment.setOffset(offset);
            offset += segment.getCount();
        }
    }

    public PickerColumn setCircular() {
        circular = true;
        return this;
    }

    public PickerColumn setOffset(int value) {
        offset = value;
        return this;
    }

    public PickerColumn setAlignment(int align) {
        alignment = align;
        return this;
    }

    /**
     * Null segments are ignored and leave the cached size valid.
     */
    public PickerColumn addSegment(RangeBase segment) {
        if (segment != null) {
            segments.add(segment);
            cachedSize = -1;
        }
        return this;
    }

    public int getCachedSize() {
        if (cachedSize < 0) {
            int size = 0;
            for (RangeBase segment : segments) {
                size += segment.getCount();
            }
            cachedSize = size;
        }
        return cachedSize;
    }

    public CompositeText getOptions() {
        if (options == null) {
            options = new CompositeText();
        }
        return options;
    }

    public int getExtent() {
        // Reduces offset by the column size with MathUtils.remainderInt. For example, offset 12 in
        // a 12-item column gives 0.
        return MathUtils.remainderInt(offset, getCachedSize());
    }

    /**
     * The segment at the given list position; like segmentAt, an empty one when there is none.
     */
    public RangeBase getColumn(int index) {
        return index >= 0 && index < segments.size() ? segments.get(index) : new StringListFormatter();
    }

    public RangeBase segmentAt(int offset) {
        // Scans in list order and returns the first segment whose contains accepts the position.
        int count = segments.size();
        if (count > 0) {
            int num = 0;
            boolean found = false;
            while (!found && num < count) {
                if (segments.get(num).contains(offset)) {
                    found = true;
                } else {
                    ++num;
                }
            }
            if (found) {
                return segments.get(num);
            }
        }
        // no segment holds the offset: fall back to an empty one
        return new StringListFormatter();
    }

    public static final Parcelable.Creator<PickerColumn> CREATOR = new ParcelableItem.ParcelableItemCreator<PickerColumn>() {
        @Override
        public PickerColumn[] newArray(int size) {
            return new PickerColumn[size];
        }

        @Override
        protected PickerColumn createInstance() {
            return new PickerColumn();
        }
    };
}
