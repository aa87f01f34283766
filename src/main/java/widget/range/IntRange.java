/*
 * An integer range that maps local positions to start + step × index, formats them through a
 * parcelable IntFormat and maps values back to positions with a rounding bias. It is configured
 * either through setRangeWith and its helpers or through IntRangeBuilder, which reads XML
 * attributes, parcels its own settings and applies them to a new range through create. Start, step
 * and formatter are parcelled after the RangeBase fields, and readFromParcel reads them back in
 * the same order.
 */
package widget.range;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.format.IntFormat;
import app.util.ParcelUtils;
import app.util.XmlAttrReader;

import java.util.List;

public abstract class IntRange extends RangeBase {

    private int start = 0;
    private int step = 1;
    private IntFormat formatter;

    /**
     * Treats the list as ranges laid end to end, subtracting each range's count until the index
     * falls inside one. Example: counts 5 and 4 with index 7 land on position 2 of the second
     * range; index 9 or more falls through to defFirst.
     */
    public static final int valueInList(List<? extends IntRange> intFormatRanges, int index, int defFirst) {

        for (IntRange range : intFormatRanges) {
            int count = range.getCount();
            if (index < count)
                return range.valueAt(index);
            index -= count;
        }

        return defFirst;
    }

    @Override
    public void readFromParcel(Parcel src) {
        super.readFromParcel(src);

        start = ParcelUtils.readInt(src);
        step = ParcelUtils.readInt(src);
        formatter = ParcelUtils.readParcelableByName(src);
    }

    @Override
    protected final String formatValue(Context cx, int index) {
        IntFormat formatter = this.formatter;

        // Without a formatter the text is null.
        return formatter == null
                ? null
                : formatter.formatInt(cx, valueAt(index));
    }

    public int valueAt(int index) {
        // Example: start 10, step 5 gives 10, 15, 20 for indexes 0 to 2; there is no bounds check,
        // so any index yields a value.
        return this.start + (this.step * index);
    }

    @Override
    public int resolveValue(Context context, int index) {
        // The global index goes through toLocal first; outside the range that gives -1, so the
        // result is start - step.
        return valueAtOffset(index);
    }

    public final int indexOf(int value, int bias) {

        // A zero step is treated as 1 so the division below cannot divide by zero.
        int step = this.step == 0 ? 1 : this.step;

        int delta;
        if (step >= 0)
            delta = (value - start);
        else
            delta = (start - value);
        // Values at or before the start, in the range's direction, give index 0.
        if (delta <= 0)
            return 0;

        int count = getCount();

        int n; // Step value
        if (step >= 0)
            n = step;
        else
            n = Math.abs(step);

        // local is the remainder past the last whole step, and index counts the whole steps.
        int local = delta % n;
        int index = delta / n;
        // The bias settles a partial step: with a positive step, bias 1 always moves up and bias 2
        // only past half a step; with a negative step, bias 0 always moves up and bias 2 past
        // half. Example: start 10, step 5, count 5 and value 22 give index 2 with remainder 2;
        // bias 1 gives 3, bias 2 stays 2 since 5 / 2 is 2 in integer math.
        if (local > 0) {
            if (step >= 0) {

                if (bias == 1 || (bias == 2 && (n / 2) < local))
                    index += 1; // Push to next
            } else {

                if (bias == 0 || (bias == 2 && (n / 2) < local))
                    index += 1; // Push to next
            }
        }

        // Indexes past the end clamp to the last one, or 0 for an empty range; value 50 in the
        // example above gives 4.
        return index >= count ? Math.max(count - 1, 0) : index;

    }

    /**
     * Returns -1 below, +1 above and 0 within the span from start to the last value, mirrored for
     * a negative step. Example: start 10, step 5, count 5 spans 10 to 30, so 31 gives +1 and 9
     * gives -1.
     */
    public final int compareValue(int value) {

        if (step >= 0) {
            if (value < start)
                return -1;

            if (value > start + ((getCount() - 1) * step))
                return +1;

            return 0;
        }

        if (value > start)
            return +1;

        if (value < start + ((getCount() - 1) * step))
            return -1;

        return 0;
    }

    public final int valueAtOffset(int index) {
        return valueAt(toLocal(index));
    }

