package app.util;

import java.math.BigInteger;

/** Bitcoin implementation of Base58. */
public final class Base58 {

  private static final char[] ALPHABET =
      "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz".toCharArray();

  /**
   * Magnitude 58 as a positive BigInteger; the signum 1 keeps the byte from being read as
   * negative.
   */
  private static final BigInteger BASE = new BigInteger(1, new byte[] { 58 });

  /** Encodes the bytes. */
  public static final boolean encodeInto(final byte[] source, final StringBuilder b) {
    return encodeWith(ALPHABET, source, b);
  }

  public static final boolean encodeWith(final char[] alphabet, final byte[] source, final StringBuilder b) {
    boolean success;
    if (isEmptyBytes(source)) {
      success = false;
      if (Assertions.ENABLED) {
        Assertions.expectNotSame(Base58.class, "source is empty!");
      }
    } else {
      // Signum 1 reads the bytes as an unsigned number. Leading zero bytes are written first as
      // one alphabet[0] each, as in Bitcoin, so {0,1} encodes as "12" and {1} as "2".
      int zeros = 0;
      while (zeros < source.length - 1 && source[zeros] == 0) {
        b.append(alphabet[0]);
        zeros++;
      }
      BigInteger value = new BigInteger(1, source);
      int i = value.compareTo(BigInteger.ZERO);
      // All-zero input becomes one alphabet[0] per byte: the loop above writes all but the last.
      if (i == 0) {
        // a zero value is written as the first letter only
        b.append(alphabet[0]);
      } else {
        // Digits are inserted at the original end of the builder, so existing content stays in
        // place and the digits come out most significant first: 58 gives "21".
        int index = b.length();
        while (i > 0) {
          final BigInteger mod = value.mod(BASE);
          value = value.divide(BASE);
          b.insert(index, alphabet[mod.intValue()]);
          i = value.compareTo(BigInteger.ZERO);
        }
      }
      success = true;
    }
    return success;
  }

  public static final String encode(final byte[] source) {
    String result;
    if (isEmptyBytes(source)) {
      // Empty or null input gives "" without the assertion that encodeInto would raise.
      result = "";
    } else {
      StringBuilder b = new StringBuilder();
      encodeInto(source, b);
      result = b.toString();
    }
    return result;
  }

  /** detect, whether given bytes are empty. */
  private static final boolean isEmptyBytes(final byte[] pSource) {
    return pSource == null || pSource.length == 0;
  }

}
