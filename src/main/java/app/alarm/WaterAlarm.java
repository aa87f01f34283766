/*
 * Defines fourteen alarm constants with message, short and title resource ids for
 * AlarmTextBuilder, plus a code lookup and a leak test. fromCode resolves an incoming code to a
 * constant. isLeakage tells buildFromAlarm which non-fault summaries to make expandable.
 */
package app.alarm;

import resources2.StringIds;

import app.util2.StringUtils;

public enum WaterAlarm implements AlarmTextBuilder.LeakAware {
	endSwitch(StringIds.waterEndSwitchMessage, StringIds.waterEndSwitchShort, StringIds.waterEndSwitchTitle),
	noNetworkConnection(StringIds.waterNoNetworkConnectionMessage, StringIds.waterNoNetworkConnectionShort, StringIds.waterNoNetworkConnectionTitle),
	volumeLeakage(StringIds.waterVolumeLeakageMessage, StringIds.waterVolumeLeakageShort, StringIds.waterVolumeLeakageTitle),
	timeLeakage(StringIds.waterTimeLeakageMessage, StringIds.waterTimeLeakageShort, StringIds.waterTimeLeakageTitle),
	maxFlowLeakage(StringIds.waterMaxFlowLeakageMessage, StringIds.waterMaxFlowLeakageShort, StringIds.waterMaxFlowLeakageTitle),
	microLeakage(StringIds.waterMicroLeakageMessage, StringIds.waterMicroLeakageShort, StringIds.waterMicroLeakageTitle),
	externalSensorLeakage(StringIds.waterExternalSensorLeakageMessage, StringIds.waterExternalSensorLeakageShort, StringIds.waterExternalSensorLeakageTitle),
	turbineBlocked(StringIds.waterTurbineBlockedMessage, StringIds.waterTurbineBlockedShort, StringIds.waterTurbineBlockedTitle),
	pressureSensorError(StringIds.waterPressureSensorErrorMessage, StringIds.waterPressureSensorErrorShort, StringIds.waterPressureSensorErrorTitle),
	temperatureSensorError(StringIds.waterTemperatureSensorErrorMessage, StringIds.waterTemperatureSensorErrorShort, StringIds.waterTemperatureSensorErrorTitle),
	conductivitySensorError(StringIds.waterConductivitySensorErrorMessage, StringIds.waterConductivitySensorErrorShort, StringIds.waterConductivitySensorErrorTitle),
	increasedWaterHardness(StringIds.waterIncreasedWaterHardnessMessage, StringIds.waterIncreasedWaterHardnessShort, StringIds.waterIncreasedWaterHardnessTitle),
	lowBattery(StringIds.waterLowBatteryMessage, StringIds.waterLowBatteryShort, StringIds.waterLowBatteryTitle),
	volumeLeakageApproaching(StringIds.waterVolumeLeakageApproachingMessage, StringIds.waterVolumeLeakageApproachingShort, StringIds.waterVolumeLeakageApproachingTitle);
	
	/**
	 * After lowercasing, codes a1 to a9 and then aa to ae map to all fourteen constants in
	 * declaration order. Any other code, such as af, returns null.
	 */
	public final static WaterAlarm fromCode(final String code) {
		final var i = StringUtils.toLowerEnglish(code);
		switch (i) {
			case "a1":
				return endSwitch;
			case "a2":
				return noNetworkConnection;
			case "a3":
				return volumeLeakage;
			case "a4":
				return timeLeakage;
			case "a5":
				return maxFlowLeakage;
			case "a6":
				return microLeakage;
			case "a7":
				return externalSensorLeakage;
			case "a8":
				return turbineBlocked;
			case "a9":
				return pressureSensorError;
			case "aa":
				return temperatureSensorError;
			case "ab":
				return conductivitySensorError;
			case "ac":
				return increasedWaterHardness;
			case "ad":
				return lowBattery;
			case "ae":
				return volumeLeakageApproaching;
		}
		return null;
	}
	
	/**
	 * buildFromAlarm uses this as the summary text.
	 */
	private final int messageId;
	/**
	 * This gives the title line, and buildFromAlarm returns null when it does not resolve.
	 */
	private final int shortId;
	/**
	 * This gives the longer description, which is left out when it does not resolve.
	 */
	private final int titleId;
	
	/**
	 * Arguments come in the same message, short, title order as in the other alarm enums, so a new
	 * constant must list its StringIds that way.
	 */
	private WaterAlarm(final int messageId, final int shortId, final int titleId) {
		this.messageId = messageId;
		this.shortId = shortId;
		this.titleId = titleId;
	}
	
	/**
	 * The same five leak constants as in SaltAlarm. volumeLeakageApproaching is not one of them,
	 * so it never becomes expandable.
	 */
	@Override
	public final boolean isLeakage() {
		switch (this) {
			case volumeLeakage:
			case timeLeakage:
			case maxFlowLeakage:
			case microLeakage:
			case externalSensorLeakage:
				return true;
		}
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
