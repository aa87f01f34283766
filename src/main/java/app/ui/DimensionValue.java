/*
 * Holds an attribute dimension as either a fraction of a parent size or a fixed pixel count.
 * readFrom fills it from a TypedArray, and resolve later turns it into pixels against a parent
 * size. resolve prefers the fraction, then the pixel value, then the caller's default.
 */
package app.ui;

import android.content.res.TypedArray;
import android.os.Build;

public final class DimensionValue {
    private Integer pixelValue = null;
    private Float fractionValue = null;

    public final int resolve(int parent, int defaultValue) {
        // Example: a fraction of 0.5 against a parent of 301 gives Math.round(150.5) = 151, and
        // with neither field set the default comes back unchanged.
        return this.fractionValue != null ? Math.round((float) parent * (float) this.fractionValue) : (this.pixelValue != null ? this.pixelValue : defaultValue);
    }

    public final void readFrom(TypedArray ta, int index, boolean tryFirstFraction) {
        int pixels;
        if (tryFirstFraction) {
            try {
                // Base and parent base are both 1, so "50%" and "50%p" each come back as the plain
                // fraction 0.5.
                this.fractionValue = ta.getFraction(index, 1, 1, 0.0F);
                return;
            } catch (Exception e) {
                // not a fraction, fall back to a pixel size
            }
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                int type = ta.getType(index);
                // Type 6 is TypedValue.TYPE_FRACTION, so on API 21 and later the type is checked
                // up front instead of relying on getFraction throwing.
                if (type == 6) {
                    float fraction = ta.getFraction(index, 1, 1, 0.0F);
                    this.fractionValue = fraction;
                    return;
                }

                pixels = ta.getDimensionPixelSize(index, 0);
                this.pixelValue = Integer.valueOf(pixels);
                return;
            }

            try {
                this.fractionValue = ta.getFraction(index, 1, 1, 0.0F);
                return;
            } catch (Exception e) {
                // not a fraction, fall back to a pixel size
            }
        }

        // Reached only after getFraction threw, so any fraction from an earlier read is cleared
        // and resolve falls through to the pixel value.
        this.fractionValue = null;
        pixels = ta.getDimensionPixelSize(index, 0);
        this.pixelValue = Integer.valueOf(pixels);
    }

    @Override
    public String toString() {
        String result;
        if (this.fractionValue != null) {
            result = this.fractionValue + "%";
        } else {
            result = this.pixelValue != null ? String.valueOf(this.pixelValue) + "px" : "0px";
        }

        return result;
    }

}
