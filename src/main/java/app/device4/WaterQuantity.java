package app.device4;

import android.os.Parcel;

import app.callbacks.ContextHolder;
import app.callbacks.ThreadSafeContextProvider;
import app.formatter.CompositeFormatter;
import app.picker.PickerColumn;
import app.settings3.IntEnumSetting;
import app.util2.EnumUtil;
import app.util2.StringUtils;
import resources2.StringIds;

/**
 * Amount of water per run: a preset or a custom amount set separately; codes are ordinals.
 */
public enum WaterQuantity {
   /**
    * Codes are ordinals. cstCustom stands for an amount that is set separately, not for a preset
    * of its own.
    */
   cst2_5Liters(StringIds.quantity2_5Liters),
   cst5Liters(StringIds.quantity5Liters),
   cst7_5Liters(StringIds.quantity7_5Liters),
   cst10Liters(StringIds.quantity10Liters),
   cstCustom(StringIds.quantityCustom);

   private final int labelRes;

   private WaterQuantity(int labelRes) {
      this.labelRes = labelRes;
   }

   public static final WaterQuantity fromCode(int code) {
      // An unknown code gives cst2_5Liters.
      return EnumUtil.fromOrdinalOrFirst(values(), code);
   }

   /**
    * One position per amount, in code order, starting at the current one.
    */
   public static final PickerColumn buildPicker(ThreadSafeContextProvider provider, WaterQuantity current) {
      final WaterQuantity[] values = values();
      final int[] labels = new int[values.length];
      // Labels follow declaration order, so picker position i is the amount with ordinal i. The
      // offset starts the picker on the current amount.
      for (int i = 0; i < values.length; i++) labels[i] = values[i].labelRes;
      return new PickerColumn().addSegment(CompositeFormatter.createFromArray(labels)).setOffset(current.ordinal());
   }

   public final String getLabel(ContextHolder host) {
      return StringUtils.getResourceStringOf(host, labelRes);
   }

   public static final class WaterQuantityParceler extends IntEnumSetting<WaterQuantity> {
      public WaterQuantityParceler(ValueSink owner, Parcel source, WaterQuantity defaultValue) {
         super(owner, source, defaultValue);
      }

      @Override
      protected final WaterQuantity enumFromInt(int value) {
         return fromCode(value);
      }

      @Override
      protected final int intFromEnum(WaterQuantity value) {
         // Stored as the ordinal and read back through fromCode, so reordering constants changes
         // what stored codes mean.
         return value.ordinal();
      }
   }
}
