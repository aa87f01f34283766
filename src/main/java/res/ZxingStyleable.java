package res;

import de.zentedor.syr.connect.R;

/**
 * Styleable array and indices of the barcode camera view.
 */
public final class ZxingStyleable {
    /**
     * Array for obtainStyledAttributes; the fields below are indices into the returned TypedArray.
     */
    public static final int[] CsZxingCameraView = R.styleable.CsZxingCameraView;
    public static final int CsZxingCameraView_decode1D = R.styleable.CsZxingCameraView_decode1D;
    public static final int CsZxingCameraView_decodeDataMatrix = R.styleable.CsZxingCameraView_decodeDataMatrix;
    public static final int CsZxingCameraView_decodeOther = R.styleable.CsZxingCameraView_decodeOther;
    public static final int CsZxingCameraView_decodeQr = R.styleable.CsZxingCameraView_decodeQr;
}
