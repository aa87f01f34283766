/*
 * Implements the RC4 stream cipher: setKey runs the key schedule into keyBuffer, and processBlocks
 * XORs the input with the generated keystream. The permutation and both indices stay in keyBuffer
 * between calls.
 */
package app.crypto;

public final class RC4Cipher extends BlockCipherEngine
{
  private static final CipherParams params = new CipherParams(256, 1, 16, 256 + 2, true);

  public RC4Cipher(CipherMode mode)
  {
    super(RC4Cipher.params, mode);
  }

  @Override
  final void processBlocks(byte[] input, int src, byte[] target, int dest, int length)
  {
    byte[] data = keyBuffer;

    // Bytes 256 and 257 hold the two stream indices, so a later call continues the same keystream;
    // masking with 255 turns signed bytes into values from 0 to 255.
    int
        x = data[256] & 255,
        y = data[257] & 255;

    for (int j = 0; j < length; ++j)
    {
      x = (x + 1) % 256;

      int tmp = data[x] & 255;

      y = (y + tmp) % 256;

      byte a = data[y];

      data[x] = a;
      data[y] = (byte)tmp;

      int val = data[x] & 255;

      val = val + tmp;

      val %= 256;

      byte k = data[val];

      target[dest++] = (byte)(input[src++] ^ k);
    }

    data[256] = (byte)x;
    data[257] = (byte)y;
  }

  @Override
  final void setKey(byte[] key, int off, int len)
  {
    byte[] K = new byte[256];

    byte[] state = keyBuffer;

    // A length of zero or less never reaches i % len, which would divide by zero.
    if (len <= 0)
    {
      for (int i = 0; i <= 255; ++i)
      {
        state[i] = (byte)i;
        K[i] = (byte)0;
      }
    }
    else
    {
      for (int i = 0; i <= 255; ++i)
      {
        state[i] = (byte)i;
        // The key repeats cyclically; with len 5, K[7] is key[off + 2].
        K[i] = key[i % len + off];
      }
    }

    int j = 0;
    for (int i = 0; i <= 255; ++i)
    {
      j = (j + (state[i] & 255) + (K[i] & 255)) % 256;

      byte a = state[i];

      state[i] = state[j];
      state[j] = a;
    }

    // Both indices restart at 0 after every new key.
    state[256] = (byte)0;
    state[257] = (byte)0;
  }
}
