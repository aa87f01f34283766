/*
 * Filter modes keyed by explicit codes from -1 to 2 rather than by ordinals, so a stored value
 * keeps its meaning if constants are reordered. fromCode and FilterTypeParceler both match on
 * getSortKey, and the parceler is given ftUnknown as its default.
 */
package app.device2;

import android.os.Parcel;

import app.callbacks.Sortable;
import app.device4.ValueSink;
import app.settings3.IntEnumSetting;

public enum FilterType implements Sortable {
    /**
     * -1 is kept for an unknown mode, while 0 means the filter is deactivated.
     */
    ftUnknown(-1),
    ftDeactivated(0),
    ftInitialFilling(1),
    ftRefilling(2);

    private final int code;

    private FilterType(int code) {
        this.code = code;
    }

    public static final FilterType fromCode(int code) {
        return SortableUtils.getElement(values(), code);
    }

    @Override
    public final int getSortKey() {
        return code;
    }

    public static final class FilterTypeParceler extends IntEnumSetting<FilterType> {
        public FilterTypeParceler(ValueSink target, Parcel in) {
            super(target, in, ftUnknown);
        }

        @Override
        protected final int intFromEnum(FilterType value) {
            return value.getSortKey();
        }

        @Override
        protected final FilterType enumFromInt(int rawValue) {
            // Reads back the code written by intFromEnum, so the round trip goes through
            // getSortKey on both sides.
            return fromCode(rawValue);
        }
    }
}
