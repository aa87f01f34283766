/*
 * Device settings with a process phase, a water hardness unit, a subclass-specific reservoir and
 * five integer settings. Each IntSetting pairs a getXXX tag read in parseAttribute with a setXXX
 * command written in appendXml. The Parcel order is superclass, phase, hardness unit, reservoir,
 * then the five settings in declaration order; the constructor and writeParcel must agree on it.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.chart.ScheduleHelper.Device;
import app.util3.Converter.Mapper;
import app.device4.NodeUtils;
import app.callbacks.ParcelWritable.ParcelWriters;
import app.settings3.IntSetting;
import app.device2.WaterHardnessUnit;
import app.util2.StringUtils;
import app.util.ParcelUtils;
import app.request.XmlUtils.XmlBuilder;

public abstract class SaltedSettings<GeneralData extends AlarmDeviceBase<?>, SaltReservoir extends ZoneSettingsBase>
	extends Device<GeneralData> {
	protected int phase;
	protected WaterHardnessUnit hardnessUnit;
	protected final SaltReservoir reservoir;
	protected final IntSetting inWaterHeat, outWaterHeat, returnTemp, returnHeat, returnPressure;
	
	protected SaltedSettings(final Parcel source, final GeneralData info, final Mapper<Parcel, ? extends SaltReservoir> reservoirMapper) {
		super(source, info);
		// A null source gives defaults; the reservoir and the settings still receive the null
		// source and are built blank.
		if(source == null) { phase = 0; hardnessUnit = WaterHardnessUnit.whUnknown; }
		else {
			phase = ParcelUtils.readInt(source);
			// whUnknown is supplied as the default for the stored ordinal.
			hardnessUnit = ParcelUtils.readEnumOrDefault(source, WaterHardnessUnit.whUnknown);
		}
		reservoir = reservoirMapper.map(source);
		// Created in the same order in which writeParcel writes them.
		inWaterHeat = new IntSetting(this, source, 0); outWaterHeat = new IntSetting(this, source, 0);
		returnTemp = new IntSetting(this, source, 0); returnHeat = new IntSetting(this, source, 0);
		returnPressure = new IntSetting(this, source, 0);
		// Attached after construction so the reservoir can report changes back to this object.
		reservoir.attach(this);
	}//end Parcel constructor
	
	@Override protected void appendXml(final XmlBuilder parent, final Node cfg) {
		super.appendXml(parent, cfg);
		reservoir.applyTo(parent, cfg);
		inWaterHeat.addCommand(parent, cfg, "setIWH"); outWaterHeat.addCommand(parent, cfg, "setOWH");
		returnTemp.addCommand(parent, cfg, "setRTM"); returnHeat.addCommand(parent, cfg, "setRTH");
		returnPressure.addCommand(parent, cfg, "setRPD");
	}//end appendXml()
	
	@Override protected boolean parseAttribute(final Node n, final String name, final String val) {
		if(super.parseAttribute(n, name, val)) return true;
		else if(reservoir.matches(n, name, val)) return true;
		else if(name.equalsIgnoreCase("getPRS")) phase = StringUtils.fromLocalisedStringAsInt(val);
		else if(name.equalsIgnoreCase("getWHU")) hardnessUnit = WaterHardnessUnit.findByCode(StringUtils.fromLocalisedStringAsInt(val), false);
		else {
			// Picks one of the five settings by tag, so a single parseValue call serves all of
			// them; an unknown tag returns false before any value is parsed.
			final IntSetting target;
			if(name.equalsIgnoreCase("getIWH")) target = inWaterHeat;
			else if(name.equalsIgnoreCase("getOWH")) target = outWaterHeat;
			else if(name.equalsIgnoreCase("getRTM")) target = returnTemp;
			else if(name.equalsIgnoreCase("getRTH")) target = returnHeat;
			else if(name.equalsIgnoreCase("getRPD")) target = returnPressure;
			else return false; //not found
			target.parseValue(val);
		}
		return true;
	}//end parseAttribute()
	
	@Override public void writeParcel(final Parcel target) {
		super.writeParcel(target);
		// The unit is written as its ordinal, which the constructor reads back with
		// readEnumOrDefault.
		ParcelUtils.writeInt(target, phase); ParcelUtils.writeEnumOrdinal(target, hardnessUnit);
		ParcelWriters.writeMany(
			target, reservoir, inWaterHeat, outWaterHeat, returnTemp, returnHeat, returnPressure
		);
	}//end writeParcel()
	
	@Override public void release() {
		super.release(); NodeUtils.releaseEach(reservoir, inWaterHeat, outWaterHeat, returnTemp, returnHeat, returnPressure);
	}
	
}//end SaltedSettings
