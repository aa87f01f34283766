/*
 * Zone settings that turn the first positive zone value into a level from 1 to 99 and format it
 * with a singular or plural unit. One attached ValueSink is notified when isAtLevel finds the
 * stored level unchanged but different from the level read back.
 */
package app.chart;

import android.content.Context;
import android.os.Parcel;
import app.callbacks.ContextHolder;
import app.device3.ZoneSettingsBase;
import app.device4.ValueSink;
import resources2.StringIds;
import app.settings3.IntSetting;
import app.util3.Converter;

public final class WaterLevel extends ZoneSettingsBase {

    /**
     * Unparcels through the private constructor; listener stays null until attach is called.
     */
    static final Converter.Mapper<Parcel, WaterLevel> creator = WaterLevel::new;

    private ValueSink listener;

    private WaterLevel(Parcel in) {
        super(in);
        this.listener = null;
    }

    /**
     * The singular unit is used only for exactly 1; 0 and every other value use the plural.
     */
    private static String formatLevel(Context context, int level) {
        return app.util2.StringUtils.formatInt(level) +
                ' ' +
                app.util2.StringUtils.getResourceStringOrEmpty(context,
                        level == 1 ? StringIds.levelSingular : StringIds.levelPlural
                );
    }

    static String formatLevelFor(ContextHolder contextHolder, int value) {
        return formatLevel(contextHolder.getContext(), value);
    }

    /**
     * Stops at the first positive value, and 100 or more then gives 0 rather than looking further,
     * so {0, 150, 20} gives 0.
     */
    private int firstValidLevel() {
        for (int value : zoneValues)
            if (value > 0)
                return (value < 100) ? value : 0;
        return 0;
    }

    public int getDepth() {
        return result;
    }

    public String formatCurrent(Context context) {
        return formatLevel(context, firstValidLevel());
    }

    public int getCurrentLevel() {
        // Applies the same rule over the zoneSensors settings instead of zoneValues.
        for (IntSetting setting : zoneSensors) {
            int value = setting.getValue();
            if (value > 0)
                return (value < 100) ? value : 0;
        }
        return 0;
    }

    public String formatCurrentLabel(Context context) {
        return app.util2.StringUtils.formatInt(getCurrentLevel()) + " " +
                app.util2.StringUtils.getResourceStringOrEmpty(context, StringIds.levelUnit);
    }

    @Override
    public void attach(ValueSink listener) {
        this.listener = listener;
    }

    public boolean isAtLevel(int level) {
        // Writes level to the first sensor and returns true without notifying when that update
        // reports a change. Otherwise, if level still differs from getCurrentLevel (for example
        // 150 reads back as 0), the listener is notified and true is returned.
        if (zoneSensors[0].updateValue(level))
            return true;
        if (level != getCurrentLevel()) {
            accept(this);
            return true;
        }
        return false;
    }

    @Override
    public void accept(Object value) {
        if (listener != null)
            listener.accept(this);
    }

}
