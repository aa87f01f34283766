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
     * btValveInMotion counts as complete as well as btDone.
     */
    public final boolean isComplete() {
        return this == btDone || this == btValveInMotion;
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
