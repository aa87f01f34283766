package res;

import de.zentedor.syr.connect.R;

/**
 * Message ids of the barcode decoder.
 */
public final class ZxingId {
    /**
     * R.id values serve as message codes; as resource ids, they stay distinct from one another.
     */
    public static final int auto_focus = R.id.auto_focus;
    public static final int decode = R.id.decode;
    public static final int decode_failed = R.id.decode_failed;
    public static final int decode_succeeded = R.id.decode_succeeded;
    public static final int quit = R.id.quit;
    public static final int restart_preview = R.id.restart_preview;
    public static final int return_scan_result = R.id.return_scan_result;
}
