/*
 * Chooses a camera preview size that fits the measured size of a layout, and writes torch,
 * autofocus, display rotation and preview size into the camera. updateResolution fills three
 * reused points: the layout size, the chosen size as the camera reports it, and that size with its
 * axes swapped for portrait. It also reports whether the camera size changed, and
 * setCameraParameters then applies the camera size. The rotation helpers swap x and y, or rect
 * axes, only in portrait.
 */
package app.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import app.util.Assertions;
import app.util.CameraFeatures;
import app.util2.MathUtils;

import de.zentedor.tools.ui.ViewUtil;

public final class CameraConfigManager {

	private final Context context;
	private final boolean portrait;

	private Point screenResolution = null;
	private Point cameraResolution = null;
	private Point previewResolution = null;
	private Rect framingRect = null;

	/* package */
	protected CameraConfigManager(Context context) {
		super();

		this.context = context;
		// Orientation is read once, so this instance does not follow later rotations.
		this.portrait = !ViewUtil.isLandscape(context);

	}

	/**
	 * @param newSetting if {@code true}, light should be turned on if {@code false} off
	 */
	private final boolean applyDisplayOptions(Camera.Parameters parameters, boolean newSetting) {

		return CameraFeatures.setTorchParameters(this.context, parameters, newSetting);

	}

	/**
	 * Picks, from the camera's supported preview sizes, the one whose screen-oriented size is
	 * closest to the screen by the larger side ratio. The camera-oriented size goes to cameraSize
	 * and the swapped size to previewSize.
	 */
	private final void findBestPreviewSize(Camera.Parameters parameters, Point screenResolution, Point previewSize, Point cameraSize) {

		Point check = new Point(0, 0);
		Point match = new Point(0, 0);
		boolean filled = false;
		float lowerRatio = Float.MIN_VALUE;
		float ratioEpsilon = Float.MAX_VALUE;
		float difference, ratio;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {

			check.set(size.width, size.height);
			getRotatedSize(check, match);

			difference = getAspectRatioDifference(match, screenResolution, true);
			// Turns the larger side ratio d into a distance ratio = |d - 1| and a signed value d -
			// 1. For a landscape screen of 1920x1080, size 1280x720 gives d = 1.5 and ratio 0.5,
			// while size 1920x1080 gives d = 1 and ratio 0.
			if (difference <= 1) {

				ratio = 1 - difference;
				difference = -ratio;

			} else {

				ratio = difference - 1;
				difference = ratio;

			}

			// lowerRatio starts positive and ratioEpsilon starts at the float maximum, so the
			// first size with a finite ratio is taken. After that, a size wins when it is closer
			// to 1, or when the current pick has d above 1 and this one has d at most 1, so a
			// preview covering the screen beats one that would need scaling up.
			if ((lowerRatio > 0 && difference <= 0) || (ratio < ratioEpsilon)) {

				lowerRatio = difference;
				ratioEpsilon = ratio;
				filled = true;
				cameraSize.set(check.x, check.y);
				previewSize.set(match.x, match.y);

			}

		}

		if (!filled) {

			Camera.Size size = parameters.getPreviewSize();

			check.set(size.width, size.height);
			getRotatedSize(check, match);

		}

	}

	/**
	 * @param largerSide if {@code true}, the larger of both side ratios is returned, else the smaller one
	 * @return the side ratio of {@code sizeTwo} to {@code sizeOne}
	 */
	public static final float getAspectRatioDifference(Point sizeOne, Point sizeTwo, boolean largerSide) {

		float widthRatio = MathUtils.safeDivideFloat(sizeTwo.x, sizeOne.x);
		float heightRatio = MathUtils.safeDivideFloat(sizeTwo.y, sizeOne.y);

		return largerSide ? Math.max(widthRatio, heightRatio) : Math.min(widthRatio, heightRatio);

	}

	/**
	 * @return {@code false} if the device is in landscape mode
	 */
	public final boolean isPortrait() {
		return this.portrait;
	}

	public final Point getPreviewResolution() {
		return this.previewResolution;
	}

	public final Point getCameraResolution() {
		return this.cameraResolution;
	}

	public final void setFramingRect(Rect framingRect) {
		this.framingRect = framingRect;
	}

