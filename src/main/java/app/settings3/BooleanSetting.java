/*
 * Boolean setting with a current value and a baseline; it is pending while the two differ or while
 * the base forced flag is set. parseValue and setFromConfig load both halves, so loaded values are
 * not pending, whereas updateValue moves only the current value and notifies the owner. Parcels
 * hold the base flag, then the value, then the baseline.
 */
package app.settings3;

import android.os.Parcel;

import app.device4.ValueSink;
import app.util.ParcelUtils;
import app.util.JsonParser;
import app.util2.StringUtils;

public class BooleanSetting extends Setting<BooleanSetting>
{

    private boolean value, originalValue;

    public BooleanSetting(final ValueSink owner, final Parcel source, final boolean defaultValue)
    {
        super(owner, source);

        if (source == null)
        {
            value = originalValue = defaultValue;

        }
        else
        {
            value = ParcelUtils.readBoolean(source);
            originalValue = ParcelUtils.readBoolean(source);
        }
    }

    /**
     * Reads the presence boolean written by writeNullable: a null parcel or false gives null, and
     * true builds the setting from the rest of the parcel, where the false default goes unused.
     */
    public final static BooleanSetting fromParcel(final ValueSink owner, final Parcel source)
    {
        return (source == null ? null : ParcelUtils.readBoolean(source)
                        ? new BooleanSetting(owner, source, false)
                        : null);
    }

    public final static void writeNullable(final BooleanSetting value, final Parcel target)
    {
        if (value == null)
        {
            // A lone false marks the setting as absent, so fromParcel returns null for it.
            ParcelUtils.writeBoolean(target, false);
        }
        else
        {
            ParcelUtils.writeBoolean(target, true);

            value.writeParcel(target);
        }
    }

    @Override
    String getValueString()
    {
        // Sent as "1" or "0".
        return (value ? "1" : "0");
    }

    @Override
    boolean hasChanged()
    {
        return (value != originalValue);
    }

    @Override
    public final void parseValue(final String text)
    {
        value = originalValue = StringUtils.toBoolean(text);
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

        ParcelUtils.writeBoolean(target, value);
        ParcelUtils.writeBoolean(target, originalValue);
    }

    public final boolean getValue()
    {
        return value;
    }

    @Override
    public final void release()
    {
        super.release();

        // Drops any unsent edit: Setting clears the forced flag and the value goes back to the
        // baseline.
        value = originalValue;
    }

    public final void setFromConfig(final JsonParser config)
    {
        value = originalValue = config.getValue().isTrue();
    }

    public final boolean setValueFrom(final BooleanSetting other)
    {
        return updateValue(other.getValue());
    }

    public final boolean updateValue(final boolean newValue)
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
