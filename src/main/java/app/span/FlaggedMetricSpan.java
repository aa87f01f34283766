/*
 * A float range whose values are returned through the unit's convertTemperature, with a stored
 * boolean flag passed along. The single factory sets the range from a minimum, step, count and
 * default index. The unit and flag are appended to the Parcel after the FloatRange fields.
 */
package app.span;

import android.os.Parcel;
import android.os.Parcelable;

import app.callbacks.ParcelableItem;
import app.text2.SensorInfo;
import app.util.ParcelUtils;
import widget.range.FloatRange;

public final class FlaggedMetricSpan extends FloatRange {
	public static final Parcelable.Creator<FlaggedMetricSpan> CREATOR = new ParcelableItem.ParcelableItemCreatorBase<FlaggedMetricSpan>() {
		@Override
		protected final FlaggedMetricSpan createInstance() {
			return new FlaggedMetricSpan();
		}

		@Override
		public final FlaggedMetricSpan[] newArray(int size) {
			return new FlaggedMetricSpan[size];
		}
	};
	
	/**
	 * The defaults apply when CREATOR builds an empty instance; readFromParcel then replaces both
	 * fields.
	 */
	private SensorInfo unit = SensorInfo.utMetric;
	private boolean flag = false;
	
	// --- static ---
	
	public static final FlaggedMetricSpan create(SensorInfo unit, float min, float step, int count, int defaultIndex, boolean includeDefault, boolean flag) {
		FlaggedMetricSpan span = new FlaggedMetricSpan();
		span.setRange(min, step, count, defaultIndex, includeDefault);
		span.unit = unit;
		span.flag = flag;
		return span;
	}
	
	// --- FloatRange implementation ---
	
	@Override
	public final void readFromParcel(Parcel source) {
		// Must match writeToParcel: super fields, unit ordinal, flag; reading in another order
		// would shift every later value.
		super.readFromParcel(source);
		unit = ParcelUtils.readEnumOrDefault(source, unit);
		flag = ParcelUtils.readBoolean(source);
	}

	@Override
	protected final float valueAt(int index) {
		// The stored raw value is converted on every access, so changing the unit changes all
		// values without rebuilding the range.
		return unit.convertTemperature(super.valueAt(index), flag);
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		ParcelUtils.writeEnumOrdinal(dest, unit);
		ParcelUtils.writeBoolean(dest, flag);
	}
}
