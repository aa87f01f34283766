/*
 * Places one image in a report layout. The image comes from a file, a resource path, a raw
 * resource id or a bitmap. The constructors record the source's pixel size. layoutAt then turns
 * that size, the scale mode and optional scale factors into drawSize within the available width
 * and height, and adds the drawn height to the bottom padding. layoutInto must run after layoutAt:
 * it reads drawSize for both position and size, decodes or forwards the source, and hands it to
 * the report builder. Copies share the source, and the copy takes over the bitmap recycling duty.
 */
package app.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import dordetia.ApiCaller;
import app.render.PictureSizeMode;
import app.render.TextAlignment;
import app.render.VerticalAlignment;
import app.util.Assertions;
import app.util.AppContext;
import app.util.BitmapUtils;
import app.util.FileHelper;
import app.util2.MathUtils;

import java.io.File;

/**
 * <b> image report element </b>
 * <p />
 * <i> center alignment and optional proportional scaling </i>
 */
public final class ImageElement extends LayoutElement {
    /**
     * layoutInto uses the first source that is set, in the order file, resourcePath, resourceId,
     * bitmap. A resourceId of 0 means none, and recycleBitmap marks the bitmap as owned by this
     * element.
     */
    private File file = null;
    private String resourcePath = null;
    private Bitmap bitmap = null;
    private int resourceId = 0;
    private boolean recycleBitmap = false;
    
    private PictureSizeMode scaleMode = null;
    
    /**
     * Pixel size of the source as set by the constructors. While either value is 0, layoutAt
     * leaves drawSize at 0,0.
     */
    private final Point size = new Point(0, 0);
    private boolean scaled = false;
    /**
     * layoutAt recomputes drawSize in place on every pass, and computePosition and layoutInto read
     * it. scale, when set, holds separate x and y factors applied to the source size.
     */
    private PointF drawSize = null;
    private PointF scale = null;
    private boolean hasBackground = false;
    
  	/**
  	 * Prepare draw position of content
  	 * <p>psCenter centers the content and ignores the alignments; otherwise the alignments set the position.</p>
  	 */
  	private final PointF computePosition() {
  		PointF result = new PointF(0, 0);
  		RectF bounds = getPaddedBounds();
  		{
  			float xres = 0;
  			boolean xset = false;
  			// Only the right-justify branch and the fallback branch set xset, so taCenter and
  			// psCenter both fall through to centring. E.g. bounds left 10, width 100, drawSize.x
  			// 40: centred gives 10 + 30 = 40, right-justified with right 110 gives 70, and left
  			// gives 10 without rounding.
  			if (scaleMode != PictureSizeMode.psCenter) {
  				if (textStyle == TextAlignment.taCenter ) {
  				} else if (textStyle == TextAlignment.taRightJustify) {
  					xres = bounds.right - drawSize.x;
  	  				xres = Math.round(xres);
  	  				xset = true;
  				} else {
  					xres = bounds.left;
  					xset = true;
  				}
  			}
  			if (!xset) {
  			  xres = bounds.left + (bounds.width()-drawSize.x) / 2;
  	          xres = Math.round(xres);
  			}  			
  			result.x = xres;
  		}
          {
        	  float yres = 0;
        	  boolean yset = false;
        	  // Mirrors the horizontal pass: vaBottom aligns to the bottom edge, vaCenter and
        	  // psCenter centre, and any other value aligns to the top.
        	  if (scaleMode != PictureSizeMode.psCenter) {
	  			if (alignment == VerticalAlignment.vaCenter) {
	  			} else if (alignment == VerticalAlignment.vaBottom) {
	  				yres = Math.round(bounds.bottom - drawSize.y);
	  				yset = true;
	  			} else {
	  				yset = true;
	  				yres = bounds.top;
	  			}
	  			
  	  		  }
  	  		  if (!yset) {
  	  			yres = Math.round(bounds.top + (bounds.height()-drawSize.y) / 2);
  	  		  }  			
  	  		  result.y = yres;  			
  		}
  		return result;
  	}
  	
  	private final Bitmap applyBackground(Bitmap res) {
  		// With a background, res is drawn over a new bitmap of the same size and config that was
  		// first filled with one colour, so transparent areas show that fill. Otherwise res is
  		// returned unchanged.
  		if ((res != null) && hasBackground) {
  			Bitmap withBackground = Bitmap.createBitmap(res.getWidth(), res.getHeight(), res.getConfig());
  			Canvas canvas = new Canvas(withBackground);
  			canvas.drawColor(getLineHeight());
  			canvas.drawBitmap(res, 0, 0, null);
  			return withBackground;
  		}
  		return res;
  	}

    /**
     * Calculates new width for specified height, keeping the source ratio
     * @param oldWidth
     *        source width
     * @param oldHeight
     *        source height
     * @param newHeight
     *        target height
     * @param dest
     *        receives the calculated size
     */
    private static final void scaleWidthForHeight(float oldWidth, float oldHeight, float newHeight, PointF dest) {
    	// E.g. 200x100 scaled to height 50: factor 50/100 = 0.5, so the result is 100x50.
    	dest.x = oldWidth * (MathUtils.safeDivideFloat(newHeight, oldHeight));
    	dest.y = newHeight;
    }
    
