/*
 * Starts the shared camera preview on construction and stops it in stop(), each only when
 * autofocus is enabled and a camera manager was given.
 */
package app.camera2;

import android.os.Handler;

public class AutoFocusController extends Handler {

	private final CameraManager cameraManager;
	private final boolean autoFocus;

	public AutoFocusController(CameraManager cameraManager, boolean autoFocus) {
		// The no-argument Handler constructor binds to the calling thread's looper.
		super();

		this.cameraManager = cameraManager;
		this.autoFocus = autoFocus;

		if (autoFocus) {
			if (cameraManager != null) {
				cameraManager.startPreview();
			}
		}

	}

	public void stop() {
		if (this.autoFocus) {
			if (this.cameraManager != null) {
				this.cameraManager.stopPreview();
			}
		}
	}

	/* package */
	protected CameraManager getCameraManager() {
		return this.cameraManager;
	}

}
