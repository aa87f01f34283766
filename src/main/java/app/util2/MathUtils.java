/*
 * Static numeric and text helpers: clamping, rounding, min and max, defaults for null wrappers,
 * inclusive range tests, hex parsing and formatting, decimal strings, division that returns a
 * fallback on a zero divisor, and writing a BigInteger zero-padded to a width. The clamp methods
 * put their bounds in order and then reuse the min and max helpers. formatDecimal goes through
 * formatDecimalTrim, which rounds with roundDecimal.
 */
package app.util2;

import app.util.Assertions;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.UUID;

public final class MathUtils {
	public static final boolean isNonZero(
		int value
	) {
		return (value != 0);
	}
	public static final float clampFloat(
		float valueToClamp,
		float bound1,
		float bound2
	) {
		// Bounds may come in either order: clampFloat(5, 3, 1) swaps them to 1..3 and returns 3. A
		// NaN value comes back as the lower bound, because the plain comparison in maxFloat is
		// false for NaN.
		if (bound1 > bound2) {
			float swap = bound2;
			bound2 = bound1;
			bound1 = swap;
		}
		return minFloat(maxFloat(valueToClamp, bound1), bound2);
	}
	public static final int clampInt(
		int value,
		int bound1,
		int bound2
	) {
		if (bound1 > bound2) {
			int swap = bound2;
			bound2 = bound1;
			bound1 = swap;
		}
		return minInt(maxInt(value, bound1), bound2);
	}
	public static final double roundDecimal(
		double value,
		int decimals
	) {
		// Scales by 10^decimals, rounds with Math.round and scales back: 3.14159 with 2 gives
		// 314.159, then 314, then 3.14. Negative decimals round to tens or hundreds, and the guard
		// returns 0 only when the power underflows to zero.
		final double factor = Math.pow((double)10, (double)decimals);
		return (factor != 0) ? ((double)Math.round(value * factor) / factor) : (double)0;
	}
	public static final float roundFloat(
		float value,
		int decimals
	) {
		final float factor = (float)Math.pow((double)10, (double)decimals);
		return (factor != 0) ? ((1.0f * Math.round(value * factor)) / factor) : 0.0f;
	}
	public static final int remainderInt(
		int divisor,
		int divider
	) {
		// A zero divider gives 0 instead of an ArithmeticException; otherwise the sign follows the
		// first argument, so remainderInt(-7, 3) is -1.
		return (divider != 0) ? (divisor % divider) : 0;
	}
	public static final int minOfInts(
		int... values
	) {
		// Null or empty input yields 0, which cannot be told apart from a real minimum of 0.
		int minimumValue = 0;
		if (values != null && values.length > 0) {
			minimumValue = values[0];
			for (int i = 1; i < values.length; i++)
				if (values[i] < minimumValue) minimumValue = values[i];
		}
		return minimumValue;
	}
	public static final int minInt(
		int value1,
		int value2
	) {
		return (value1 < value2) ? value1 : value2;
	}
	public static final float maxFloat(
		float value1,
		float value2
	) {
		return (value1 > value2) ? value1 : value2;
	}
	public static final long maxLong(
		long value1,
		long value2
	) {
		return (value1 >= value2) ? value1 : value2;
	}
	public static final int maxInt(
		int value1,
		int value2
	) {
		return (value1 >= value2) ? value1 : value2;
	}
	public static final float minFloat(
		float value1,
		float value2
	) {
		return (value1 < value2) ? value1 : value2;
	}
	// nullable functions.
	public static final boolean unboxBooleanOr(
		Boolean wrappedValue,
		boolean defaultIfNull
	) {
		return (wrappedValue != null) ? wrappedValue : defaultIfNull;
	}
	public static final int unboxIntOr(
		Integer wrappedValue,
		int defaultIfNull
	) {
		return (wrappedValue != null) ? wrappedValue : defaultIfNull;
	}
	// range functions.
	public static final boolean isInRangeLong(
		long number,
		long range1,
		long range2
	) {
		// Inclusive at both ends; unlike the clamp methods the bounds are not swapped, so range1
		// greater than range2 always gives false.
		return (number >= range1) && (number <= range2);
	}
	public static final boolean isInRangeInt(
		int number,
		int range1,
		int range2
	) {
		return (number >= range1) && (number <= range2);
	}
	// string conversion functions.
	public static final int parseHexInt(
		String string
	) {
		// Empty text, and text that Integer.parseInt rejects in base 16, both give 0. The parse is
		// signed, so "FFFFFFFF" overflows and returns 0 while "-1" returns -1.
		int result = 0;
		if (StringUtils.isNotEmpty(string)) {
			try {result = Integer.parseInt(string, 16);}
			catch (Exception error) {
				Assertions.expectNotSame(MathUtils.class, error);
			}
		}
		return result;
	}
	public static final long parseHexLong(
		String string
	) {
		long result = 0L;
		if (StringUtils.isNotEmpty(string)) {
			try {result = Long.parseLong(string, 16);}
			catch (Exception error) {
				Assertions.expectNotSame(MathUtils.class, error);
			}
		}
		return result;
	}
	public static final int byteLength(
		final BigInteger value
	) {
		// Counts the bytes of the magnitude with no sign bit, rounding bits up: 255 (8 bits) gives
		// 1, 256 (9 bits) gives 2 and zero gives 0. By contrast, toByteArray on 255 returns 2
		// bytes.
		return (value.bitLength() + 7) / 8;
	}
	public static final String formatIntPadded(
		int value,
		int maxDigits
	) {
		// maxDigits is a minimum width, not a limit: 42 with 5 gives "00042", but 123456 with 5
		// stays "123456".
		return String.format(
			Locale.ENGLISH, "%0" + maxDigits + "d", value
		);
	}
	public static final String formatDecimal(
		double value,
		int numDecimals
	) {
		return formatDecimalTrim(value, numDecimals, true);
	}
	public static final String formatDecimalTrim(
		double value,
		int numDecimals,
		boolean asWholeNumber
	) {
		// For positive numDecimals the rounded value is padded with zeros to its integer digits,
		// the dot and numDecimals places, so 2.5 with 3 becomes "2.500". With asWholeNumber false,
		// trailing zeros and then a bare dot are stripped, so 3.0 with 2 goes from "3.00" to "3".
		// Otherwise Math.round gives a whole number, and 2.5 gives "3".
		if (numDecimals > 0) {
			// pad the rounded value with zeros up to the requested number of decimals
			double valueRounded = roundDecimal(value, numDecimals);
			String valueLeft = "" + (int)valueRounded;
			int minLength = valueLeft.length() + 1 + numDecimals;
			String formatted = "" + valueRounded;
			for (int i = formatted.length(); i < minLength; i++) {
				formatted += "0";
			}
			if (!asWholeNumber) {
				for (
					int i;
					(i = formatted.length() - 1) >= 0 && (formatted.charAt(i) == '0');
				) {
					formatted = formatted.substring(0, i);
				}
				int j;
				if ((j = formatted.length() - 1) >= 0 && formatted.charAt(j) == '.') {
					formatted = formatted.substring(0, j);
				}
				if (formatted.length() <= 0) {
					formatted = "0";
				}
			}
			return formatted;
		}
		else {
			return "" + Math.round(value);
		}
	}
	public static final byte[] uuidToBytes(
		UUID uuid
	) {
		byte[] result = new byte[16];
		ByteBuffer bytes = ByteBuffer.wrap(result);
		bytes.order(ByteOrder.BIG_ENDIAN);
		bytes.putLong(uuid.getMostSignificantBits());
		bytes.putLong(uuid.getLeastSignificantBits());
		return result;
	}
	public static final String intToString(
		int value
	) {
		return Integer.toString(value);
	}
	public static final String longToString(
		long value
	) {
		return Long.toString(value);
	}
	public static final String floatToString(
		float value
	) {
		return Float.toString(value);
	}
	public static final String doubleToString(
		double value
	) {
		return Double.toString(value);
	}
	public static final String booleanToString(
		boolean value,
		boolean useNumbers
	) {
		return (useNumbers ? (value ? "1" : "0") : (value ? "true" : "false"));
	}
	public static final int toInt(
		boolean truthValue
	) {
		return (truthValue ? 1 : 0);
	}
	public static final String toHexPadded(
		int value,
		int length,
		boolean signed
	) {
		// An unsigned negative int goes to toHexPaddedLong masked to its low 32 bits. Otherwise
		// the width in the format string uses length as passed, since that string is built before
		// length is reassigned. Only the mask uses length clamped to 0..8: 0x1ABC with 2 keeps the
		// low 8 bits and prints "BC", and at 8 every bit is kept.
		return (!signed && value < 0) ? toHexPaddedLong(((long)value) & 0xFFFFFFFFL, length) : String.format(
			"%0" + length + "X", value & (
				(length = Math.max(Math.min(length, 8), 0)) < 8 ? (1 << length * 4) - 1 : -1
			)
		);
	}
	public static final String toHexPaddedLong(
		long value,
		int length
	) {
		return String.format(
			"%0" + length + "X", value & (
				(length = Math.max(Math.min(length, 16), 0)) < 16 ? ((1L << length * 4) - 1L) : -1L
			)
		);
	}
	public static final int safeDivideInt(
		int dividend,
		int divisor
	) {
		return divisor != 0 ? dividend / divisor : 0;
	}
	public static final double safeDivideDouble(
		double dividend,
		double divisor
	) {
		return divisor != 0 ? dividend / divisor : 0.0;
	}
	public static final float safeDivideFloat(
		float dividend,
		float divisor
	) {
		return safeDivideFloatOr(dividend, divisor, 0.0f);
	}
	public static final float safeDivideFloatOr(
		float dividend,
		float divisor,
		float defaultIfDivByZero
	) {
		// A -0.0f divisor compares equal to 0, so it also returns the default rather than an
		// infinity.
		return divisor != 0 ? (dividend / divisor) : defaultIfDivByZero;
	}
	public static final void writeBigInteger(
		BigInteger value,
		OutputStream stream,
		int maxLength
	) throws IOException {
		// toByteArray gives big-endian two's complement, where a positive value may carry one
		// leading 0x00 sign byte.
		final byte[] bytes = value.toByteArray();
		if (bytes.length <= 0) {
			stream.write(0);
		}
		else {
			int byteStart = 0,
				byteCount = bytes.length;
			// With no sign byte to drop, zeros go first up to maxLength and then every byte
			// follows.
			if (bytes.length == 1 || bytes[0] != 0) {
				if (bytes.length < maxLength) {
					for (int i = bytes.length; i < maxLength; i++) {
						stream.write((int)((byte)0));
					}
				}
			}
			else if (bytes.length - 1 < maxLength) {
				// leading sign byte is dropped, so pad one more zero
				if (bytes.length != maxLength) {
					// With a 0x00 sign byte the magnitude is one byte shorter, so this loop writes
					// maxLength - bytes.length + 1 zeros and the sign byte is then skipped. For
					// example, 255 gives 00 FF, and with maxLength 4 the output is 00 00 00 FF.
					// When bytes.length equals maxLength, the sign byte is kept as padding.
					for (int i = bytes.length - 1; i++ < maxLength;) {
						stream.write((int)((byte)0));
					}
					--byteCount;
					++byteStart;
				}
			}
			else {
				// The magnitude alone fills maxLength or more, so only the sign byte is dropped; a
				// value is never cut down to maxLength.
				++byteStart;
				--byteCount;
			}
			stream.write(bytes, byteStart, byteCount);
		}
	}
}
