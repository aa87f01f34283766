package app.device2;

import android.os.Parcel;

import app.device4.ValueSink;
import app.settings3.IntEnumSetting;
import app.util2.EnumUtil;

/**
 * Filling mode of a device ("FMO"); codes are ordinals.
 */
public enum FillingType {
    /**
     * Codes are ordinals, so keep this order. Inserting a constant shifts every later code.
     */
    ftDeactivated,
    ftInitialFilling,
    ftRefilling;

    public static final FillingType fromCode(int code) {
        return EnumUtil.fromOrdinalOrFirst(values(), code);
    }

    public static final class FillingTypeParceler extends IntEnumSetting<FillingType> {
        public FillingTypeParceler(ValueSink owner, Parcel source) {
            // ftDeactivated is the default passed to IntEnumSetting.
            super(owner, source, ftDeactivated);
        }

        @Override
        protected final FillingType enumFromInt(int value) {
            return fromCode(value);
        }

        @Override
        protected final int intFromEnum(FillingType value) {
            return value.ordinal();
        }
    }
}