    protected final <F extends IntFormat & Parcelable> void setRangeWith(int start, int step, int count, F formatter) {
        setCount(count);

        this.start = start;
        this.step = step;
        this.formatter = formatter;
    }

    protected final void setRangeSimple(int start, int step, int count, boolean omitZero) {
        setRangeWith(start, step, count, IntFormat.IntFormatBase.createIntFormat(omitZero));
    }

    /**
     * The step's sign is forced to point from from toward to, and the count includes from itself.
     * Example: 0 to 10 with step 3 gives 10 / 3 + 1 = 4 values 0, 3, 6, 9; 10 to 0 with step 3
     * flips to -3 for 10, 7, 4, 1; step 0 gives an empty range.
     */
    protected final <F extends IntFormat & Parcelable> void setRangeBetween(int from, int to, int step, F formatter) {
        int count;
        if (step == 0)
            count = 0;
        else {
            int value;
            if (from <= to) {

                if (step < 0)
                    step = -step;

                value = to - from;
            } else {

                if (step > 0)
                    step = -step;

                value = from - to;
            }

            int absStep = Math.abs(step);

            count = (value / absStep);

            ++count;
        }

        setRangeWith(from, step, count, formatter);
    }

    protected final void setRangeBetweenSimple(int from, int to, int step, boolean omitZero) {
        setRangeBetween(from, to, step, IntFormat.IntFormatBase.createIntFormat(omitZero));
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);

        ParcelUtils.writeInt(dest, start);
        ParcelUtils.writeInt(dest, step);
        ParcelUtils.writeNullableParcelableWithName(dest, (Parcelable) formatter);
    }

    /**
     * Collects range settings from XML or a parcel; typeValue is the count when type is SIZE and
     * the end value otherwise, with null taken as 0.
     */
    public abstract static class IntRangeBuilder<Range extends IntRange> extends AffixSpec<Range> {

        private int from = 0;
        private RangeType type = RangeType.TO;
        private Integer typeValue = null;
        private int increment = 1;
        private boolean formatEnabled = true;

        protected IntRangeBuilder() {
        }

        /**
         * Reads in the order writeToParcel writes: from, type, typeValue, increment, format flag.
         */
        protected IntRangeBuilder(Parcel src) {
            super(src);

            from = ParcelUtils.readInt(src);
            type = ParcelUtils.readEnumOrDefault(src, type);
            typeValue = ParcelUtils.readNullableInt(src);
            increment = ParcelUtils.readInt(src);
            formatEnabled = ParcelUtils.readBoolean(src);
        }

        @Override
        protected void applyTo(Range dest) {
            super.applyTo(dest);

            if (type == RangeType.SIZE)
                dest.setRangeSimple(from, increment, typeValue != null ? typeValue : 0, formatEnabled);
            else {
                dest.setRangeBetweenSimple(from, typeValue != null ? typeValue : 0, increment, formatEnabled);
            }
        }

        @Override
        public boolean handleNode(XmlAttrReader reader, int rootLevel) {
            // The affix attributes are tried first; only attributes they leave unconsumed reach
            // the range ones here.
            if (super.handleNode(reader, rootLevel))
                return true;
            if (reader.isAtAttribute(rootLevel)) {
                if (reader.attributeNameIs("from"))
                    from = reader.getAttribute().getInt();
                else if (reader.attributeNameIs("type"))
                    type = RangeType.fromString(reader.getAttribute().toString());
                else if (reader.attributeNameIs("typeValue"))
                    typeValue = reader.getAttribute().getInt();
                else if (reader.attributeNameIs("increment"))
                    increment = reader.getAttribute().getInt();
                else if (reader.attributeNameIs("format"))
                    formatEnabled = reader.getAttribute().toBoolean();
                else
                    return false;

                // Reached only when one of the five names matched; any other name reports false
                // and leaves the attribute unconsumed.
                return true;
            }
            return false;
        }

        @Override
        public void writeToParcel(Parcel dest, int i) {
            super.writeToParcel(dest, i);

            ParcelUtils.writeInt(dest, from);
            ParcelUtils.writeEnumOrdinal(dest, type);
            ParcelUtils.writeNullableInt(dest, typeValue);
            ParcelUtils.writeInt(dest, increment);
            ParcelUtils.writeBoolean(dest, formatEnabled);
        }
    }
}
