package app.device4;

import android.content.Context;
import android.os.Parcel;

import app.settings3.IntEnumSetting;
import app.util2.StringUtils;
import resources2.StringIds;

/**
 * Kind of water a device is connected to; the unit code is the value the device sends and takes.
 */
public enum WaterTemperature {
   /**
    * Unit codes are explicit and are what the device sends and takes, so they do not depend on
    * declaration order.
    */
   wt_undefined(0, StringIds.waterTypeUndefined),
   wt_cold(1, StringIds.waterTypeCold),
   wt_hot(2, StringIds.waterTypeHot);

   public static final WaterTemperature DEFAULT = wt_undefined;

   private final int unitCode;
   private final int labelRes;

   private WaterTemperature(int unitCode, int labelRes) {
      this.unitCode = unitCode;
      this.labelRes = labelRes;
   }

   /**
    * An unknown code gives DEFAULT.
    */
   public static final WaterTemperature fromCode(int code) {
      // Searches by unit code, not by ordinal. With no match, for example code 7, it falls back to
      // wt_undefined.
      for (WaterTemperature value : values()) {
         if (value.unitCode == code) return value;
      }
      return DEFAULT;
   }

   public final int getUnitCode() {
      return unitCode;
   }

   public final String getLabel(Context context) {
      return StringUtils.getResourceStringOrEmpty(context, labelRes);
   }

   public static final class WaterTemperatureParceler extends IntEnumSetting<WaterTemperature> {
      public WaterTemperatureParceler(ValueSink owner, Parcel source, WaterTemperature defaultValue) {
         super(owner, source, defaultValue);
      }

      @Override
      protected final WaterTemperature enumFromInt(int value) {
         return fromCode(value);
      }

      @Override
      protected final int intFromEnum(WaterTemperature value) {
         // Stored as the unit code rather than the ordinal, so stored values match device codes.
         // An unknown stored value reads back as wt_undefined.
         return value.unitCode;
      }
   }
}
