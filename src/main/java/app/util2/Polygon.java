/*
 * Keeps a polygon of Point2 vertices with a running bounding box and supports drawing, matrix
 * mapping, translation and an even-odd point-in-polygon test. The point count is kept apart from
 * the backing list, so reset and refill reuse points already allocated. draw either paths the
 * vertices straight onto a Canvas or, given a clip rectangle, first runs them through a Clipper
 * created on first use. Clipper clips against the rectangle's four edges in turn into four scratch
 * polygons of its own, and the last of these is drawn. Public methods that change or draw the
 * polygon return it for chaining.
 */
package app.util2;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.util.Assertions;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private enum Edge {
		cbLeft, cbTop, cbRight, cbBottom
	}
	/**
	 * The polygon that clip returns is one of the Clipper's own buffers, so the next clip on the
	 * same Clipper overwrites it.
	 */
	private static final class Clipper {
		private static final String TAG = "q$c";
		private final Polygon[] buffers = new Polygon[4];
		{
			buffers[0] = new Polygon();
			buffers[1] = new Polygon();
			buffers[2] = new Polygon();
			buffers[3] = new Polygon();
		}
		private final Polygon clip(
			Polygon source,
			RectF bounds
		) {
			Assertions.expectSame(TAG, "clip Polygon");
			clipEdge(source, buffers[0], Edge.cbLeft, bounds);
			clipEdge(buffers[0], buffers[1], Edge.cbTop, bounds);
			clipEdge(buffers[1], buffers[2], Edge.cbRight, bounds);
			clipEdge(buffers[2], buffers[3], Edge.cbBottom, bounds);
			return buffers[3];
		}
		private static final void clipEdge(
			Polygon source,
			Polygon target,
			Edge edge,
			RectF bounds
		) {
			// Sutherland–Hodgman step for one edge, walking vertex pairs from the last vertex
			// around to the first. An inside vertex is kept. A crossing from outside to inside
			// adds the intersection before the vertex, and a crossing from inside to outside adds
			// only the intersection.
			target.reset();
			if (source.pointCount > 0) {
				PointF intersection = new PointF();
				Point2 previous = source.points.get(source.pointCount - 1), current = null;
				for (int currentIdx = 0; currentIdx < source.pointCount; previous = current, currentIdx++) {
					current = source.points.get(currentIdx);
					if (isInside(current, edge, bounds)) {
						if (!isInside(previous, edge, bounds)) {
							computeIntersection(previous, current, edge, bounds, intersection);
							target.addPoint(true, intersection.x, intersection.y);
						}
						target.addPoint(true, current.getX(), current.getY());
					}
					else if (isInside(previous, edge, bounds)) {
						computeIntersection(previous, current, edge, bounds, intersection);
						target.addPoint(true, intersection.x, intersection.y);
					}
				}
			}
		}
		private static final boolean isInside(
			Point2 point,
			Edge edge,
			RectF bounds
		) {
			switch (edge){
				case cbLeft:
					// The comparisons are strict, so a vertex lying exactly on a boundary counts
					// as outside, and an intersection is emitted on that edge in its place.
					return point.getX() > bounds.left;
				case cbTop:
					return point.getY() > bounds.top;
				case cbRight:
					return point.getX() < bounds.right;
				case cbBottom:
					return point.getY() < bounds.bottom;
				default:
					return false;
			}
		}
		private static final void computeIntersection(
			Point2 p1,
			Point2 p2,
			Edge edge,
			RectF bounds,
			PointF result
		) {
			float x1 = p1.getX(), y1 = p1.getY();
			float x2 = p2.getX(), y2 = p2.getY();
			float dx = x2 - x1, dy = y2 - y1;
			// An axis-aligned segment keeps the first point's other coordinate, which avoids
			// dividing by a zero dx or dy below.
			if (dx == 0 || dy == 0) {
				switch (edge) {
				case cbLeft:
					result.x = bounds.left;
					result.y = y1;
					break;
				case cbTop:
					result.x = x1;
					result.y = bounds.top;
					break;
				case cbRight:
					result.x = bounds.right;
					result.y = y1;
					break;
				case cbBottom:
					result.x = x1;
					result.y = bounds.bottom;
					break;
				default:
					result.x = x1;
					result.y = y1;
				}
			}
			// intersection offset is interpolated along the segment in floating point
			else switch (edge) {
				// Linear interpolation to the edge: from (-2, 5) to (4, 8) with left at 0, y = 5 +
				// 3 * 2 / 6 = 6.
				case cbLeft:
					result.x = bounds.left;
					result.y = y1 + (
						dy * (bounds.left - x1) / dx
					);
					break;
				case cbTop:
					result.x = x1 + (
						dx * (bounds.top - y1) / dy
					);
					result.y = bounds.top;
					break;
				case cbRight:
					result.x = bounds.right;
					result.y = y1 + (
						dy * (bounds.right - x1) / dx
					);
					break;
				case cbBottom:
					result.x = x1 + (
						dx * (bounds.bottom - y1) / dy
					);
					result.y = bounds.bottom;
					break;
				default:
					result.x = x1;
					result.y = y1;
			}
		}
	};
	private final RectF bounds = new RectF();
	private final List<Point2> points = new ArrayList<>();
	/**
	 * Only the first pointCount entries of points are live; later entries are kept for reuse by
	 * addPoint.
	 */
	private int pointCount = 0;
	private float weight = 0.0f;
	private boolean hidden = false, locked = false;
	private Clipper clipper = null;
	private static final String TAG = "q";
	private final Point2 addPoint(
		boolean updateBounds,
		float x,
		float y
	) {
		// Reuses a spare Point2 past pointCount when one exists and allocates otherwise. The
		// returned point lets transformFrom write mapped coordinates straight into it.
		if (++pointCount > points.size())
			points.add(new Point2(x, y));
		else
			points.get(pointCount - 1).set(x, y);
		if (updateBounds) {
			updateBounds(pointCount - 1);
		}
		return points.get(pointCount - 1);
	}
	private final void updateBounds(
		int pointIndex
	) {
		if (MathUtils.isInRangeInt(pointIndex, 0, pointCount - 1)) {
			Point2 point = points.get(pointIndex);
			float x = point.getX(), y = point.getY();
			// The first point resets the box to itself, so stale bounds from before a reset never
			// leak in; later points only widen it. Indices outside 0..pointCount-1 are ignored.
			if (pointIndex == 0) {
				bounds.left = x;
				bounds.top = y;
				bounds.right = x;
				bounds.bottom = y;
			}
			else {
				bounds.left = Math.min(bounds.left, x);
				bounds.top = Math.min(bounds.top, y);
				bounds.right = Math.max(bounds.right, x);
				bounds.bottom = Math.max(bounds.bottom, y);
			}
		}
	}
	private final void drawPath(
		Canvas canvas,
		Path path,
		Paint paint
	) {
		// The caller's scratch Path is reset first so it can be shared between polygons; it starts
		// with moveTo at the first vertex and uses lineTo for each later one.
		path.reset();
		float x, y;
		for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
			x = points.get(pointIndex).getX();
			y = points.get(pointIndex).getY();
			if (pointIndex == 0) {
				path.moveTo(x, y);
			}
			else {
				path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, paint);
	}
	private final void ensureClipper() {
		if (clipper == null) {
			clipper = new Clipper();
		}
	}
	private final void copyStateFrom(
		Polygon other
	) {
		if (other != null) {
			weight = other.weight;
			hidden = other.hidden;
			locked = other.locked;
		}
	}
	public Polygon() {
		super();
	}
	public Polygon(
		float ... points
	) {
		super();
		if (points != null) {
			// Values pair up as x, y, and an odd trailing value is dropped, so 5 floats give 2
			// points.
			pointCount = points.length / 2;
			for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
				this.points.add(new Point2(points[pointIndex * 2], points[pointIndex * 2 + 1]));
				updateBounds(pointIndex);
			} 
		}
	}
	public Polygon(
		List<Float> points
	) {
		super();
		if (points != null) {
			pointCount = points.size() / 2;
			for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
				this.points.add(new Point2(points.get(pointIndex * 2), points.get(pointIndex * 2 + 1)));
				updateBounds(pointIndex);
			}
		}
	}
	public final Polygon draw(
		Canvas canvas,
		Path scratchPath,
		Paint paint,
		RectF clipBounds
	) {
		if (canvas != null && scratchPath != null) {
			// RectF.intersects is strict, so a polygon whose box only touches the clip rectangle
			// is skipped.
			if (clipBounds != null && !RectF.intersects(bounds, clipBounds)) {
				Assertions.expectSame(TAG, "does not intersect: (" + bounds + ")");
			}
			else {
				if (clipBounds != null) {
					ensureClipper();
					final Polygon cl = clipper.clip(this, clipBounds);
					cl.drawPath(canvas, scratchPath, paint);
				}
				else {
					drawPath(canvas, scratchPath, paint);
				}
			}
		}
		return this;
	}
	public final Polygon transform(
		Matrix matrix
	) {
		// Calling transformFrom(matrix, this) would reset this polygon before reading it, so the
		// result is built in a separate polygon and its points are adopted. A null matrix leaves
		// the copy empty, so this polygon ends with no points.
		Polygon copy = new Polygon();
		copy.transformFrom(matrix, this);
		pointCount = copy.pointCount;
		points.clear();
		points.addAll(copy.points);
		bounds.set(copy.bounds);
		return this;
	}
	public final Polygon transformFrom(
		Matrix matrix,
		Polygon other
	) {
		if (other == this) {
			transform(matrix);
		}
		else {
			reset();
			if (matrix != null) {
				if (other != null) {
					for (int pointIndex = 0, count = other.pointCount; pointIndex < count; pointIndex++) {
						// mapPoints writes the mapped source pair into the new point's coords
						// array, and updateBounds then folds it into the box. Weight, hidden and
						// locked are copied only when both matrix and other are non-null.
						matrix.mapPoints(addPoint(false, 0, 0).coords, other.points.get(pointIndex).coords);
						updateBounds(pointIndex);
					}
					copyStateFrom(other);
				}
			}
		}
		return this;
	}
	public final Polygon translate(
		float deltaX,
		float deltaY
	) {
		if (deltaX != 0.0f || deltaY != 0.0f) {
			for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
				points.get(pointIndex).coords[0] += deltaX;
				points.get(pointIndex).coords[1] += deltaY;
			}
			bounds.offset(deltaX, deltaY);
		}
		return this;
	}
	public final Polygon reset() {
		// Point2 objects stay in the list for reuse; only the count and the box are cleared.
		pointCount = 0;
		bounds.setEmpty();
		return this;
	}
	public final RectF getBounds() {
		// Returns the live RectF, so any change the caller makes alters this polygon's bounds.
		return bounds;
	}
	public final boolean containsPoint(
		PointF point
	) {
		return point != null ? contains(point.x, point.y) : false;
	}
	public final boolean contains(
		float x,
		float y
	) {
		// Even-odd crossing test: each edge whose endpoints straddle y flips the result when its
		// crossing x lies to the right of the point, and the straddle check keeps the divisor
		// nonzero. For the square (0,0),(4,0),(4,4),(0,4) and the point (1,2), only the crossing
		// at x=4 counts, giving true. A polygon with no points gives false.
		int j = pointCount - 1;
		boolean inside = false;
		for (int i = 0; i < pointCount; j = i++) {
			if (
				(points.get(i).getY() > y) != (points.get(j).getY() > y) &&
				(x < (points.get(j).getX() - points.get(i).getX()) * (y - points.get(i).getY()) / (points.get(j).getY() - points.get(i).getY()) + points.get(i).getX())
			) {
				inside ^= true;
			}
		}
		return inside;
	}
};
