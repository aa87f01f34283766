package de.zentedor.tools.zxing.ui;

import android.graphics.Bitmap;
import android.os.Handler;

import app.camera.PreviewCropper;
import com.google.zxing.Result;

/**
 * Callbacks between the camera view and its host.
 */
public interface CameraCallbacks
{
	
	/**
	 * @return The view finder of the camera view.
	 */
	public CsZxingCameraView.ViewfinderView getViewfinder();
	
	/**
	 * @return The preview cropper.
	 */
	public PreviewCropper getDecoder();
	
	/**
	 * @return The handler for the messages of the camera view.
	 */
	public Handler getCaptureHandler();
	
	/**
	 * Called with a result and its bitmap.
	 * 
	 * @param frag
	 * @param bitmap
	 */
	public void onResult( Result frag, Bitmap bitmap );
}
