/*
 * Device settings made of three parts: a channel list of profiles, a scheduled self-learning phase
 * and a shutter-state limits record. Parceling, XML output and release each fan out to the parts
 * in a fixed order: profiles, then self-learning, then limits. Parsing tries the superclass first,
 * then either part, then the getVLV tag for the limits. Once loading is complete, the limits
 * record is told to start motion.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.chart.ScheduleHelper.DeviceWithStatus;
import app.chart.SettingsScreens.AbstractSettings;
import app.device3.ChannelSettings.ChannelList;
import app.util3.Converter.Mapper;
import app.device4.MatcherUtils;
import app.device4.NodeUtils;
import app.callbacks.ParcelWritable.ParcelWriters;
import app.device2.ShutterState.ShutterStateRecord;
import app.request.XmlUtils.XmlBuilder;

public abstract class ProfiledSettings<Profiles extends ChannelList, SelfLearningPhase extends ScheduledSettings>
	extends AbstractSettings<DeviceWithStatus> {
	protected final Profiles profiles;
	protected final SelfLearningPhase selfLearning;
	protected final ShutterStateRecord limits;
	
	/**
	 * Both mappers read from the same Parcel one after the other, so their order must match the
	 * order writeMany uses in writeParcel.
	 */
	protected ProfiledSettings(final Parcel source, final DeviceWithStatus device,
		final Mapper<Parcel, ? extends Profiles> profilesMapper, final Mapper<Parcel, ? extends SelfLearningPhase> selfLearningMapper) {
		super(source, device);
		profiles = profilesMapper.map(source);
		selfLearning = selfLearningMapper.map(source);
		limits = new ShutterStateRecord(this, source);
		
		// Attaching only after all three fields exist lets the parts report back to a fully built
		// object.
		profiles.attach(this);
		selfLearning.attach(this);
	}//end Parcel constructor
	
	@Override protected final void appendXml(final XmlBuilder parent, final Node cfg) {
		super.appendXml(parent, cfg);
		profiles.applyTo(parent, cfg);
		selfLearning.applyTo(parent, cfg);
		limits.addCommand(parent, cfg, "setAB");
	}//end appendXml()
	
	@Override protected final boolean parseAttribute(final Node n, final String name, final String val) {
		// matchEither offers the tag to profiles and self-learning before this class checks the
		// limits tag.
		if(super.parseAttribute(n, name, val)) return true;
		else if(MatcherUtils.matchEither(n, name, val, profiles, selfLearning)) return true;
		else if(name.equalsIgnoreCase("getVLV")) limits.parseValue(val);
		else return false; //not found
		return true; //any other case
	}//end parseAttribute()
	
	@Override protected final void onLoadComplete() {
		// Runs after the superclass has finished its own load handling.
		super.onLoadComplete(); limits.startMotion();
	}//end onLoadComplete()
	
	
	@Override public final void writeParcel(final Parcel target) {
		super.writeParcel(target); ParcelWriters.writeMany(target, profiles, selfLearning, limits);
	}//end writeParcel()
	
	@Override public final void release() {
		super.release(); NodeUtils.releaseEach(profiles, selfLearning, limits);
	}
	
}//end ProfiledSettings
