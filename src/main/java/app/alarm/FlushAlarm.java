/*
 * Holds twelve alarm constants with their message, short and title resource ids for
 * AlarmTextBuilder, and maps incoming codes to them through fromCode. isLeakage is fixed at false,
 * so none of them is ever shown expandable.
 */
package app.alarm;

import resources2.StringIds;

import app.util2.StringUtils;

public enum FlushAlarm implements AlarmTextBuilder.LeakAware {
	pressureSensorError(StringIds.flushPressureSensorErrorMessage, StringIds.flushPressureSensorErrorShort, StringIds.flushPressureSensorErrorTitle),
	temperatureSensorError(StringIds.flushTemperatureSensorErrorMessage, StringIds.flushTemperatureSensorErrorShort, StringIds.flushTemperatureSensorErrorTitle),
	flowSensorError(StringIds.flushFlowSensorErrorMessage, StringIds.flushFlowSensorErrorShort, StringIds.flushFlowSensorErrorTitle),
	soleNoIdError(StringIds.flushSoleNoIdErrorMessage, StringIds.flushSoleNoIdErrorShort, StringIds.flushSoleNoIdErrorTitle),
	funnelSensorError(StringIds.flushFunnelSensorErrorMessage, StringIds.flushFunnelSensorErrorShort, StringIds.flushFunnelSensorErrorTitle),
	lowPressure(StringIds.flushLowPressureMessage, StringIds.flushLowPressureShort, StringIds.flushLowPressureTitle),
	lowBattery(StringIds.flushLowBatteryMessage, StringIds.flushLowBatteryShort, StringIds.flushLowBatteryTitle),
	stagnationFlushing(StringIds.flushStagnationFlushingMessage, StringIds.flushStagnationFlushingShort, StringIds.flushStagnationFlushingTitle),
	periodicFlushing(StringIds.flushPeriodicFlushingMessage, StringIds.flushPeriodicFlushingShort, StringIds.flushPeriodicFlushingTitle),
	lowPressure2(StringIds.flushLowPressure2Message, StringIds.flushLowPressure2Short, StringIds.flushLowPressure2Title),
	temperatureFlushing(StringIds.flushTemperatureFlushingMessage, StringIds.flushTemperatureFlushingShort, StringIds.flushTemperatureFlushingTitle),
	tooManyFlushes(StringIds.flushTooManyFlushesMessage, StringIds.flushTooManyFlushesShort, StringIds.flushTooManyFlushesTitle);
	
	/**
	 * After lowercasing, a1 to a9 map in declaration order from pressureSensorError to
	 * periodicFlushing. Any other code returns null.
	 */
	public final static FlushAlarm fromCode(final String code) {
		final var i = StringUtils.toLowerEnglish(code);
		switch (i) {
			case "a1":
				return pressureSensorError;
			case "a2":
				return temperatureSensorError;
			case "a3":
				return flowSensorError;
			case "a4":
				return soleNoIdError;
			case "a5":
				return funnelSensorError;
			case "a6":
				return lowPressure;
			case "a7":
				return lowBattery;
			case "a8":
				return stagnationFlushing;
			case "a9":
				return periodicFlushing;
		}
		return null;
	}
	
	/**
	 * The constructor stores these in its argument order of message, short, title. The getters
	 * below return them unchanged to AlarmTextBuilder.
	 */
	private final int messageId;
	/**
	 * This gives the title line, and buildFromAlarm returns null when it does not resolve.
	 */
	private final int shortId;
	private final int titleId;
	
	private FlushAlarm(final int messageId, final int shortId, final int titleId) {
		this.messageId = messageId;
		this.shortId = shortId;
		this.titleId = titleId;
	}
	
	/**
	 * Fixed false, so the expandable flag from buildFromAlarm is false even for non-fault
	 * summaries.
	 */
	@Override
	public final boolean isLeakage() {
		return false;
	}
	
	@Override
	public final int getTitleId() {
		return titleId;
	}
	
	@Override
	public final int getShortId() {
		return shortId;
	}
	
	@Override
	public final int getMessageId() {
		return messageId;
	}
	
}
