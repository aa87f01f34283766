package report.layout;

import app.callbacks.ResIdProvider;
import resources2.StringIds;

/**
 * Each constant carries a string resource id, exposed through ResIdProvider.
 */
public enum FocusMode implements ResIdProvider {

    fmAuto(StringIds.FOCUS_AUTO),
    fmManualCold(StringIds.FOCUS_MANUAL_COLD),
    fmManualWarm(StringIds.FOCUS_MANUAL_WARM);

    private final int value;

    FocusMode(int value) {
        this.value = value;
    }

    @Override
    public final int getResId() {
        return value;
    }

}
