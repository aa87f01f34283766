/*
 * Lists one family of device alarms, each holding three string resource ids that AlarmTextBuilder
 * turns into a summary through LeakAware. fromCode maps a lowercased two-character code to a
 * constant. isLeakage picks the constants that buildFromAlarm may mark expandable.
 */
package app.alarm;

import resources2.StringIds;

import app.util2.StringUtils;

/**
 * Constructor arguments run message id, short id, title id. Keep that order when adding constants,
 * or a long text ends up as the title line.
 */
public enum AlarmType implements AlarmTextBuilder.LeakAware {
	endSwitch(StringIds.alarmEndSwitchMessage, StringIds.alarmEndSwitchShort, StringIds.alarmEndSwitchTitle),
	pressureSensorError(StringIds.alarmPressureSensorErrorMessage, StringIds.alarmPressureSensorErrorShort, StringIds.alarmPressureSensorErrorTitle),
	pressureSensor2Error(StringIds.alarmPressureSensor2ErrorMessage, StringIds.alarmPressureSensor2ErrorShort, StringIds.alarmPressureSensor2ErrorTitle),
	flowSensorError(StringIds.alarmFlowSensorErrorMessage, StringIds.alarmFlowSensorErrorShort, StringIds.alarmFlowSensorErrorTitle),
	conductivitySensorError(StringIds.alarmConductivitySensorErrorMessage, StringIds.alarmConductivitySensorErrorShort, StringIds.alarmConductivitySensorErrorTitle),
	conductivitySensor2Error(StringIds.alarmConductivitySensor2ErrorMessage, StringIds.alarmConductivitySensor2ErrorShort, StringIds.alarmConductivitySensor2ErrorTitle),
	temperatureSensorError(StringIds.alarmTemperatureSensorErrorMessage, StringIds.alarmTemperatureSensorErrorShort, StringIds.alarmTemperatureSensorErrorTitle),
	fillCyclesExceeded(StringIds.alarmFillCyclesExceededMessage, StringIds.alarmFillCyclesExceededShort, StringIds.alarmFillCyclesExceededTitle),
	volumeLeakage(StringIds.alarmVolumeLeakageMessage, StringIds.alarmVolumeLeakageShort, StringIds.alarmVolumeLeakageTitle),
	timeLeakage(StringIds.alarmTimeLeakageMessage, StringIds.alarmTimeLeakageShort, StringIds.alarmTimeLeakageTitle),
	cartridgeVolumeWarning(StringIds.alarmCartridgeVolumeWarningMessage, StringIds.alarmCartridgeVolumeWarningShort, StringIds.alarmCartridgeVolumeWarningTitle),
	cartridgeDepletedAlarm(StringIds.alarmCartridgeDepletedAlarmMessage, StringIds.alarmCartridgeDepletedAlarmShort, StringIds.alarmCartridgeDepletedAlarmTitle),
	lowBattery(StringIds.alarmLowBatteryMessage, StringIds.alarmLowBatteryShort, StringIds.alarmLowBatteryTitle),
	limaCommunicationError(StringIds.alarmLimaCommunicationErrorMessage, StringIds.alarmLimaCommunicationErrorShort, StringIds.alarmLimaCommunicationErrorTitle),
	lowInputPressure(StringIds.alarmLowInputPressureMessage, StringIds.alarmLowInputPressureShort, StringIds.alarmLowInputPressureTitle),
	targetPressureUnreachable(StringIds.alarmTargetPressureUnreachableMessage, StringIds.alarmTargetPressureUnreachableShort, StringIds.alarmTargetPressureUnreachableTitle),
	powerInterrupted(StringIds.alarmPowerInterruptedMessage, StringIds.alarmPowerInterruptedShort, StringIds.alarmPowerInterruptedTitle);
	
	/**
	 * The code goes through StringUtils.toLowerEnglish before it is matched against the lowercase
	 * labels. Any unlisted code returns null.
	 */
	public final static AlarmType fromCode(final String code) {
		final var i = StringUtils.toLowerEnglish(code);
		// Codes run a1 to a9, then aa to af, then b0 and b1, in the order the constants are
		// declared. b0 and b1 sit before aa in the switch but map to the last two constants.
		switch (i) {
			case "a1":
				return endSwitch;
			case "a2":
				return pressureSensorError;
			case "a3":
				return pressureSensor2Error;
			case "a4":
				return flowSensorError;
			case "a5":
				return conductivitySensorError;
			case "a6":
				return conductivitySensor2Error;
			case "a7":
				return temperatureSensorError;
			case "a8":
				return fillCyclesExceeded;
			case "a9":
				return volumeLeakage;
			case "b0":
				return targetPressureUnreachable;
			case "b1":
				return powerInterrupted;
			case "aa":
				return timeLeakage;
			case "ab":
				return cartridgeVolumeWarning;
			case "ac":
				return cartridgeDepletedAlarm;
			case "ad":
				return lowBattery;
			case "ae":
				return limaCommunicationError;
			case "af":
				return lowInputPressure;
		}
		return null;
	}
	
	/**
	 * buildFromAlarm uses this as the ItemSummary summary text, and drops that text when it does
	 * not resolve.
	 */
	private final int messageId;
	/**
	 * This gives the title line. If Device.iconFromResIdOrNull returns null for it, buildFromAlarm
	 * returns no summary at all.
	 */
	private final int shortId;
	/**
	 * This gives the more detailed description, which is left out when it does not resolve.
	 */
	private final int titleId;
	
	private AlarmType(final int messageId, final int shortId, final int titleId) {
		this.messageId = messageId;
		this.shortId = shortId;
		this.titleId = titleId;
	}
	
	@Override
	public final boolean isLeakage() {
		// Volume and time leakage count as leakage, so buildFromAlarm marks them expandable.
		return this == volumeLeakage || this == timeLeakage;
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
