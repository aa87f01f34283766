/*
 * A bar chart entry whose y value and date are filled from the "v" and "dt" text children of an
 * XML node. Water values are scaled down, and lastDate stays null until a date is read.
 */
package app.device3;

import java.util.Date;

import app.api.DeviceInfo;
import app.device.StatisticType;
import com.github.mikephil.charting.data.BarEntry;
import app.util.XmlPullReader;
import app.util.XmlReaderBase;
import app.util2.DateUtil;

public abstract class TimedStatistic extends BarEntry implements XmlPullReader.TagListener {

    protected Date lastDate;
    private final StatisticType kind;

    protected TimedStatistic(final int id, final StatisticType kind) {
        super(id, 0);
        lastDate = null;
        this.kind = kind;
    }

    private final void clearValue() { super.setY(0); }

    @Override
    public final void setY(final float value) { super.setY(value); }

    @Override
    public final boolean handleNode(final XmlPullReader reader, final int offset) {
        // Only a text node one level below the given offset is handled; anything else is declined.
        if (reader.isAtText(offset + 1)) {
            if (reader.nodeNameIs("v")) {
                // For stWater a "v" of 2500 gives y = 2.5. An empty value resets y to 0 instead of
                // being parsed.
                final XmlReaderBase.TextValue value = reader.getTextValue();
                // water values are delivered scaled by 1000
                if (value.toString().isEmpty()) clearValue(); else setY(value.getFloat() / (kind == StatisticType.stWater ? 1000 : 1));
            } else if (reader.nodeNameIs("dt")) {
                lastDate = DateUtil.parseDate(DeviceInfo.createDateFormat(), reader.getTextValue().toString());
            } else return false;
            return true;
        }
        return false;
    }
}
