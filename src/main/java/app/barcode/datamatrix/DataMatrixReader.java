/*
 * Decodes a Data Matrix symbol from a binarized image and wraps the decoded text, raw bytes and
 * corner points in a Result. With the PURE_BARCODE hint, extractMatrix samples the symbol grid
 * straight from the black matrix, which assumes an unrotated symbol with a border around it.
 * Without the hint, a Detector locates and samples the symbol. Both paths feed the same reused
 * Decoder, and toResult adds the optional metadata.
 */
package app.barcode.datamatrix;

import java.util.List;
import java.util.Map;

import zxing.BarcodeFormat;
import zxing.BinaryBitmap;
import zxing.DecodeHintType;
import zxing.NotFoundException;
import zxing.Reader;
import zxing.Result;
import zxing.ResultMetadataType;
import zxing.ResultPoint;

import common.BitMatrix;
import common.DecoderResult;
import common.DetectorResult;

import detector.Detector;

import decoder.Decoder;

import lombok.SneakyThrows;

public final class DataMatrixReader implements Reader {

	private static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

	/**
	 * One Decoder is kept per reader and used for every call, so reset has nothing to clear.
	 */
	private final Decoder decoder = new Decoder();

	/**
	 * This implementation ignores the hints it does not support.
	 */
	@Override
	public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints) {
		BitMatrix bits;
		ResultPoint[] codePoints;

		// Only the presence of the hint is checked. Its value is ignored, and so are all other
		// hints.
		if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
			bits = extractMatrix(image.getBlackMatrix());
			DecoderResult decodeOutcome = decoder.decode(bits);

			// A grid sampled straight from the image has no located corners, so the result carries
			// no points.
			codePoints = EMPTY_POINTS;
			return toResult(decodeOutcome, codePoints);
		} else {
			DetectorResult detectorOutcome = new Detector(image.getBlackMatrix()).detect();
			DecoderResult decodeOutcome = decoder.decode(detectorOutcome.getBits());

			codePoints = detectorOutcome.getPoints();
			return toResult(decodeOutcome, codePoints);
		}
	}

	private static Result toResult(DecoderResult decodeOutcome, ResultPoint[] codePoints) {
		Result result = new Result(decodeOutcome.getText(), decodeOutcome.getRawBytes(), codePoints, BarcodeFormat.DATA_MATRIX);

		List<byte[]> byteSegments = decodeOutcome.getByteSegments();
		// Byte segments and the error correction level are attached only when the decoder produced
		// them. A missing one leaves that metadata unset.
		if (byteSegments != null) {
			result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
		}
		String ecLevel = decodeOutcome.getECLevel();
		if (ecLevel != null) {
			result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
		}

		return result;
	}

	@Override
	public void reset() {
		// do nothing
	}

	/**
	 * This method detects a code in a "pure" image -- that is, pure monochrome image
	 * which contains only an unrotated, unskewed, image of a code, with some white border
	 * around it.
	 */
	@SneakyThrows
	private static BitMatrix extractMatrix(BitMatrix image) {
		// SneakyThrows lets the checked NotFoundException escape decode, even though decode
		// declares no throws clause.
		int[] topLeftOnBit = image.getTopLeftOnBit();
		int[] bottomRightOnBit = image.getBottomRightOnBit();
		if (topLeftOnBit == null || bottomRightOnBit == null) {
			throw NotFoundException.getNotFoundInstance();
		}

		int moduleSize = findModuleSize(topLeftOnBit, image);
		int top = topLeftOnBit[1];
		int bottom = bottomRightOnBit[1];
		int left = topLeftOnBit[0];
		int right = bottomRightOnBit[0];

		// Example: the first black pixel is at (10,10) and is black through x=13, so the module is
		// 4. If the last black pixel is at x=49, the width is (49-10+1)/4 = 10 modules.
		int matrixWidth = (right - left + 1) / moduleSize;
		int matrixHeight = (bottom - top + 1) / moduleSize;
		if (matrixWidth <= 0 || matrixHeight <= 0) {
			throw NotFoundException.getNotFoundInstance();
		}

		// Push in the "border" by half the module width so that we start
		// sampling in the middle of the module.
		int nudge = moduleSize >> 1;
		top += nudge;
		left += nudge;

		BitMatrix matrix = new BitMatrix(matrixWidth, matrixHeight);
		// With module 4 and left 10, the nudge of 2 makes sampling read columns 12, 16, …, 48, one
		// pixel per module centre. A black sample sets that module.
		for (int matrixY = 0, iOffset = top; matrixY < matrixHeight; matrixY++, iOffset += moduleSize) {
			for (int matrixX = 0, jOffset = left; matrixX < matrixWidth; matrixX++, jOffset += moduleSize) {
				if (image.get(jOffset, iOffset)) {
					matrix.set(matrixX, matrixY);
				}
			}
		}
		return matrix;
	}

	/**
	 * Takes the module size as the length of the black run that starts at the top-left on-bit and
	 * goes right along its row. A run that reaches the right edge of the image gives no size and
	 * throws NotFoundException.
	 */
	private static int findModuleSize(int[] topLeftOnBit, BitMatrix image) throws NotFoundException {
		int width = image.getWidth();
		int x = topLeftOnBit[0];
		int y = topLeftOnBit[1];
		while (x < width && image.get(x, y)) {
			x++;
		}
		if (x == width) {
			throw NotFoundException.getNotFoundInstance();
		}

		int moduleSize = x - topLeftOnBit[0];
		if (moduleSize == 0) {
			throw NotFoundException.getNotFoundInstance();
		}
		return moduleSize;
	}

}
