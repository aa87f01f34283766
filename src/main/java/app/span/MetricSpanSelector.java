/*
 * Builds a float range for selection and chooses its class by the unit. For a convertible unit it
 * returns this class, whose values go through convertVolume. Otherwise it returns a plain range
 * from FloatRangeFormatter with the same parameters. Only this class writes the unit after the
 * base fields when parcelled.
 */
package app.span;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.formatter.FloatRangeFormatter;
import app.text2.SensorInfo;
import app.util.ParcelUtils;
import widget.range.FloatRange;

/**
 * A Span whose values are converted by the unit, if the unit is convertible;
 * otherwise a plain float range is created.
 */
public final class MetricSpanSelector extends FloatRange {
	public static final Parcelable.Creator<MetricSpanSelector> CREATOR = new ParcelableItem.ParcelableItemCreatorBase<MetricSpanSelector>() {
		@Override
		protected final MetricSpanSelector createInstance() {
			return new MetricSpanSelector();
		}

		@Override
		public final MetricSpanSelector[] newArray(int size) {
			return new MetricSpanSelector[size];
		}
	};
	
	// --- utility ---
	
	public static final FloatRange createDefault(SensorInfo unit, float min, float step, int count, int defaultIndex) {
		// Same as createSpan with includeDefault set to true.
		return createSpan(unit, min, step, count, defaultIndex, true);
	}
	
	public static final FloatRange createSpan(SensorInfo unit, float min, float step, int count, int defaultIndex, boolean includeDefault) {
		// The unit decides the returned class, so callers must treat the result as a FloatRange
		// and not cast it to this class.
		if (unit.isConvertible()) {
			MetricSpanSelector span = new MetricSpanSelector();
			span.setRange(min, step, count, defaultIndex, includeDefault);
			span.unit = unit;
			return span;
		} else
			return FloatRangeFormatter.create(min, step, count, defaultIndex, includeDefault);
	}
	
	private SensorInfo unit = SensorInfo.utMetric;
	
	// --- FloatRange implementation ---

	@Override
	public final void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// Must follow the base fields written by super.writeToParcel; the current unit is the
		// default.
		unit = ParcelUtils.readEnumOrDefault(source, unit);
	}

	@Override
	protected final float valueAt(int index) {
		// Only reached for convertible units, because createSpan builds this class in that case
		// alone.
		return unit.convertVolume(super.valueAt(index));
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelUtils.writeEnumOrdinal(dest, unit);
	}
}
