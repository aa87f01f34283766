package scroll;

import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

/**
 * The image view a {@link ZoomEngine} works on.
 */
public interface ZoomHost {

	/**
	 * Fills the intrinsic size of the shown drawable, 0 x 0 without one.
	 */
	void fillDrawableSize(Point size);

	/**
	 * The host as a View, for the view calls this interface does not list.
	 */
	View getSelfView();

	void setImageMatrix(Matrix matrix);

	void setClickable(boolean clickable);

	void setOnTouchListener(View.OnTouchListener listener);

	void setMeasuredDimension(int width, int height);

	void setScaleType(ImageView.ScaleType scaleType);
}
