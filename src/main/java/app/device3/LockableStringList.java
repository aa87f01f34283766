/*
 * An ArrayList of strings with a one-way lock flag: lock sets it and isLocked reads it. Nothing in
 * this class clears the flag or stops additions.
 */
package app.device3;

import java.util.ArrayList;

/**
 * String list with a lock flag
 */
@SuppressWarnings("WeakerAccess")
public final class LockableStringList extends ArrayList<String> {

    private boolean locked;

    public LockableStringList() {
        super();
        locked = false;
    }

    final boolean isLocked() {
        return locked;
    }

    public final void lock() {
        locked = true;
    }
}
