/*
 * Maps codes a1 and a2 to two alarm constants and supplies their three text resource ids to
 * AlarmTextBuilder through LeakAware.
 */
package app.alarm;

import resources2.StringIds;

import app.util2.StringUtils;

public enum DpaAlarm implements AlarmTextBuilder.LeakAware {
	dpaPumpModbusCommError(StringIds.alarmEndSwitchMessage, StringIds.alarmEndSwitchShort, StringIds.alarmEndSwitchTitle),
	dpaLiquidLowLevel(StringIds.alarmPressureSensorErrorMessage, StringIds.alarmPressureSensorErrorShort, StringIds.alarmPressureSensorErrorTitle);
	
	/**
	 * Any code other than a1 or a2 after lowercasing returns null.
	 */
	public final static DpaAlarm fromCode(final String code) {
		final var i = StringUtils.toLowerEnglish(code);
		switch (i) {
			case "a1":
				return dpaPumpModbusCommError;
			case "a2":
				return dpaLiquidLowLevel;
		}
		return null;
	}
	
	private final int messageId;
	private final int shortId;
	private final int titleId;
	
	private DpaAlarm(final int messageId, final int shortId, final int titleId) {
		this.messageId = messageId;
		this.shortId = shortId;
		this.titleId = titleId;
	}
	
	/**
	 * Always false, so buildFromAlarm never makes these summaries expandable.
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
