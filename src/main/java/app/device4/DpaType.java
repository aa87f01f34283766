package app.device4;

import app.util2.EnumUtil;
import resources2.StringIds;

/**
 * Pressure unit a device reports its readings in; codes are ordinals.
 */
public enum DpaType {
   /**
    * Order fixes the codes: dtBar 0, dtPsi 1, dtKpa 2.
    */
   dtBar(StringIds.pressureUnitBar),
   dtPsi(StringIds.pressureUnitPsi),
   dtKpa(StringIds.pressureUnitKpa);

   private final int nameRes;

   private DpaType(int nameRes) {
      this.nameRes = nameRes;
   }

   public static final DpaType fromCode(int code) {
      // An unknown code gives dtBar.
      return EnumUtil.fromOrdinalOrFirst(values(), code);
   }

   public final int getNameResId() {
      return nameRes;
   }
}
