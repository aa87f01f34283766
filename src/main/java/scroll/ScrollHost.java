package scroll;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

/**
 * View side of a ScrollHelper: gives the content size and takes the zoom matrix, the measured size
 * and the touch listener.
 */
public interface ScrollHost {
	void setScaleType(ImageView.ScaleType scaleType);

	/**
	 * Writes the unzoomed content size into outSize; it is read on each measure and on each zoom
	 * apply.
	 */
	void fillSize(Point outSize);

	View getView();

	void setTouchListener(View.OnTouchListener listener);

	void setClickableFlag(boolean clickable);

	void applyMatrix(Matrix zoomMatrix);

	void setMeasuredSizeFromHost(int w, int h);
}