    /**
     * Calculates new height for specified width, keeping the source ratio
     * @param oldWidth
     *        source width
     * @param oldHeight
     *        source height
     * @param newWidth
     *        target width
     * @param dest
     *        receives the calculated size
     */
    private static final void scaleHeightForWidth(float oldWidth, float oldHeight, float newWidth, PointF dest) {
    	// E.g. 200x100 scaled to width 150: factor 150/200 = 0.75, so the result is 150x75.
    	dest.y = oldHeight * (MathUtils.safeDivideFloat(newWidth, oldWidth));
    	dest.x = newWidth;
    }
        
  	@Override
  	protected final void layoutAt(float posX, float posY, PointF anchor, StyledElement anchorElement, boolean grouppedAnchor,
  			boolean fixedHeight, Point position, String pairGroupKey, ApiCaller caller, int commandRow, boolean isReceiving) throws InterruptedException  {
  		// drawSize is reset after the base layout so a size from an earlier pass cannot carry
  		// over.
  		super.layoutAt(posX, posY, anchor, anchorElement, grouppedAnchor, fixedHeight, position, pairGroupKey, caller, commandRow, isReceiving);
  		if (drawSize == null) {
  			drawSize = new PointF(0, 0);
  		} else {
  			drawSize.set(0, 0);
  		}
  		final float maxWidth = widthOffset();
  		final float maxHeight = heightOffset(posY);
  		final int wd = size.x;
  		final int ht = size.y;
  		if ((wd > 0) && (ht > 0)) {
  			drawSize.set(wd, ht);
  			// The defaulted mode is stored back, so computePosition and later passes see the same
  			// mode.
  			scaleMode = PictureSizeMode.orDefault(scaleMode);
  			if (scaleMode != PictureSizeMode.psStretch) {
  				boolean wantUnscalable = true;
  	  			// With scale set, proportional mode multiplies the width by scale.x, derives the
  	  			// height from it, and still clamps to maxWidth below. Without scale it fills
  	  			// maxWidth exactly, which can also enlarge: 200x100 with maxWidth 150 gives
  	  			// 150x75, and 100x50 also becomes 150x75.
  	  			if (scaleMode == PictureSizeMode.psScaleProportional) {
  	  				if (scale != null) {
  	  					scaleHeightForWidth(drawSize.x, drawSize.y, drawSize.x * scale.x, drawSize);
  	  				} else {
  	  					scaleHeightForWidth(drawSize.x, drawSize.y, maxWidth, drawSize);
  	  					wantUnscalable = false;
  	  				}
  	  			}

  	  			/* fit width to available size */
  	  			if (wantUnscalable) {
  	  				if (drawSize.x > maxWidth) {
  	  					scaleHeightForWidth(drawSize.x, drawSize.y, maxWidth, drawSize);
  	  				}
  	  			}
  	  			// Height overflow is corrected only in proportional mode or when fixedHeight is
  	  			// set; otherwise the taller size stays. E.g. 150x75 with maxHeight 50 becomes
  	  			// 100x50.
  	  			if (drawSize.y > maxHeight) {
  	  				/* psScaleProportional scale width */
  	  				if (scaleMode == PictureSizeMode.psScaleProportional || fixedHeight) {
  	  					scaleWidthForHeight(drawSize.x, drawSize.y, maxHeight, drawSize);
  	  				}
  	  			}
  			} else {
  				/* stretch to available size */
  				if (scale == null) {
  					// Without scale the image takes the whole available area and ignores its own
  					// ratio.
  					drawSize.set(maxWidth, maxHeight);
  				} else {
  					// The x and y factors may differ. The result is then shrunk, keeping its
  					// ratio, first to fit the width and then to fit the height.
  					drawSize.set(drawSize.x * scale.x, drawSize.y  * scale.y);
  					/* check width and new height */
  					if (drawSize.x > maxWidth) {
  						scaleHeightForWidth(drawSize.x, drawSize.y, maxWidth, drawSize);
  					}
  					/* check height and new width */
  					if (drawSize.y > maxHeight) {
  						scaleWidthForHeight(drawSize.x, drawSize.y, maxHeight, drawSize);
  					}
  				}
  			}
  		}

  		// Reserves the drawn height as vertical space for this element; an image with no size adds
  		// 0.
  		padding.bottom += drawSize.y;
  		if (isReceiving) {
  			setContentWidth(drawSize.x);
  		}
  	}
  	
    @Override
    protected final ImageElement copy() {
        if (Assertions.ENABLED) {
            Assertions.expectInstance(this, "Clone element");
        }
        return new ImageElement(this);
    }
    
    public final void setScaleMode(PictureSizeMode aScaleMode) {
        scaleMode = aScaleMode;
    }

