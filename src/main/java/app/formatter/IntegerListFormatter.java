/*
 * Labels each step with an integer from a list or an array, formatted by an IntFormat that is also
 * Parcelable; create and ofArray use PlainIntFormat. The count is set to the data length at
 * creation. A parcel holds the base state, the values as an int array and the formatter with its
 * class name, and readFromParcel reads them back in that order.
 */
package app.formatter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelWritable;
import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.format.IntFormat;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.ListUtils;
import widget.range.RangeBase;

import java.util.List;

public final class IntegerListFormatter extends RangeBase {

    public static final IntegerListFormatter create(List<Integer> values) {
        return ofFormatter(new IntFormat.PlainIntFormat(), values);
    }

    public static final <Formatter extends IntFormat & Parcelable> IntegerListFormatter ofFormatter(Formatter formatter, List<Integer> values) {
        IntegerListFormatter result = new IntegerListFormatter();
        result.initList(formatter, values);
        return result;
    }

    public static final IntegerListFormatter ofArray(int... values) {
        return ofFormatterArray(new IntFormat.PlainIntFormat(), values);
    }

    public static final <Formatter extends IntFormat & Parcelable> IntegerListFormatter ofFormatterArray(Formatter formatter, int... values) {
        IntegerListFormatter result = new IntegerListFormatter();
        result.initArray(formatter, values);
        return result;
    }

    public static final Creator<IntegerListFormatter> CREATOR = new ParcelableItemCreator<IntegerListFormatter>() {

        @Override
        public IntegerListFormatter[] newArray(int size) {
            return new IntegerListFormatter[size];
        }

        @Override
        protected IntegerListFormatter createInstance() {
            return new IntegerListFormatter();
        }

    };

    /**
     * Holds the values in either an array or a list, never both, and keeps the one it was given.
     */
    private static final class IntValues implements ParcelWritable {

        private static final Integer defaultValue = 0;

        private int[] intArray = null;
        private List<Integer> intList = null;

        /**
         * Checks the array first, then the list; an index that the helpers reject gives
         * defaultValue (0), and no data also gives 0, so an out-of-range step formats as 0 instead
         * of failing.
         */
        final int valueAt(int index) {
            int[] values = intArray;
            if (values != null)
                return ArrayUtils.getIntOrDefault(values, index, defaultValue);
            List<Integer> list = intList;
            if (list != null)
                return ListUtils.getOrDefault(list, index, defaultValue);
            return 0;
        }

        public void readValues(Parcel in) {
            intArray = ParcelUtils.readIntArray(in);
            intList = null;
        }

        final void setList(List<Integer> values) {
            intArray = null;
            intList = values;
        }

        final void setArray(int[] values) {
            intList = null;
            intArray = values;
        }

        /**
         * Turns a list into an array once and keeps that array, so the parceled form and later
         * reads use the same values.
         */
        @Override
        public void writeParcel(Parcel dest) {
            if (intArray == null) {
                intArray = ListUtils.toIntArray(intList);
                intList = null;
            }
            ParcelUtils.writeIntArrayData(dest, intArray);
        }

    }

    private final IntValues values = new IntValues();
    private IntFormat formatter;

    /**
     * The count and the values are set together, so every step below the count has a value; for
     * example {5, 10, 20} gives a count of 3, and step 2 formats 20.
     */
    private <Formatter extends IntFormat & Parcelable> void initList(Formatter formatter, List<Integer> values) {
        setCount(ListUtils.sizeOf(values));
        this.values.setList(values);
        this.formatter = formatter;
    }

    /**
     * A varargs call stores that array itself.
     */
    private <Formatter extends IntFormat & Parcelable> void initArray(Formatter formatter, int[] values) {
        setCount(ArrayUtils.intLength(values));
        this.values.setArray(values);
        this.formatter = formatter;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        values.readValues(in);
        formatter = (IntFormat) ParcelUtils.readParcelableByName(in);
    }

    @Override
    protected final String formatValue(Context context, int value) {
        // The step index picks the value, and the formatter decides its text.
        return formatter.formatInt(context, values.valueAt(value));
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        values.writeParcel(dest);
        ParcelUtils.writeNullableParcelableWithName(dest, (Parcelable) formatter);
    }

}
