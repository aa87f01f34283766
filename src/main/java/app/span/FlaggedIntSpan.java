/*
 * An integer range whose values are returned through the unit's formatLevel, with a stored boolean
 * flag passed along. The unit and flag travel through a Parcel after the IntRange fields. The two
 * factories differ only in how the base range is laid out: setRangeSimple starts from a value,
 * setRangeBetweenSimple ends at one.
 */
package app.span;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.text2.SensorInfo;
import app.util.ParcelUtils;
import widget.range.IntRange;

public final class FlaggedIntSpan extends IntRange {
	public static final Parcelable.Creator<FlaggedIntSpan> CREATOR = new ParcelableItem.ParcelableItemCreatorBase<FlaggedIntSpan>() {

		@Override
		protected final FlaggedIntSpan createInstance() {
			return new FlaggedIntSpan();
		}

		@Override
		public final FlaggedIntSpan[] newArray(int size) {
			return new FlaggedIntSpan[size];
		}
	};
	
	/**
	 * These defaults apply on the CREATOR path, where createInstance builds an empty span and
	 * readFromParcel then overwrites unit and flag.
	 */
	private SensorInfo unit = SensorInfo.utMetric;
	private boolean flag = false;
	
	// --- static ---
	
	public static final FlaggedIntSpan createFlaggedStart(SensorInfo unit, int start, int step, int count, boolean includeStart, boolean flag) {
		FlaggedIntSpan span = new FlaggedIntSpan();
		span.setRangeSimple(start, step, count, includeStart);
		span.unit = unit;
		span.flag = flag;
		return span;
	}

	public static final FlaggedIntSpan createFlaggedEnd(SensorInfo unit, int end, int step, int count, boolean includeEnd, boolean flag) {
		FlaggedIntSpan span = new FlaggedIntSpan();
		span.setRangeBetweenSimple(end, step, count, includeEnd);
		span.unit = unit;
		span.flag = flag;
		return span;
	}

	// --- IntRange implementation ---

	@Override
	public final void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// Read order must mirror writeToParcel exactly: base range first, then the unit ordinal,
		// then the flag; the current unit is passed as the default for the enum read.
		unit = ParcelUtils.readEnumOrDefault(source, unit);
		flag = ParcelUtils.readBoolean(source);
	}

	@Override
	public final int valueAt(int index) {
		// The base value at the index is computed by IntRange and only then passed through the
		// unit with the flag, so subclasses of the range see raw values.
		return unit.formatLevel(super.valueAt(index), flag);
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelUtils.writeEnumOrdinal(dest, unit);
		ParcelUtils.writeBoolean(dest, flag);
	}
}
