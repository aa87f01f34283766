package app.device4;

import app.util2.EnumUtil;

/**
 * Operating mode of a filling device; codes are ordinals, an unknown code gives DEFAULT.
 */
public enum OperationMode {
   /**
    * Order fixes the codes. opm_standby must stay first, because the ordinal fallback gives the
    * first constant and that must equal DEFAULT.
    */
   opm_standby,
   opm_automatic,
   opm_manualFilling;

   public static final OperationMode DEFAULT = opm_standby;

   public static final OperationMode fromCode(int code) {
      return EnumUtil.fromOrdinalOrFirst(values(), code);
   }
}
