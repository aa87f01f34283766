/*
 * Integer setting with a current value and a baseline. parseValue and setFromConfig load both,
 * updateValue changes only the current value and notifies the owner, and applyValue sets both and
 * clears the forced flag so nothing stays pending. The parcel order is base flag, value, baseline.
 */
package app.settings3;

import android.os.Parcel;

import app.device4.ValueSink;
import app.util.JsonParser;
import app.util.ParcelUtils;
import app.util2.StringUtils;

public class IntSetting extends Setting<IntSetting>
{

    private int value, originalValue;

    public IntSetting(final ValueSink owner, final Parcel source, final int defaultValue)
    {
        super(owner, source);

        if (source == null)
        {
            value = originalValue = defaultValue;

        }
        else
        {
            value = ParcelUtils.readInt(source);
            originalValue = ParcelUtils.readInt(source);
        }
    }

    /**
     * Not final, so subclasses can change how the number is sent; ReminderSetting does so.
     */
    @Override
    public String getValueString()
    {
        return ("" + value);
    }

    @Override
    public final boolean hasChanged()
    {
        return (value != originalValue);
    }

    @Override
    public final void parseValue(final String text)
    {
        // Localised text goes through StringUtils.fromLocalisedStringAsInt and becomes the new
        // baseline too, so a parsed value is not pending.
        value = originalValue = StringUtils.fromLocalisedStringAsInt(text);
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

        ParcelUtils.writeInt(target, value);
        ParcelUtils.writeInt(target, originalValue);
    }

    public final void applyValue(final int newValue)
    {
        value = originalValue = newValue;
        clearChanged();
    }

    @Override
    public final void release()
    {
        super.release();

        value = originalValue;
    }

    public final int getValue()
    {
        return value;
    }

    public final void setFromConfig(final JsonParser config)
    {
        value = originalValue = config.getValue().asInt();
    }

    public final boolean updateFrom(final IntSetting from)
    {
        return updateValue(from.getValue());
    }

    /**
     * Returns true only when the value differed; updating 5 to 5, for example, neither notifies
     * the owner nor makes anything pending.
     */
    public final boolean updateValue(final int newValue)
    {
        if (value != newValue)
        {
            value = newValue;
            notifyParent();
            return true;
        }

        return false;
    }

}
