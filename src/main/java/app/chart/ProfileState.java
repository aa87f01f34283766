/*
 * Adds an optional listener and small value lookups to parcelable alarm settings.
 */
package app.chart;

import android.os.Parcel;

import java.util.Date;

import app.device2.OperatingState;
import app.device4.ValueSink;
import app.util2.StringUtils;

final class ProfileState extends app.device3.AlarmSettings {
	private ValueSink listener;
	
	ProfileState(final Parcel in) {
		super(in);
		listener = null;
	}
	
	ProfileState(final boolean on) {
		super(on);
		listener = null;
	}
	
	final boolean isEnabled() {
		return getHelper().updateValue(true);
	}
	
	/**
	 * Picks model or deviceId. An empty value or "FF" or "00", compared ignoring case, counts as
	 * absent and yields null.
	 */
	final String resolveValue(final boolean model) {
		String value;
		if (model) value = this.model; else value = deviceId;
		if (StringUtils.isEmpty(value) || StringUtils.equalsIgnoreCase(value, "FF") || StringUtils.equalsIgnoreCase(value, "00")) value = null;
		return value;
	}
	
	final Date getDateOrFallback(final boolean activation) {
		return activation ? activationDate : dateTime;
	}

	final boolean hasFlag(final boolean inhibited, final OperatingState state) {
		// When inhibited is true the stored flag is returned and state is ignored. Otherwise only
		// the state is checked.
		return inhibited ? this.inhibited : (state == OperatingState.osHint);
	}

	@Override
	public final void attach(final ValueSink listener) {
		this.listener = listener;
	}

	@Override
	public final void accept(final Object status) {
		final ValueSink listener = this.listener;
		if (listener != null) listener.accept(this);
	}
}
