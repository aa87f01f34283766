/*
 * Action for "qrCode" nodes: it is available only when CameraFeatures.hasCamera reports a camera,
 * and consuming it opens the QR scanner with the host's context.
 */
package app.settings;

import android.content.Context;

import app.callbacks.ThreadSafeContextHost;
import app.subpage.QrScannerSubpage;
import app.ui.DataConsumer;
import app.util.CameraFeatures;

/**
 * The QR button (special action)
 * 
 * @see QrScannerSubpage
 */
public final class QrCodeAction extends BaseAction implements Availability, DataConsumer<ThreadSafeContextHost> {

	/**
	 * Boxed so null means not yet checked; the first isAvailable call stores the result and later
	 * calls ignore their context.
	 */
	private Boolean cachedAvailable = null;
	
	@Override
	public final boolean isAvailable(final Context context) {
		if(cachedAvailable == null)
			cachedAvailable = CameraFeatures.hasCamera(context);
		return cachedAvailable;
	}
	
	@Override
	public final void consume(final ThreadSafeContextHost host) {
		QrScannerSubpage.openScanner(host.getContext());
	}

}
