/*
 * Serves as the base for ciphers that keep a keyed state buffer, a working vector and an optional
 * MAC copy of the key state, and tracks their progress in a bit-flag state field. initCipher must
 * run before processBytes: it sets the key through the subclass's setKey, prepares the working
 * vector and moves to state 2. processBytes hands chunking to a CipherMode, which calls back into
 * the subclass's processBlocks and advances the state, and complete finishes the message.
 */
package app.crypto;

import app.util.Assertions;
import app.util.BitFlags;
import app.util2.ArrayUtils;

import java.security.InvalidKeyException;

public abstract class BlockCipherEngine
{
  /**
   * Holds one bit value at a time: 1 after construction or reset, 2 once keyed, 4 after data was
   * processed, 16 after a length error and 32 after complete.
   */
  private int state;

  final CipherParams params;

  protected final byte[] keyBuffer;

  final byte[] ivBlock;

  private final byte[] workBlock;

  /**
   * Exists only when params.hasMac; every copy to or from it is skipped otherwise.
   */
  private final byte[] macBuffer;

  private CipherMode mode;
  private byte[] iv;

  BlockCipherEngine(CipherParams params, CipherMode mode)
  {
    this.params = params;
    this.state = 1;
    this.mode = mode;
    this.iv = null;

    workBlock = new byte[params.maxVectorSize];
    ivBlock = new byte[params.maxVectorSize];

    keyBuffer = new byte[params.stateSize];

    if (params.hasMac)
      macBuffer = new byte[params.stateSize];
    else
      macBuffer = null;
  }

  private final void checkState(int expectedStates)
                                         throws InvalidKeyException
  {
    // Example: checkState(38) passes for state 4 because 38 has bit 4 set, but fails for states 1
    // and 16.
    if (!BitFlags.anyBitSet(expectedStates, state))
    {
      if (state == 16)
      {
        throw new InvalidKeyException(
            "Cipher has already been padded, cannot process message");
      }
      else
      {
        throw new InvalidKeyException(
            "Cipher is not in valid state for this action");
      }
    }
  }

  abstract void setKey(byte[] initKey, int off, int len);

  public final void complete()
  {
    // A second call does nothing, since the state is already 32.
    if (state != 32)
    {
      state = 32;

      if (iv != null)
        processBlocks(ivBlock, 0, iv, 0, ivBlock.length);

      ArrayUtils.copyInto(workBlock, ivBlock);

      if (macBuffer != null)
        ArrayUtils.copyInto(macBuffer, keyBuffer);
    }
  }

  abstract void processBlocks(byte[] input, int offset,
      byte[] output, int targetPos, int length);

  final void setState(int newState)
  {
    state = newState;
  }

  public final void processBytes(byte[] input, int offset,
      byte[] target, int targetPos, int length) throws InvalidKeyException
  {
    // accepted states: 2 | 4 | 32
    checkState(38);

    // The mode splits the input, calls back into processBlocks and sets the state to 4 or 16.
    mode.processBlocks(this, input, offset, target, targetPos, length);
  }

  public final void processAll(byte[] input) throws InvalidKeyException
  {
    processBytes(input, 0, input, 0, input.length);
  }

  private final void reset()
  {
    state = 1;
  }

  public final void updateAll(byte[] key)
  {
    update(key, 0, key.length);
  }

  public final void update(byte[] key, int off, int len)
  {
    // Keys the cipher without an IV, so the working vector is filled with the byte -128 and then
    // run through the cipher.
    initCipher(key, off, len, null, 0, 0, (byte) -128);
  }

  public final void initCipher(byte[] key,
                               int keyOffset,
                               int keyLength,
                               byte[] iv,
                               int ivOffset,
                               int ivLength,
                               byte sentinelByte)
  {
    reset();

    // An oversized key is cut down to maxKeySize rather than rejected; the assertion reports it
    // only when assertions are enabled.
    if (keyLength > params.maxKeySize)
    {
      if (Assertions.ENABLED)
      {
        Assertions.expectNotSame(this, "key size is too large: "
            + keyLength + " (maximum: " + params.maxKeySize + ")");
      }

      keyLength = params.maxKeySize;
    }

    if (ivLength > params.maxVectorSize)
    {
      if (Assertions.ENABLED)
      {
        Assertions.expectNotSame(this, "vector size is too large: "
            + ivLength + " (maximum: " + params.maxVectorSize + ")");
      }

      ivLength = params.maxVectorSize;
    }

    setKey(key, keyOffset, keyLength);

    if (macBuffer != null)
      ArrayUtils.copyInto(keyBuffer, macBuffer);

    // Bytes beyond a short IV keep the sentinel value; a 4-byte IV in a 16-byte vector leaves 12
    // sentinel bytes.
    ArrayUtils.fillBytes(workBlock, sentinelByte);

    // The IV is used only when it is both non-null and non-empty.
    if ((ivLength > 0) && (iv != null))
    {
      ArrayUtils.copyBytesRange(iv, ivOffset, workBlock, 0, ivLength);
    }
    else
    {
      byte[] buffer = workBlock;

      // Without an IV the sentinel-filled vector is encrypted in place, which for RC4Cipher also
      // advances its stream indices by the vector length.
      processBlocks(buffer, 0, buffer, 0, buffer.length);

      if (macBuffer != null)
        ArrayUtils.copyInto(macBuffer, keyBuffer);
    }

    ArrayUtils.copyInto(workBlock, ivBlock);

    // Only from this point does processBytes accept calls.
    state = 2;
  }
}
