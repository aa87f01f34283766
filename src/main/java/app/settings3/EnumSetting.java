/*
 * Base for settings that hold an enum constant. Subclasses supply only the text and config
 * conversions, while this class keeps the value and baseline, parcels them by ordinal and reports
 * changes by identity. Reading from a parcel falls back to the given default through
 * readEnumOrDefault.
 */
package app.settings3;

import android.os.Parcel;

import app.device4.ValueSink;
import app.util.JsonParser;
import app.util.ParcelUtils;

public abstract class EnumSetting<E extends Enum<E>> extends Setting<EnumSetting<E>>
{

    private E value, originalValue;

    EnumSetting(final ValueSink owner, final Parcel source, final E defaultValue)
    {
        super(owner, source);

        if (source == null)
        {
            value = originalValue = defaultValue;

        }
        else
        {
            value = ParcelUtils.readEnumOrDefault(source, defaultValue);
            originalValue = ParcelUtils.readEnumOrDefault(source, defaultValue);
        }
    }

    abstract String formatEnum(final E value);

    protected abstract E parseEnum(final String text);

    protected abstract E readFromConfig(final JsonParser config);

    @Override
    final String getValueString()
    {
        return formatEnum(value);
    }

    @Override
    final boolean hasChanged()
    {
        return (value != originalValue);
    }

    @Override
    public final void parseValue(final String text)
    {
        value = originalValue = parseEnum(text);
    }

    @Override
    final void syncBaseline()
    {
        // Goes through setBothValues, so value and baseline are equal afterwards and hasChanged
        // turns false.
        setBothValues(value);
    }

    @Override
    public final void writeParcel(final Parcel target)
    {
        super.writeParcel(target);

        // Must match the constructor's order: the base changed flag, then the value ordinal, then
        // the baseline ordinal.
        ParcelUtils.writeEnumOrdinal(target, value);
        ParcelUtils.writeEnumOrdinal(target, originalValue);
    }

    public final void setBothValues(final E newValue)
    {
        value = newValue;
        originalValue = newValue;
    }

    /**
     * Unlike setBothValues, this also clears the forced flag set by markChanged, so nothing is
     * pending afterwards.
     */
    public final void applyValue(final E newValue)
    {
        setBothValues(newValue);
        clearChanged();
    }

    @Override
    public final void release()
    {
        super.release();

        value = originalValue;
    }

    public final E getValue()
    {
        return value;
    }

    public final E getOriginalValue()
    {
        return originalValue;
    }

    public final void setFromConfig(final JsonParser config)
    {
        value = originalValue = readFromConfig(config);
    }

    /**
     * Not final, unlike the other setters here. It notifies the owner only when the constant
     * actually differs and leaves the baseline alone, so the change stays pending.
     */
    public boolean updateValue(final E updateValue)
    {
        if (value != updateValue)
        {
            value = updateValue;
            notifyParent();
            return true;
        }

        return false;
    }

}
