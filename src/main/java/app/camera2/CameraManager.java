package app.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.widget.RelativeLayout;

import app.util.Assertions;

import java.io.IOException;

/**
 * This object wraps the Camera service object.
 */
public class CameraManager {

	/**
	 * Wraps one Camera plus its callbacks; previewing tracks whether startPreview was called and
	 * gates focus and frame requests.
	 */
	protected final CameraConfigManager configManager;
	/* package */protected Camera camera;

	private final AutoFocusHandler autoFocusCallback;

	private final PreviewFrameHandler previewCallback;

	private boolean previewing = false;

	public CameraManager(Context context) {
		super();

		this.configManager = new CameraConfigManager(context);

		this.previewCallback = new PreviewFrameHandler(this.configManager);
		this.autoFocusCallback = new AutoFocusHandler();

	}

	/**
	 * @return {@code true} if the device is in portrait mode
	 */
	public final boolean isPortrait() {
		return this.configManager.isPortrait();
	}

	/**
	 * Frees all camera resources.
	 */
	public void closeDriver() {

		if (this.camera != null) {

			this.camera.release();
			this.camera = null;
			this.previewing = false;

		}

	}

	protected void setPreviewSource(PreviewTarget target) {}

	public final Point getPreviewResolution() {
		return this.configManager.getPreviewResolution();
	}

	/**
	 * See {@link CameraConfigManager#getRotatedRect(Rect, Rect)}.
	 */
	public final void getFramingRectInPreview(Rect framingRect, Rect reuseBounds) {
		this.configManager.getRotatedRect(framingRect, reuseBounds);
	}

	/**
	 * @return {@code true} if the torch is off
	 */
	public final boolean isCameraSupported() {
		return this.configManager.isPreviewSupported(this.camera);
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 *
	 * @param lightOn if the light should be on
	 * @throws IOException Indicates the camera driver failed to open.
	 */
	public final void open(PreviewTarget target, RelativeLayout previewLayout, Activity activity, boolean lightOn, boolean autoFocus) throws IOException {

		// Parameters are pushed only when the camera is newly opened or one of the checks below
		// reports a change.
		boolean needsForceSet = false;
		Camera theCamera = this.camera;

		if (theCamera == null) {

			theCamera = Camera.open();
			if (theCamera == null) {

				throw new IOException();

			}

			this.camera = theCamera;
			needsForceSet = true;

		}

		// The preview display is attached before updateResolution measures the layout and reads
		// parameters.
		target.setPreviewDisplay(theCamera);

// Calls to this might initialize the camera resolution.
		if (this.configManager.updateResolution(theCamera, previewLayout)) {

			needsForceSet = true;

		} else if (this.configManager.isPreviewSupported(theCamera) == lightOn) {

			needsForceSet = true;

		} else if (this.configManager.isAutoFocusSupported(theCamera) == autoFocus) {

			needsForceSet = true;

		}

		if (needsForceSet) {

			this.configManager.setCameraParameters(theCamera, activity, lightOn, autoFocus);

		}

		setPreviewSource(target);

	}

	/**
	 * Asks the camera hardware to perform an autofocus.
	 *
	 * @param handler The Handler to notify when the autofocus completes.
	 * @param message The message to deliver.
	 */
	public final void requestAutoFocus(Handler handler, int message) {

		// Requests outside an active preview are dropped without notifying the handler.
		if (this.camera != null && this.previewing) {

			this.autoFocusCallback.setHandler(handler, message);
			try {

				this.camera.autoFocus(this.autoFocusCallback);

			} catch (RuntimeException e) {

				// A RuntimeException from autoFocus is reported but not rethrown; the handler
				// stays set.
				Assertions.expectFlag(this, e, true);

			}

		}

	}

	/**
	 * Asks the camera hardware to capture a one-shot preview.
	 *
	 * @param handler The Handler to send the image to.
	 * @param message The what field of the message to be sent.
	 */
	public final void requestPreviewFrame(Handler handler, int message) {

		Camera theCamera = this.camera;
		if (theCamera != null && this.previewing) {

			this.previewCallback.setHandler(handler, message);
			theCamera.setOneShotPreviewCallback(this.previewCallback);

		}

	}

	/**
	 * Asks the camera hardware to turn on or off the flash light..
	 */
	public final boolean setTorch(boolean turnOn) {
		return this.configManager.setTorch(this.camera, turnOn);
	}

	/**
	 * Tells the camera to start drawing preview frames.
	 */
	public final void startPreview() {

		Camera theCamera = this.camera;
		if (theCamera != null && !this.previewing) {

			theCamera.startPreview();
			this.previewing = true;

		}

	}

	/**
	 * Tells the camera to stop drawing preview frames.
	 */
	public final void stopPreview() {

		Camera theCamera = this.camera;
		if (theCamera != null && this.previewing) {

			theCamera.stopPreview();
			// Clearing both callbacks' handlers keeps late callbacks after stopping from posting
			// to stale handlers.
			this.previewCallback.setHandler(null, 0);
			this.autoFocusCallback.setHandler(null, 0);
			this.previewing = false;

		}

	}

}
