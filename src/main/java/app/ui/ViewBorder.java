package app.ui;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.View;

import de.zentedor.tools.ui.ViewUtil;

/**
 * Draws an optional border and clips the view content to rectangle, rounded rectangle or circle
 * shape.
 */
public final class ViewBorder {
	/**
	 * -1 selects a circle, values above 0 a rounded rectangle, others a plain rectangle.
	 */
	private int cornerRadius = 0;
	private int borderWidth = 0;
	private ColorStateList borderColor = null;
	private RectF bounds = null;
	private Path clipPath = null;
	private Paint strokePaint = null;

	private static final void addCirclePath(RectF rect, Path path) {
		float x = rect.centerX();
		float y = rect.centerY();
		float r = Math.min(rect.width(), rect.height()) / 2.0f;
		path.addCircle(x, y, r, Path.Direction.CW);
	}

	private static final void addRoundRectPath(RectF rect, Path path, int radius) {
		float r = radius;
		path.addRoundRect(rect, r, r, Path.Direction.CW);
	}

	/**
	 * hasNoBorder() is true when no border is drawn, so padding grows only when it is false.
	 */
	private final void applyPadding(View view) {
		if (!hasNoBorder()) {
			int left = view.getPaddingLeft() + borderWidth;
			int top = view.getPaddingTop() + borderWidth;
			int right = view.getPaddingRight() + borderWidth;
			int bottom = view.getPaddingBottom() + borderWidth;
			view.setPadding(left, top, right, bottom);
		}
	}
	
	/**
	 * Returns null when none of the three attributes is present or all give no usable value.
	 */
	public static final ViewBorder fromAttributes(TypedArray a, int radiusAttr, int widthAttr, int colorListAttr) {
		// Werte auslesen bzw. abbrechen, wenn nichts Passendes vorhanden ist
		if (!a.hasValue(radiusAttr) && !a.hasValue(widthAttr) && !a.hasValue(colorListAttr)) {
			return null;
		}
		
		int radius;
		// The radius may be a dimension or the integer -1 for a circle; other integers rethrow the
		// original exception.
		try {
			// löst eine Ausnahme aus, wenn der Wert keine Dimension ist
			radius = a.getDimensionPixelSize(radiusAttr, 0);
		} catch (Exception ex) {
			// versuch den vordefinierten Sonderwert zu erhalten
			radius = a.getInt(radiusAttr, 0);
			
			// als Ganzzahl ist nur der Sonderwert -1 (Kreis) zulässig
			if (radius != -1) {
				throw ex;
			}
		}
		int width = a.getDimensionPixelSize(widthAttr, 0);
		ColorStateList color = a.getColorStateList(colorListAttr);
		
		// den korrespondierenden Rahmen bestimmen, falls brauchbare Werte vorhanden waren
		if ((radius != 0) || (width > 0) || (color != null)) {
			ViewBorder border = new ViewBorder();
			border.cornerRadius = radius;
			border.borderWidth = width;
			border.borderColor = color;
			return border;
		} else {
			return null;
		}
	}

	/**
	 * setBorder runs first because it fills in defaults that applyPadding then reads.
	 */
	public static final void applyTo(ViewBorder border, View view) {
		if (border != null) {
			border.setBorder(view, border.borderWidth, border.borderColor);
			border.applyPadding(view);
			// Needed so the view calls its drawing and the border gets painted.
			view.setWillNotDraw(false);
		}
	}
	
	private final boolean hasNoBorder() {
		return (borderWidth <= 0) || (borderColor == null);
	}
	
	private final Paint getPaint() {
		if (strokePaint == null) {
			strokePaint = new Paint();
		}
		return strokePaint;
	}
	
	/**
	 * Reuses one Path instance, reset on each use; callers must not keep the previous contents.
	 */
	private final Path getPath() {
		if (clipPath == null) {
			clipPath = new Path();
		} else {
			clipPath.reset();
		}
		return clipPath;
	}
	
	/**
	 * Reuses one RectF, refreshed to the view's current size on each call.
	 */
	private final RectF getBounds(View view) {
		if (bounds == null) {
			bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
		}
		bounds.set(0.0f, 0.0f, view.getWidth(), view.getHeight());
		return bounds;
	}
	
	/**
	 * Draws the border and leaves the canvas clipped to the inner area; the clip is not restored,
	 * so it must be called before content is drawn.
	 */
	private final void drawBorder(View view, Canvas canvas) {
		float halfWidth;
		float otherHalfWidth;
		Paint paint;
		Path path;
		RectF rect;
		if ((borderWidth > 0) && (borderColor != null)) {
			// Zeichenwerkzeuge bereitstellen
			paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.BUTT);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor.getColorForState(view.getDrawableState(), 0));
			
			// Rahmenbreite in zwei Hälften aufteilen
			rect = getBounds(view);
			// A stroke is centered on its path, so insetting by half the width keeps the whole
			// stroke inside the view.
			halfWidth = borderWidth / 2.0f;
			otherHalfWidth = borderWidth - halfWidth;

