/*
 * Defines twenty alarm constants, each with three text resource ids, and offers three lookups from
 * incoming strings. fromCode and fromLegacyCode share one numbering, while fromAlarmId uses
 * another. isLeakage marks five leak constants, which buildFromAlarm may make expandable when they
 * are not faults.
 */
package app.alarm;

import resources2.StringIds;

import app.util2.StringUtils;

public enum SaltAlarm implements AlarmTextBuilder.LeakAware {
	noSalt(StringIds.saltNoSaltMessage, StringIds.saltNoSaltShort, StringIds.saltNoSaltTitle),
	chlorGenerator(StringIds.saltChlorGeneratorMessage, StringIds.saltChlorGeneratorShort, StringIds.saltChlorGeneratorTitle),
	valveMalfunction(StringIds.saltValveMalfunctionMessage, StringIds.saltValveMalfunctionShort, StringIds.saltValveMalfunctionTitle),
	pressureTooLow(StringIds.saltPressureTooLowMessage, StringIds.saltPressureTooLowShort, StringIds.saltPressureTooLowTitle),
	pressureTooHigh(StringIds.saltPressureTooHighMessage, StringIds.saltPressureTooHighShort, StringIds.saltPressureTooHighTitle),
	brineLevelLow(StringIds.saltBrineLevelLowMessage, StringIds.saltBrineLevelLowShort, StringIds.saltBrineLevelLowTitle),
	brineLevelHigh(StringIds.saltBrineLevelHighMessage, StringIds.saltBrineLevelHighShort, StringIds.saltBrineLevelHighTitle),
	endSwitch(StringIds.saltEndSwitchMessage, StringIds.saltEndSwitchShort, StringIds.saltEndSwitchTitle),
	noNetworkConnection(StringIds.saltNoNetworkConnectionMessage, StringIds.saltNoNetworkConnectionShort, StringIds.saltNoNetworkConnectionTitle),
	volumeLeakage(StringIds.saltVolumeLeakageMessage, StringIds.saltVolumeLeakageShort, StringIds.saltVolumeLeakageTitle),
	timeLeakage(StringIds.saltTimeLeakageMessage, StringIds.saltTimeLeakageShort, StringIds.saltTimeLeakageTitle),
	maxFlowLeakage(StringIds.saltMaxFlowLeakageMessage, StringIds.saltMaxFlowLeakageShort, StringIds.saltMaxFlowLeakageTitle),
	microLeakage(StringIds.saltMicroLeakageMessage, StringIds.saltMicroLeakageShort, StringIds.saltMicroLeakageTitle),
	externalSensorLeakage(StringIds.saltExternalSensorLeakageMessage, StringIds.saltExternalSensorLeakageShort, StringIds.saltExternalSensorLeakageTitle),
	turbineBlocked(StringIds.saltTurbineBlockedMessage, StringIds.saltTurbineBlockedShort, StringIds.saltTurbineBlockedTitle),
	pressureSensorError(StringIds.saltPressureSensorErrorMessage, StringIds.saltPressureSensorErrorShort, StringIds.saltPressureSensorErrorTitle),
	temperatureSensorError(StringIds.saltTemperatureSensorErrorMessage, StringIds.saltTemperatureSensorErrorShort, StringIds.saltTemperatureSensorErrorTitle),
	conductivitySensorError(StringIds.saltConductivitySensorErrorMessage, StringIds.saltConductivitySensorErrorShort, StringIds.saltConductivitySensorErrorTitle),
	volumeLeakageApproaching(StringIds.saltVolumeLeakageApproachingMessage, StringIds.saltVolumeLeakageApproachingShort, StringIds.saltVolumeLeakageApproachingTitle),
	lowSalt(StringIds.saltLowSaltMessage, StringIds.saltLowSaltShort, StringIds.saltLowSaltTitle);
	
	/**
	 * After lowercasing, this accepts the words lowsalt and nosalt and the digits 1 to 5. Both
	 * "nosalt" and "1" give noSalt.
	 */
	public final static SaltAlarm fromCode(final String code) {
		final var i = StringUtils.toLowerEnglish(code);
		switch (i) {
			case "lowsalt":
				return lowSalt;
			case "nosalt":
			case "1":
				return noSalt;
			case "2":
				return pressureTooLow;
			case "3":
				return pressureTooHigh;
			case "4":
				return pressureSensorError;
			case "5":
				return valveMalfunction;
		}
		return null;
	}
	
	/**
	 * Gives the same result as fromCode for every input. The cases are identical and only listed
	 * in a different order.
	 */
	public final static SaltAlarm fromLegacyCode(final String code) {
		final var i = StringUtils.toLowerEnglish(code);
		switch (i) {
			case "nosalt":
			case "1":
				return noSalt;
			case "2":
				return pressureTooLow;
			case "3":
				return pressureTooHigh;
			case "4":
				return pressureSensorError;
			case "5":
				return valveMalfunction;
			case "lowsalt":
				return lowSalt;
		}
		return null;
	}
	
	/**
	 * Uses a different numbering from fromCode. Here "2" is chlorGenerator and "4" is
	 * pressureTooLow, while fromCode maps "2" to pressureTooLow and "4" to pressureSensorError.
	 * Callers must use the lookup that matches where the id came from.
	 */
	public final static SaltAlarm fromAlarmId(final String code) {
		final var i = StringUtils.toLowerEnglish(code);
		switch (i) {
			case "lowsalt":
				return lowSalt;
			case "nosalt":
			case "1":
				return noSalt;
			case "2":
				return chlorGenerator;
			case "3":
				return valveMalfunction;
			case "4":
				return pressureTooLow;
			case "5":
				return pressureTooHigh;
			case "6":
				return brineLevelLow;
			case "7":
				return brineLevelHigh;
			// Any id not listed returns null, including numbers between listed ones such as 8 or
			// 22.
			case "11":
				return endSwitch;
			case "12":
				return noNetworkConnection;
			case "13":
				return volumeLeakage;
			case "14":
				return timeLeakage;
			case "15":
				return maxFlowLeakage;
			case "16":
				return microLeakage;
			case "17":
				return externalSensorLeakage;
			case "18":
				return turbineBlocked;
			case "19":
				return pressureSensorError;
			case "20":
				return temperatureSensorError;
			case "21":
				return conductivitySensorError;
			case "23":
				return volumeLeakageApproaching;
		}
		return null;
	}
	
	/**
	 * buildFromAlarm uses this as the summary text, while shortId gives the title line and titleId
	 * the longer description.
	 */
	private final int messageId;
	private final int shortId;
	private final int titleId;
	
	/**
	 * Argument order is message, short, title, matching each constant's three StringIds.
	 */
	private SaltAlarm(final int messageId, final int shortId, final int titleId) {
		this.messageId = messageId;
		this.shortId = shortId;
		this.titleId = titleId;
	}
	
	/**
	 * volumeLeakageApproaching is not listed, so it is never expandable even though its name
	 * mentions leakage.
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
