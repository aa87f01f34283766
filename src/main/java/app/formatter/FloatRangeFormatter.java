/*
 * Concrete FloatRange with factories that take first, last and count, plus either fraction-digit
 * and rounding options or a formatter that must also be Parcelable so it can go into a parcel with
 * the range. The range logic is in FloatRange, and CREATOR gives ParcelableItemCreator new
 * instances.
 */
package app.formatter;

import android.os.Parcelable;

import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.format.FloatFormat;
import widget.range.FloatRange;

public final class FloatRangeFormatter extends FloatRange {

    public static final FloatRangeFormatter create(float first, float last, int count, int maxFractionDigits, boolean rounded) {
        FloatRangeFormatter result = new FloatRangeFormatter();
        result.setRange(first, last, count, maxFractionDigits, rounded);
        return result;
    }

    public static final <Formatter extends FloatFormat & Parcelable> FloatRangeFormatter createWithFormatter(float first, float last, int count, Formatter formatter) {
        FloatRangeFormatter result = new FloatRangeFormatter();
        result.setRangeWith(first, last, count, formatter);
        return result;
    }

    public static final Creator<FloatRangeFormatter> CREATOR = new ParcelableItemCreator<FloatRangeFormatter>() {

        @Override
        public FloatRangeFormatter[] newArray(int size) {
            return new FloatRangeFormatter[size];
        }

        @Override
        protected FloatRangeFormatter createInstance() {
            return new FloatRangeFormatter();
        }

    };

}
