/*
 * Makes a chart bar entry that fills itself from XML attributes while the document is read.
 * handleNode sets the bar height from the v attribute and the timestamp from dt, and it returns
 * false for anything else so other listeners can take it.
 */
package app.device3;

import java.util.Date;

import app.api.DeviceInfo;
import app.util.XmlPullReader;
import app.util2.DateUtil;
import com.github.mikephil.charting.data.BarEntry;

public abstract class TimedReading extends BarEntry
implements XmlPullReader.TagListener
{
	protected Date timestamp = null;
	
	protected TimedReading(int daysAgo)
	{
		// The day offset becomes the entry's x value and the height starts at zero.
		super(daysAgo, 0);
	}
	
	private void setZero()
	{
		super.setY(0);
	}
	
	@Override
	public final void setY(float value)
	{
		super.setY(value);
	}
	
	@Override
	public final boolean handleNode(XmlPullReader parser, int token)
	{
		if (parser.isAtAttribute(token)) {
			if (parser.attributeNameIs("v")) {
				XmlPullReader.ParserHolder holder = parser.getAttribute();
				// An empty v attribute gives a height of zero instead of a parse attempt.
				if (holder.toString().isEmpty()) {
					setZero();
				} else {
					float value = holder.getFloat();
					
					// the value arrives in milliseconds
					setY(value / 1000.0f);
				}
				return true;
			}
			
			if (parser.attributeNameIs("dt")) {
				// The timestamp is parsed with the date format from DeviceInfo.createDateFormat.
				timestamp = DateUtil.parseDate(DeviceInfo.createDateFormat(), parser.getAttribute().toString());
				return true;
			}
		}
		
		return false;
	}
}
