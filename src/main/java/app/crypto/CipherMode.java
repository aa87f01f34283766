/*
 * Splits a message into chunks for a BlockCipherEngine and enforces the block-size rule before
 * handing each chunk to the engine's processBlocks. DefaultMode is the only mode provided, through
 * a shared instance created on first use.
 */
package app.crypto;

import app.util.ContextUtils;

import java.security.InvalidKeyException;

public abstract class CipherMode
{
  private static CipherMode instance;

  abstract void processBlocks(
      BlockCipherEngine cipher, byte[] input, int offset,
      byte[] target, int position, int length) throws InvalidKeyException;

  final void throwLengthError(BlockCipherEngine cipher)
                                           throws InvalidKeyException
  {
    throw new InvalidKeyException(
        "Message length for " + ContextUtils.getClassNameOf(this)
        + " must be a multiple of " + cipher.params.blockSize
        + " bytes");
  }

  public static final CipherMode getInstance()
  {
    if (instance == null)
      instance = new DefaultMode();

    return instance;
  }

  private static final class DefaultMode extends CipherMode
  {
    @Override
    final void processBlocks(BlockCipherEngine cipher, byte[] input,
                             int src, byte[] target, int dest, int length)
                                              throws InvalidKeyException
    {
      CipherParams params = cipher.params;

      // A block size of 1 accepts any length, so the whole range goes through in one call.
      if (params.blockSize == 1)
      {
        cipher.processBlocks(input, src, target, dest, length);
      }
      else
      {
        int len = params.maxVectorSize;
        int i = 0;

        // Example with maxVectorSize 16 and blockSize 8: length 40 runs chunks at 0 and 16 and
        // then the 8-byte rest, while length 36 leaves 4 bytes and fails.
        for (; i <= length - len; i += len)
          cipher.processBlocks(input, src + i, target, dest + i, len);

        int rem = length - i;
        if (rem <= 0)
          return;

        if (rem % cipher.params.blockSize != 0)
        {
          // State 16 makes later processBytes calls fail with the already-padded message.
          cipher.setState(16);
          throwLengthError(cipher);

          return;
        }

        cipher.processBlocks(input, src + i, target, dest + i, rem);
      }

      cipher.setState(4);
    }
  }
}
