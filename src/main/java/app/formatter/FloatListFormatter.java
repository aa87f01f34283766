/*
 * Labels each step with a float taken from a list, or from an array after unparceling, and
 * formatted by a FloatFormat that is also Parcelable. create builds that formatter from rounding,
 * fraction-digit and separator options, while ofFormatter takes one ready-made. A parcel holds the
 * base state, the values as a float array and then the formatter with its class name.
 */
package app.formatter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelWritable;
import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.format.FloatFormat;
import app.util.ParcelUtils;
import app.util2.ArrayUtils;
import app.util2.ListUtils;
import widget.range.RangeBase;

import java.util.List;

public final class FloatListFormatter extends RangeBase {

    public static final FloatListFormatter create(int maxFractionDigits, boolean rounded, boolean separator, List<Float> values) {
        return ofFormatter(FloatFormat.FloatFormatRoot.createFormatOption(rounded, maxFractionDigits, separator), values);
    }

    public static final <Formatter extends FloatFormat & Parcelable> FloatListFormatter ofFormatter(Formatter formatter, List<Float> values) {
        FloatListFormatter result = new FloatListFormatter();
        result.initialize(formatter, values);
        return result;
    }

    public static final Creator<FloatListFormatter> CREATOR = new ParcelableItemCreator<FloatListFormatter>() {

        @Override
        public FloatListFormatter[] newArray(int size) {
            return new FloatListFormatter[size];
        }

        @Override
        protected FloatListFormatter createInstance() {
            return new FloatListFormatter();
        }

    };

    /**
     * Holds the values in either an array or a list, never both.
     */
    private static final class FloatValues implements ParcelWritable {

        private static final Float defaultValue = 0f;

        private float[] floatArray = null;
        private List<Float> floatList = null;

        /**
         * Reads from the array when it is set, otherwise from the list; an index that a helper
         * rejects gives defaultValue, which is 0, and no data at all gives 0.
         */
        final float valueAt(int index) {
            float[] values = floatArray;
            if (values != null)
                return ArrayUtils.getFloatOrDefault(values, index, defaultValue);
            List<Float> list = floatList;
            if (list != null)
                return ListUtils.getOrDefault(list, index, defaultValue);
            return 0f;
        }

        public void readValues(Parcel in) {
            floatArray = ParcelUtils.readFloatArray(in);
            floatList = null;
        }

        final void setValues(List<Float> values) {
            floatArray = null;
            floatList = values;
        }

        /**
         * A list is written as an array and that array is kept, so later reads on this object find
         * the same values.
         */
        @Override
        public void writeParcel(Parcel dest) {
            if (floatArray == null) {
                floatArray = ListUtils.toFloatArray(floatList);
                floatList = null;
            }
            ParcelUtils.writeFloatArray(dest, floatArray);
        }

    }

    private final FloatValues values = new FloatValues();
    private FloatFormat formatter;

    private <Formatter extends FloatFormat & Parcelable> void initialize(Formatter formatter, List<Float> values) {
        // The count comes from the list size, so step i formats values.get(i).
        setCount(ListUtils.sizeOf(values));
        this.formatter = formatter;
        this.values.setValues(values);
    }

    /**
     * Reads the values before the formatter, matching the write order; the formatter is rebuilt
     * from its parceled class name.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        values.readValues(in);
        formatter = (FloatFormat) ParcelUtils.readParcelableByName(in);
    }

    @Override
    protected final String formatValue(Context context, int value) {
        // Without a formatter, for example after a null one was unparceled, the label is null.
        FloatFormat formatter = this.formatter;
        return (formatter != null) ? formatter.format(context, values.valueAt(value)) : null;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        values.writeParcel(dest);
        // The cast holds for formatters passed to the factories, since their type bound requires
        // Parcelable.
        ParcelUtils.writeNullableParcelableWithName(dest, (Parcelable) formatter);
    }

}
