/*
 * Mutable float box that lets a value be read and replaced through a shared reference, for example
 * from a callback.
 */
package app.util3;

// Изменяемая обёртка для значения float
public final class FloatHolder {
    public FloatHolder(float value) {
        this.value = value;
    }

    public final float getValue() {
        return value;
    }

    public final void setValue(float value) {
        this.value = value;
    }

    private float value;
}
