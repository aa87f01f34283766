package app.device;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.device2.WaterHardnessSetting;
import app.device4.ValueSink;
import app.request.XmlUtils;
import app.settings3.IntSetting;

/**
 * A position on the hardness scale of a device (its raw or its mix value); it is read from the
 * device value and sent with the setter of the scale it belongs to.
 */
public final class SlotContainer extends IntSetting {

	public SlotContainer(ValueSink owner, Parcel source) {
		// 0 is the default value passed to IntSetting.
		super(owner, source, 0);
	}

	/**
	 * Writes the position with the setter command of the given scale, when it changed.
	 */
	public final void apply(XmlUtils.XmlBuilder builder, Node node, String setter, WaterHardnessSetting scale) {
		// The scale is not used; the setter alone picks the command.
		addCommand(builder, node, setter);
	}

	public final int getIndex(WaterHardnessSetting scale) {
		// Returns the same value whatever scale is passed.
		return getValue();
	}

	/**
	 * Returns whether the position changed.
	 */
	public final boolean setIndex(WaterHardnessSetting scale, int index) {
		return updateValue(index);
	}
}
