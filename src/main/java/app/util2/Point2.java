/*
 * Mutable pair of float coordinates; Polygon reads and rewrites its coords array in place,
 * including as the target of Matrix.mapPoints.
 */
package app.util2;

public final class Point2 {
	protected final float[] coords = new float[2];
	public final float getX() {
		return coords[0];
	}
	public final float getY() {
		return coords[1];
	}
	protected Point2 set(
		float x,
		float y
	) {
		this.coords[0] = x;
		this.coords[1] = y;
		return this;
	}
	protected Point2(
		float x,
		float y
	) {
		super();
		set(x, y);
	}
}
