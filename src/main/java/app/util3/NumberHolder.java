/*
 * Holds a replaceable Number and reads it back as an int through intValue, so 2.9 yields 2.
 */
package app.util3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Изменяемая обёртка для числа с получением его целого значения.
 */

public class NumberHolder {
    /**
     * The default holder starts at integer zero, so getInt returns 0.
     */
    public NumberHolder() {
        setNumber(0);
    }

    public NumberHolder(@Nullable Number value) {
        setNumber(value);
    }

    public final int getInt() {
        return value.intValue();
    }

    @SuppressWarnings("WeakerAccess")
    public final void setNumber(@Nullable Number value) {
        this.value = value;
    }

    @NonNull
    private Number value;
}
