/*
 * Searches a binarized image for a start bar pattern and a guard bar pattern, and reports the
 * corner points of each pair found. detect calls findCandidates, which calls findPatternsAtRow for
 * each search row. That method locates the start pattern with findPatternsInLine and then looks
 * for the guard pattern to its right, both relying on findRun and patternMatchVariance. When
 * nothing is found, the matrix is rotated 180 degrees in place and searched once more. Each
 * candidate is an eight-point array filled through ORDER_A and ORDER_B.
 */
package detector;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class LinePatternDetector {
  
  /**
   * Maps the four points from findPatternsInLine (top-left, top-right, bottom-left, bottom-right)
   * into candidate slots. The start pattern takes slots 0, 4, 1 and 5; the guard pattern takes 6,
   * 2, 7 and 3.
   */
  private static final int[] ORDER_A = new int[]{0, 4, 1, 5};
  private static final int[] ORDER_B = new int[]{6, 2, 7, 3};
  

  /**
   * Relative widths of alternating runs, the first counted on set pixels: 17 modules for the start
   * pattern and 18 for the guard.
   */
  private static final int[] START_PATTERN = {8, 1, 1, 1, 1, 1, 1, 3};
  private static final int[] GUARD_PATTERN = {7, 1, 1, 3, 1, 1, 1, 2, 1};
  


  private static void copyPatterns(ResultPoint[] dst, ResultPoint[] src, int[] indexes) {
    for (int i = 0; i < indexes.length; i++) {
      dst[indexes[i]] = src[i];
    }
  }
  
  /**
   * After a hit, the search resumes on the same row just right of the last pattern found: the
   * guard's top-right corner if present, otherwise the start's. Without tryHarder it stops at the
   * first hit. A miss with no hit before it ends the search.
   */
  private static List<ResultPoint[]> findCandidates(boolean tryHarder, BitMatrix matrix) {
    
    List<ResultPoint[]> result = new ArrayList<ResultPoint[]>();
    boolean previousFound = false;
    int[] leftRowOffset = {0};
    for (int y = 0; y < matrix.getHeight(); ) {
      
      ResultPoint[] line = findPatternsAtRow(matrix, y, leftRowOffset[0]);
      // Slot 0 is filled only with a start pattern and slot 3 only with a guard pattern, so either
      // one counts as a hit.
      if (line[0] != null || line[3] != null) {
        previousFound = true;
        result.add(line);
        if (!tryHarder) {
          break;
        }
        if (line[2] != null) {
          leftRowOffset[0] = (int) line[2].getX();
          y = (int) line[2].getY();
        } else {
          leftRowOffset[0] = (int) line[4].getX();
          y = (int) line[4].getY();
        }
      } else {
        if (!previousFound) {
          break;
        }
        
        // continue below the lowest candidate found so far
        for (ResultPoint[] candidate : result) {
          if (candidate[1] != null) {
            y = (int) Math.max(y, candidate[1].getY());
          }
          if (candidate[3] != null) {
            y = Math.max(y, (int) candidate[3].getY());
          }
        }
        
        // Skips past the matches: for example, a start bottom row of 120 and a guard bottom row of
        // 118 move the search to row 125.
        y += 5;
        
        previousFound = false;
        leftRowOffset[0] = 0;
      }
    }
    return result;
  }
  
  /**
   * flipRows changes this matrix in place. When the second search runs, the returned bits and
   * every point are in the rotated frame.
   */
  public static DetectorResult detect(BinaryBitmap image, Map<DecodeHintType, ?> hints, boolean tryHarder) throws NotFoundException {
    
    BitMatrix matrix = image.getBlackMatrix();
    
    List<ResultPoint[]> patterns = findCandidates(tryHarder, matrix);
    
    if (patterns.isEmpty()) {
      
      flipRows(matrix);
      
      patterns = findCandidates(tryHarder, matrix);
    }
    
    return new DetectorResult(matrix, patterns);
  }
  

  /**
   * Counts alternating run lengths along row y up to column colFrom. It returns the window's start
   * column and the column where it ended (the first pixel after the last run, or colFrom - 1 at
   * the row's end), or null if no window fits.
   */
  private static int[] findRun(BitMatrix matrix, int rowOffset, int y, int colFrom, boolean epsilonCheck, int[] pattern, int[] counters) {
    Arrays.fill(counters, 0, counters.length, 0);
    int patternLength = pattern.length;
    int x = rowOffset;
    
    // step back at most three pixels while still on a set pixel
    int limit = 3;
    int local = 0;
    // Steps left at most three pixels while still on a set pixel, so a scan starting inside a bar
    // begins nearer its edge.
    while (matrix.get(x, y) && x > 0) {
      if (local++ == limit) {
        break;
      }
      x--;
    }
    int counterPosition = 0;
    int patternStart = x;
    for (int xEnd = colFrom; x < xEnd; x++) {
      if (matrix.get(x, y) == !epsilonCheck) {
        counters[counterPosition]++;
      } else {
        if (counterPosition == patternLength - 1) {
          // Thresholds are in 1/256ths of a module as patternMatchVariance scales them: no run may
          // be off by more than 204, and the average must stay under 107.
          if (patternMatchVariance(counters, pattern, 204) < 107) {
            return new int[]{patternStart, x};
          }
          // Slides the window by one set/unset pair. The first two runs drop off, patternStart
          // moves past them, and counting resumes in slot patternLength - 2.
          patternStart += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, patternLength - 2);
          counters[patternLength - 2] = 0;
          counters[patternLength - 1] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        counters[counterPosition] = 1;
        epsilonCheck = !epsilonCheck;
      }
    }
    // The row ended while the window was full, so the last window is still tested.
    if (counterPosition == patternLength - 1) {
      if (patternMatchVariance(counters, pattern, 204) < 107) {
        return new int[]{patternStart, x - 1};
      }
    }
    return null;
  }
  

  /**
   * Fills slots 0 and 1 with the pattern's left and right edge on its top row, and slots 2 and 3
   * with those on its last matching row; otherwise all four stay null.
   */
  private static ResultPoint[] findPatternsInLine(BitMatrix matrix, int typeCount, int widthBy2, int startY, int startX, int[] pattern) {
    ResultPoint[] result = new ResultPoint[4];
    int[] counters = new int[pattern.length];
    
    boolean found = false;
    int[] range = null;
    int y = startY;
    // Probes every fifth row; a hit is then walked upward one row at a time to reach the topmost
    // matching row.
    for (; y < typeCount; y += 5) {
      range = findRun(matrix, startX, y, widthBy2, false, pattern, counters);
      if (range != null) {
        while (y > 0) {
          int[] nextRange = findRun(matrix, startX, y - 1, widthBy2, false,
                                    pattern, counters);
          if (nextRange != null) {
            y--;
            range = nextRange;
          } else {
            break;
          }
        }
        result[0] = new ResultPoint(range[0], y);
        result[1] = new ResultPoint(range[1], y);
        found = true;
        break;
      }
    }
    startY = y;
    y++;
    if (found) {
      int climbUp = 0;
      int[] nextRange;
      for (; y < typeCount; y++) {
        nextRange = findRun(matrix, range[0], y, widthBy2, false, pattern, counters);
        // A row continues the pattern only if both edges stay within 4 pixels of the previous
        // matching row, so gradual drift is followed.
        if (nextRange != null && Math.abs(range[0] - nextRange[0]) < 5 && Math.abs(range[1] - nextRange[1]) < 5) {
          range = nextRange;
          climbUp = 0;
        } else {
          // Up to 26 non-matching rows in a row are tolerated; the 27th ends the scan.
          if (climbUp > 25) {
            break;
          }
          climbUp++;
        }
      }
      // Backs y up to the last matching row. With a match at row 100 and misses on rows 101 to
      // 127, y is 127 at the break, and 127 - 27 gives 100.
      y -= climbUp + 1;
      result[2] = new ResultPoint(range[0], y);
      result[3] = new ResultPoint(range[1], y);
    }
    
    // Drops a pattern that spans fewer than 10 rows. When nothing was found, y - startY is 1, so
    // all four slots stay null.
    if (y - startY < 10) {
      for (int i = 0; i < 4; i++) {
        result[i] = null;
      }
    }
    
    return result;
  }
  
  private static ResultPoint[] findPatternsAtRow(BitMatrix matrix, int y, int x) {
    ResultPoint[] result = new ResultPoint[8];
    int typeCount = matrix.getHeight();
    int widthBy2 = matrix.getWidth();
    
    copyPatterns(result,
                 findPatternsInLine(matrix, typeCount, widthBy2, y, x, START_PATTERN),
                 ORDER_A);
    // The guard is sought from the start pattern's top-right corner, so it must lie to the right
    // of a found start. With no start, the guard search begins at the given row and column.
    if (result[4] != null) {
      x = (int) result[4].getX();
      y = (int) result[4].getY();
    }
    copyPatterns(result,
                 findPatternsInLine(matrix, typeCount, widthBy2, y, x, GUARD_PATTERN),
                 ORDER_B);
    
    return result;
  }
  
  /**
   * Bit i of src lands at size - 1 - i, so with size 8, bit 1 becomes bit 6. dst is cleared first,
   * so reusing it leaves no stale bits.
   */
  static BitArray reverseBitRow(BitArray src, BitArray dst) {
    dst.clear();
    int fromLast = src.getSize();
    for (int i = 0; i < fromLast; i++) {
      if (src.get(i)) {
        dst.set(fromLast - 1 - i);
      }
    }
    return dst;
  }
  

  /**
   * Works in 8-bit fixed point. With the start pattern's 17 modules and 34 pixels, unitBarWidth is
   * 512 (two pixels per module) and the allowed deviation is 204 * 512 >> 8 = 408. A 16-pixel run
   * against 8 modules deviates 0. Returns the average deviation per pixel, or MAX_VALUE when there
   * are fewer pixels than modules or one run is too far off.
   */
  private static int patternMatchVariance(int[] counters, int[] pattern, int maxIndividualVariance) {
    int numCounters = counters.length;
    int total = 0;
    int patternLength = 0;
    for (int i = 0; i < numCounters; i++) {
      total += counters[i];
      patternLength += pattern[i];
    }
    if (total < patternLength) {
      
      return Integer.MAX_VALUE;
    }
    
    int unitBarWidth = (total << 8) / patternLength;
    maxIndividualVariance = (maxIndividualVariance * unitBarWidth) >> 8;
    
    int totalVariance = 0;
    for (int x = 0; x < numCounters; x++) {
      int counter = counters[x] << 8;
      int scaledPattern = pattern[x] * unitBarWidth;
      int variance = counter > scaledPattern ? counter - scaledPattern : scaledPattern - counter;
      if (variance > maxIndividualVariance) {
        return Integer.MAX_VALUE;
      }
      totalVariance += variance;
    }
    return totalVariance / total;
  }
  

  static void flipRows(BitMatrix matrix) {
    // Reverse all rows in place
    int w = matrix.getWidth();
    int h = matrix.getHeight();
    BitArray tempArray1 = new BitArray(w);
    BitArray tempArray2 = new BitArray(w);
    BitArray tempArray3 = new BitArray(w);
    // Pairs row i with row h - 1 - i, so rows are swapped top to bottom as well as reversed. With
    // h = 5, maxj is 3, and middle row 2 pairs with itself; because both copies are read before
    // either write, it ends up reversed once.
    int maxj = (h + 1) >> 1;
    for (int i = 0; i < maxj; i++) {
      tempArray1 = matrix.getRow(i, tempArray1);
      tempArray2 = matrix.getRow(h - 1 - i, tempArray2);
      reverseBitRow(tempArray2, tempArray3);
      matrix.setRow(i, tempArray3);
      reverseBitRow(tempArray1, tempArray3);
      matrix.setRow(h - 1 - i,tempArray3);
    }
  }
  
}
