/*
 * Holds three zone values, three zone sensor settings and a result code. The getSS1 to getSS3 and
 * getRES tags set plain ints, getSV1 to getSV3 feed the sensor settings, and applyTo sends each
 * sensor back as an indexed setSV command. The Parcel order is the int array, then the result,
 * then the three sensors.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.device4.Attachable;
import app.device4.NodeMatcher;
import app.device4.NodeUtils;
import app.device4.NodeUtils.NodeApplier;
import app.device4.ValueSink;
import app.callbacks.ParcelWritable;
import app.callbacks.ParcelWritable.ParcelWriters;
import app.settings3.IntSetting;
import app.util2.StringUtils;
import app.util.ParcelUtils;
import app.request.XmlUtils.XmlBuilder;

public abstract class ZoneSettingsBase implements NodeMatcher, NodeApplier, ValueSink, Attachable, ParcelWritable {
	/**
	 * The length of this array fixes the zone count at three, both for the sensor array and for
	 * every loop.
	 */
	protected final int[] zoneValues = {0,0,0};
	protected final IntSetting[] zoneSensors = new IntSetting[zoneValues.length];
	protected int result;
	
	protected ZoneSettingsBase(Parcel source) {
		if(source == null) result = 0;
		else {
			// readIntArray fills the existing array, so the Parcel must hold exactly three ints,
			// as written by writeIntArray.
			source.readIntArray(zoneValues);
			result = ParcelUtils.readInt(source);
		}
		// Sensors are created even for a null source, in which case they are blank settings.
		for(int i = 0; i < zoneValues.length; i++) zoneSensors[i] = new IntSetting(this, source, 0);
	}//end Parcel constructor
	
	@Override public final void applyTo(final XmlBuilder parent, final Node cfg) {
		// Indexes are one-based on the wire: zone 0 is sent as setSV with index 1.
		for(int i = 0; i < zoneValues.length; i++) zoneSensors[i].addIndexedCommand(parent, cfg, "setSV", i + 1);
	}//end applyTo()
	
	@Override public final boolean matches(final Node n, final String name, final String value) {
		if(name.equalsIgnoreCase("getSS1")) zoneValues[0] = StringUtils.fromLocalisedStringAsInt(value);
		else if(name.equalsIgnoreCase("getSS2")) zoneValues[1] = StringUtils.fromLocalisedStringAsInt(value);
		else if(name.equalsIgnoreCase("getSS3")) zoneValues[2] = StringUtils.fromLocalisedStringAsInt(value);
		else if(name.equalsIgnoreCase("getSV1")) zoneSensors[0].parseValue(value);
		else if(name.equalsIgnoreCase("getSV2")) zoneSensors[1].parseValue(value);
		else if(name.equalsIgnoreCase("getSV3")) zoneSensors[2].parseValue(value);
		else if(name.equalsIgnoreCase("getRES")) result = StringUtils.fromLocalisedStringAsInt(value);
		else return false; //not found
		return true;
	}//end matches()
	
	@Override public final void writeParcel(final Parcel target) {
		target.writeIntArray(zoneValues);
		ParcelUtils.writeInt(target, result);
		ParcelWriters.writeArray(target, zoneSensors);
	}//end writeParcel()
	
	@Override public final void release() { NodeUtils.releaseEach(zoneSensors); }
	
}//end ZoneSettingsBase