	public final void getRotatedSize(Point size, Point swapSize) {
		// In portrait the axes swap, so 1920x1080 becomes 1080x1920; in landscape the size is
		// copied unchanged.
		swapSize.set(!isPortrait() ? size.x : size.y, !isPortrait() ? size.y : size.x);
	}

	public final void rotateRect(Rect rect) {

		if (isPortrait()) {

			// In portrait this swaps the horizontal and vertical edges in place; landscape rects
			// stay as they are.
			rect.set(rect.top, rect.left, rect.bottom, rect.right);

		}

	}

	public final void getRotatedRect(Rect rectSource, Rect swapRect) {
		swapRect.set(!isPortrait() ? rectSource.left : rectSource.top, !isPortrait() ? rectSource.top : rectSource.left,
				!isPortrait() ? rectSource.right : rectSource.bottom, !isPortrait() ? rectSource.bottom : rectSource.right);
	}

	final boolean updateResolution(Camera theCamera, RelativeLayout sender) {

		Camera.Parameters parameters = CameraFeatures.getCameraParameters(theCamera);
		if (parameters == null) {
			return false;
		}

		// Measured sizes are 0 until the layout has been measured, so this must run after a
		// measure pass.
		int screenWidth = sender.getMeasuredWidth();
		int screenHeight = sender.getMeasuredHeight();
		Integer raw_camera_x = null, raw_camera_y = null;

// DO NOT use the portrait mode here.
		if (this.screenResolution == null) {

			this.screenResolution = new Point(screenWidth, screenHeight);

		} else {

			this.screenResolution.set(screenWidth, screenHeight);

		}

		if (Assertions.ENABLED) {

			Assertions.expectEqual(this, "Screen resolution: " + this.screenResolution);

		}

		// Remembering the previous camera size lets the return value report whether it changed.
		if (this.cameraResolution == null) {

			this.cameraResolution = new Point(0, 0);

		} else {

			raw_camera_x = this.cameraResolution.x;
			raw_camera_y = this.cameraResolution.y;

		}

		if (this.previewResolution == null) {

			this.previewResolution = new Point(0, 0);

		}

// Calculate the correct resolution for the preview mode.
		findBestPreviewSize(parameters, this.screenResolution, this.previewResolution, this.cameraResolution);

		if (Assertions.ENABLED) {

			Assertions.expectEqual(this, "Camera resolution: Origin: " + this.cameraResolution);
			Assertions.expectEqual(this, "Camera resolution: Show: " + this.previewResolution);

		}

		// Returns true on the first call or whenever the chosen camera size differs from the last
		// one, which leads open to reapply the parameters.
		return (raw_camera_x == null || raw_camera_x != this.cameraResolution.x || raw_camera_y != this.cameraResolution.y);

	}

	/**
	 * @return {@code true} if auto focus is off
	 */
	/* package */
	protected final boolean isAutoFocusSupported(Camera camera) {
		return CameraFeatures.isAutofocusOff(this.context, camera);
	}

	/**
	 * @return {@code true} if the torch is off
	 */
	/* package */
	protected final boolean isPreviewSupported(Camera camera) {
		return CameraFeatures.isTorchOff(this.context, camera);
	}

	/* package */
	final void setCameraParameters(Camera camera, Activity context, boolean display, boolean autoFocus) {

		Camera.Parameters parameters = CameraFeatures.getCameraParameters(camera);
		// Display rotation is set before the null check, so it applies even when no parameters can
		// be read.
		CameraFeatures.setDisplayRotation(context, camera);

// Check for a device error.
		if (parameters == null) {

			if (Assertions.ENABLED) {

				Assertions.expectNotEqual(this, "Device error: no camera parameters are available. Proceeding without configuration.");

			}

			return;

		}

		applyDisplayOptions(parameters, display);
		CameraFeatures.setCameraAutofocus(this.context, parameters, autoFocus);

		if (this.cameraResolution != null) {

			// The preview size uses the camera-oriented size, not the screen-oriented
			// previewResolution.
			parameters.setPreviewSize(this.cameraResolution.x, cameraResolution.y);

		}

		camera.setParameters(parameters);

	}

	/* package */
	protected final boolean setTorch(Camera camera, boolean newSetting) {
		return CameraFeatures.setTorchOnCamera(this.context, camera, newSetting);
	}

}
