/*
 * A float range whose values are returned through the unit's convertLevel. The factory builds the
 * base range from minimum, step, count and default index, then sets the unit. The unit ordinal
 * follows the FloatRange fields in the Parcel.
 */
package app.span;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.text2.SensorInfo;
import app.util.ParcelUtils;
import widget.range.FloatRange;

public final class MetricSpan extends FloatRange {
	public static final Parcelable.Creator<MetricSpan> CREATOR = new ParcelableItem.ParcelableItemCreatorBase<MetricSpan>() {
		@Override
		protected final MetricSpan createInstance() {
			return new MetricSpan();
		}

		@Override
		public final MetricSpan[] newArray(int size) {
			return new MetricSpan[size];
		}
	};
	
	/**
	 * The default holds for instances made by CREATOR until readFromParcel replaces it.
	 */
	private SensorInfo unit = SensorInfo.utMetric;
	
	// --- static ---

	public static final MetricSpan create(SensorInfo unit, float min, float step, int count, int defaultIndex, boolean includeDefault) {
		MetricSpan span = new MetricSpan();
		span.setRange(min, step, count, defaultIndex, includeDefault);
		span.unit = unit;
		return span;
	}

	// --- FloatRange implementation ---

	@Override
	public final void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		// Order must mirror writeToParcel: the base range first, then the unit ordinal.
		unit = ParcelUtils.readEnumOrDefault(source, unit);
	}

	@Override
	protected final float valueAt(int index) {
		// Each access converts the raw base value, so stored values stay in the range's own units.
		return unit.convertLevel(super.valueAt(index));
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelUtils.writeEnumOrdinal(dest, unit);
	}
}
