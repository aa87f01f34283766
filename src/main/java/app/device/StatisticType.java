package app.device;

import app.callbacks.Sortable;
import app.device4.ResourceHolder;
import resources2.StringIds;

/**
 * Kind of values a statistic holds. The sort key is the type code of the statistics request
 * ("t"), the resource id the unit of one value, sent with it. The volume unit is the unit of the
 * values that are divided by 1000 for display (water totals and water bars in m³).
 */
public enum StatisticType implements Sortable, ResourceHolder {
   /**
    * Codes are sent as the "t" value, so keep them unique and unchanged.
    */
   stStandard(0, StringIds.statisticUnitLitres, StringIds.statisticUnitLitres),
   stWater(1, StringIds.statisticUnitLitres, StringIds.statisticUnitCubicMetres),
   stSalt(2, StringIds.statisticUnitKilograms, StringIds.statisticUnitKilograms),
   stHumidity(3, StringIds.statisticUnitPercent, StringIds.statisticUnitPercent),
   stTemperature(4, StringIds.statisticUnitCelsius, StringIds.statisticUnitCelsius),
   stFillCycles(5, StringIds.statisticUnitCount, StringIds.statisticUnitCount);

   private final int code;
   private final int unitRes;
   private final int volumeUnitRes;

   private StatisticType(int code, int unitRes, int volumeUnitRes) {
      this.code = code;
      this.unitRes = unitRes;
      this.volumeUnitRes = volumeUnitRes;
   }

   @Override
   public final int getSortKey() {
      return code;
   }

   @Override
   public final int getResourceId() {
      // This gives the unit of one value; getUnitRes gives the charted unit.
      return unitRes;
   }

   /**
    * The unit of the charted bars; water bars are divided by 1000.
    */
   public final int getUnitRes() {
      // stWater is the only type whose two units differ: litres per value, cubic metres on the
      // chart.
      return volumeUnitRes;
   }
}
