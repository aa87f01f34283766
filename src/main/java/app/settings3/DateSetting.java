/*
 * Date-valued setting that uses the same current-and-baseline scheme as the other settings and
 * starts as null when not read from a parcel. Both hasChanged and updateValue compare with
 * DateUtil.isSameInstant, so two distinct Date objects at the same instant count as unchanged.
 */
package app.settings3;

import android.os.Parcel;

import app.device4.ValueSink;
import app.request.XmlUtils;
import app.util.ParcelUtils;
import app.util2.DateUtil;
import app.util2.StringUtils;

import java.util.Date;

public final class DateSetting extends Setting<DateSetting>
{

    private Date value, originalValue;

    public DateSetting(final ValueSink owner, final Parcel source)
    {
        super(owner, source);

        if (source == null)
        {
            value = originalValue = null;

        }
        else
        {
            value = ParcelUtils.readDate(source);
            originalValue = ParcelUtils.readDate(source);
        }
    }

    @Override
    public final String getValueString()
    {
        // If DateUtil.formatDotted returns null, an empty string is sent instead.
        return StringUtils.nullToEmpty(DateUtil.formatDotted(value));
    }

    @Override
    public final boolean hasChanged()
    {
        return !DateUtil.isSameInstant(value, originalValue);
    }

    @Override
    public final void parseValue(final String text)
    {
        value = originalValue = XmlUtils.parseDate(text);
    }

    @Override
    final void syncBaseline()
    {
        originalValue = value;
    }

    @Override
    public final void writeParcel(final Parcel target)
    {
        super.writeParcel(target);

        // Written as nullable dates in the order the constructor reads them: value, then baseline.
        ParcelUtils.writeNullableDate(target, value);
        ParcelUtils.writeNullableDate(target, originalValue);
    }

    public final Date getValue()
    {
        return value;
    }

    @Override
    public final void release()
    {
        super.release();

        // release clears the forced flag in Setting and restores the baseline date, discarding an
        // unsent edit.
        value = originalValue;
    }

    public final boolean updateValue(final Date newValue)
    {
        if (!DateUtil.isSameInstant(value, newValue))
        {
            value = newValue;
            notifyParent();
            return true;
        }

        return false;
    }

}
