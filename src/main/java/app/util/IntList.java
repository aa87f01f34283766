package app.util;

import java.util.Arrays;

/**
 * Growable list of primitive ints; add, size and clear synchronize on the instance.
 */
public final class IntList {

    /**
     * The array buffer into which the elements of the list are stored.
     */
    protected int elements[];

    /**
     * The size of the list (the number of elements it contains).
     */
    protected int count;

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param initialCapacity the initial capacity of the list
     * @throws IllegalArgumentException if the specified initial capacity
     *                                  is negative
     */
    public IntList(int initialCapacity) {
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Negative initial size: "
                    + initialCapacity);
        this.elements = new int[initialCapacity];
    }

    private void ensureCapacity(int minCount) {
        // overflow-conscious code
        if (minCount - (this.elements.length) > 0)
            grow(minCount);
    }

    /**
     * Increases the capacity to ensure that it can hold at least the
     * number of elements specified by the minimum capacity argument.
     *
     * @param minCount the desired minimum capacity
     */
    private void grow(int minCount) {
        // overflow-conscious code
        int oldCount = this.elements.length;
        // Doubles the capacity, e.g. 10 -> 20 on the eleventh add. From 0 this stays 0, so the
        // next check raises it to minCount, giving 1 on the first add.
        int newCount = oldCount << 1;
        if (newCount - minCount < 0)
            newCount = minCount;
        if (newCount - (2147483647 - 8) > 0)
            newCount = hugeCapacity(minCount);
        this.elements = Arrays.copyOf(this.elements, newCount);
    }

    /**
     * Capacity goes above Integer.MAX_VALUE - 8 only when minCount itself needs it.
     */
    private static int hugeCapacity(int minCount) {
        if (minCount < 0) // overflow
            throw new OutOfMemoryError();
        return (minCount > 2147483647 - 8) ? 2147483647 : 2147483647 - 8;
    }

    public synchronized void clear() {
        // Keeps the buffer and its old values; later adds overwrite them.
        this.count = 0;
    }

    public synchronized int size() {
        return this.count;
    }

    public synchronized void add(int element) {
        ensureCapacity(this.count + 1);
        this.elements[this.count++] = element;
    }

}
