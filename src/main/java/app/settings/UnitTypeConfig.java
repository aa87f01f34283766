/*
 * Reads the "unitType" attribute through SensorInfo.fromName on the attribute's toString value;
 * without that attribute getUnitType returns SensorInfo.DEFAULT.
 */
package app.settings;

import app.text2.SensorInfo;
import app.util.XmlAttrReader;

public final class UnitTypeConfig implements XmlAttrReader.ValueItem {
	/** Unit types **/
	private SensorInfo unitType = SensorInfo.DEFAULT;

	UnitTypeConfig() {
		super();
	}

	public final SensorInfo getUnitType() {
		return unitType;
	}

	@Override
	public final boolean handleNode(final XmlAttrReader input, final int eventType) {
		if(input.isAtAttribute(eventType)
			&& input.attributeNameIs("unitType")) {
			unitType = SensorInfo.fromName(input.getAttribute().toString());
			return true;
		}
		return false;
	}
}
