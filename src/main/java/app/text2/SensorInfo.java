package app.text2;

import app.callbacks.ThreadSafeContextProvider;
import app.settings.SettingsProvider;

import resources2.StringIds;

/**
 * Unit system of the displayed values, chosen by the settings' "unitType". Values are stored in
 * metric units (litres, degrees Celsius); utImperial shows volumes in US gallons and temperatures in
 * degrees Fahrenheit. Other quantities have no imperial form and are shown as stored.
 */
public enum SensorInfo {
	utMetric(1.0, StringIds.valueUnit, StringIds.temperatureUnit),
	utImperial(1.0 / 3.785411784, StringIds.unit_gallon, StringIds.unit_fahrenheit);

	public static final SensorInfo DEFAULT = utMetric;

	/** Display units per litre. */
	private final double volumeFactor;

	private final int volumeUnit;

	private final int temperatureUnit;

	SensorInfo(final double volumeFactor, final int volumeUnit, final int temperatureUnit) {
		this.volumeFactor = volumeFactor;
		this.volumeUnit = volumeUnit;
		this.temperatureUnit = temperatureUnit;
	}

	// --- lookup ---

	/**
	 * Unknown or missing names give the default.
	 */
	public static final SensorInfo fromName(final String name) {
		for (SensorInfo unit : values()) {
			if (unit.name().equals(name)) {
				return unit;
			}
		}
		return DEFAULT;
	}

	/**
	 * The unit system of the app's settings.
	 */
	public static final SensorInfo of(final ThreadSafeContextProvider provider) {
		return SettingsProvider.resolveUnitsConfig(provider).getUnitType();
	}

	public static final SensorInfo from(final ThreadSafeContextProvider provider) { return of(provider); }
	public static final SensorInfo forContext(final ThreadSafeContextProvider provider) { return of(provider); }
	public static final SensorInfo forAppContext(final ThreadSafeContextProvider provider) { return of(provider); }
	public static final SensorInfo forHost(final ThreadSafeContextProvider provider) { return of(provider); }
	public static final SensorInfo forProvider(final ThreadSafeContextProvider provider) { return of(provider); }
	public static final SensorInfo fromAppContext(final ThreadSafeContextProvider provider) { return of(provider); }
	public static final SensorInfo fromHost(final ThreadSafeContextProvider provider) { return of(provider); }

	// --- state ---

	/**
	 * @return whether displayed values differ from the stored metric ones.
	 */
	public final boolean isConvertible() {
		return this != utMetric;
	}

	public final boolean isMetric() { return this == utMetric; }
	public final boolean usesImperial() { return this == utImperial; }
	public final boolean isPresent() { return isConvertible(); }
	public final boolean isSpanEnabled() { return isConvertible(); }
	public final boolean isFlagged() { return isConvertible(); }
	public final boolean hasWarmSensor() { return isConvertible(); }
	public final boolean usesAmountConversion() { return isConvertible(); }
	public final boolean usesTemperatureConversion() { return isConvertible(); }

	// --- volumes (stored in litres) ---

	public final double convertVolume(final double litres, final boolean round) {
		final double value = litres * volumeFactor;
		return round ? Math.rint(value) : value;
	}

	public final double convertVolume(final Double litres, final boolean round) { return convertVolume(litres.doubleValue(), round); }
	public final float convertVolume(final float litres) { return (float) convertVolume(litres, false); }
	public final float convertAmount(final float litres) { return convertVolume(litres); }
	public final float convertQuantity(final float litres) { return convertVolume(litres); }
	public final float toConvertedValue(final float litres) { return convertVolume(litres); }
	public final double convert(final double litres) { return convertVolume(litres, false); }
	public final int convert(final int litres) { return (int) convertVolume(litres, true); }
	public final int convertAmount(final int litres) { return convert(litres); }
	public final int convertValue(final int litres) { return convert(litres); }
	public final int convertIntValue(final int litres) { return convert(litres); }
	public final int getValue(final int litres) { return convert(litres); }
	public final int toDisplayInt(final int litres) { return convert(litres); }
	public final int toDisplayValue(final int litres) { return convert(litres); }
	public final float convertFloatValue(final float litres) { return convertVolume(litres); }

	public final int getVolumeUnit() { return volumeUnit; }
	public final int getAmountUnit() { return volumeUnit; }
	public final int getUnitRes() { return volumeUnit; }
	public final int getUnitResId() { return volumeUnit; }
	public final int getIntUnit() { return volumeUnit; }
	public final int getFloatUnit() { return volumeUnit; }
	public final int getUnit() { return volumeUnit; }
	public final int getAltUnitRes() { return volumeUnit; }
	public final int quantityUnit() { return volumeUnit; }
	public final int quantityAltUnit() { return volumeUnit; }

	public final String unitLabel() {
		return this == utMetric ? "l" : "gal";
	}

	// --- temperatures (stored in degrees Celsius) ---

	/**
	 * @param absolute true for a temperature, false for a temperature difference (no offset).
	 */
	public final float convertTemperature(final float celsius, final boolean absolute) {
		if (this == utMetric) {
			return celsius;
		}
		return absolute ? celsius * 1.8f + 32f : celsius * 1.8f;
	}

	public final float convertTemperatureValue(final int celsius, final boolean absolute) { return convertTemperature(celsius, absolute); }
	public final float convertLevel(final float celsius) { return convertTemperature(celsius, true); }
	public final float convertLevel(final float celsius, final boolean absolute) { return convertTemperature(celsius, absolute); }
	public final float toDisplayValue(final float celsius) { return convertTemperature(celsius, true); }
	public final float toDisplayValueFlagged(final float celsius, final boolean absolute) { return convertTemperature(celsius, absolute); }
	public final int toDisplayIntFlagged(final int celsius, final boolean absolute) { return Math.round(convertTemperature(celsius, absolute)); }
	public final int formatLevel(final int celsius, final boolean absolute) { return Math.round(convertTemperature(celsius, absolute)); }

	public final int getTemperatureUnit() { return temperatureUnit; }
	public final int getLevelUnit() { return temperatureUnit; }
	public final int levelUnit() { return temperatureUnit; }
	public final int getLevel() { return temperatureUnit; }
	public final int getNameRes() { return temperatureUnit; }

	// --- quantities without an imperial form ---

	public final double convertFlow(final double value) { return value; }
	public final double convertRate(final double value) { return value; }
	public final double scaleValue(final double value) { return value; }
	public final long convertDuration(final long seconds) { return seconds; }
	public final int convertTime(final int value, final boolean round) { return value; }
	public final float convert(final float value, final boolean round) { return round ? Math.round(value) : value; }

	public final int getTimeUnit() { return StringIds.duration_unit; }
	public final int getFlowUnit() { return StringIds.flowRateUnit; }

	// --- detail rows: a remaining volume and a water pressure (bar; psi for utImperial), with units ---

	public final int getFieldValue(final int litres) { return convert(litres); }
	public final int getPadding() { return volumeUnit; }
	public final float getNumber(final float bar) { return this == utMetric ? bar : bar * 14.503774f; }
	public final int getDecimals() { return this == utMetric ? StringIds.pressureUnitBar : StringIds.pressureUnitPsi; }
}
