/*
 * Kinds of QR code; fromValue and toValue convert between a constant and an int code, and both
 * delegate to EnumUtil with this enum's constants.
 */
package app.qrcode2;

import app.util2.EnumUtil;

public enum QrCodeType {

	qctUnknown,
	qctDefault,
	qctTimeLimited,
	qctSalesRepresentative,
	qctTimeLimitedWithTestPointsOnly,
	qctUnlockQrCodeForSalesRepresentative,
	qctUnlockQrCodeForUser;

	public static final QrCodeType fromValue(int value)
	{
		return EnumUtil.fromOrdinalOrFirst(QrCodeType.values(), value);
	}

	public static final int toValue(QrCodeType value)
	{
		return EnumUtil.ordinalOf(value);
	}

}
