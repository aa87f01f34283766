package app.qrcode;

import app.qrcode.common.BitGrid;
import app.qrcode.common.DecodedData;
import app.qrcode.common.DetectionResult;
import app.qrcode.core.CodeReader;
import app.qrcode.core.FormatType;
import app.qrcode.core.HintKey;
import app.qrcode.core.ImageSource;
import app.qrcode.core.MetadataKey;
import app.qrcode.core.Point;
import app.qrcode.core.ReadFailure;
import app.qrcode.core.ReadOutcome;
import app.qrcode.decoder.Decoder;
import app.qrcode.detector.Locator;

import java.util.List;
import java.util.Map;

/**
 * This implementation can detect and decode QR Codes in an image.
 */
public class QrCodeReader implements CodeReader {

  /**
   * Shared empty array returned as the result points when decoding a pure barcode, since that path
   * locates no finder patterns.
   */
  private static final Point[] NO_POINTS = new Point[0];

  private final Decoder decoder = new Decoder();

  /**
   * Locates and decodes a QR code in an image.
   * @return a ReadOutcome containing the decoded text, raw bytes and result points
   */
  @Override
  public final ReadOutcome decode(ImageSource image, Map<HintKey,?> hints) {
    DecodedData decoderResult;
    Point[] points;
    // Only the presence of PURE_BARCODE matters; its value is never read.
    if (hints != null && hints.containsKey(HintKey.PURE_BARCODE)) {
      BitGrid bits = extractPureBits(image.getBlackMatrix());
      decoderResult = decoder.decode(bits, hints);
      points = NO_POINTS;
    } else {
      // The general path runs the Locator on the black matrix and keeps its corner points for the
      // outcome.
      DetectionResult detectorResult = new Locator(image.getBlackMatrix()).detect(hints);
      decoderResult = decoder.decode(detectorResult.getBits(), hints);
      points = detectorResult.getPoints();
    }

    ReadOutcome outcome = new ReadOutcome(decoderResult.getText(), decoderResult.getRawBytes(), points,
        FormatType.QR_CODE);
    
    // Metadata is added only when the decoder supplied it, so callers must allow for a missing
    // key.
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      outcome.putMetadata(MetadataKey.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getEcLevel();
    if (ecLevel != null) {
      outcome.putMetadata(MetadataKey.ERROR_CORRECTION_LEVEL, ecLevel);
    }    
    return outcome;
  }

  @Override
  public void reset() {
    // do nothing
  }


  /**
   * This method detects a code in a "pure" image -- that is, pure monochrome image
   * which contains only an unrotated, unskewed, image of a code, with some white border
   * around it. This is a specialized method that works exceptionally fast in this special
   * case.
   */
  private static BitGrid extractPureBits(BitGrid image) {

    int[] leftTopBlack = image.getTopLeft();
    int[] rightBottomBlack = image.getBottomRight();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw ReadFailure.create();
    }

    // Module size is estimated before the corner checks so it is based on the top-left black
    // pixel.
    float moduleSize = estimateModuleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];
    if (left >= right || top >= bottom) {
      throw ReadFailure.create();
    }
    // A non-square box is forced square using the height, which assumes the bottom row is
    // trustworthy.
    if (bottom - top != right - left) {
      // Special case, where bottom-right module wasn't black so we found something else in the last row
      // Assume it's a square, so use height as the width
      right = left + (bottom - top);
    }

    // Rounding absorbs small scaling errors. For example, 210 px across at 10 px per module gives
    // a 21 by 21 grid.
    int matrixWidth = Math.round((right - left + 1) / moduleSize);
    int matrixHeight = Math.round((bottom - top + 1) / moduleSize);
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw ReadFailure.create();
    }
    // The grid must come out square; any other size is rejected before sampling.
    if (matrixHeight != matrixWidth) {
      // Only possibly decode square regions
      throw ReadFailure.create();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module. Just in case the image is a
    // little off, this will help recover.
    int nudge = (int) (moduleSize / 2.0f);
    // With 10 px modules the nudge is 5 px, so each sample lands near a module's centre.
    top += nudge;
    left += nudge;

    // But careful that this does not sample off the edge
    // "right" is the farthest-right valid pixel location -- right+1 is not necessarily
    // This is positive by how much the inner x loop below would be too large
    int nudgedTooFarRight = left + (int) ((matrixWidth - 1) * moduleSize) - (right - 1);
    if (nudgedTooFarRight > 0) {
      left -= nudgedTooFarRight;
    }
    // See logic above
    int nudgedTooFarDown = top + (int) ((matrixHeight - 1) * moduleSize) - (bottom - 1);
    if (nudgedTooFarDown > 0) {
      top -= nudgedTooFarDown;
    }

    // Now just read off the bits
    BitGrid bits = new BitGrid(matrixWidth, matrixHeight);
    for (int y = 0; y < matrixHeight; y++) {
      // Truncating y * moduleSize picks the pixel near each module's start, already shifted by the
      // nudge.
      int iOffset = top + (int) (y * moduleSize);
      for (int x = 0; x < matrixWidth; x++) {
        if (image.get(left + (int) (x * moduleSize), iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Walks diagonally from the top-left black pixel until the fifth black/white change, which marks
   * the far edge of the 7-module finder pattern. Reaching the image edge first is a failure.
   */
  static private float estimateModuleSize(int[] firstCorner, BitGrid image) {
    int height = image.getHeight();
    int width = image.getWidth();
    int x = firstCorner[0];
    int y = firstCorner[1];
    boolean inBlack = true;
    int transitions = 0;
    while (x < width && y < height) {
      if (inBlack != image.get(x, y)) {
        if (++transitions == 5) {
          break;
        }
        inBlack = !inBlack;
      }
      x++;
      y++;
    }
    if (x == width || y == height) {
      throw ReadFailure.create();
    }
    // Pixels walked divided by 7 gives the module size. For example, 70 px gives 10 px per module.
    return (x - firstCorner[0]) / 7.0f;
  }
}
