/*
 * String setting whose current value and baseline are compared null-safely. Text that comes in
 * through parseValue or updateValue has null turned into the empty string, while the constructor
 * default and config text are stored as given.
 */
package app.settings3;

import android.os.Parcel;

import app.device4.ValueSink;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public final class StringSetting extends Setting<StringSetting>
{

    private String value, originalValue;

    public StringSetting(final ValueSink owner, final Parcel source, final String defaultValue)
    {
        super(owner, source);

        if (source == null)
        {
            value = originalValue = defaultValue;

        }
        else
        {
            value = ParcelUtils.readStringValue(source);
            originalValue = ParcelUtils.readStringValue(source);
        }
    }

    @Override
    final String getValueString()
    {
        return value;
    }

    @Override
    final boolean hasChanged()
    {
        // Compared with StringUtils.equalsNullSafe, so a null value and a null baseline count as
        // equal.
        return !StringUtils.equalsNullSafe(value, originalValue);
    }

    @Override
    public final void parseValue(final String text)
    {
        // Null text is stored as the empty string, in both the value and the baseline.
        value = originalValue = StringUtils.nullToEmpty(text);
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

        ParcelUtils.writeString(target, value);
        ParcelUtils.writeString(target, originalValue);
    }

    public final String getValue()
    {
        return value;
    }

    @Override
    public final void release()
    {
        super.release();

        value = originalValue;
    }

    public final void setFromConfig(final JsonParser config)
    {
        // Takes the config value's toString() as both value and baseline.
        value = originalValue = config.getValue().toString();
    }

    public final boolean updateFrom(final StringSetting from)
    {
        return updateValue(from.getValue());
    }

    public final boolean updateValue(final String newValue)
    {
        final String text = StringUtils.nullToEmpty(newValue);

        // Because the input is normalised first, null and "" count as the same value; updating ""
        // with null, for example, returns false and notifies no one.
        if (StringUtils.equalsNullSafe(value, text))
        {
            return false;
        }

        value = text;
        notifyParent();
        return true;
    }

}
