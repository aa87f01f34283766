/*
 * Read-only accessors that return fields inherited from LimexSettings under other names, plus an
 * image decoded from a stored path.
 */
package app.catalog;

import android.graphics.Bitmap;

import app.device.LimexSettings;
import app.util.BitmapUtils;

public final class Details extends LimexSettings
{

	public final double getRate()
	{
		return scaleFactor;
	}

	public final String getTitle()
	{
		return dvvCode;
	}

	public final String getSubtitle()
	{
		return cmoCode;
	}

	public final double getDistance()
	{
		return cmcValue;
	}

	public final String getLabel()
	{
		return pmoCode;
	}

	public final double getHeight()
	{
		return pmcValue;
	}

	public final String getFullName()
	{
		return pwkCode;
	}

	public final double getWeight()
	{
		return pwcValue;
	}

	public final Bitmap getImage()
	{
		// Decodes the bitmap again on every call from the path held in value; nothing is cached.
		return BitmapUtils.decodeBitmapFromPath(value, true);
	}

}