			// Pfad je nach Typ anpassen und eventuell vor der eigentlichen Umgrenzung
			// einen Bereich ausgrenzen
			if (cornerRadius == -1) {
				// Kreisrahmen zeichnen
				path = getPath();
				inset(rect, otherHalfWidth);
				addCirclePath(rect, path);
				canvas.drawPath(path, paint);

				// Clip-Bereich innerhalb des Rahmens
				inset(rect, halfWidth);
				// Below API 16 path clipping is unavailable, so a rectangle inside the shape
				// stands in.
				if (Build.VERSION.SDK_INT >= 16) {
					// "echtes" Clip zur Verfügung
					path.reset();
					addCirclePath(rect, path);
					canvas.clipPath(path);
					return;
				} else {
					// anderenfalls Notlösung über rechteckigen Bereich, welcher in die
					// Hauptrichtungen nicht übersteht
					inset(rect, Math.min(rect.width(), rect.height()) / 2.0f);
				}
			} else if (cornerRadius <= 0) {
				// einfache Variante für unveränderte Rechtecke
				inset(rect, otherHalfWidth);
				canvas.drawRect(rect, paint);

				// wie oben
				inset(rect, halfWidth);
			} else {
				path = getPath();

				if (Build.VERSION.SDK_INT >= 16) {
					// ab API 16 wird der Rahmen außerhalb des Pfads ausgegrenzt
					paint.setStrokeWidth(borderWidth * 2);
					inset(rect, borderWidth);
					addRoundRectPath(rect, path, cornerRadius);
					
					// nur außerhalb des Pfads zeichnen, die doppelte Strichbreite ergibt dort den Rahmen
					canvas.save();
					canvas.clipPath(path, Region.Op.DIFFERENCE);
					
					// Rahmen zeichnen
					canvas.drawPath(path, paint);
					canvas.restore();
					
					// für die Zukunft genau diesen Pfad als endgültigen Clip setzen
					canvas.clipPath(path);
					return;
				} else {
					// Methode über das Inset
					inset(rect, otherHalfWidth);
					addRoundRectPath(rect, path, cornerRadius);
					canvas.drawPath(path, paint);
					inset(rect, halfWidth);
					// Insetting by the radius keeps the fallback rectangular clip clear of the
					// rounded corners.
					inset(rect, cornerRadius);
				}
			}
		} else {
			// kein Rahmen, nur Clip nach der Eckenform
			if (cornerRadius == -1) {
				// Vollkreis
				path = getPath();
				rect = getBounds(view);
				if (Build.VERSION.SDK_INT >= 16) {
					addCirclePath(rect, path);
					canvas.clipPath(path);
					return;
				} else {
					inset(rect, Math.min(rect.width(), rect.height()) / 2.0f);
				}
			} else if (cornerRadius > 0) {
				path = getPath();
				if (Build.VERSION.SDK_INT >= 16) {
					addRoundRectPath(getBounds(view), path, cornerRadius);
					canvas.clipPath(path);
				}
				// Below API 16 a rounded shape without border applies no clip at all.
				return;
			} else {
				// keine Clipping-Operation auf dem Canvas notwendig
				return;
			}
		}
		
		// rechteckiger Clip als Ersatz
		canvas.clipRect(rect.left, rect.top, rect.right, rect.bottom);
	}

	public static final void draw(ViewBorder border, View view, Canvas canvas) {
		if ((border != null) && (canvas != null)) {
			border.drawBorder(view, canvas);
		}
	}

	/**
	 * Shrinks all sides by the amount; width and height never go negative, collapsing to zero
	 * instead.
	 */
	private static final void inset(RectF rect, float factor) {
		rect.left += factor;
		rect.top += factor;
		rect.right -= factor;
		rect.bottom -= factor;
		
		// eventuell ausgleichen
		if (rect.right < rect.left) {
			rect.right = rect.left;
		}
		if (rect.bottom < rect.top) {
			rect.bottom = rect.top;
		}
	}
	
	/**
	 * Width without color gets transparent; color without width gets 1 dp converted to pixels;
	 * neither clears the border.
	 */
	private final void setBorder(View view, int width, ColorStateList colorStateList) {
		// fehlende Werte ergänzen
		if (width > 0) {
			// dies wird als Rahmenbreite festgelegt
			this.borderWidth = width;
			if (colorStateList == null) {
				// wenn dazu noch keine Farbe eingestellt ist, wird auf transparent festgelegt
				colorStateList = ColorStateList.valueOf(0x00000000);
			}
		} else if (colorStateList == null) {
			// kein Rahmen
			this.borderWidth = 0;
			this.borderColor = null;
			return;
		} else {
			// eine Mindestbreite wird gefordert
			this.borderWidth = ViewUtil.dpToPx(view.getContext(), 1.0f);
		}
		
		this.borderColor = colorStateList;
	}

	/**
	 * Invalidation is optional so several changes can be made before one redraw.
	 */
	public final void setCornerRadius(View view, int value, boolean invalidate) {
		this.cornerRadius = value;
		
		if (invalidate) {
			view.invalidate();
		}
	}
}
