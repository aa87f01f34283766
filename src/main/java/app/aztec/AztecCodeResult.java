/*
 * Carries the result of locating an Aztec symbol. The base DetectorResult keeps the sampled bit
 * matrix and corner points, and this class adds the layout values a decoder needs. Every value is
 * set once in the constructor and is only read afterwards.
 */
package app.aztec;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

/**
 * Encapsulates the result of detecting an Aztec Code
 */
public final class AztecCodeResult extends DetectorResult {
    /**
     * True for the compact symbol form and false for the full form; it is read back through
     * isCompact.
     */
    private final boolean compact;
    private final int dataBlocks;
    private final int layers;

    /**
     * Fields are assigned in an order that differs from the parameter list, so match arguments by
     * name and not by position.
     */
    public AztecCodeResult(BitMatrix bits,
                           ResultPoint[] points,
                           boolean compact,
                           int dataBlocks,
                           int layers) {
        super(bits, points);
        this.compact = compact;
        this.layers = layers;
        this.dataBlocks = dataBlocks;
    }

    public int getDataBlocks() {
        return dataBlocks;
    }

    public int getLayers() {
        return layers;
    }

    public boolean isCompact() {
        return this.compact;
    }
}
