/*
 * Two code count kinds, with static helpers that pass values() and the argument to EnumUtil to
 * step to another constant or to convert to and from an int.
 */
package app.xml;

import app.util2.EnumUtil;

public enum CodeCountType {
  cntUnknown,
  cntCodeAtRegistration;

  public static CodeCountType next(CodeCountType codeCountType) {
    return EnumUtil.resolveLike(values(), codeCountType);
  }

  public static CodeCountType fromIndex(int index) {
    return EnumUtil.fromOrdinalOrFirst(values(), index);
  }

  public static int toInt(CodeCountType codeCountType) {
    return EnumUtil.ordinalOf(codeCountType);
  }
}