  	@Override
  	protected final void layoutInto(AppContext app, ReportBuilderBase stacker, StyledElement parent, ApiCaller caller) {
  		// Nothing is drawn once the caller is interrupted.
  		if (!caller.isInterrupted()) {
  			// This local holds the top-left draw position from computePosition, and it shadows the
  			// size field.
  			final PointF size = computePosition();
  			final PointF subSize = drawSize;
  			if (file != null) {
  				// The source is decoded at the rounded-up draw size, e.g. 99.2 x 50.6 is requested
  				// as 100 x 51. psStretch is passed because drawSize already includes all scaling.
  				Bitmap res = BitmapUtils.decodeFile(file, (int)Math.round(Math.ceil(subSize.x)), (int)Math.round(Math.ceil(subSize.y)));  				
  				stacker.addImage(applyBackground(res), size, subSize, defaultTextStyle(),
  						PictureSizeMode.psStretch, scaled);
  				// The decoded bitmap belongs to this call and is recycled once it has been handed
  				// to the builder.
  				BitmapUtils.recycle(res);
  			} else if (resourcePath != null) {
  				final String localPath = resourcePath;
  				stacker.addImageData(localPath, 
  						size, subSize, defaultTextStyle(), 
  						PictureSizeMode.psStretch, scaled);
  				// The path is cleared after use, so a later layoutInto on this element does not
  				// draw it again.
  				resourcePath = null;
  			} else if (resourceId != 0) {
  				// The raw resource is decoded again at draw size, whereas the constructor decoded
  				// it only to learn its dimensions.
  				Bitmap res = BitmapUtils.decodeStream(FileHelper.openRawResourceSafe(app.getAppContext(), resourceId), 
  						((int)Math.round(Math.ceil(subSize.x))), ((int)Math.round(Math.ceil(subSize.y)))
  				);
  				stacker.addImage(applyBackground(res), size, subSize, defaultTextStyle(), 
  						PictureSizeMode.psStretch, scaled);
  				BitmapUtils.recycle(res);
  			} else if (bitmap != null) {
  				stacker.addImage(applyBackground(bitmap), size, subSize, defaultTextStyle(), 
  						PictureSizeMode.psStretch, scaled);
  				// A caller-supplied bitmap is recycled only when ownership was given. The
  				// reference is dropped either way, so the bitmap is not drawn twice.
  				if (recycleBitmap) {
  					BitmapUtils.recycle(bitmap);
  				}
  				bitmap = null;
  			}
  		}
  	}

  	@Override
  	protected final boolean hasContent() {
  		boolean result;
  		// Any source counts as content. With scale set, both scaled sides must reach half a pixel,
  		// e.g. 10x10 at scale 0.04 gives 0.4 and so no content.
  		if (resourcePath != null || file != null || (resourceId != 0) || bitmap != null) {
  			result = true;
  			if (scale != null) {
  				result = (size.x * scale.x >= 0.5) && (size.y * scale.y >= 0.5);
  			}
  		} else {
  			result = false;
  		}
  		return result;
  	}

    protected ImageElement(Context context, int aResourceId) {
        super();
        resourceId = aResourceId;
        // The resource is decoded only to read its width and height, then recycled. If decoding
        // returns null, size stays 0,0 and layoutAt leaves drawSize empty.
        Bitmap bitmap = BitmapUtils.decodeResource(context, resourceId, 0, 0);
        if (bitmap != null) {
        	this.size.set(bitmap.getWidth(), bitmap.getHeight());
        	BitmapUtils.recycle(bitmap);
        }
    }

    /**
     * Create image element from bitmap
     * @param aBitmap
     *        image source
     * @param recycleSourceBitmap
     *        whether to recycle the bitmap after it is drawn
     */
    protected ImageElement(Bitmap aBitmap, boolean recycleSourceBitmap) {
        super();
        // Keeps the caller's bitmap reference, and its dimensions become the source size.
        bitmap = aBitmap;
        recycleBitmap = recycleSourceBitmap;
        if (bitmap != null) {
        	this.size.set(bitmap.getWidth(), bitmap.getHeight());
        }        
    }
    
    private ImageElement(ImageElement src) {
    	super(src);
    	if (src != null) {
    		file = src.file;
    		resourcePath = src.resourcePath;
    		resourceId = src.resourceId;
    		if (src.bitmap != null) {
    			bitmap = src.bitmap;
    			/* the copy takes over recycling of the bitmap */
    			if (src.recycleBitmap) {
    				src.recycleBitmap = false;
    				recycleBitmap = true;
    			}
    		} else {
    			bitmap = null;
    		}
    		scaleMode = src.scaleMode;
    		size.set(src.size.x, src.size.y);
    		scaled = src.scaled;
    		// drawSize gets a new PointF because layoutAt mutates it in place, while scale is
    		// assigned by reference.
    		if (src.drawSize != null) {
    			drawSize = new PointF(src.drawSize.x, src.drawSize.y);
    		} else {
    			drawSize = null;
    		}
    		scale = src.scale;
    		hasBackground = src.hasBackground;
    	}
    }

}
