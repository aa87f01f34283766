package app.drawable;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

/**
 * Reports a clamped intrinsic size for the wrapped drawable; -1 in any limit means that limit is
 * unset.
 */
public final class ScaledDrawable extends DrawableWrapper {
	private final int maxWidth;
	private final int maxHeight;
	private final int minWidth;
	private final int minHeight;
	private final boolean keepAspectRatio;
	private Point cachedSize = null;

	public ScaledDrawable(Drawable inner, int maxWidth, int maxHeight, int minWidth, int minHeight, boolean keepAspectRatio) {
		super(inner);
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.keepAspectRatio = keepAspectRatio;
	}

	public ScaledDrawable(Drawable inner, int maxSize, boolean byWidth) {
		// Limits one axis only, the other is derived through the aspect ratio; e.g. maxSize 100 by
		// width gives maxWidth 100, maxHeight -1.
		this(inner, (byWidth ? Integer.valueOf(maxSize) : null), (byWidth ? null : Integer.valueOf(maxSize)), null, null, true);
	}
	
	public ScaledDrawable(Drawable inner, Integer maxWidth, Integer maxHeight, Integer minWidth, Integer minHeight, boolean keepAspectRatio) {
		this(inner, (maxWidth == null) ? -1 : maxWidth.intValue(), (maxHeight == null) ? -1 : maxHeight.intValue(), (minWidth == null) ? -1 : minWidth.intValue(), (minHeight == null) ? -1 : minHeight.intValue(), keepAspectRatio);
	}

	/**
	 * If size is below maxSize the result is maxSize; otherwise size. minSize replaces it only
	 * when 0 <= minSize < that result. E.g. size 50, max 200, min 120 gives 120; size 300, max
	 * 200, min -1 gives 300.
	 */
	private static final int clampSize(int size, int maxSize, int minSize) {
		// den Eingabewert (Bildgröße) bereinigen
		if (size < -1) {
			size = -1;
		}
		// A maximum of 0 counts as unset.
		if (maxSize == 0) {
			maxSize = -1;
		}
		
		// Ausgabewert bestimmen, der dritte Wert gilt nur innerhalb des Bereichs
		int result = minSize;
		if (size < maxSize) {
			if ((result < 0) || (result >= maxSize)) {
				result = maxSize;
			}
		} else if ((result < 0) || (result >= size)) {
			result = size;
		}
		
		return result;
	}
	
