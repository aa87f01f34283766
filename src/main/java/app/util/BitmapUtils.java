/*
 * Static helpers that load images into Bitmaps bounded by a maximum width and height, turn
 * drawables, Base64 text or byte arrays into bitmaps, and reshape bitmaps with rounded corners, a
 * drop shadow, scaling or JPEG compression. The file, stream and resource decoders share one
 * two-pass scheme. First, newBoundsOptions asks BitmapFactory for the image size only. Then
 * applySampleSize turns that size into a sample factor and switches the same options object to a
 * real decode, which the second pass uses.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util2.ArrayUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;
import de.zentedor.tools.ui.ViewUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils
{
	/**
	 * Picks the larger of the two rounded size ratios so the decoded image fits both limits, and
	 * never returns less than 1. Example: a 4000x3000 image with a 1000x1000 limit gives a width
	 * ratio of 4 and a height ratio of 3, so the sample size is 4; a width of 1500 against 1000
	 * rounds 1.5 up to 2. Negative limits are treated as 0.
	 */
	private static final int computeSampleSize(final BitmapFactory.Options aOptions, final int aReqWidth, final int aReqHeight)
	{
		final int myHeight = aOptions.outHeight;
		final int myWidth = aOptions.outWidth;
		int inSampleSize = 1;
		final int reqWidth = (aReqWidth < 0) ? 0 : aReqWidth;
		final int reqHeight = (aReqHeight < 0) ? 0 : aReqHeight;

		// An image already within both limits keeps a sample size of 1; when both limits are 0
		// both ratios are 0, and the floor below restores 1.
		if ((myHeight > reqHeight) || (myWidth > reqWidth))
		{
			// A requested size of 0 places no limit on that dimension
			final int heightRatio = (reqHeight == 0) ? 0 : Math.round((float) myHeight / (float) reqHeight);
			final int widthRatio = (reqWidth == 0) ? 0 : Math.round((float) myWidth / (float) reqWidth);

			inSampleSize = Math.max(heightRatio, widthRatio);
			if (inSampleSize < 1)
			{
				inSampleSize = 1;
			}

		}
		return inSampleSize;

	}

	public static final Bitmap decodeResource(final Context aContext, final int aResId, final int aMaxWidth, final int aMaxHeight)
	{
		// The raw resource stream goes to decodeStream, which also hands it to
		// IoUtils.closeQuietly.
		return decodeStream(FileHelper.openRawResource(aContext, aResId), aMaxWidth, aMaxHeight);
	}

	public static final Bitmap decodeFile(final File aFile, final int aMaxWidth, final int aMaxHeight)
	{
		final Bitmap myBitmap;
		// A null file or a directory yields null without calling BitmapFactory; only the directory
		// case is reported when assertions are on.
		if ((aFile == null) || aFile.isDirectory())
		{
			if (Assertions.ENABLED && (aFile != null))
			{
				Assertions.expectNotSame(BitmapUtils.class, "File " + aFile.getAbsolutePath() + " is no valid image name!");
			}
			myBitmap = null;
		}
		else
		{
			myBitmap = decodeFilePath(aFile.getAbsolutePath(), aMaxWidth, aMaxHeight);
		}
		return myBitmap;
	}

	public static final Bitmap decodeFileForView(final File aFile, final ImageView aImageView)
	{
		// Uses the view's current size as the limit; before layout both values are 0, which
		// computeSampleSize reads as no limit, so the full-size image is decoded.
		return (aImageView == null) ? null : decodeFile(aFile, aImageView.getWidth(), aImageView.getHeight());
	}

	public static final Bitmap decodeStream(final InputStream aStream, final int aMaxWidth, final int aMaxHeight)
	{
		final Bitmap myBitmap;
		if (aStream != null)
		{
			final BitmapFactory.Options myBoundsOnlyOptions = newBoundsOptions();
			// Marking with an unbounded read limit lets reset rewind to the start after the bounds
			// pass has read the header.
			if (aStream.markSupported())
			{
				aStream.mark(Integer.MAX_VALUE);
			}
			// With inJustDecodeBounds set, this call returns no bitmap; it only fills outWidth and
			// outHeight in the options.
			BitmapFactory.decodeStream(aStream, null, myBoundsOnlyOptions);
			applySampleSize(myBoundsOnlyOptions, aMaxWidth, aMaxHeight);
			if (aStream.markSupported())
			{
				try
				{
					// A failed reset is only reported; the second decode still runs from wherever
					// the stream now stands.
					aStream.reset();
				}
				catch (final IOException ex)
				{
					Assertions.expectFlag(BitmapUtils.class, ex, false);
				}
			}
			// The same options object, now carrying a sample size with bounds-only turned off,
			// drives the real decode.
			myBitmap = BitmapFactory.decodeStream(aStream, null, myBoundsOnlyOptions);
			// The stream is handed to IoUtils.closeQuietly here, so callers must not read from it
			// after this method returns.
			IoUtils.closeQuietly(aStream);
		}
		else
		{
			myBitmap = null;
		}
		return myBitmap;
	}

	public static final Bitmap decodeFilePath(final String aFilePath, final int aMaxWidth, final int aMaxHeight)
	{
		final Bitmap myBitmap;
		if (aFilePath != null)
		{
			final BitmapFactory.Options myBoundsOnlyOptions = newBoundsOptions();
			// The file is opened once for bounds and again for pixels, so no rewind is needed on
			// this path.
			BitmapFactory.decodeFile(aFilePath, myBoundsOnlyOptions);
			applySampleSize(myBoundsOnlyOptions, aMaxWidth, aMaxHeight);
			myBitmap = BitmapFactory.decodeFile(aFilePath, myBoundsOnlyOptions);
		}
		else
		{
			myBitmap = null;
		}
		return myBitmap;
	}

	public static final Bitmap decodeBitmap(final String aEncodedString)
	{
		return decodeBitmapFromPath(aEncodedString, false);
	}

	/**
	 * The flag goes straight to Base64Codec.decode. Null or empty text, a null decode result or
	 * image bytes BitmapFactory cannot read all end in null.
	 */
	public static final Bitmap decodeBitmapFromPath(final String aBitmapString, final boolean aAddNetworkLineBreaks)
	{
		final Bitmap myBitmap;
		if (StringUtils.isNotEmpty(aBitmapString))
		{
			final byte[] myBuffer = Base64Codec.decode(aBitmapString, aAddNetworkLineBreaks);
			if (myBuffer != null)
			{
				myBitmap = BitmapFactory.decodeByteArray(myBuffer, 0, myBuffer.length);
			}
			else
			{
				myBitmap = null;
			}
		}
		else
		{
			myBitmap = null;
		}
		return myBitmap;
	}

	public static final Bitmap decodeByteArray(final byte[] aArray)
	{
		// Arrays that ArrayUtils.isEmptyBytes reports as empty return null before BitmapFactory is
		// called.
		return ArrayUtils.isEmptyBytes(aArray) ? null : BitmapFactory.decodeByteArray(aArray, 0, aArray.length);
	}

	private static final BitmapFactory.Options newBoundsOptions()
	{
		final BitmapFactory.Options myBoundsOnlyOptions = new BitmapFactory.Options();
		myBoundsOnlyOptions.inJustDecodeBounds = true;
		return myBoundsOnlyOptions;
	}

	private static final void applySampleSize(final BitmapFactory.Options aBoundsOnlyOptions, final int aMaxWidth, final int aMaxHeight)
	{
		// The sample size must be set and bounds-only cleared before the second decode; if
		// inJustDecodeBounds stayed true, that call would again return no pixels.
		aBoundsOnlyOptions.inSampleSize = computeSampleSize(aBoundsOnlyOptions, aMaxWidth, aMaxHeight);
		aBoundsOnlyOptions.inJustDecodeBounds = false;
		aBoundsOnlyOptions.inScaled = true;
	}

	public static final Bitmap drawableToBitmap(final Context aContext, final int aDrawableId)
	{
		Bitmap myBitmap = null;
		final Drawable myDrawable = ViewUtil.getDrawable(aContext, aDrawableId);
		if (myDrawable instanceof BitmapDrawable)
		{
			// A BitmapDrawable hands back its own backing bitmap, so recycling the result also
			// affects the drawable.
			myBitmap = ((BitmapDrawable) myDrawable).getBitmap();
		}
		else if (myDrawable != null)
		{
			final int myWidth = myDrawable.getIntrinsicWidth();
			final int myHeight = myDrawable.getIntrinsicHeight();
			// Drawables that report no intrinsic size (such as -1) yield null rather than a
			// zero-sized bitmap.
			if ((myWidth > 0) && (myHeight > 0))
			{
				myBitmap = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);
				final Canvas myCanvas = new Canvas(myBitmap);
				// Bounds must be set before draw; with empty bounds the drawable would draw
				// nothing onto the canvas.
				myDrawable.setBounds(0, 0, myCanvas.getWidth(), myCanvas.getHeight());
				myDrawable.draw(myCanvas);
			}
		}
		return myBitmap;
	}

	/**
	 * Works in three passes on a new ARGB_8888 bitmap of the same size: it draws a
	 * rounded-rectangle mask, paints the source through it, then strokes a border over the edge. A
	 * null input yields null.
	 */
	public static final Bitmap roundCorners(final Bitmap aBitmap, final int aRadius, final int aExteriorWidth, final int aExteriorColor)
	{
		final Bitmap myBitmap;
		if (aBitmap != null)
		{
			final Bitmap myOutput = Bitmap.createBitmap(aBitmap.getWidth(), aBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas myCanvas = new Canvas(myOutput);

			final Paint myPaint = new Paint();
			final Rect myRect = new Rect(0, 0, aBitmap.getWidth(), aBitmap.getHeight());
			final RectF myRectF = new RectF(myRect);

			myPaint.setAntiAlias(true);
			myPaint.setColor(0xFFFFFFFF);
			myPaint.setStyle(Paint.Style.FILL);
			myCanvas.drawARGB(0, 0, 0, 0);
			// The white rounded rectangle serves as a mask; only its alpha matters to the SRC_IN
			// pass that follows.
			myCanvas.drawRoundRect(myRectF, aRadius, aRadius, myPaint);

			// SRC_IN keeps source pixels only where the mask is opaque, so the corners outside the
			// rounded rectangle stay transparent.
			myPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			myCanvas.drawBitmap(aBitmap, myRect, myRect, myPaint);

			myPaint.setColor(aExteriorColor);
			myPaint.setStyle(Paint.Style.STROKE);
			myPaint.setStrokeWidth(aExteriorWidth);
			// The stroke is centred on the rectangle's edge, so only the inner half of
			// aExteriorWidth falls on the bitmap and the outer half is clipped by the canvas.
			myCanvas.drawRoundRect(myRectF, aRadius, aRadius, myPaint);

			myBitmap = myOutput;
		}
		else
		{
			myBitmap = null;
		}
		return myBitmap;
	}

	public static final Bitmap addShadow(final Bitmap aBitmap)
	{
		final Bitmap myBitmap;
		if (aBitmap != null)
		{
			// A 10-pixel margin on each side leaves room for the blur; a 100x80 input gives a
			// 120x100 output with the image drawn at offset (10, 10).
			final Bitmap myOutput = Bitmap.createBitmap(aBitmap.getWidth() + 20, aBitmap.getHeight() + 20, Bitmap.Config.ARGB_8888);
			final Canvas myCanvas = new Canvas(myOutput);

			final Paint myPaint = new Paint();
			final Rect myBitmapRect = new Rect(0, 0, aBitmap.getWidth(), aBitmap.getHeight());

			// The shadow is black, blurred with radius 10 and shifted 2 pixels down.
			myPaint.setShadowLayer(10, 0, 2, 0xFF000000);
			myCanvas.drawBitmap(aBitmap, myBitmapRect, new Rect(10, 10, aBitmap.getWidth() + 10, aBitmap.getHeight() + 10), myPaint);

			myBitmap = myOutput;
		}
		else
		{
			myBitmap = null;
		}
		return myBitmap;
	}

	public static final boolean isValid(final Bitmap bitmap)
	{
		return (bitmap != null) && ((bitmap.getWidth() != 0) || (bitmap.getHeight() != 0));
	}

	public static final void recycle(final Bitmap bitmap)
	{
		if (bitmap != null)
		{
			bitmap.recycle();
		}
	}

	private static final byte[] compressBitmap(final Bitmap aSourceBitmap, final Bitmap.CompressFormat aCompressFormat, final int aQuality)
	{
		byte[] myResult;
		// Quality passes through MathUtils.clampInt with bounds 0 and 100 before compress sees it.
		final int mySafeQuality = MathUtils.clampInt(aQuality, 0, 100);
		if ((aSourceBitmap != null) && (aCompressFormat != null))
		{
			try
			{
				final ByteArrayOutputStream myByteArrayOutputStream = new ByteArrayOutputStream();
				aSourceBitmap.compress(aCompressFormat, mySafeQuality, myByteArrayOutputStream);
				myResult = myByteArrayOutputStream.toByteArray();
				myByteArrayOutputStream.close();
			}
			catch (Exception exp)
			{
				// Any exception during compression is reported and turned into null, the same
				// result as a null bitmap or null format.
				Assertions.expectFlag(BitmapUtils.class, exp, true);
				myResult = null;
			}
		}
		else
		{
			myResult = null;
		}
		return myResult;
	}

	public static final byte[] toJpegBytes(final Bitmap aBitmap, final int aQuality)
	{
		return compressBitmap(aBitmap, Bitmap.CompressFormat.JPEG, aQuality);
	}

	/**
	 * Walks the view tree depth first and detaches each background drawable's callback so the
	 * drawable no longer points back at its view. ViewGroups then also lose all children and their
	 * background.
	 */
	public static final void releaseView(final View aView)
	{
		if (aView != null)
		{
			if (aView.getBackground() != null)
			{
				aView.getBackground().setCallback(null);
			}
			if (aView instanceof ViewGroup)
			{
				// Children are released before removeAllViews, because the loop reaches them
				// through getChildAt.
				for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
				{
					releaseView(((ViewGroup) aView).getChildAt(i));
				}
				((android.view.ViewGroup) aView).removeAllViews();
				aView.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Scales to the target size. Mode 0 stretches to exactly that size; any other mode keeps the
	 * aspect ratio and fits the bitmap inside the target.
	 */
	public static final Bitmap scale(final Bitmap aBitmap, final int aTargetWidth, final int aTargetHeight, final int aMode)
	{
		// Invalid input or a non-positive target returns the same bitmap instance, not a copy.
		if (!isValid(aBitmap) || (aTargetWidth <= 0) || (aTargetHeight <= 0))
		{
			return aBitmap;
		}
		int myWidth = aTargetWidth;
		int myHeight = aTargetHeight;
		if (aMode != 0)
		{
			// The smaller ratio makes the image fit in both directions. For example, 400x100 into
			// 200x200 gives min(0.5, 2.0) = 0.5 and a 200x50 result.
			final float myFactor = Math.min((float) aTargetWidth / aBitmap.getWidth(), (float) aTargetHeight / aBitmap.getHeight());
			// The floor of 1 keeps thin images from rounding to zero; 1000x1 scaled by 0.1 would
			// otherwise get height 0.
			myWidth = Math.max(1, Math.round(aBitmap.getWidth() * myFactor));
			myHeight = Math.max(1, Math.round(aBitmap.getHeight() * myFactor));
		}
		return Bitmap.createScaledBitmap(aBitmap, myWidth, myHeight, true);
	}
}
