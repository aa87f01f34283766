package app.device2;

import app.util2.EnumUtil;

public enum ValveState {
    btUnknown,
    btDone,
    btLoading,
    btBlocked,
    btFlushingActive,
    btValveInMotion;

    /**
     * Only btDone counts as complete; btValveInMotion is still changing.
     */
    public final boolean isComplete() {
        return this == btDone;
    }

    /**
     * Any state that is not complete is still changing, so the collection is read again soon.
     */
    public final boolean isTransitional() {
        return !isComplete();
    }

    public static final ValveState fromCode(int code) {
        return EnumUtil.fromOrdinalOrFirst(values(), code);
    }
}
