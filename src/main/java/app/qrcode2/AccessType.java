/*
 * Access levels carried in codes; fromValue hands an int to EnumUtil.fromOrdinalOrFirst, and
 * isHead tests for atHead.
 */
package app.qrcode2;

import app.util2.EnumUtil;

public enum AccessType {

	atUndefined,
	atHead,
	atEmployee;

	public static final AccessType fromValue(int value)
	{
		return EnumUtil.fromOrdinalOrFirst(AccessType.values(), value);
	}

	public final boolean isHead()
	{
		return atHead == this;
	}

}
