/*
 * Package-private interface declaring getters for a count, an index and a ModeUnit, plus boolean
 * checks on int values, an int pair and a mode.
 */
package app.chart;

import app.device2.ModeUnit;

interface AlarmStateProvider {
   int getCount();

   int getIndex();

   ModeUnit getMode();

   boolean canUse(int value);

   boolean isAllowed(int value);

   boolean isEnabled2();

   boolean isInRange(int first, int second);

   boolean isModeSupported(ModeUnit mode);

   boolean isReady2();
}
