/*
 * Returns integer fields inherited from ChannelSettings under other names and decodes a bitmap
 * from the stored valueText path.
 */
package app.catalog;

import android.graphics.Bitmap;

import app.device.ChannelSettings;
import app.util.BitmapUtils;

public final class Icon extends ChannelSettings
{
	public final int getTop()
	{
		return fixedCycleCount;
	}

	public final int getBottom()
	{
		return fixedCount;
	}

	public final int getLeft()
	{
		return fixedValueCycle;
	}

	public final int getRight()
	{
		return fixedValuePeriod;
	}

	public final int getPadding()
	{
		return lowFrequencyValue;
	}

	public final Bitmap getIcon()
	{
		// Decoded anew on every call.
		return BitmapUtils.decodeBitmapFromPath(valueText, true);
	}
}
