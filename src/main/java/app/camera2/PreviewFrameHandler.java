/*
 * Hands one camera preview frame to the Handler chosen by setHandler. The message carries the
 * stored what code, the preview width and height from the config manager as arg1 and arg2, and the
 * raw frame bytes as obj.
 */
package app.camera2;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.util.Assertions;

public final class PreviewFrameHandler implements Camera.PreviewCallback {

	private static final String logTag = PreviewFrameHandler.class.getSimpleName();

	private final CameraConfigManager configManager;
	private Handler handler;
	private int msgWhat;

	/* package */
	protected PreviewFrameHandler(CameraConfigManager configManager) {
		super();

		this.configManager = configManager;

	}

	/* package */
	protected final void setHandler(Handler handler, int message) {

		this.handler = handler;
		this.msgWhat = message;

	}

	/* (non-Javadoc)
	 * @see android.hardware.Camera.PreviewCallback#onPreviewFrame(byte[], android.hardware.Camera)
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		Point cameraSize = this.configManager.getPreviewResolution();
		if (this.handler != null) {

			// Both args fall back to 0 while no preview resolution has been computed yet.
			Message message = this.handler.obtainMessage(this.msgWhat, cameraSize == null ? 0 : cameraSize.x, cameraSize == null ? 0: cameraSize.y, data);
			message.sendToTarget();
			// Each setHandler call covers one frame; later frames only log.
			this.handler = null;

		} else {

			Assertions.expectSame(logTag, "Got preview callback, but no handler for it");

		}

	}

}
