/*
 * Finds and decodes an Aztec symbol in a binarised image using the zxing Detector and Decoder.
 * decode detects the symbol in the image's black matrix and reports its corner points to an
 * optional callback hint. It then decodes the sampled bits and wraps the text, raw bytes and
 * points in a Result tagged AZTEC. Byte segments and the error-correction level are attached as
 * metadata only when the decoder supplies them. The reader keeps no state between calls.
 */
package app.aztec;

import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.DecoderResult;

/**
 * This implementation can detect and decode Aztec Codes in an image.
 */
public final class AztecReader implements Reader {

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
        // With null hints the point-callback step is skipped entirely.
        return decode(image, null);
    }

    /**
     * Locates and decodes an Aztec Code in an image.
     *
     * @return the decoded result
     */
    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, FormatException {
        // If detection throws, nothing is decoded, no callback fires and no partial Result is
        // built.
        AztecDetectorResult detectorResult = new Detector(image.getBlackMatrix()).detect();
        ResultPoint[] points = detectorResult.getPoints();

        if (hints != null) {
            // The cast requires that any object stored under NEED_RESULT_POINT_CALLBACK implements
            // ResultPointCallback.
            ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (rpcb != null) {
                // Points are reported before decoding, so the callback sees them even when
                // decoding then fails.
                for (ResultPoint point : points) {
                    rpcb.foundPossibleResultPoint(point);
                }
            }
        }

        DecoderResult decoderResult = new Decoder().decode(detectorResult);
        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(),
                points, BarcodeFormat.AZTEC);
        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    /**
     * Nothing to clear, because decode builds a fresh Detector and Decoder on every call.
     */
    @Override
    public void reset() {
        // do nothing
    }

}
