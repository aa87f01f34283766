/*
 * Draws report content onto the pages of an Android PdfDocument. Positions and sizes arrive in
 * report units and are converted with toPdfUnits before drawing on the open page's canvas. The
 * constructor opens the first page. advancePage finishes the open page and starts another unless
 * it is the last, and layoutReport finishes the page still open after the base layout. Images and
 * text are drawn only while a page is open. Horizontal and vertical lines become filled rectangles
 * drawn through addText. One Paint serves every draw call and is reset at the start of each.
 */
package app.layout;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import app.export.PdfLoadTask;
import app.loader.LoadTask;
import dordetia.ApiCaller;
import app.render.FontStyle;
import app.render.PictureSizeMode;
import app.render.SectionType;
import app.render.TextAlignment;
import app.util.AppContext;
import app.util.BitmapUtils;
import app.util.Pair3;
import app.util2.MathUtils;
import app.util2.TaskThread;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.EnumSet;

/**
 * Pdf-layout canvas executor
 */
@TargetApi(19)
public final class PdfRenderer extends ReportBuilderBase {
	/**
	 * Finished pages accumulate in document. getDocument exposes it, and createWriter hands this
	 * renderer to PdfLoadTask.
	 */
	private final PdfDocument document = new PdfDocument();
	private final Paint paint = new Paint();
	
	/**
	 * pageCount is the number given to the next page and is raised in advancePage. currentPage is
	 * null while no page is open.
	 */
	private int pageCount = 0;
	private PdfDocument.Page currentPage = null;

	/* page size in PDF units */
	private static final Point pageSize = new Point((int)toPdfUnits(ReportBuilderBase.DEFAULT_PAGE_SIZE.x),
			(int)toPdfUnits(ReportBuilderBase.DEFAULT_PAGE_SIZE.y));
	
	/**
	 * Each draw method calls this first, because the shared Paint keeps the colour, size,
	 * alignment and style flags from the previous call.
	 */
	private final void applyPaintDefaults() {
		paint.setColor(Color.BLACK);
		paint.setTextSize(toPdfTextSize(this.getFontSize()));
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStrikeThruText(false);
		paint.setUnderlineText(false);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setStrokeWidth(toPdfUnits((float)1));
		paint.setAntiAlias(true);
	}
	
	private final PdfDocument.Page startNewPage() {
		// The page number passed to PageInfo is the current pageCount, e.g. 0 for the page the
		// constructor opens.
		PdfDocument.PageInfo page = new PdfDocument.PageInfo.Builder(pageSize.x, pageSize.y, pageCount).create();
		return document.startPage(page);
	}
	
	private static final float toPdfTextSize(final float fontSize) {
		// The font size is scaled by a fixed factor before conversion, e.g. 10 becomes 8.457 and
		// then about 2.40.
		return toPdfUnits(fontSize * 0.8457142857142857f);
	}
	
	private static final float toPdfUnits(final float cmObject) {
		// Divides by 10 and then by 0.3527 through safeDivideDouble, e.g. 100 gives 10 / 0.3527 ≈
		// 28.35.
		return (float)MathUtils.safeDivideDouble(cmObject / 10, 0.3527);
	}
	
	@Override
	protected final void advancePage(boolean lastPage) {
		// The open page must be finished before another page can be started on the same document.
		if (currentPage != null) {
			document.finishPage(currentPage);
		}
		++pageCount;
		// After the last page no new page is opened, so draw calls that check currentPage then do
		// nothing.
		if (!lastPage) {
			currentPage = startNewPage();
		} else {
			currentPage = null;
		}
	}
	
