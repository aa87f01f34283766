/*
 * Boolean setting that starts false and sends an empty value, acting as a trigger; only a switch
 * to true counts as a change.
 */
package app.settings3;

import android.os.Parcel;

import app.device4.ValueSink;
import app.util.ParcelUtils;

public final class FlagSetting extends BooleanSetting
{

    public FlagSetting(final ValueSink owner, final Parcel source)
    {
        super(owner, source, false);
    }

    public final static FlagSetting fromParcel2(final ValueSink owner, final Parcel source)
    {
        return (source == null ? null : ParcelUtils.readBoolean(source)
                        ? new FlagSetting(owner, source)
                        : null);
    }

    public final static void writeNullable(final FlagSetting value, final Parcel target)
    {
        BooleanSetting.writeNullable(value, target);
    }

    @Override
    final String getValueString()
    {
        return "";
    }

    @Override
    final boolean hasChanged()
    {
        // Example: baseline false and value true report a change, while baseline true and value
        // false do not, unless markChanged forced one.
        return (super.hasChanged() && getValue());
    }

}
