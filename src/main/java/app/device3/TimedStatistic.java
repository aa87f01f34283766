package app.device3;

import java.util.Date;

import app.api.DeviceInfo;
import app.device4.StatisticKind;
import app.entry.ValueEntry;
import app.util.XmlPullReader;
import app.util2.DateUtil;

/**
 * One timed value with its date, read from the v and dt child tags.
 */
public abstract class TimedStatistic extends ValueEntry implements XmlPullReader.TagListener {

    protected Date lastDate;
    private final StatisticKind kind;

    protected TimedStatistic(final int id, final StatisticKind kind) {
        super(id, 0);
        lastDate = null;
        this.kind = kind;
    }

    private final void clearValue() { super.setValue(0); }

    @Override
    public final void setValue(final float value) { super.setValue(value); }

    @Override
    public final boolean applyRecord(final XmlPullReader reader, final int offset) {
        // Only tags at the given level are consumed; anything else returns false.
        if (reader.matchesLevel(offset)) {
            if (reader.isName("v")) {
                final XmlPullReader.ParserHolder value = reader.getValue();
                // water values are delivered scaled by 1000
                if (value.toString().isEmpty()) clearValue(); else setValue(value.getFloat() / (kind == StatisticKind.stWater ? 1000 : 1));
            } else if (reader.isName("dt")) {
                // The date is parsed with a fresh format from DeviceInfo on each dt tag.
                lastDate = DateUtil.parseDate(DeviceInfo.createDateFormat(), reader.getValue().toString());
            } else return false;
            return true;
        }
        return false;
    }
}
