/*
 * Finds four corner points of a dark region in a BitMatrix. The constructor fixes a starting
 * square and rejects one that does not fit inside the image. detect then pushes the square's
 * right, bottom, left and top borders outward, repeating until a full pass moves none of them, and
 * gives up if any border leaves the image. Inside the final box it scans diagonal lines inward
 * from each corner for the first black pixel, and expandCorners shifts each found point by one
 * pixel before they are returned.
 */
package app.scan;

import app.barcode.NotFoundException;
import app.barcode.ResultPoint;

import app.matrix.BitMatrix;

/** <p>Detects the corners of a rectangle inside the image held by a {@link BitMatrix}.</p>
 * <p/>
 * <p>The search starts from a square around a given point (by default a 30 pixel square
 * in the center of the image) and grows it until none of its borders contains a black pixel.</p>
 */
public final class RectangleDetector {

  private final BitMatrix image;

  /**
   * The image size and the starting square's edges are fixed in the constructor; detect copies the
   * edges into locals, so these fields never change.
   */
  private final int height;
  private final int width;
  private final int left;
  private final int right;
  private final int top;
  private final int bottom;

  public RectangleDetector(final BitMatrix image) throws NotFoundException {
    // Uses a 30 pixel square centred on the image; a 100x80 image, for example, gives the centre
    // (50, 40).
    this(image, 30, image.getWidth() >> 1, image.getHeight() >> 1);
  }

  public RectangleDetector(final BitMatrix image,
                           final int initSize,
                           final int x,
                           final int y) throws NotFoundException {
    this.image = image;
    this.height = image.getHeight();
    this.width = image.getWidth();
    // A 30 pixel square gives a halfsize of 15, so the centre (50, 40) yields left 35, right 65,
    // top 25 and bottom 55. A negative left or top, or a right or bottom reaching the width or
    // height, throws.
    final int halfsize = initSize >> 1;
    this.left = x - halfsize;
    this.right = x + halfsize;
    this.top = y - halfsize;
    this.bottom = y + halfsize;
    if (this.top < 0 || this.left < 0 || this.bottom >= this.height || this.right >= this.width) {
      throw NotFoundException.getNotFoundInstance();
    }
  }

  private ResultPoint[] expandCorners(final ResultPoint pointBR, final ResultPoint pointBL,
                                      final ResultPoint pointTR, final ResultPoint pointTL) {
    final float brX = pointBR.getX();
    final float brY = pointBR.getY();
    final float blX = pointBL.getX();
    final float blY = pointBL.getY();
    final float trX = pointTR.getX();
    final float trY = pointTR.getY();
    final float tlX = pointTL.getX();
    final float tlY = pointTL.getY();

    // Each corner is shifted by one pixel; the directions depend on the half of the image
    // in which the bottom-right point lies.
    if (brX < this.width / 2.0F) {
      // Both branches return the shifted points in the order top-left, bottom-left, top-right,
      // bottom-right.
      return new ResultPoint[] {
        new ResultPoint(tlX - 1.0F, tlY + 1.0F),
        new ResultPoint(blX + 1.0F, blY + 1.0F),
        new ResultPoint(trX - 1.0F, trY - 1.0F),
        new ResultPoint(brX + 1.0F, brY - 1.0F)
      };
    }

    return new ResultPoint[] {
      new ResultPoint(tlX + 1.0F, tlY + 1.0F),
      new ResultPoint(blX + 1.0F, blY - 1.0F),
      new ResultPoint(trX - 1.0F, trY + 1.0F),
      new ResultPoint(brX - 1.0F, brY - 1.0F)
    };
  }

  private boolean hasBlackInRange(final int from,
                                  final int to,
                                  final int fixed,
                                  final boolean vertical) {
    // With vertical true, the scan runs along row fixed over x from..to; otherwise it runs down
    // column fixed over y. Both ends are inclusive, and the scan stops at the first black pixel.
    if (vertical) {
      for (int x = from; x <= to; x++) {
        if (this.image.get(x, fixed)) {
          return true;
        }
      }
    } else {
      for (int y = from; y <= to; y++) {
        if (this.image.get(fixed, y)) {
          return true;
        }
      }
    }
    return false;
  }

  private ResultPoint findBlackPointOnSegment(final float aX, final float aY, final float bX, final float bY) {
    // Samples dist points from a toward b, leaving out b itself. For example, a=(10,20) and
    // b=(11,21) are about 1.41 apart, which rounds to 1, so only (10,20) is tested. A distance
    // that rounds to 0 tests nothing and returns null.
    final int dist = MathUtils.round(MathUtils.distance(aX, aY, bX, bY));
    final float xStep = (bX - aX) / dist;
    final float yStep = (bY - aY) / dist;

    for (int i = 0; i < dist; i++) {
      final int x = MathUtils.round(aX + i * xStep);
      final int y = MathUtils.round(aY + i * yStep);
      if (this.image.get(x, y)) {
        return new ResultPoint(x, y);
      }
    }
    return null;
  }

