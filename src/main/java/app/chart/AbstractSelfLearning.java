package app.chart;

import android.os.Parcel;

import app.device3.AlarmDeviceBase;
import app.device3.BaseSensorReading;
import app.device3.ScheduledSettings;
import app.formatter.IntRangeFormatter;
import app.picker.PickerColumn;
import app.util3.Converter;
import widget.range.RangeBase;

/**
 * A leak-protection device with a self-learning phase: its profiles, the self-learning data and
 * the display rotation (SRO, in degrees) on top of the sensor reading base.
 */
public abstract class AbstractSelfLearning<GeneralData extends AlarmDeviceBase<?>, SelfLearningPhase extends ScheduledSettings>
        extends BaseSensorReading<GeneralData, ReminderItem.ReminderList, SelfLearningPhase, BaseSensorReading.SensorBase> {

    /**
     * The pressure, temperature and conductivity readings (BAR, CEL, CND).
     */
    private static final Converter.Mapper<Parcel, BaseSensorReading.SensorBase> SENSOR_FACTORY = parcel -> new BaseSensorReading.SensorBase(parcel) {};

    /**
     * Without hasTruthMode the device reports no sensor readings.
     */
    protected AbstractSelfLearning(Parcel parcel, GeneralData generalData, Converter.Mapper<Parcel, ? extends SelfLearningPhase> phaseConstructor, boolean hasTruthMode) {
        super(parcel, generalData, ReminderItem.ReminderList.parcelFactory, phaseConstructor, hasTruthMode ? SENSOR_FACTORY : null);
    }

    public final ReminderItem.ReminderList getProfiles() {
        return profiles;
    }

    public final int getAngle() {
        return sroData.getValue();
    }

    /**
     * The display rotations 0, 90, 180 and 270 degrees, at the current one.
     */
    public final PickerColumn buildAngleGauge() {
        // From 0 to 270 in steps of 90, four entries, matching the offset clamp to 0..3 below.
        final RangeBase range = IntRangeFormatter.createRangeAscendingFlagged(0, 270, 90, true);
        range.getSuffix().setText("°");
        // Offset is the rotation over 90, clamped to 0..3: 180 gives 2, 135 gives 1, 300 gives 3,
        // a negative value gives 0.
        return new PickerColumn().addSegment(range).setOffset(Math.max(0, Math.min(3, sroData.getValue() / 90)));
    }

    /**
     * Applies a picked rotation in degrees; true when it changed.
     */
    public final boolean isSlotActive(int angle) {
        // The angle is not checked against the four steps here.
        return sroData.updateValue(angle);
    }
}
