/*
 * Concrete IntRange with factories that build integer ranges from first, last and count, through
 * setRangeSimple, through setRangeBetweenSimple, or with an IntFormat that must also be
 * Parcelable. IntRangeState is a Parcelable builder whose createRange yields this class, so the
 * ranges it builds come out as IntRangeFormatter.
 */
package app.formatter;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem.ParcelableItemCreator;
import app.format.IntFormat;
import widget.range.IntRange;

public final class IntRangeFormatter extends IntRange {

    /**
     * Same as createRangeFlagged with flagSubtractOne set to true.
     */
    public static final IntRangeFormatter createRange(int first, int last, int count) {
        return createRangeFlagged(first, last, count, true);
    }

    public static final <Formatter extends IntFormat & Parcelable> IntRangeFormatter createRangeWithFormatter(int first, int last, int count, Formatter formatter) {
        IntRangeFormatter result = new IntRangeFormatter();
        result.setRangeWith(first, last, count, formatter);
        return result;
    }

    public static final IntRangeFormatter createRangeFlagged(int first, int last, int count, boolean flagSubtractOne) {
        IntRangeFormatter result = new IntRangeFormatter();
        result.setRangeSimple(first, last, count, flagSubtractOne);
        return result;
    }

    /**
     * Same as createRangeAscendingFlagged with flagSubtractOne true; the Ascending variants go
     * through setRangeBetweenSimple instead of setRangeSimple.
     */
    public static final IntRangeFormatter createRangeAscending(int first, int last, int count) {
        return createRangeAscendingFlagged(first, last, count, true);
    }

    public static final IntRangeFormatter createRangeAscendingFlagged(int first, int last, int count, boolean flagSubtractOne) {
        IntRangeFormatter result = new IntRangeFormatter();
        result.setRangeBetweenSimple(first, last, count, flagSubtractOne);
        return result;
    }

    public static final class IntRangeState extends IntRangeBuilder<IntRangeFormatter> {

        /**
         * Uses the private Parcel constructor directly, unlike the formatter's own CREATOR below,
         * which goes through ParcelableItemCreator.
         */
        public static final Creator<IntRangeState> CREATOR = new Creator<IntRangeState>() {

            @Override
            public IntRangeState[] newArray(int size) {
                return new IntRangeState[size];
            }

            @Override
            public IntRangeState createFromParcel(Parcel source) {
                return new IntRangeState(source);
            }

        };

        public IntRangeState() {
            super();
        }

        private IntRangeState(Parcel in) {
            super(in);
        }

        @Override
        protected IntRangeFormatter createRange() {
            return new IntRangeFormatter();
        }

    }

    public static final Creator<IntRangeFormatter> CREATOR = new ParcelableItemCreator<IntRangeFormatter>() {

        @Override
        public IntRangeFormatter[] newArray(int size) {
            return new IntRangeFormatter[size];
        }

        @Override
        protected IntRangeFormatter createInstance() {
            return new IntRangeFormatter();
        }

    };

}
