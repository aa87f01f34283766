package app.device4;

import android.os.Parcel;

import app.formatter.CompositeFormatter;
import app.picker.PickerColumn;
import app.settings3.IntEnumSetting;
import app.util2.EnumUtil;
import resources2.StringIds;

/**
 * Duration of a countdown; codes and picker positions are ordinals.
 */
public enum CountdownDuration {
   /**
    * Codes and picker positions are ordinals, so reordering or inserting constants changes stored
    * codes and picker offsets.
    */
   cdHour(StringIds.countdownHour),
   cdDay(StringIds.countdownDay),
   cdWeek(StringIds.countdownWeek),
   cdMonth(StringIds.countdownMonth);

   private final int labelRes;

   private CountdownDuration(int labelRes) {
      this.labelRes = labelRes;
   }

   /**
    * A position outside the picker gives the first duration.
    */
   public static final CountdownDuration fromIndex(int index) {
      return EnumUtil.fromOrdinalOrFirst(values(), index);
   }

   public static final PickerColumn buildPicker(CountdownDuration current) {
      final CountdownDuration[] values = values();
      final int[] labels = new int[values.length];
      // Labels follow declaration order, so picker position i is the duration with ordinal i. The
      // offset starts the picker on the current one.
      for (int i = 0; i < values.length; i++) labels[i] = values[i].labelRes;
      return new PickerColumn().addSegment(CompositeFormatter.createFromArray(labels)).setOffset(current.ordinal());
   }

   public final int getLabelRes() {
      return labelRes;
   }

   public static final class CountdownDurationParceler extends IntEnumSetting<CountdownDuration> {
      public CountdownDurationParceler(ValueSink owner, Parcel source, CountdownDuration defaultValue) {
         super(owner, source, defaultValue);
      }

      @Override
      protected final CountdownDuration enumFromInt(int value) {
         return fromIndex(value);
      }

      @Override
      protected final int intFromEnum(CountdownDuration value) {
         // Stored as the ordinal and read back through fromIndex, so an unknown stored code gives
         // cdHour.
         return value.ordinal();
      }
   }
}