	@Override
	protected final void addImage(Bitmap bitmap, PointF position, PointF size, SectionType section, 
  			PictureSizeMode aScaleMode, boolean scaled) {
		if (currentPage != null) {
			Canvas canvas = currentPage.getCanvas();

            applyPaintDefaults();
            boolean comp;
            Bitmap source = bitmap;
            ByteArrayOutputStream compData = new ByteArrayOutputStream();
            // The bitmap is passed through JPEG at quality 80, so the drawn image carries JPEG
            // compression. If compress fails, the original bitmap is drawn.
            comp = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, compData);
            if (comp) {
            	source = BitmapUtils.decodeStream(new ByteArrayInputStream(compData.toByteArray()), 
            			bitmap.getWidth(), bitmap.getHeight());
            }
            // A null source rectangle draws the whole bitmap stretched into the converted
            // destination rectangle.
            canvas.drawBitmap(source, null, new RectF(toPdfUnits(position.x), toPdfUnits(position.y), 
            		toPdfUnits(position.x) + toPdfUnits(size.x), 
            		toPdfUnits(position.y) + toPdfUnits(size.y)
            		), paint);
		}
	}
	
	@Override
	protected final void addImageData(String path, PointF position, PointF size, SectionType section, 
  			PictureSizeMode aScaleMode, boolean scaled) {
        // Decodes the file at path and draws it exactly as addImage does.
        addImage(BitmapUtils.decodeBitmap(path), position, size, section, aScaleMode, scaled);
	}
	
	@Override
	protected void addLine(PointF start, PointF end, int color, int thickness, 
			SectionType section) {
		// Unlike the other draw methods, this one reads currentPage without a check, so a page
		// must be open.
		final Canvas canvas = currentPage.getCanvas();
		applyPaintDefaults();
		
		// A missing endpoint is treated as the origin.
		final PointF posStart = (start != null) ? start : new PointF(0, 0);
		final PointF posEnd = (end != null) ? end : new PointF(0, 0);
		
		/* prepare for draw */
		final Point pageSz = this.getPageSize();
		// Endpoints are clamped to the page size in place, so PointF objects passed in are
		// changed.
		posStart.x = MathUtils.clampFloat(posStart.x, 0, pageSz.x);
		posStart.y = MathUtils.clampFloat(posStart.y, 0, pageSz.y);
		posEnd.x = MathUtils.clampFloat(posEnd.x, 0, pageSz.x);
		posEnd.y = MathUtils.clampFloat(posEnd.y, 0, pageSz.y);
		final float x, y, w, h;
		boolean isDiagonal = false;
		// Equal y means a horizontal line, e.g. start (50,20) and end (10,20) give x 10, width 40,
		// y 20 and height equal to the thickness.
		if (posStart.y == posEnd.y) {
			x = posStart.x <= posEnd.x ? posStart.x                            : posEnd.x;
			w = posStart.x <= posEnd.x ? (posEnd.x   - posStart.x)             : (posStart.x - posEnd.x);
			y = posStart.y;
			h = thickness;
		} else if (posStart.x != posEnd.x) {
			final PointF nStart = (posStart.x <= posEnd.x ) ? posStart : posEnd;
			final PointF nEnd   = (posStart.x <= posEnd.x ) ? posEnd   : posStart;
			x = nStart.x;
			w = nEnd.x - nStart.x;
			y  = nStart.y <= nEnd.y ? nStart.y : nEnd.y;
			h  = nStart.y <= nEnd.y ? (nEnd.y - nStart.y) : (nStart.y - nEnd.y);
			isDiagonal = true;
		} else {
			// Equal x means a vertical line whose width is the thickness.
			x = posStart.x;
			w = thickness;
			y  = posStart.y <= posEnd.y ? posStart.y : posEnd.y;
			h  = posStart.y <= posEnd.y ? (posEnd.y - posStart.y) : (posStart.y - posEnd.y);
		}
		if (isDiagonal) {
			paint.setColor(color);
			paint.setStrokeWidth(toPdfUnits(thickness));			
			canvas.drawLine(toPdfUnits(posStart.x), toPdfUnits(posStart.y), 
					toPdfUnits(posEnd.x), toPdfUnits(posEnd.y), paint);
		} else {
			/* horizontal or vertical line: filled rectangle */
			addText("", h, new RectF(x, y, x + w, y + h), null, 
					section, TextAlignment.taDefault, Color.BLACK, color, getFontName());
		}	
	}	
	
	@Override
	protected final void addText(final String text, float fontSize, RectF bounds, EnumSet<FontStyle> styles, 
			SectionType section, TextAlignment alignment, int color, int backgroundColor, String fontName) {
        if (currentPage != null) {
        	Canvas canvas = currentPage.getCanvas();
            applyPaintDefaults();
            // A white background is treated as none and not painted. The Paint is reset after the
            // fill so the fill colour does not carry into the text.
            if (backgroundColor != Color.WHITE) {
                paint.setColor(backgroundColor);
                canvas.drawRect(new RectF(toPdfUnits(bounds.left), 
                		toPdfUnits(bounds.top), toPdfUnits(bounds.right), 
                		toPdfUnits(bounds.bottom)), paint);
                applyPaintDefaults();
            }
            paint.setColor(color);
            paint.setTextSize(toPdfTextSize(fontSize));
            
            boolean isBold = false, isItalic = false;
            // Null styles leave the defaults, so the text is upright with no underline or
            // strike-through.
            if (styles != null) for (FontStyle fsStyle : styles) {
            	switch (fsStyle) {
            	  case fsBold:      isBold = true; break;
            	  case fsItalic:    isItalic = true; break;
            	  case fsStrikeThru: paint.setStrikeThruText(true); break;
            	  case fsUnderline:  paint.setUnderlineText(true); break;
            	  default:
            		  break;
            	}
            }
            // The typeface is always built from sans-serif, and fontName is not read here.
            Typeface defaultFont = Typeface.SANS_SERIF;
            paint.setTypeface(Typeface.create(defaultFont, isBold && isItalic ? Typeface.BOLD_ITALIC :
            	(isBold ? Typeface.BOLD : (isItalic ? Typeface.ITALIC : Typeface.NORMAL))));
            
            float refPointX = 0;
            // The reference x matches the Paint alignment, e.g. bounds 0..100 with taCenter draw
            // centred on 50.
            switch (alignment) {
              case taCenter:
            	paint.setTextAlign(Paint.Align.CENTER);
                refPointX = bounds.centerX();
                break;
              case taRightJustify:
            	paint.setTextAlign(Paint.Align.RIGHT);
                refPointX = bounds.right;
                break;
              default:
            	paint.setTextAlign(Paint.Align.LEFT);
            	refPointX = bounds.left;
                break;
            }
      
            // The baseline is placed one converted text size below the top of the bounds.
            canvas.drawText(text, 
              toPdfUnits(refPointX), 
              toPdfUnits(bounds.top) + toPdfTextSize(fontSize), 
              paint
    		);
        }
	}
	
	@Override
	protected final int getPageCount() {
		return pageCount;
	}

  	@Override
  	public final LoadTask<TaskThread, Pair3<app.pdf.PdfDocument, app.pdf.PdfPage>, File> createWriter() {
        return new PdfLoadTask(this);
  	}

  	@Override
  	public final void layoutReport(ApiCaller caller) throws InterruptedException {
  		super.layoutReport(caller);
  		if (currentPage != null) {
  			document.finishPage(currentPage);
  		}
  	}

	public PdfRenderer(AppContext appContext) {
    	super(appContext);
    	// A page is open from construction, so drawing can start before any advancePage call.
    	currentPage = startNewPage();
    }	
	
	public final PdfDocument getDocument() {
		return document;
	}
}
