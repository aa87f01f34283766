package app.device4;

import android.content.Context;
import android.os.Parcel;

import app.settings3.IntEnumSetting;
import app.util2.EnumUtil;
import app.util2.StringUtils;
import resources2.StringIds;

/**
 * Step of a cleaning cycle; codes are ordinals. After the last step the cycle is back at DEFAULT.
 */
public enum CycleStep {
   /**
    * Codes are ordinals. A step added after ccs_step4 joins the cycle before it returns to
    * ccs_idle.
    */
   ccs_idle(StringIds.cycleStepIdle, StringIds.cycleStepIdleText),
   ccs_step1(StringIds.cycleStep1, StringIds.cycleStep1Text),
   ccs_step2(StringIds.cycleStep2, StringIds.cycleStep2Text),
   ccs_step3(StringIds.cycleStep3, StringIds.cycleStep3Text),
   ccs_step4(StringIds.cycleStep4, StringIds.cycleStep4Text);

   public static final CycleStep DEFAULT = ccs_idle;

   private final int labelRes;
   private final int descriptionRes;

   private CycleStep(int labelRes, int descriptionRes) {
      this.labelRes = labelRes;
      this.descriptionRes = descriptionRes;
   }

   public static final CycleStep fromCode(int code) {
      return EnumUtil.fromOrdinalOrFirst(values(), code);
   }

   /**
    * The following step; after ccs_step4 comes DEFAULT again.
    */
   public final CycleStep next() {
      final CycleStep[] steps = values();
      // Wraps by modulo: with five steps, ccs_step4 (ordinal 4) gives (4 + 1) % 5 = 0, which is
      // ccs_idle. This works only while DEFAULT is the first constant.
      return steps[(ordinal() + 1) % steps.length];
   }

   public final String getLabel(Context context) {
      return StringUtils.getResourceStringOrEmpty(context, labelRes);
   }

   public final String getDescription(Context context) {
      return StringUtils.getResourceStringOrEmpty(context, descriptionRes);
   }

   public static final class CycleStepParceler extends IntEnumSetting<CycleStep> {
      public CycleStepParceler(ValueSink owner, Parcel source, CycleStep defaultValue) {
         super(owner, source, defaultValue);
      }

      @Override
      protected final CycleStep enumFromInt(int value) {
         return fromCode(value);
      }

      @Override
      protected final int intFromEnum(CycleStep value) {
         // Stored as the ordinal and read back through fromCode.
         return value.ordinal();
      }
   }
}
