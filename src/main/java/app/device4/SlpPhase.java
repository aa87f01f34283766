/*
 * Three phases; ordinal() yields 0, 1 and 2 in declared order.
 */
package app.device4;

public enum SlpPhase {
   slpPhaseOne,
   slpPhaseTwo,
   slpPhaseThree;

}
