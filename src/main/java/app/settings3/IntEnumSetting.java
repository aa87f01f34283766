/*
 * Enum setting whose text and config forms are integers. Subclasses map between ints and
 * constants: text parsed by StringUtils.fromLocalisedStringAsInt goes through enumFromInt, and
 * formatEnum writes intFromEnum as a decimal.
 */
package app.settings3;

import android.os.Parcel;

import app.device4.ValueSink;
import app.util.JsonParser;
import app.util2.StringUtils;

public abstract class IntEnumSetting<E extends Enum<E>> extends EnumSetting<E>
{

    protected IntEnumSetting(final ValueSink owner, final Parcel source, final E defaultValue)
    {
        super(owner, source, defaultValue);
    }

    protected abstract E enumFromInt(final int value);

    protected abstract int intFromEnum(final E value);

    @Override
    protected final E parseEnum(final String text)
    {
        return enumFromInt(StringUtils.fromLocalisedStringAsInt(text));
    }

    @Override
    final String formatEnum(final E value)
    {
        return "" + intFromEnum(value);
    }

    @Override
    protected final E readFromConfig(final JsonParser config)
    {
        // Config values are read with asInt and mapped the same way as parsed text.
        return enumFromInt(config.getValue().asInt());
    }

}
