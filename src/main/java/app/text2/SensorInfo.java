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
	/**
	 * One US gallon is 3.785411784 litres, so 10 l shows as about 2.64 gal.
	 */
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
		// Names are compared exactly, so null or a name in another case gives DEFAULT.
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

	// --- state ---

	/**
	 * @return whether displayed values differ from the stored metric ones.
	 */
	public final boolean isConvertible() {
		return this != utMetric;
	}

	public final boolean isMetric() { return this == utMetric; }

	// --- volumes (stored in litres) ---

	public final double convertVolume(final double litres, final boolean round) {
		final double value = litres * volumeFactor;
		// Math.rint rounds halves to the even neighbour: 2.5 gives 2.0 and 3.5 gives 4.0.
		return round ? Math.rint(value) : value;
	}

	public final float convertVolume(final float litres) { return (float) convertVolume(litres, false); }
	public final double convert(final double litres) { return convertVolume(litres, false); }
	/**
	 * Goes through rint, so 10 l in utImperial (about 2.64 gal) gives 3.
	 */
	public final int convert(final int litres) { return (int) convertVolume(litres, true); }

	public final int getVolumeUnit() { return volumeUnit; }

	public final String unitLabel() {
		// Hard-coded abbreviations, not the string resource held in volumeUnit.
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
		// 20 °C gives 68 °F. A difference of 10 °C gives 18 °F, without the 32 offset.
		return absolute ? celsius * 1.8f + 32f : celsius * 1.8f;
	}

	public final float convertLevel(final float celsius) { return convertTemperature(celsius, true); }
	/**
	 * Math.round rounds halves up, unlike the volume rounding. 37 °C is 98.6 °F and shows as 99.
	 */
	public final int formatLevel(final int celsius, final boolean absolute) { return Math.round(convertTemperature(celsius, absolute)); }

	public final int getTemperatureUnit() { return temperatureUnit; }

	// --- quantities without an imperial form ---

	public final double convertFlow(final double value) { return value; }
	public final long convertDuration(final long seconds) { return seconds; }
	public final int convertTime(final int value, final boolean round) { return value; }
	/**
	 * Only rounds; the unit system never changes the value.
	 */
	public final float convert(final float value, final boolean round) { return round ? Math.round(value) : value; }

	public final int getTimeUnit() { return StringIds.duration_unit; }
	public final int getFlowUnit() { return StringIds.flowRateUnit; }

	// --- detail rows: a water pressure (bar; psi for utImperial) and its unit ---

	public final float getNumber(final float bar) { return this == utMetric ? bar : bar * 14.503774f; }
	/**
	 * Returns the string id of the pressure unit, not a number of decimals.
	 */
	public final int getDecimals() { return this == utMetric ? StringIds.pressureUnitBar : StringIds.pressureUnitPsi; }
}
