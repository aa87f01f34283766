/*
 * Device operating states, each with a title string, a color and a priority used to choose between
 * two states. fromCode maps an ordinal to a constant. lowerPriority keeps the state with the
 * smaller priority number, so osOffline4Ever (0) beats every other state and osUnknown
 * (Integer.MAX_VALUE) loses to all of them.
 */
package app.device2;

import app.res.ColorIds;
import resources2.StringIds;

public enum OperatingState {
    /**
     * osUnknown shares its title and color with osOffline and differs only in priority. osHint
     * reuses the warning color, and osStandby reuses the online color.
     */
    osUnknown(StringIds.state_offline, ColorIds.state_offline, Integer.MAX_VALUE),
    osOffline4Ever(StringIds.state_offline_forever, ColorIds.state_offline_forever, 0),
    osOnline(StringIds.state_online, ColorIds.state_online, 100),
    osOffline(StringIds.state_offline, ColorIds.state_offline, 1),
    osWarning(StringIds.state_warning, ColorIds.state_warning, 2),
    osHint(StringIds.state_hint, ColorIds.state_warning, 3),
    osStandby(StringIds.state_standby, ColorIds.state_online, 99);

    /**
     * DEFAULT is osUnknown, which is also ordinal 0.
     */
    public final static OperatingState DEFAULT = osUnknown;

    private final int titleRes;
    private final int colorRes;
    private final int priority;

    private OperatingState(int titleRes, int colorRes, int priority) {
        this.titleRes = titleRes;
        this.colorRes = colorRes;
        this.priority = priority;
    }

    public static final OperatingState fromCode(int code) {
        return app.util2.EnumUtil.fromOrdinalOrFirst(values(), code);
    }

    public static final OperatingState lowerPriority(OperatingState state1, OperatingState state2) {
        // On equal priority state2 is returned. osWarning (2) against osHint (3) gives osWarning,
        // and osOnline (100) against osStandby (99) gives osStandby. Both arguments must be
        // non-null.
        return state1.priority < state2.priority ? state1 : state2;
    }

    public final boolean needsAttention() {
        // Only osHint and osWarning return true; osOffline and osOffline4Ever do not.
        switch (this) {
            case osHint:
            case osWarning:
                return true;
        }
        return false;
    }

    public final int getColorRes() {
        return colorRes;
    }

    public final int getTitleRes() {
        return titleRes;
    }
}
