/*
 * Labels each step with a string from a list or an array, used as the label unchanged. The count
 * is set to the data length at creation. A parcel holds the base state and then the strings as an
 * array, and they are read back in the same order.
 */
package app.formatter;

import android.content.Context;
import android.os.Parcel;

import app.callbacks.ParcelWritable;
import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.ListUtils;
import widget.range.RangeBase;

import java.util.List;

public final class StringListFormatter extends RangeBase {

    public static StringListFormatter create(List<String> items) {
        StringListFormatter result = new StringListFormatter();
        result.initList(items);
        return result;
    }

    public static StringListFormatter createFromArray(String... items) {
        StringListFormatter result = new StringListFormatter();
        result.initArray(items);
        return result;
    }

    /**
     * Keeps the strings in either an array or a list, never both.
     */
    private static final class StringValues implements ParcelWritable {

        private String[] stringArray = null;
        private List<String> stringList = null;

        /**
         * Checks the array first, then the list; an index that the helpers reject, or missing
         * data, gives null, so that step's label is null.
         */
        final String valueAt(int index) {
            String[] array = stringArray;
            if (array != null)
                return ArrayUtils.getOrDefault(array, index, null);
            List<String> list = stringList;
            return (list != null) ? ListUtils.getOrDefault(list, index, null) : null;
        }

        public void readValues(Parcel in) {
            stringArray = ParcelUtils.readStringArray(in);
            stringList = null;
        }

        final void setList(List<String> values) {
            stringArray = null;
            stringList = values;
        }

        final void setArray(String[] values) {
            stringList = null;
            stringArray = values;
        }

        /**
         * Turns a list into an array once and keeps it, so later reads and writes use the same
         * array.
         */
        @Override
        public void writeParcel(Parcel dest) {
            if (stringArray == null) {
                stringArray = ListUtils.toStringArray(stringList);
                stringList = null;
            }
            ParcelUtils.writeStringArray(dest, stringArray);
        }

    }

    private final StringValues values = new StringValues();

    /**
     * Example: ["Low", "High"] gives a count of 2, and step 1 shows "High".
     */
    private void initList(List<String> itemList) {
        setCount(ListUtils.sizeOf(itemList));
        values.setList(itemList);
    }

    private void initArray(String[] itemArray) {
        setCount(ArrayUtils.objectLength(itemArray));
        values.setArray(itemArray);
    }

    /**
     * Reads the values after the base state, in the order writeToParcel writes them.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        values.readValues(in);
    }

    @Override
    protected final String formatValue(Context context, int value) {
        return values.valueAt(value);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        values.writeParcel(dest);
    }

    public static final Creator<StringListFormatter> CREATOR = new ParcelableItemCreator<StringListFormatter>() {

        @Override
        public StringListFormatter[] newArray(int size) {
            return new StringListFormatter[size];
        }

        @Override
        protected StringListFormatter createInstance() {
            return new StringListFormatter();
        }

    };

}
