/*
 * Describes heat recovery unit kinds, each with an explicit code, a title string resource and a
 * supported flag. Codes arrive as names, localised number strings or parcel ints and are resolved
 * by byCode against getSortKey. pickerFor lists the types themselves. getCartridgeType and
 * cartridgeColumn walk one ordinal range of CartridgeType, the EWC range for rtEwc and the normal
 * range for every other type, and count only selectable entries. Because both count the same way,
 * a picker row index and a cartridge map onto each other.
 */
package app.device2;

import android.content.Context;
import android.os.Parcel;

import java.util.List;

import app.callbacks.ContextHolder;
import app.callbacks.ResIdProvider;
import app.callbacks.Sortable;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.TitleProvider;
import app.device4.ValueSink;
import app.formatter.EnumFormatter;
import app.formatter.IntegerListFormatter;
import app.picker.PickerColumn;
import resources2.StringIds;
import app.settings3.IntEnumSetting;
import app.text2.SensorInfo;
import app.util2.StringUtils;
import widget.range.RangeBase;

public enum HeatRecoveryType implements TitleProvider, ResIdProvider, Sortable {
    /**
     * Codes run from -1, so each is one less than the ordinal; stored values use the code.
     */
    rtUnknown(-1, StringIds.recovery_unknown, false),
    rtHwe(0, StringIds.recovery_hwe, false),
    rtHve(1, StringIds.recovery_hve, true),
    rtHvePlus(2, StringIds.recovery_hve_plus, true),
    rtEwc(3, StringIds.recovery_ewc, false);

    private final int code;
    private final int titleRes;
    private final boolean supported;

    private HeatRecoveryType(int code, int titleRes, boolean supported) {
        this.code = code;
        this.titleRes = titleRes;
        this.supported = supported;
    }

    /**
     * setOffset receives list.indexOf(type), which is -1 when type is not in the list.
     */
    public static final PickerColumn pickerFor(List<HeatRecoveryType> list, HeatRecoveryType type) {
        return new PickerColumn()
                .addSegment(EnumFormatter.ofList(HeatRecoveryType.class, list))
                .setOffset(list.indexOf(type));
    }

    public static final HeatRecoveryType fromName(String name) {
        // name must not be null. Matching ignores case, so "HVEPLUS" gives rtHvePlus and an
        // unmatched name gives rtUnknown.
        if (name.equalsIgnoreCase("hwe"))
            return rtHwe;
        else if (name.equalsIgnoreCase("hve"))
            return rtHve;
        else if (name.equalsIgnoreCase("hvePlus"))
            return rtHvePlus;
        else if (name.equalsIgnoreCase("ewc"))
            return rtEwc;
        return rtUnknown;
    }

    private final static HeatRecoveryType byCode(int code) {
        return SortableUtils.getElement(values(), code);
    }

    public static final HeatRecoveryType fromStringOrDefault(String intString) {
        // Passes rtUnknown's code, -1, to the parser as its default value.
        return byCode(StringUtils.fromLocalisedStringAsInt(intString, rtUnknown.code));
    }

    public final static HeatRecoveryType fromNullableString(String intObject) {
        // A null code gives null here, whereas fromStringOrDefault supplies a default.
        Integer code = StringUtils.toIntObj(intObject);
        return code == null ? null : byCode(code.intValue());
    }

    @Override
    public final int getTitleRes() {
        return titleRes;
    }

    @Override
    public final int getResId() {
        return titleRes;
    }

    @Override
    public final int getSortKey() {
        return code;
    }

