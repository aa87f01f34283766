/*
 * Declares the configuration contract for a chart, on top of DeviceView. Implementers apply and
 * check DateTimePicker units, expose PickerColumn values (current, default, or resolved through a
 * ThreadSafeContextProvider), and give localized title, summary and description text. The
 * interface also carries position-indexed predicates and plain state flags.
 */
package app.chart;

import android.content.Context;

import app.callbacks.ThreadSafeContextProvider;
import app.device4.DeviceView;
import app.picker.DateTimePicker;
import app.picker.PickerColumn;

public interface ChartConfig extends DeviceView {

	public abstract boolean applyUnit(final DateTimePicker unit);

	public abstract boolean isUnitAllowed(final DateTimePicker unit);

	/**
	 * getValueFor and getValueAt share one signature, both resolving a PickerColumn from a
	 * ThreadSafeContextProvider.
	 */
	public abstract PickerColumn getValueFor(ThreadSafeContextProvider view);

	public abstract boolean isReady3();

	/**
	 * Grid, highlight, selection and enabled queries each take an int position. The interface sets
	 * no range for it, so implementers decide how to handle out-of-range positions.
	 */
	public abstract boolean isGridShown(final int position);

	public abstract String getTitle(final Context context);

	public abstract boolean isHighlighted(final int position);

	public abstract int getIndex2();

	public abstract PickerColumn getDefaultValue();

	public abstract String getSummary(final Context context);

	public abstract PickerColumn getCurrentValue();

	public abstract PickerColumn getValueAt(ThreadSafeContextProvider view);

	public abstract String getDescription(final Context context);

	public abstract boolean setAnimated(final boolean animated);

	public abstract boolean isFahrenheit();

	public abstract DateTimePicker getPrimaryUnit();

	public abstract boolean isSelectable(final int position);

	public abstract boolean isDirty2();

	public abstract boolean isSupported();

	public abstract int getMode2();

	public abstract boolean isEnabledAt(final int position);

	public abstract boolean isVisible();

	public abstract boolean isActive();
	
	public abstract DateTimePicker getDefaultUnit();
}
