/*
 * A float range where position i stands for start + step × i, with text from a parcelable
 * FloatFormat and indexOf mapping a float back to a position under the same bias rules as the
 * integer range. setRange builds the FloatFormat from a decimals count and an omit-zero flag. The
 * fields are parcelled after the RangeBase fields, in an order that readFromParcel mirrors.
 */
package widget.range;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.format.FloatFormat;
import app.util.ParcelUtils;

public abstract class FloatRange extends RangeBase {

    private float start = 0;
    private float step = 1;
    private FloatFormat formatter;

    @Override
    public void readFromParcel(Parcel src) {
        super.readFromParcel(src);

        start = ParcelUtils.readFloat(src);
        step = ParcelUtils.readFloat(src);
        formatter = ParcelUtils.readParcelableByName(src);
    }

    protected float valueAt(int index) {
        return start + step * index;
    }

    @Override
    protected final String formatValue(Context cx, int index) {
        FloatFormat formatter = this.formatter;

        return formatter == null
                ? null
                : formatter.format(cx, valueAt(index));
    }

    public final int indexOf(float value, int bias) {

        // A zero step counts as 1, avoiding division by zero.
        float step = this.step == 0 ? 1 : this.step;

        float delta;
        if (step >= 0)
            delta = (value - start);
        else
            delta = (start - value);
        if (delta <= 0)
            return 0;

        int count = getCount();

        float n; // Step value
        if (step >= 0)
            n = step;
        else
            n = Math.abs(step);

        // Unlike the integer version, index keeps its fraction; the bias adds a whole step and the
        // final cast truncates. Example: start 0, step 0.5, value 1.2 gives index 2.4 and a
        // remainder near 0.2; bias 1 makes 3.4, cast to 3, while bias 2 leaves 2.
        float local = delta % n;
        float index = delta / n;
        if (local > 0) {
            if (step >= 0) {

                if (bias == 1 || (bias == 2 && (n / 2) < local))
                    index += 1; // Push to next
            } else {

                if (bias == 0 || (bias == 2 && (n / 2) < local))
                    index += 1; // Push to next
            }
        }

        // Indexes past the end clamp to count - 1, or to 0 when the range is empty.
        return (int) (index >= count ? Math.max(count - 1, 0) : index);

    }

    protected final <F extends FloatFormat & Parcelable> void setRangeWith(float start, float step, int count, F formatter) {
        setCount(count);

        this.start = start;
        this.step = step;
        this.formatter = formatter;

    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);

        ParcelUtils.writeFloat(dest, start);
        ParcelUtils.writeFloat(dest, step);
        // The cast relies on the formatter being Parcelable, which the type bound on setRangeWith
        // requires.
        ParcelUtils.writeNullableParcelableWithName(dest, (Parcelable) formatter);
    }

    protected final void setRange(float start, float step, int count, int decimals,
                                  boolean omitZero) {
        setRangeWith(start, step, count, FloatFormat.FloatFormatRoot.createFormat(omitZero, decimals));
    }

}
