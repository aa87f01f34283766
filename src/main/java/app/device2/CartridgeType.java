/*
 * Lists cartridge sizes with their volume in liters and whether a user may pick them, split into a
 * normal range and an EWC range. Stored values use the ordinal through getSortKey.
 * CartridgeTypeParceler turns stored ints back into constants through fromCode, with rstUnknown
 * given as its default. HeatRecoveryType walks ordinal ranges of this enum to build pickers, so
 * the declaration order matters.
 */
package app.device2;

import android.os.Parcel;

import app.callbacks.Sortable;
import app.device4.ValueSink;
import app.settings3.IntEnumSetting;

public enum CartridgeType implements Sortable {
    /**
     * The code holds liters and is not unique; rstNormal14Liters and rstEwc14Liters both hold 14.
     * That is why the sort key is the ordinal and not the code.
     */
    rstUnknown(0, false),
    rstNormal4Liters(4, true),
    /**
     * A non-selectable constant stays valid for storage but is skipped when picker rows and values
     * are counted.
     */
    rstNormal6Liters(6, false),
    rstNormal7Liters(7, true),
    rstNormal14Liters(14, true),
    rstNormal30Liters(30, false),
    rstEwc5Liters(5, true),
    rstEwc10Liters(10, true),
    rstEwc14Liters(14, true),
    rstEwc18Liters(18, true),
    rstEwc20Liters(20, true),
    rstEwc23Liters(23, true),
    rstEwc30Liters(30, true),
    rstEwc40Liters(40, true),
    rstEwc50Liters(50, true),
    rstEwc60Liters(60, true),
    rstEwc70Liters(70, true),
    rstEwc80Liters(80, true),
    rstEwc120Liters(120, true),
    rstEwc140Liters(140, true),
    rstEwc180Liters(180, true),
    rstEwc250Liters(250, true),
    rstEwc400Liters(400, true),
    rstEwc600Liters(600, true);

    private final int code;
    private final boolean selectable;

    private CartridgeType(int code) {
        this(code, true);
    }

    private CartridgeType(int code, boolean selectable) {
        this.code = code;
        this.selectable = selectable;
    }

    public static final CartridgeType fromCode(int code) {
        // Resolves the same int that intFromEnum writes, which is the ordinal taken from
        // getSortKey.
        return SortableUtils.getElement(values(), code);
    }

    public final int getLiters() {
        return this.code;
    }

    @Override
    public final int getSortKey() {
        return ordinal();
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public static final class CartridgeTypeParceler extends IntEnumSetting<CartridgeType> {
        public CartridgeTypeParceler(ValueSink target, Parcel in) {
            super(target, in, rstUnknown);
        }

        @Override
        protected final int intFromEnum(CartridgeType value) {
            // Writes the ordinal, so inserting or reordering constants changes what already stored
            // values mean.
            return value.getSortKey();
        }

        /**
         * Stores rstUnknown through updateValue, the same path an ordinary value change takes.
         */
        public final void writeUnknown() {
            updateValue(rstUnknown);
        }

        @Override
        protected final CartridgeType enumFromInt(int rawValue) {
            return fromCode(rawValue);
        }
    }
}
