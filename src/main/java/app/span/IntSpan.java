/*
 * An integer range whose values are returned through the unit's convert. createStart and createEnd
 * differ only in which IntRange setter builds the range. The unit is written to the Parcel after
 * the base range fields and read back in the same order.
 */
package app.span;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.text2.SensorInfo;
import app.util.ParcelUtils;
import widget.range.IntRange;

/**
 * A range of values for selection.
 */
public final class IntSpan extends IntRange {

	public static final Parcelable.Creator<IntSpan> CREATOR = new ParcelableItem.ParcelableItemCreatorBase<IntSpan>() {
		
		@Override
		protected final IntSpan createInstance() {
			return new IntSpan();
		}

		@Override
		public final IntSpan[] newArray(int size) {
			return new IntSpan[size];
		}
	};
	
	// --- static creation ---
	
	public static final IntSpan createStart(SensorInfo unit, int start, int step, int count, boolean includeStart) {
		IntSpan span = new IntSpan();
		span.setRangeSimple(start, step, count, includeStart);
		span.unit = unit;
		return span;
	}

	public static final IntSpan createEnd(SensorInfo unit, int start, int step, int count, boolean includeStart) {
		IntSpan span = new IntSpan();
		span.setRangeBetweenSimple(start, step, count, includeStart);
		span.unit = unit;
		return span;
	}	

    /**
     * The initializer runs when the constructor runs, before a factory assigns the caller's unit,
     * so the factories' unit always wins.
     */
    private SensorInfo unit = SensorInfo.utMetric;
    
    // --- IntRange implementation ---

    @Override
    public final void readFromParcel(Parcel source) {
    	super.readFromParcel(source);
    	// Reads the unit written last by writeToParcel, with the current unit as the default, so
    	// the base fields must be consumed first.
    	unit = ParcelUtils.readEnumOrDefault(source, unit);
    }

	@Override
	public final int valueAt(int index) {
		// Raw value from IntRange, converted per call rather than stored converted.
		return unit.convert(super.valueAt(index));
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelUtils.writeEnumOrdinal(dest, unit);
	}

}