  /** <p>Detects the rectangle around the starting square.</p>
   *
   * @return {@link ResultPoint}[] describing the corners of the rectangle. The first and last are
   * opposed as are the second and third.
   * @throws NotFoundException if no rectangle can be found
   */
  public ResultPoint[] detect() throws NotFoundException {
    int left = this.left;
    int right = this.right;
    int top = this.top;
    int bottom = this.bottom;

    boolean sizeExceeded = false;
    boolean found = true;
    // foundAtLeastOnce is set only by a pass that moved some border, so a starting square whose
    // borders are already white makes detect throw.
    boolean foundAtLeastOnce = false;

    // Grows the box until all four borders are white or the image border is reached.
    while (found) {
      found = false;
      boolean rightBorderNotWhite = true;
      // right moves one column at a time while that column holds black between top and bottom;
      // reaching width means the box hit the image edge.
      while (rightBorderNotWhite && right < this.width) {
        rightBorderNotWhite = this.hasBlackInRange(top, bottom, right, false);
        if (rightBorderNotWhite) {
          right++;
          found = true;
        }
      }
      if (right >= this.width) {
        sizeExceeded = true;
        break;
      }

      boolean bottomBorderNotWhite = true;
      while (bottomBorderNotWhite && bottom < this.height) {
        // The bottom row is checked from left to the right value just updated, so each border test
        // covers the box as grown so far.
        bottomBorderNotWhite = this.hasBlackInRange(left, right, bottom, true);
        if (bottomBorderNotWhite) {
          bottom++;
          found = true;
        }
      }
      if (bottom >= this.height) {
        sizeExceeded = true;
        break;
      }

      boolean leftBorderNotWhite = true;
      while (leftBorderNotWhite && left >= 0) {
        leftBorderNotWhite = this.hasBlackInRange(top, bottom, left, false);
        if (leftBorderNotWhite) {
          left--;
          found = true;
        }
      }
      if (left < 0) {
        sizeExceeded = true;
        break;
      }

      boolean topBorderNotWhite = true;
      while (topBorderNotWhite && top >= 0) {
        topBorderNotWhite = this.hasBlackInRange(left, right, top, true);
        if (topBorderNotWhite) {
          top--;
          found = true;
        }
      }
      if (top < 0) {
        sizeExceeded = true;
        break;
      }

      if (found) {
        foundAtLeastOnce = true;
      }
    }

    // Throws when a border left the image or when no border ever moved.
    if (sizeExceeded || !foundAtLeastOnce) {
      throw NotFoundException.getNotFoundInstance();
    }

    // maxSize, the box width, bounds the diagonal offset for all four corners, even where the box
    // height differs.
    final int maxSize = right - left;

    ResultPoint firstFromLeft = null;
    for (int i = 1; i < maxSize; i++) {
      // The segment from (left, bottom-i) to (left+i, bottom) cuts across the bottom-left corner,
      // and increasing i moves it inward until it meets a black pixel.
      firstFromLeft = this.findBlackPointOnSegment(left, bottom - i, left + i, bottom);
      if (firstFromLeft != null) {
        break;
      }
    }
    if (firstFromLeft == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint firstFromTop = null;
    for (int i = 1; i < maxSize; i++) {
      // firstFromTop comes from the same diagonal search at the top-left corner.
      firstFromTop = this.findBlackPointOnSegment(left, top + i, left + i, top);
      if (firstFromTop != null) {
        break;
      }
    }
    if (firstFromTop == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint lastFromRight = null;
    for (int i = 1; i < maxSize; i++) {
      // lastFromRight comes from the diagonal search at the top-right corner, moving inward.
      lastFromRight = this.findBlackPointOnSegment(right, top + i, right - i, top);
      if (lastFromRight != null) {
        break;
      }
    }
    if (lastFromRight == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    ResultPoint lastFromBottom = null;
    for (int i = 1; i < maxSize; i++) {
      // lastFromBottom comes from the diagonal search at the bottom-right corner.
      lastFromBottom = this.findBlackPointOnSegment(right, bottom - i, right - i, bottom);
      if (lastFromBottom != null) {
        break;
      }
    }
    if (lastFromBottom == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    // The points are passed in the order bottom-right, bottom-left, top-right, top-left, matching
    // expandCorners' parameter names.
    return this.expandCorners(lastFromBottom, firstFromLeft, lastFromRight, firstFromTop);
  }
}
