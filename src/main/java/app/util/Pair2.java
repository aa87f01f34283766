/*
 * A key/value pair with a fixed key and a readable form of key = "value". Nested ItemList wraps a
 * list of pairs, and ParcelableList adds Parcel support. It writes the item count and then each
 * item through the writeItem hook. It reads them back in the same order through readItem.
 */
package app.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class Pair2<KeyType, ValueType> {

    private final KeyType key;
    private ValueType value;

    //--- constructors / factories ---

    public Pair2(KeyType key, ValueType value) {
        super();
        this.key = key;
        this.value = value;
    }

    //--- member access ---

    public final KeyType getKey() {
        return key;
    }

    public final ValueType getValue() {
        return value;
    }

    //--- generic methods ---

    @Override
    public final boolean equals(Object o) {
        return super.equals(o) || (key != null && key.equals(o));
    }

    @Override
    public final String toString() {
        // For key 5 and value abc this yields 5 = "abc"; null parts print as null.
        return key + " = \"" + value + "\"";
    }

    //--- nested classes ---

    public static class ItemList<KeyType, ValueType> {
        //--- content ---
        final List<Pair2<KeyType, ValueType>> items;

        //--- constructors / factories ---

        public ItemList() {
            super();
            this.items = new ArrayList<>();
        }

        public ItemList(int count) {
            super();
            this.items = new ArrayList<>(count);
        }

        //--- member access ---

        public final List<Pair2<KeyType, ValueType>> getItems() {
            return items;
        }
    }

    /**
     * Subclasses supply writeItem and readItem, which must read exactly what they write, or later
     * items in the Parcel shift.
     */
    public static abstract class ParcelableList<KeyType, ValueType> extends ItemList<KeyType, ValueType> implements Parcelable {

        //--- constructors / factories ---

        protected ParcelableList() {
            super();
        }

        /**
         * Reads count items in order; for count 3 the loop runs with remain 2, 1 and 0, calling
         * readItem three times.
         */
        private ParcelableList(int count, Parcel source) {
            super(count);
            for (int remain = count - 1; remain >= 0; remain--)
                this.items.add(readItem(source));
        }

        /**
         * The count is read first, matching the size written first by writeToParcel.
         */
        protected ParcelableList(Parcel source) {
            this(ParcelUtils.readInt(source), source);
        }

        //--- hook methods---

        protected abstract void writeItem(Parcel dest, Pair2<KeyType, ValueType> item);

        protected abstract Pair2<KeyType, ValueType> readItem(Parcel source);

        //--- Parcelable implementation ---

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            // Size goes first so the Parcel constructor knows how many items to read.
            ParcelUtils.writeInt(dest, items.size());
            for (Pair2<KeyType, ValueType> item : items)
                writeItem(dest, item);
        }
    }
}
