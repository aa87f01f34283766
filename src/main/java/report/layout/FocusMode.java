package report.layout;

import app.callbacks.IntValue;
import resources2.StringIds;

/**
 * Each constant carries a string resource id, exposed through IntValue as its value.
 */
public enum FocusMode implements IntValue {

    fmAuto(StringIds.FOCUS_AUTO),
    fmManualCold(StringIds.FOCUS_MANUAL_COLD),
    fmManualWarm(StringIds.FOCUS_MANUAL_WARM);

    private final int value;

    FocusMode(int value) {
        this.value = value;
    }

    @Override
    public final int getValue() {
        return value;
    }

}
