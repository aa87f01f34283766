package app.codec;

import java.util.Map;

import app.barcode.DecodeHint;
import app.barcode.ErrorCorrectionException;
import app.barcode.InvalidFormatException;

import app.decoding.BitMatrix;
import app.decoding.DecodeResult;

import app.ecc.GaloisField;
import app.ecc.ReedSolomonDecoder;
import app.ecc.ReedSolomonException;

/**
 * Detects the mode of a MaxiCode symbol, corrects errors in its codewords and decodes the data codewords.
 */
public final class MaxiCodeDecoder {
  private final ReedSolomonDecoder rsDecoder;

  public MaxiCodeDecoder() {
    this.rsDecoder = new ReedSolomonDecoder(GaloisField.MAXICODE_FIELD);
  }

  /**
   * <p>The main method of this class - all the work is done here.</p>
   *
   * @param image a {@link BitMatrix} containing an image of a MaxiCode
   * @return a {@link DecodeResult}
   *
   * @throws ErrorCorrectionException if error correction fails
   * @throws InvalidFormatException if the mode is not supported
   */
  public DecodeResult decode(BitMatrix image, Map<DecodeHint,?> hints) throws ErrorCorrectionException, InvalidFormatException {
    byte[] codewords = new CodewordReader(image).readCodewords();
    // The primary message (codewords 0-19: 10 data, 10 EC) is corrected as one block first,
    // because the mode is read from its first codeword.
    correctErrors(codewords, 0, 10, 10, 0);
    // The mode is the low four bits of the first codeword; only modes 2-5 are decoded.
    int mode = codewords[0] & 0x0F;
    byte[] datawords;
    switch (mode) {
      case 2:
      case 3:
      case 4:
        // The secondary message starts at codeword 20 and is corrected as two interleaved halves:
        // pass 1 takes the even positions, pass 2 the odd ones.
        correctErrors(codewords, 20, 84, 40, 1);
        correctErrors(codewords, 20, 84, 40, 2);
        // 10 primary plus 84 secondary data codewords.
        datawords = new byte[94];
        break;
      case 5:
        correctErrors(codewords, 20, 68, 56, 1);
        correctErrors(codewords, 20, 68, 56, 2);
        // 10 primary plus 68 secondary data codewords.
        datawords = new byte[78];
        break;
      default:
        throw InvalidFormatException.getInstance();
    }

    System.arraycopy(codewords, 0, datawords, 0, 10);
    // Skips the 10 primary EC codewords at 10-19 so the data codewords end up contiguous.
    System.arraycopy(codewords, 20, datawords, 10, datawords.length - 10);
    return MessageParser.decode(datawords, mode);
  }

  /**
   * Corrects one block in place; only data codewords are written back, EC codewords stay
   * uncorrected.
   */
  private void correctErrors(byte[] codewordBytes,
                             int start,
                             int dataCodewords,
                             int ecCodewords,
                             int mode) throws ErrorCorrectionException {
    int codewords = dataCodewords + ecCodewords;

    // modes 1 and 2 correct the even and the odd codewords separately
    int divisor = mode == 0 ? 1 : 2;

    int[] ints = new int[codewords / divisor];
    for (int i = 0; i < codewords; i++) {
      if (mode == 0 || i % 2 == (mode - 1)) {
        ints[i / divisor] = codewordBytes[i + start] & 0xFF;
      }
    }
    try {
      rsDecoder.decode(ints, ecCodewords / divisor);
    } catch (ReedSolomonException ignored) {
      throw ErrorCorrectionException.getInstance();
    }
    for (int i = 0; i < dataCodewords; i++) {
      if (mode == 0 || i % 2 == (mode - 1)) {
        codewordBytes[i + start] = (byte) ints[i / divisor];
      }
    }
  }

}