	/**
	 * Computed once and cached; later changes to the inner drawable's size are not picked up.
	 */
	private final Point computeSize() {
		if (cachedSize == null) {
			// alle gewünschten Werte sammeln, mit Sonderbehandlung für "kein Bild"
			int w = super.getIntrinsicWidth();
			int h = super.getIntrinsicHeight();
			int finalWidth;
			int finalHeight;
			// Without positive intrinsic dimensions the ratio is undefined, so each axis is
			// clamped on its own.
			if ((w <= 0) || (h <= 0)) {
				finalWidth = clampSize(w, maxWidth, minWidth);
				finalHeight = clampSize(h, maxHeight, minHeight);
			} else {
				finalWidth = clampSize(w, maxWidth, minWidth);
				finalHeight = clampSize(h, maxHeight, minHeight);
				if (keepAspectRatio) {
					// Only height was changed, so width follows the same scale factor.
					if (finalWidth == w) {
						if (finalHeight != h) {
							// Breite anpassen, Skalierungsfaktor merken
							float f = finalHeight / (float)h;
							finalWidth = Math.round(w * f);
							finalWidth = Math.max(finalWidth, 0);
							
							// letzte Anpassung kann zur weiteren Vergrößerung führen
							// (falls das Minimum zuhält) oder zur Verkleinerung
							// (falls zusätzlich das Maximum wirkt)
							Float factor;
							// After scaling up only the minimum can still apply, after scaling
							// down only the maximum; a second factor rescales both axes together.
							if (f >= 1.0f) {
								factor = shrinkRatio(finalWidth, minWidth);
							} else {
								factor = growRatio(finalWidth, maxWidth);
							}
							if (factor != null) {
								f = factor.floatValue();
								finalWidth = Math.round(finalWidth * f);
								finalWidth = Math.max(finalWidth, 0);
								finalHeight = Math.round(finalHeight * f);
								finalHeight = Math.max(finalHeight, 0);
							}
						}
					} else if (finalHeight == h) {
						// Höhe anpassen, Skalierungsfaktor merken
						float f = finalWidth / (float)w;
						finalHeight = Math.round(h * f);
						finalHeight = Math.max(finalHeight, 0);
							
						// letzte Anpassung kann zur weiteren Vergrößerung führen
						// (falls das Minimum zuhält) oder zur Verkleinerung
						// (falls zusätzlich das Maximum wirkt)
						Float factor;
						if (f >= 1.0f) {
							factor = shrinkRatio(finalHeight, minHeight);
						} else {
							factor = growRatio(finalHeight, maxHeight);
						}
						if (factor != null) {
							f = factor.floatValue();
							finalWidth = Math.round(finalWidth * f);
							finalWidth = Math.max(finalWidth, 0);
							finalHeight = Math.round(finalHeight * f);
							finalHeight = Math.max(finalHeight, 0);
						}
					} else {
						// sowohl Breite, als auch Höhe unterscheiden sich, Seitenverhältnis aufrecht erhalten
						// Skalierungsfaktor bestimmen (in beide Richtung innerhalb des durch die gewünschten Grenzen bestimmten erhalten)
						float f = Math.min(finalWidth / (float)w, finalHeight / (float)h);
						finalWidth = Math.round(w * f);
						finalWidth = Math.max(finalWidth, 0);
						finalHeight = Math.round(h * f);
						finalHeight = Math.max(finalHeight, 0);

						// ein virtuelles Bild dieser Größe wird ebenfalls auf die beiden
						// Grenzen geprüft
						Float widthFactor;
						Float heightFactor;
						if (f >= 1.0f) {
							widthFactor = shrinkRatio(finalWidth, minWidth);
							heightFactor = shrinkRatio(finalHeight, minHeight);
						} else {
							widthFactor = growRatio(finalWidth, maxWidth);
							heightFactor = growRatio(finalHeight, maxHeight);
						}
						
						// wenn die Grenze(n) erreicht bzw. noch nicht erreicht wurde(n), passende
						// weitere Angleichung durchführen
						if (widthFactor == null) {
							if (heightFactor != null) {
								float factor = heightFactor.floatValue();
								finalWidth = Math.round(finalWidth * factor);
								finalWidth = Math.max(finalWidth, 0);
								finalHeight = Math.round(finalHeight * factor);
								finalHeight = Math.max(finalHeight, 0);
							}
						} else {
							// wird bei Bedarf noch mit Höhenfaktor beschränkt
							float factor = (heightFactor == null) ? widthFactor.floatValue() : Math.min(widthFactor.floatValue(), heightFactor.floatValue());
							
							// kann zur weiteren Vergrößerung führen (falls die Minimum zuhält) oder zur Verkleinerung
							// (falls zusätzlich das Maximum wirkt)
							finalWidth = Math.round(finalWidth * factor);
							finalWidth = Math.max(finalWidth, 0);
							finalHeight = Math.round(finalHeight * factor);
							finalHeight = Math.max(finalHeight, 0);
						}
					}
				}
			}
			
			// Ergebnis puffern
			cachedSize = new Point(finalWidth, finalHeight);
		}

		return cachedSize;
	}
	
	/**
	 * Factor below 1 reducing size to minimum; null when minimum is unset or not exceeded.
	 */
	private static final Float shrinkRatio(int size, int minimum) {
		// Größe zu groß, weiter verkleinern
		if ((minimum >= 0) && (size > minimum)) {
			// A size of 0 here gives an infinite factor.
			return Float.valueOf(minimum / (float)size);
		} else {
			return null;
		}
	}
		
	/**
	 * Factor above 1 raising size to maximum; null when maximum is unset or already reached.
	 */
	private static final Float growRatio(int size, int maximum) {
		// Größe zu gering, weiter vergrößern
		if ((maximum >= 0) && (size < maximum)) {
			return Float.valueOf(maximum / (float)size);
		} else {
			return null;
		}
	}
		
	@Override
	@SuppressLint("MissingSuperCall")
	public final int getIntrinsicHeight() {
		// Deliberately skips the wrapper's delegation; the scaled size replaces the inner one.
		return computeSize().y;
	}

	@Override
	@SuppressLint("MissingSuperCall")
	public final int getIntrinsicWidth() {
		return computeSize().x;
	}
}
