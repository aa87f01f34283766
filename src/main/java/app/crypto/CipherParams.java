package app.crypto;

/**
 * Fixed sizes of a cipher engine: longest key, block size (1 for a stream cipher), length of the
 * vector block, size of the key state, and whether a copy of the state is kept to restart it.
 */
final class CipherParams
{
  final int maxKeySize;
  final int blockSize;
  final int maxVectorSize;
  final int stateSize;
  final boolean hasMac;

  /**
   * Values are stored as given, with no range checks. Callers must pass sizes that fit the engine
   * they describe.
   */
  CipherParams(int maxKeySize, int blockSize, int maxVectorSize, int stateSize, boolean hasMac)
  {
    this.maxKeySize = maxKeySize;
    this.blockSize = blockSize;
    this.maxVectorSize = maxVectorSize;
    this.stateSize = stateSize;
    this.hasMac = hasMac;
  }
}
