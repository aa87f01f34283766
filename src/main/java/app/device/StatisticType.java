package app.device;

import app.callbacks.Sortable;
import app.device4.ResourceHolder;
import resources2.StringIds;

/**
 * Kind of values a statistic holds. The sort key is the type code of the statistics request
 * ("t"), the resource id the unit sent with it.
 */
public enum StatisticType implements Sortable, ResourceHolder {
   stStandard(0, StringIds.statisticStandard, StringIds.statisticUnitLitres, StringIds.statisticUnitLitres, 0),
   stWater(1, StringIds.statisticWater, StringIds.statisticUnitLitres, StringIds.statisticUnitCubicMetres, 3),
   stSalt(2, StringIds.statisticSalt, StringIds.statisticUnitGrams, StringIds.statisticUnitKilograms, 1),
   stHumidity(3, StringIds.humidityLabel, StringIds.statisticUnitPercent, StringIds.statisticUnitPercent, 0),
   stTemperature(4, StringIds.LABEL_TEMPERATURE, StringIds.statisticUnitCelsius, StringIds.statisticUnitCelsius, 1),
   stFillCycles(5, StringIds.statisticFillCycles, StringIds.statisticUnitCount, StringIds.statisticUnitCount, 0);

   private final int code;
   private final int nameRes;
   private final int unitRes;
   private final int secondaryUnitRes;
   private final int volumeDigits;

   private StatisticType(int code, int nameRes, int unitRes, int secondaryUnitRes, int volumeDigits) {
      this.code = code;
      this.nameRes = nameRes;
      this.unitRes = unitRes;
      this.secondaryUnitRes = secondaryUnitRes;
      this.volumeDigits = volumeDigits;
   }

   @Override
   public final int getSortKey() {
      return code;
   }

   @Override
   public final int getResourceId() {
      return unitRes;
   }

   public final int getNameRes() {
      return nameRes;
   }

   public final int getUnitRes() {
      return unitRes;
   }

   /**
    * The unit of the summed values (for example m³ for litres).
    */
   public final int getSecondaryUnitRes() {
      return secondaryUnitRes;
   }

   /**
    * Decimal places of a volume shown in the secondary unit.
    */
   public final int getVolumeDigits() {
      return volumeDigits;
   }
}
