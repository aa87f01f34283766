/*
 * Defines a fixed table of symbol versions, built once into VERSIONS, each with module dimensions,
 * data dimensions and an error-correction block layout. The constructor derives the total codeword
 * count from the blocks. getVersionForDimensions rejects odd sizes, then returns the entry whose
 * width and height both match. ECBlocks and ECBlock are immutable holders for the block layout.
 */
package symbology;

import barcode.FormatFailure;

/**
 * <p>Symbol version with its dimensions and error-correction layout.</p>
 */
public final class Version {

  /**
   * All supported versions, in order of their version numbers.
   */
  private static final Version[] VERSIONS = buildVersions();

  private final int versionNumber;
  private final int width;
  private final int height;
  private final int dataWidth;
  private final int dataHeight;
  private final ECBlocks ecBlocks;
  /**
   * Derived once in the constructor: data plus error-correction codewords summed over all blocks.
   */
  private final int totalCodewords;

  /**
   * dataWidth and dataHeight are stored as given and play no part in the codeword total.
   */
  private Version(int versionNumber, int width, int height, int dataWidth, int dataHeight, ECBlocks ecBlocks) {
    this.versionNumber = versionNumber;
    this.width = width;
    this.height = height;
    this.dataWidth = dataWidth;
    this.dataHeight = dataHeight;
    this.ecBlocks = ecBlocks;

    // Calculate the total number of codewords
    int ecCodewords = ecBlocks.getEcCodewordsPerBlock();
    ECBlock[] ecbArray = ecBlocks.getECBlocks();
    int total = 0;
    for (ECBlock ecBlock : ecbArray) {
      // Each block carries its data codewords plus the shared error-correction count; e.g. version
      // 24 gives 8 × (156 + 62) + 2 × (155 + 62) = 1744 + 434 = 2178.
      total += ecBlock.getCount() * (ecBlock.getDataCodewords() + ecCodewords);
    }
    totalCodewords = total;
  }

  /**
   * Entries 1 to 24 are square and 25 to 30 are rectangular; lookups go by dimensions, not by
   * index. Version 1 totals 1 × (3 + 5) = 8 codewords.
   */
  private static Version[] buildVersions() {
    //noinspection SuspiciousNameCombination
    return new Version[] {
        new Version(1, 10, 10, 8, 8, new ECBlocks(5, new ECBlock(1, 3))),
        new Version(2, 12, 12, 10, 10, new ECBlocks(7, new ECBlock(1, 5))),
        new Version(3, 14, 14, 12, 12, new ECBlocks(10, new ECBlock(1, 8))),
        new Version(4, 16, 16, 14, 14, new ECBlocks(12, new ECBlock(1, 12))),
        new Version(5, 18, 18, 16, 16, new ECBlocks(14, new ECBlock(1, 18))),
        new Version(6, 20, 20, 18, 18, new ECBlocks(18, new ECBlock(1, 22))),
        new Version(7, 22, 22, 20, 20, new ECBlocks(20, new ECBlock(1, 30))),
        new Version(8, 24, 24, 22, 22, new ECBlocks(24, new ECBlock(1, 36))),
        new Version(9, 26, 26, 24, 24, new ECBlocks(28, new ECBlock(1, 44))),
        new Version(10, 32, 32, 14, 14, new ECBlocks(36, new ECBlock(1, 62))),
        new Version(11, 36, 36, 16, 16, new ECBlocks(42, new ECBlock(1, 86))),
        new Version(12, 40, 40, 18, 18, new ECBlocks(48, new ECBlock(1, 114))),
        new Version(13, 44, 44, 20, 20, new ECBlocks(56, new ECBlock(1, 144))),
        new Version(14, 48, 48, 22, 22, new ECBlocks(68, new ECBlock(1, 174))),
        new Version(15, 52, 52, 24, 24, new ECBlocks(42, new ECBlock(2, 102))),
        new Version(16, 64, 64, 14, 14, new ECBlocks(56, new ECBlock(2, 140))),
        new Version(17, 72, 72, 16, 16, new ECBlocks(36, new ECBlock(4, 92))),
        new Version(18, 80, 80, 18, 18, new ECBlocks(48, new ECBlock(4, 114))),
        new Version(19, 88, 88, 20, 20, new ECBlocks(56, new ECBlock(4, 144))),
        new Version(20, 96, 96, 22, 22, new ECBlocks(68, new ECBlock(4, 174))),
        new Version(21, 104, 104, 24, 24, new ECBlocks(56, new ECBlock(6, 136))),
        new Version(22, 120, 120, 18, 18, new ECBlocks(68, new ECBlock(6, 175))),
        new Version(23, 132, 132, 20, 20, new ECBlocks(62, new ECBlock(8, 163))),
        new Version(24, 144, 144, 22, 22, new ECBlocks(62, new ECBlock(8, 156), new ECBlock(2, 155))),
        new Version(25, 8, 18, 6, 16, new ECBlocks(7, new ECBlock(1, 5))),
        new Version(26, 8, 32, 6, 14, new ECBlocks(11, new ECBlock(1, 10))),
        new Version(27, 12, 26, 10, 24, new ECBlocks(14, new ECBlock(1, 16))),
        new Version(28, 12, 36, 10, 16, new ECBlocks(18, new ECBlock(1, 22))),
        new Version(29, 16, 36, 14, 16, new ECBlocks(24, new ECBlock(1, 32))),
        new Version(30, 16, 48, 14, 22, new ECBlocks(28, new ECBlock(1, 49)))
    };
  }

