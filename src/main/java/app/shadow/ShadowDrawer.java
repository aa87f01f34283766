/*
 * Paints soft shadows onto a Canvas with gradients that fade the shadow color from alpha 68 of 255
 * down to transparent. setShadowColor derives the three shades. drawRadialShadow paints a gradient
 * wedge or ring, and drawLinearShadow paints a vertical gradient band, each under the given matrix
 * inside a save and restore pair. The gradient color and stop arrays are static and rewritten on
 * every call, so all instances share them and concurrent draws on different threads would
 * interfere. Both draw methods change the passed rectangle in place.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Draws a soft shadow
 */
public class ShadowDrawer {
    private static final int[] linearColors = new int[3];
    private static final float[] linearStops = new float[]{0.0f, 0.5f, 1.0f};
    private static final int[] radialColors = new int[4];
    /**
     * Stops 1 and 2 are rewritten on each radial draw; only stops 0 and 3 stay fixed.
     */
    private static final float[] radialStops = new float[]{0.0f, 0.0f, 0.5f, 1.0f};

    private int colorHigh;
    private int colorMid;
    private int colorLow;
    private final Path path = new Path();
    /**
     * Color 0 is fully transparent, so drawing with this paint leaves no visible mark.
     */
    private Paint clipPaint = new Paint();
    private final Paint radialPaint = new Paint();
    private final Paint linearPaint;
    private final Paint rectPaint;

    public ShadowDrawer() {
        this(0xFF000000); // default black color
    }

    public ShadowDrawer(int shadowColor) {
        setShadowColor(shadowColor);
        clipPaint.setColor(0);
        linearPaint = new Paint(Paint.DITHER_FLAG);
        linearPaint.setStyle(Paint.Style.FILL);
        rectPaint = new Paint(linearPaint);
    }

    public void drawRadialShadow(Canvas canvas, Matrix matrix, RectF baseRect, int shadowRadius, float startAngle, float sweepAngle) {
        RectF rect = baseRect;
        // A negative sweep selects outside mode. The rectangle keeps its size, nothing is clipped,
        // and the shades grow darker outward. Otherwise the wedge path is built from the
        // unexpanded rectangle, the rectangle grows by shadowRadius, and the shades fade outward
        // from the original edge.
        boolean drawOutside = sweepAngle < 0.0f;
        Path circleBounds = path;
        if (drawOutside) {
            radialColors[0] = 0;
            radialColors[1] = colorLow;
            radialColors[2] = colorMid;
            radialColors[3] = colorHigh;
        } else {
            circleBounds.rewind();
            circleBounds.moveTo(rect.centerX(), rect.centerY());
            circleBounds.arcTo(rect, startAngle, sweepAngle);
            circleBounds.close();
            float inset = -shadowRadius;
            // A negative inset grows the rectangle: 100 by 100 with shadowRadius 10 becomes 120 by
            // 120, so the radius is 60.
            rect.inset(inset, inset);
            radialColors[0] = 0;
            radialColors[1] = colorHigh;
            radialColors[2] = colorMid;
            radialColors[3] = colorLow;
        }
        float radius = rect.width() / 2.0f;
        // A rectangle with no width stops here, before any shader or canvas state is touched.
        if (radius <= 0.0f) {
            return;
        }
        // Continuing the example, innerStop is 1 - 10/60, about 0.833, which is exactly the
        // original edge (50/60). Stop 2 then lands halfway between that edge and the outer rim,
        // about 0.917.
        float innerStop = 1.0f - (shadowRadius / radius);
        radialStops[1] = innerStop;
        radialStops[2] = ((1.0f - innerStop) / 2.0f) + innerStop;
        RadialGradient radialShader = new RadialGradient(rect.centerX(), rect.centerY(), radius, radialColors, radialStops, Shader.TileMode.CLAMP);
        linearPaint.setShader(radialShader);
        canvas.save();
        canvas.concat(matrix);
        // Scaling y by height over width stretches the circular gradient into an ellipse for
        // rectangles that are not square.
        canvas.scale(1.0f, rect.height() / rect.width());
        if (!drawOutside) {
            // Clipping out the wedge keeps the shadow outside the original arc, so it never paints
            // over the shape itself.
            canvas.clipPath(circleBounds, Region.Op.DIFFERENCE);
            canvas.drawPath(circleBounds, clipPaint);
        }
        // useCenter true closes the arc through the centre, giving a pie wedge.
        canvas.drawArc(rect, startAngle, sweepAngle, true, linearPaint);
        canvas.restore();
    }

    public void drawLinearShadow(Canvas canvas, Matrix matrix, RectF baseRect, int shadowRadius) {
        RectF rect = baseRect;
        // Growing the bottom and then shifting up by the same amount moves only the top: top 50
        // and bottom 60 with radius 10 become top 40 and bottom 60.
        rect.bottom += (float) shadowRadius;
        rect.offset(0.0f, (float) (-shadowRadius));
        linearColors[0] = colorLow;
        linearColors[1] = colorMid;
        linearColors[2] = colorHigh;
        // The gradient runs top to bottom from the faintest shade to the darkest, so the band is
        // darkest along its bottom edge.
        LinearGradient linearShader = new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, linearColors, linearStops, Shader.TileMode.CLAMP);
        rectPaint.setShader(linearShader);
        // Restoring to the saved count undoes both the matrix concat and anything nested inside
        // this call.
        int saveCount = canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(rect, rectPaint);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Returns the solid paint in the strongest shade; neither draw method uses it.
     */
    public Paint getPaint() {
        return this.radialPaint;
    }

    public void setShadowColor(int shadowColor) {
        // Alpha values 68, 20 and 0 out of 255 give the strong, middle and transparent ends of
        // every gradient.
        this.colorHigh = ColorUtils.setAlphaComponent(shadowColor, 68);
        this.colorMid = ColorUtils.setAlphaComponent(shadowColor, 20);
        this.colorLow = ColorUtils.setAlphaComponent(shadowColor, 0);
        this.radialPaint.setColor(this.colorHigh);
    }
}
