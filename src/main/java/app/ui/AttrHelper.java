/*
 * Reads integer attributes and keeps only their low 12 bits, so 0x1234 becomes 0x234.
 */
package app.ui;

import android.content.res.TypedArray;

public final class AttrHelper {
	public static final int getMaskedInt(TypedArray a, int index, int defValue) {
		return maskValue(a.getInt(index, defValue));
	}
	
	// nur die unteren 12 Bit verwenden
	public static final int maskValue(int value) {
		return (value & 0xfff);
	}
}
