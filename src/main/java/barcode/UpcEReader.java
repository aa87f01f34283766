/*
 * Decodes UPC-E barcodes from a bit row: decodeDigits reads six digits after the guard, packs
 * which matches had an index of 10 or above into a six-bit value, and maps that value to a leading
 * and trailing digit. validate checks the UPC-A expansion of the result.
 */
package barcode;

import bits.BitRow;
import decoding.BarcodeType;
import decoding.InvalidFormatException;
import decoding.PatternNotFoundException;

public final class UpcEReader extends BaseXpandView {
	
	final private static int[] midGuard = new int[] { 1, 1, 1, 1, 1, 1 };
	
	final private static int[][] parity = new int[][] {
		{ 56, 52, 50, 49, 44, 38, 35, 42, 41, 37 },
		{ 7, 11, 13, 14, 19, 25, 28, 21, 22, 26 } };
	
	/**
	 * Expects at least eight characters: leading digit, six core digits, trailing digit. The last
	 * core digit picks where zeros go; for example "01234505" has last core digit 0, giving
	 * "0"+"12"+"0"+"0000"+"345"+"5" = "012000003455".
	 */
	public static String expandToUpcA(String str) {
		final char[] core = new char[6];
		str.getChars(1, 7, core, 0);
		final StringBuilder sb = new StringBuilder(12);
		sb.append(str.charAt(0));
		switch(core[5]) {
		case '0':
		case '1':
		case '2':
			sb.append(core, 0, 2);
			sb.append(core[5]);
			sb.append("0000");
			sb.append(core, 2, 3);
			break;
		case '3':
			sb.append(core, 0, 3);
			sb.append("00000");
			sb.append(core, 3, 2);
			break;
		case '4':
			sb.append(core, 0, 4);
			sb.append("00000");
			sb.append(core[4]);
			break;
		default:
			sb.append(core, 0, 5);
			sb.append("0000");
			sb.append(core[5]);
		}
		sb.append(str.charAt(7));
		return sb.toString();
	}
	
	/**
	 * Searches row 0 then row 1 for the value; a match at row o, index d puts digit o in front and
	 * d at the end, and no match throws PatternNotFoundException.
	 */
	private static void appendParityDigits(final StringBuilder out, final int parity) throws PatternNotFoundException {
		for(int o=0; o<2; ++o) {
			final int[] parityRow = UpcEReader.parity[o];
			for(int d=0; d<=9; ++d)
				if(parity == parityRow[d]) {
					out.insert(0, (char)('0' + o));
					out.append((char)('0' + d));
					return;
				}
		}
		throw PatternNotFoundException.getInstance();
	}
	
	@Override
	protected boolean validate(final String digits) throws InvalidFormatException {
		final String expanded = expandToUpcA(digits);
		return super.validate(expanded);
	}
	
	@Override
	BarcodeType getFormat() {
		return BarcodeType.UPC_E;
	}
	
	/**
	 * Reused by each decodeDigits call and reset to zero at its start.
	 */
	final private int[] counters = new int[4];
	
	@Override
	protected int[] decodeGuard(final BitRow input, final int rowOffset) {
		return findGuardPattern(input, rowOffset, true, midGuard);
	}
	
	@Override
	protected int decodeDigits(final BitRow input, final int[] guard, final StringBuilder out) throws PatternNotFoundException {
		int[] counters = this.counters;
		counters[0] = 0;
		counters[1] = 0;
		counters[2] = 0;
		counters[3] = 0;
		final int last = input.getSize();
		int position = guard[1];
		int parityBits = 0;
		// Stops early if the row ends; summing each digit's counters advances to the next digit.
		// Example: matches of 10 or above at i=1 and i=4 give parityBits 16+2=18.
		for(int i=0; i<6 && position<last; ++i) {
			int bestMatch = decodeDigit(input, counters, position, digitPatterns);
			out.append((char)('0' + bestMatch % 10));
			for(final int counter : counters)
				position += counter;
			if(bestMatch >= 10)
				parityBits |= 1 << (5 - i);
		}
		// the parity pattern of the six digits gives the leading and trailing digit
		appendParityDigits(out, parityBits);
		return position;
	}

}
