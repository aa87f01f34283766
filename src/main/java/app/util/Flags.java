/*
 * Holds an empty static onFlag hook that ignores its argument.
 */
package app.util;

final
class Flags
{
  static final
  void onFlag(boolean enabled)
  {
  }
}
