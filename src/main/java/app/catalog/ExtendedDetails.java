/*
 * Exposes fields inherited from SafeTSettings through getters, formats its unit fields with a
 * Context, and decodes an image from a stored path.
 */
package app.catalog;

import android.content.Context;
import android.graphics.Bitmap;

import app.device.SafeTSettings;
import app.util.BitmapUtils;

import app.units.VolumeUnit;

public final class ExtendedDetails extends SafeTSettings
{

	public final double getScore()
	{
		return volume;
	}

	public final int isPremium()
	{
		// Returns 1 only when volumeUnit is VolumeUnit.vtM3 and 0 otherwise; isFeatured applies
		// the same test to secondVolumeUnit.
		return volumeUnit == VolumeUnit.vtM3 ? 1 : 0;
	}

	public final int isFeatured()
	{
		return secondVolumeUnit == VolumeUnit.vtM3 ? 1 : 0;
	}

	public final int getMaxCount()
	{
		return cmcCount;
	}

	public final int getSortOrder()
	{
		return pdcCount;
	}

	public final int getMinCount()
	{
		return pmcCount;
	}

	public final double getRating()
	{
		return dvvValue;
	}

	public final String getHeadline(final Context ctx)
	{
		// Each getter that takes a Context delegates to the matching unit's format, passing the
		// Context through unchanged.
		return volumeUnit.format(ctx);
	}

	public final String getHint(final Context ctx)
	{
		return secondVolumeUnit.format(ctx);
	}

	public final String getName()
	{
		return pdyCode;
	}

	public final String getCaption()
	{
		return cmoCode;
	}

	public final String getNote(final Context ctx)
	{
		return cmcUnit.format(ctx);
	}

	public final String getSubheading(final Context ctx)
	{
		return pdcUnit.format(ctx);
	}

	public final String getDetail(final Context ctx)
	{
		return pmcUnit.format(ctx);
	}

	public final String getCode()
	{
		return pmoCode;
	}

	public final Bitmap getIconImage()
	{
		// Decodes afresh from the path in value on each call.
		return BitmapUtils.decodeBitmapFromPath(value, true);
	}

	public final double getWeightValue()
	{
		return pycValue;
	}
}
