package scroll;

import android.graphics.Matrix;
import android.os.Parcel;

/**
 * Zoom and pan of a ScrollHelper. The matrix exists from the first measure on; the host may scale
 * it while fitting its content, and the helper sets it back to identity after each fit.
 */
public final class ScrollState {
	/**
	 * The matrix is null until the first measure; scale and reset leave it alone until then.
	 */
	private Matrix matrix = null;
	float zoom = 1;
	float panX = 0;
	float panY = 0;

	public final Matrix getMatrix() {
		return matrix;
	}

	public final void scale(float sx, float sy) {
		if (matrix != null) matrix.postScale(sx, sy);
	}

	/**
	 * Back to the fitted view: zoom 1, no pan.
	 */
	public final void reset() {
		zoom = 1;
		panX = panY = 0;
		if (matrix != null) matrix.reset();
	}

	final void resetMatrix() {
		if (matrix == null) matrix = new Matrix();
		else matrix.reset();
	}

	/**
	 * Only zoom and pan are copied; the matrix is left as it is.
	 */
	final void copyFrom(ScrollState other) {
		zoom = other.zoom;
		panX = other.panX;
		panY = other.panY;
	}

	public final void readFromParcel(Parcel source) {
		// Fields are read in the order writeToParcel writes them: zoom, panX, panY.
		zoom = source.readFloat();
		panX = source.readFloat();
		panY = source.readFloat();
	}

	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(zoom);
		dest.writeFloat(panX);
		dest.writeFloat(panY);
	}
}