  /**
   * <p>Deduces version information from symbol dimensions.</p>
   *
   * @param width Dimension in modules
   * @param height Dimension in modules
   * @return Version for a symbol of those dimensions
   * @throws FormatFailure if dimensions do not correspond to a valid size
   */
  public static Version getVersionForDimensions(int width, int height) throws FormatFailure {
    // Any odd dimension is rejected before searching, since every entry has even sides; e.g. 11 ×
    // 11 fails here.
    if ((width & 0x01) != 0 || (height & 0x01) != 0) {
      throw FormatFailure.create();
    }
    //noinspection ForLoopReplaceableByForEach
    for (int i = 0; i < VERSIONS.length; i++) {
      Version version = VERSIONS[i];
      // Both dimensions must match in order: 8 × 18 finds version 25, while 18 × 8 matches no
      // entry and falls through to the throw.
      if (version.width == width && version.height == height) {
        return version;
      }
    }
    throw FormatFailure.create();
  }

  /**
   * <p>Set of error-correction blocks of one version, together with the number of
   * error-correction codewords per block, which is the same for all blocks of the version.</p>
   */
  static final class ECBlocks {
    private final int ecCodewordsPerBlock;
    private final ECBlock[] ecBlockArray;

    /**
     * One-group form, used by every version except 24.
     */
    private ECBlocks(int ecCodewordsPerBlock, ECBlock ecBlocks) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.ecBlockArray = new ECBlock[] { ecBlocks };
    }

    /**
     * Two-group form, used only by version 24, whose groups differ by one data codeword.
     */
    private ECBlocks(int ecCodewordsPerBlock, ECBlock ecBlocks1, ECBlock ecBlocks2) {
      this.ecCodewordsPerBlock = ecCodewordsPerBlock;
      this.ecBlockArray = new ECBlock[] { ecBlocks1, ecBlocks2 };
    }

    ECBlock[] getECBlocks() {
      return ecBlockArray;
    }

    int getEcCodewordsPerBlock() {
      return ecCodewordsPerBlock;
    }
  }

  /**
   * <p>Parameters of one error-correction block: the number of data codewords and
   * the number of times a block with these parameters is used.</p>
   */
  static final class ECBlock {
    private final int count;
    private final int dataCodewords;

    private ECBlock(int count, int dataCodewords) {
      this.count = count;
      this.dataCodewords = dataCodewords;
    }

    int getCount() {
      return count;
    }

    int getDataCodewords() {
      return dataCodewords;
    }
  }

  public int getDataHeight() {
    return dataHeight;
  }

  public int getDataWidth() {
    return dataWidth;
  }

  /**
   * Package-private, like ECBlocks itself, so the block layout stays out of the public API.
   */
  ECBlocks getEcBlocks() {
    return ecBlocks;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public int getTotalCodewords() {
    return totalCodewords;
  }

  public int getVersionNumber() {
    return versionNumber;
  }

  @Override
  public String toString() {
    // Prints only the version number, e.g. "25", not the dimensions.
    return String.valueOf(versionNumber);
  }
}
