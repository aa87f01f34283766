package de.zentedor.tools.zxing.ui;

import android.graphics.Bitmap;
import android.os.Handler;

import app.camera.PreviewCropper;
import capture.ScreenFragment;

/**
 * Callbacks between the camera view and its host.
 */
public interface CameraCallbacks
{
	
	/**
	 * @return The view finder of the camera view.
	 */
	public CsZxingCameraView.Viewfinder getViewfinder();
	
	/**
	 * @return The preview cropper.
	 */
	public PreviewCropper getDecoder();
	
	/**
	 * @return The handler for the messages of the camera view.
	 */
	public Handler getHandler();
	
	/**
	 * Called with a result and its bitmap.
	 * 
	 * @param frag
	 * @param bitmap
	 */
	public void onResult( ScreenFragment frag, Bitmap bitmap );
}
