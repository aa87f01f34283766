/*
 * Names the hardware readiness states and maps an int code to one through
 * EnumUtil.fromOrdinalOrFirst.
 */
package app.device2;

import app.util2.EnumUtil;

public enum HardwareState {
    hsUnknown,
    hsHardwareReady;

    public static final HardwareState fromCode(int value) {
        return EnumUtil.fromOrdinalOrFirst(values(), value);
    }
}