    /**
     * Maps a picker row back to a cartridge by counting selectable entries in this type's range.
     * In the normal range (ordinals 1 to 5, selectable 4, 7 and 14 L): position 0 gives
     * rstNormal4Liters, and position 1 skips the 6 L entry and gives rstNormal7Liters. Position 2
     * gives rstNormal14Liters, and position 3 or higher finds no match and gives rstUnknown.
     */
    public final CartridgeType getCartridgeType(int displayPosition) {
        CartridgeType[] cartridges = CartridgeType.values();
        int min;
        int max;
        switch (this) {
            case rtEwc:
                // The EWC range covers ordinals 6 to 23; every entry in it is selectable.
                min = CartridgeType.rstEwc5Liters.ordinal();
                max = CartridgeType.rstEwc600Liters.ordinal();
                break;
            default:
                min = CartridgeType.rstNormal4Liters.ordinal();
                max = CartridgeType.rstNormal30Liters.ordinal();
                break;
        }
        // Starts at -1 so the first selectable entry becomes row 0.
        int pIndex = -1;
        CartridgeType result = CartridgeType.rstUnknown;
        for (int i = min; i <= max; ++i) {
            CartridgeType nextCt = cartridges[i];
            if (nextCt.isSelectable())
                ++pIndex;
            if (pIndex == displayPosition) {
                result = nextCt;
                // Setting i to max lets the loop's ++i end it right after the match.
                i = max;
            }
        }
        return result;
    }

    /**
     * Builds a picker column holding the selectable volumes of this type's range. Values are
     * converted to the sensor unit when SensorInfo reports them convertible, and the column opens
     * at the row of initial.
     */
    public final PickerColumn cartridgeColumn(ThreadSafeContextHost context, CartridgeType initial) {
        CartridgeType[] cartridges = CartridgeType.values();
        int min;
        int max;
        switch (this) {
            case rtEwc:
                min = CartridgeType.rstEwc5Liters.ordinal();
                max = CartridgeType.rstEwc600Liters.ordinal();
                break;
            default:
                min = CartridgeType.rstNormal4Liters.ordinal();
                max = CartridgeType.rstNormal30Liters.ordinal();
                break;
        }
        int positionOfInitial = -1;
        int selectableItems = 0;
        for (int i = min; i <= max; ++i) {
            CartridgeType nextCt = cartridges[i];
            // The row is recorded before the count increases, so it equals the number of
            // selectable entries before initial. rstNormal7Liters gives 1. rstNormal6Liters, which
            // is not selectable, also gives 1, the row of the next selectable entry.
            // rstNormal30Liters gives 3, equal to the value count. A type outside the range leaves
            // -1.
            if (initial == nextCt)
                positionOfInitial = selectableItems;
            if (nextCt.isSelectable())
                ++selectableItems;
        }

        // The array is sized to the selectable count, and the second pass fills it in the same
        // order, so row i here is the cartridge getCartridgeType returns for i.
        int[] values = new int[selectableItems];
        SensorInfo info = SensorInfo.of(context);
        boolean isImperial = info.isConvertible();

        for (int i = min, pIdx = 0; i <= max; ++i) {
            CartridgeType nextCt = cartridges[i];
            if (nextCt.isSelectable()) {
                int cValue = nextCt.getLiters();
                // Volumes go through info.convert only when isConvertible is true; otherwise the
                // liters are stored unchanged.
                values[pIdx++] = isImperial ? info.convert(cValue) : cValue;
            }
        }

        RangeBase range = IntegerListFormatter.ofArray(values);
        // The unit suffix comes from the same SensorInfo as the values, so label and numbers
        // agree.
        range.getSuffix().setText(info.unitLabel());

        PickerColumn result = new PickerColumn();
        result.addSegment(range)
                .setOffset(positionOfInitial);
        return result;
    }

    public final String getLabel(Context context) {
        return StringUtils.getResourceStringOrEmpty(context, titleRes);
    }

    public final String getLabelFor(ContextHolder holder) {
        return StringUtils.getResourceStringOf(holder, titleRes);
    }

    public final boolean isUnknown() {
        return this == rtUnknown;
    }

    public final boolean isSupported() {
        return supported;
    }

    public static final class HeatRecoveryTypeParceler extends IntEnumSetting<HeatRecoveryType> {
        public HeatRecoveryTypeParceler(ValueSink target, Parcel in, HeatRecoveryType defaultEnum) {
            super(target, in, defaultEnum);
        }

        @Override
        protected final int intFromEnum(HeatRecoveryType value) {
            return value.getSortKey();
        }

        @Override
        protected final HeatRecoveryType enumFromInt(int rawValue) {
            // Stored ints are codes resolved through byCode, not ordinals; the default is chosen
            // by whoever builds the parceler.
            return byCode(rawValue);
        }
    }
}
