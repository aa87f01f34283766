/*
 * Decodes an integer alert mask into a set of flags whose texts AlarmTextBuilder.buildFromSet
 * numbers and joins. fromMask hands the mask to maskToSet, which keeps each flag whose bit is set
 * in it.
 */
package app.alarm;

import java.util.EnumSet;

import resources2.StringIds;

import app.util2.EnumUtil;

public enum AlertFlag implements AlarmTextBuilder.BitFlag {
	
	communication(1 << 1, StringIds.alertCommunicationMessage, StringIds.alertCommunicationShort, StringIds.alertCommunicationTitle),
	
	flood(1 << 2, StringIds.alertFloodMessage, StringIds.alertFloodShort, StringIds.alertFloodTitle),
	
	weather(1 << 3, StringIds.alertWeatherMessage, StringIds.alertWeatherShort, StringIds.alertWeatherTitle),
	/**
	 * These four pass 0 as their title id. Their description line therefore depends on what
	 * Device.iconFromResIdOrNull gives for 0.
	 */
	lowTemperature(1 << 4, StringIds.alertLowTemperatureMessage, StringIds.alertLowTemperatureShort, 0),
	highTemperature(1 << 5, StringIds.alertHighTemperatureMessage, StringIds.alertHighTemperatureShort, 0),
	lowHumidity(1 << 6, StringIds.alertLowHumidityMessage, StringIds.alertLowHumidityShort, 0),
	highHumidity(1 << 7, StringIds.alertHighHumidityMessage, StringIds.alertHighHumidityShort, 0),
	
	lowBattery(1 << 8, StringIds.alertLowBatteryMessage, StringIds.alertLowBatteryShort, StringIds.alertLowBatteryTitle);
	
	/**
	 * Returns null for mask 0 or when no flag matches. For example, mask 12 holds the bits of
	 * flood (1 << 2 = 4) and weather (1 << 3 = 8).
	 */
	public final static EnumSet<AlertFlag> fromMask(final int set) {
		if (set == 0)
			return null;
		return AlarmTextBuilder.maskToSet(values(), EnumUtil.emptySetOf(AlertFlag.class), set);
	}
	
	private final int bit;
	private final int messageId;
	private final int shortId;
	private final int titleId;
	
	private AlertFlag(final int bit, final int messageId, final int shortId, final int titleId) {
		this.bit = bit;
		this.messageId = messageId;
		this.shortId = shortId;
		this.titleId = titleId;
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
	
	@Override
	public final int getBit() {
		return bit;
	}
}
