package app.device3;

import java.util.Date;

import app.api.DeviceInfo;
import app.graph.GraphPoint;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util2.DateUtil;

/**
 * Chart point whose value may be missing. An empty v attribute marks it unset so ValueHistory can
 * fill it in later.
 */
public abstract class TimedValue extends GraphPoint implements XmlPullReader.TagListener {

	protected Date timestamp = null;
	private boolean timestampUnset = true;

	protected TimedValue(int index) {
		super(index, 0f);
	}

	private final void resetValue() {
		timestampUnset = true;
		super.setValue(0f);
	}

	@Override
	public final void setValue(float val) {
		// Any explicit value marks the point as set, including values filled in by interpolation.
		timestampUnset = false;
		super.setValue(val);
	}

	final boolean isTimestampUnset() {
		return timestampUnset;
	}

	@Override
	public final boolean handleAttribute(XmlPullReader parser, int attrIndex) {
		if (parser.isAtAttribute(attrIndex)) {
			if (parser.attributeNameIs("v")) {
				XmlReaderBase.ParserHolder value = parser.getAttribute();

				// An empty attribute resets the value to 0 and marks it unset rather than failing
				// to parse.
				if (value.toString().isEmpty()) {
					resetValue();
				} else
					setValue(value.getFloat());
			} else if (parser.attributeNameIs("dt")) {
				timestamp = DateUtil.parseDate(DeviceInfo.getProtocolDateFormat(), parser.getAttribute().toString());
			} else
				return false;

			return true;
		}

		return false;
	}
}
