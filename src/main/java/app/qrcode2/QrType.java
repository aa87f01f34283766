/*
 * Kinds of content a QR code refers to; fromValue and toValue delegate the int conversion to
 * EnumUtil, just as the other code enums do.
 */
package app.qrcode2;

import app.util2.EnumUtil;

public enum QrType {

	qrtUndefined,
	qrtProduct,
	qrtFair,
	qrtEmployee,
	qrtFairProduct,
	qrtUnlockAccount,
	qrtCoupon,
	qrtCard,
	qrtCampaign,
	qrtInvitation,
	qrtCompanyInvite;

	public static final QrType fromValue(int value)
	{
		return EnumUtil.fromOrdinalOrFirst(QrType.values(), value);
	}

	public static final int toValue(QrType value)
	{
		return EnumUtil.ordinalOf(value);
	}

}
