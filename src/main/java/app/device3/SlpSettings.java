/*
 * Wraps one integer setting tied to the SLP tag: getSLP read from XML or from JSON config updates
 * it, and applyTo sends it back as setSLP. An XML match also passes the node to applyXml, an empty
 * hook that subclasses can override to read more attributes. Parceling and release go straight to
 * the setting.
 */
package app.device3;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.device4.Attachable;
import app.device4.MatcherUtils.RuleChecker;
import app.device4.NodeMatcher;
import app.device4.NodeUtils;
import app.device4.NodeUtils.NodeApplier;
import app.device4.NodeUtils.Releasable;
import app.device4.ValueSink;
import app.callbacks.ParcelWritable;
import app.settings3.IntSetting;
import app.util.JsonParser;
import app.request.XmlUtils.XmlBuilder;

public abstract class SlpSettings implements ValueSink, Attachable, NodeMatcher, NodeApplier, RuleChecker, Releasable, ParcelWritable {
	protected final IntSetting linkedValue;
	
	protected SlpSettings(Parcel source) {
		// Passes this as owner, so the setting reports changes to this object as its ValueSink.
		linkedValue = new IntSetting(this, source, 0);
	}//end Parcel constructor
	
	@Override public void applyTo(final XmlBuilder target, final Node cfg) {
		linkedValue.addCommand(target, cfg, "setSLP");
	}//end applyTo()
	
	@Override public boolean matches(final Node n, final String name, final String val) {
		if(name.equalsIgnoreCase("getSLP")) {
			linkedValue.parseValue(val);
			applyXml(n); return true;
		} else return false;
	}//end matches()
	
	protected void applyXml(final Node n) { }
	
	public final void applyLockable(final LockableStringList target) { }
	@Override public final boolean check(final JsonParser source, final int keyBegin) {
		// Matches only when the key at keyBegin is the string getSLP; the value is then read from
		// the config source.
		if(source.isStringAt(keyBegin) && source.textEquals("getSLP")) {
			linkedValue.setFromConfig(source);
			return true;
		}//end if
		else return false; //not found
	}//end check()
	
	@Override public void writeParcel(final Parcel target) {
		linkedValue.writeParcel(target);
	}//end writeParcel()
	
	@Override public void release() {
		NodeUtils.releaseOne(linkedValue);
	}
	
}//end SlpSettings
