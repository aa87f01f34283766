/*
 * Derives a mode from three sensor readings checked in order. A positive kRotor means deactivated;
 * otherwise a positive co2 means away, then a positive hrh means present, and anything else means
 * deactivated. fromNullableSensors returns null as soon as the reading it needs next is null.
 * fromSensorValues sends plain ints through the same rules and substitutes ltDeactivated for a
 * null result.
 */
package app.device2;

import resources2.StringIds;

public enum ModeUnit {
    ltDeactivated,
    ltAway,
    ltPresent;

    public final int getLabelRes() {
        // ltDeactivated has no case of its own and reaches the return after the switch.
        switch (this) {
            case ltAway:
                return StringIds.mode_away;
            case ltPresent:
                return StringIds.mode_present;
        }
        return StringIds.mode_deactivated;
    }

    public static final ModeUnit fromSensorValues(int kRotor, int co2, int hrh) {
        ModeUnit result = fromNullableSensors(kRotor, co2, hrh);
        return result == null ? ltDeactivated : result;
    }

    public static final ModeUnit fromNullableSensors(Integer kRotor, Integer co2, Integer hrh) {
        // A later reading is never examined once an earlier one decides. (0, 5, null) gives ltAway
        // because hrh is never read, while (0, 0, null) gives null.
        if (kRotor == null)
            return null;
        if (kRotor > 0)
            return ltDeactivated;
        if (co2 == null)
            return null;
        if (co2 > 0)
            return ltAway;
        if (hrh == null)
            return null;
        if (hrh > 0)
            return ltPresent;
        return ltDeactivated;
    }
}
