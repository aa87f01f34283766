/*
 * A chart entry whose x is the index given at construction and whose y comes from the v attribute,
 * with a date from dt. The timestampUnset flag is cleared by any setY and set only by an empty v,
 * which also sets y to 0.
 */
package app.device3;

import java.util.Date;

import app.api.DeviceInfo;
import com.github.mikephil.charting.data.Entry;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util2.DateUtil;

public abstract class TimedValue extends Entry implements XmlPullReader.TagListener {

	protected Date timestamp = null;
	private boolean timestampUnset = true;

	protected TimedValue(int index) {
		super(index, 0f);
	}

	private final void resetValue() {
		timestampUnset = true;
		super.setY(0f);
	}

	@Override
	public final void setY(float val) {
		timestampUnset = false;
		super.setY(val);
	}

	final boolean isTimestampUnset() {
		return timestampUnset;
	}

	@Override
	public final boolean handleNode(XmlPullReader parser, int attrIndex) {
		if (parser.isAtAttribute(attrIndex)) {
			if (parser.attributeNameIs("v")) {
				XmlPullReader.ParserHolder value = parser.getAttribute();

				if (value.toString().isEmpty()) {
					resetValue();
				} else
					setY(value.getFloat());
			} else if (parser.attributeNameIs("dt")) {
				// Parsed with the format from DeviceInfo.createDateFormat; the flag is not
				// affected by dt.
				timestamp = DateUtil.parseDate(DeviceInfo.createDateFormat(), parser.getAttribute().toString());
			} else
				return false;

			return true;
		}

		return false;
	}
}
