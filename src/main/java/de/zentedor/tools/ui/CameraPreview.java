/*
 * Hosts a camera preview in a RelativeLayout that builds all of its own children: a black preview
 * container holding the camera view, a description text at the top and a bottom icon row with
 * optional torch and switch buttons. Starting needs two signals, onDestroy3 (which sets resumed)
 * and window focus, and whichever arrives second calls checkPermissionAndStart; that goes through
 * openCamera, which creates the CameraManager and resumes the camera view. The view calls
 * initCamera back once it has both a surface and its resumed flag. initCamera opens the manager
 * and centers the preview with padding or negative margins, and onStart releases everything
 * through stopCamera. The wanted torch state lives in PreviewState and survives instance-state
 * saving through SavedState.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.FragmentCallbacks;
import app.ui.ListenerRegistry;
import app.camera2.AutoFocusController;
import app.camera2.CameraConfigManager;
import app.camera2.CameraManager;
import app.camera2.PreviewTarget;
import app.callbacks.ParcelWritable;
import app.callbacks.PermissionResultCallback;
import app.res.DimenIds;
import app.res.DrawableIds;
import app.res.StyleableIds;
import app.util.CameraFeatures;
import app.util.ParcelUtils;
import app.util.PermissionUtils;
import app.util.Assertions;
import app.util2.MathUtils;
import app.util2.StringUtils;
import views.CatchView;

import java.io.IOException;

public class CameraPreview extends RelativeLayout implements FragmentCallbacks.DestroyListener, FragmentCallbacks.StartListener, View.OnClickListener, CatchView {

	/**
	 * Requested in checkPermissionAndStart when a nonzero request code is set.
	 */
	public static final PermissionUtils.Permission[] CAMERA_PERMISSIONS = new PermissionUtils.Permission[]{PermissionUtils.Permission.permissionCamera};

	/**
	 * When leftIconId equals this value, the left button toggles the torch and is hidden if there
	 * is no flash; any other icon makes a click register this view with cameraViewListener.
	 */
	private static final int DEFAULT_MODE = DrawableIds.defaultMode;
	private static final int[] ATTRIBUTES = StyleableIds.attrSetIdsL;

	/**
	 * Called from openCamera with the stored state when the manager is first created, and from
	 * setTorch only when the manager accepted the change.
	 */
	public interface TorchListener {
		public void onTorchChanged(CameraPreview view, boolean on);
	}
	
	/**
	 * Keeps the camera view and its CameraControl side by side; both fields refer to the same
	 * object.
	 */
	private static final class CameraHolder {
		private final View view;
		private final CameraControl control;
		
		CameraHolder(final CameraPreview parent, final Context context) {
			// The choice uses this layout's visibility while it is being constructed, as set by
			// the super constructor from the XML. VISIBLE gives the texture view, and INVISIBLE or
			// GONE give the surface view.
			this.view = parent.getVisibility() == VISIBLE ? new TextureCameraView(parent, context) : new SurfaceCameraView(parent, context);
			// The cast holds because both view classes implement CameraControl.
			this.control = (CameraControl)this.view;
		}
		
		public final View getView() {
			return this.view;
		}
		
		public final CameraControl getControl() {
			return this.control;
		}
	}

	/**
	 * Parcel format is a single boolean, and the Parcel constructor reads it in the same order
	 * writeParcel writes it.
	 */
	private static final class PreviewState implements ParcelWritable {
		
		PreviewState() {
			this.torchOn = false;
		}
		
		PreviewState(final Parcel src) {
			this.torchOn = ParcelUtils.readBoolean(src);
		}

		@Override
		public final void writeParcel(final Parcel dest) {
			ParcelUtils.writeBoolean(dest, torchOn);
		}
		
		/**
		 * Wanted torch state, not the confirmed hardware state: setTorch writes it before knowing
		 * whether the manager accepted it.
		 */
		private boolean torchOn = false;
	}

	/**
	 * Interface for a view that allows to control the camera.
	 */
	private static interface CameraControl extends PreviewTarget {
		
		
		/**
		 * True only when the surface exists and onResume came after the last onPause.
		 * updateCameraIfResized re-initialises only in that case.
		 */
		boolean isReady();
		
		/**
		 * layoutPreview passes the negation as allowExceed, so texture views may overflow the
		 * container and surface views are clamped inside it.
		 */
		boolean usesSurfaceView();
		
		void onResume();
		
		void onPause();

	}
	/**
	 * A SurfaceView implementation of the hardware preview.
	 *
	 */
	private static final class SurfaceCameraView extends SurfaceView implements CameraControl, SurfaceHolder.Callback {
		
		private final Point previewSize;
		private final CameraPreview owner;
		private final Rect framingRect;

		/**
		 * Set by surfaceCreated and cleared by surfaceDestroyed; together with resumedFlag it
		 * gates tryInitCamera.
		 */
		private boolean  hasSurface;
		/**
		 * Guards against registering this view as holder callback more than once.
		 */
		private boolean  callbackAdded;
		private boolean  resumedFlag;

		
		public SurfaceCameraView(final CameraPreview owner, final Context context) {
			super(context);

			// data
			this.previewSize = new Point(0, 0);
			this.framingRect = new Rect(0, 0, 0, 0);
			
			// UI
			this.hasSurface = false;
			this.callbackAdded = false;
			this.resumedFlag = false;
			this.owner = owner;
			
			// listen to surface changes
			this.addCallbackIfNeeded();
		}
		
		@Override
		public final Point getPreviewSize() {
			return this.previewSize;
		}
		
		/**
		 * If getHolder returns null the flag stays false, and onResume retries while no surface
		 * exists.
		 */
		private final void addCallbackIfNeeded() {
			if (!this.callbackAdded) {
				final SurfaceHolder holder = this.getHolder();
				if (Assertions.ENABLED) {
					Assertions.expectSame(this, "addCallbackIfNeeded() -> holder: " + holder);
				}
				if (holder != null) {
					this.callbackAdded = true;
					// The push-buffer type is what camera previews need on older platform
					// versions; newer versions set it automatically.
					holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					holder.addCallback(this);
				}
			}
		}
		
		/**
		 * Called from both onResume and surfaceCreated, so whichever of the two arrives second
		 * triggers initCamera on the owner.
		 */
		private final void tryInitCamera() {
			if (this.resumedFlag && this.hasSurface) {
				this.owner.initCamera(this);
			}
		}
		
		@Override
		public final void setPreviewDisplay(final Camera camera) throws IOException {
			camera.setPreviewDisplay(this.getHolder());
		}
		
		@Override
		public final boolean isReady() {
			return this.hasSurface && this.resumedFlag;
		}
		
		@Override
		public final boolean usesSurfaceView() {
			return true;
		}
		
		@Override
		public final Rect getFramingRect() {
			return this.framingRect;
		}
		
		
		@Override
		public final void onResume() {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "doOnResume() -> hasSurface: " + this.hasSurface);
			}
			// wasResumed stops a repeated onResume, such as the second openCamera from the
			// permission callback, from re-initialising a camera that is already running.
			final boolean wasResumed = this.resumedFlag;
			this.resumedFlag = true;
			if (this.hasSurface) {
				if (!wasResumed) {
					this.tryInitCamera();
				}
			} else {
				// Without a surface there is nothing to open yet; making sure the callback is
				// registered lets surfaceCreated start the camera later.
				this.addCallbackIfNeeded();
			}
		}
				
		
		@Override
		public final void onPause() {
			// Only the flag is cleared; the owner's stopCamera has already closed the driver
			// before calling this.
			this.resumedFlag = false;
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "doOnPause() -> hasSurface: " + this.hasSurface);
			}
		}
		
		/**
		 * getFramingRect and getPreviewSize return these same objects, so callers holding them see
		 * each new measurement without asking again.
		 */
		@Override
		protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// update bounds in left/top/right/bottom
			ViewUtils.updateBounds(this, this.framingRect);
			// measure size
			this.previewSize.set(this.getMeasuredWidth(), this.getMeasuredHeight());
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "onMeasure: " + this.previewSize);
			}
		}
		
		
		@Override
		public final void surfaceChanged(final SurfaceHolder holder, final int format,
			final int width, final int height)
		{
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "surfaceChanged(" + holder + "," + format + ","+width+","+height+")");
			}
		}

		@Override
		public final void surfaceCreated(final SurfaceHolder holder) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "surfaceCreated(" + holder + ")");
				if (holder == null) {
					Assertions.expectNotSame(this, "Holder doesn't exist");
				}
			}
			// A second surfaceCreated without a surfaceDestroyed in between does not open the
			// camera twice.
			if (!this.hasSurface) {
				this.hasSurface = true;
				this.tryInitCamera();
			}		
		}

		@Override
		public final void surfaceDestroyed(final SurfaceHolder holder) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "surfaceDestroyed(" + holder + ")");
			}
			// Clearing the flag makes the next surfaceCreated re-open the camera if the view is
			// still resumed.
			this.hasSurface = false;			
		}
		
	}

	/**
	 * A TextureView implementation of the hardware preview.
	 *
	 */
	private static final class TextureCameraView extends TextureView implements CameraControl, TextureView.SurfaceTextureListener {
		
		private final Point previewSize;
		private final CameraPreview owner;
		private final Rect framingRect;

		/**
		 * Set by onSurfaceTextureAvailable and cleared by onSurfaceTextureDestroyed.
		 */
		private boolean  hasSurface;
		private boolean  resumedFlag;

		
		public TextureCameraView(final CameraPreview owner, final Context context) {
			super(context);

			// data
			this.previewSize = new Point(0, 0);
			this.framingRect = new Rect(0, 0, 0, 0);
			
			// UI
			this.hasSurface = false;
			this.resumedFlag = false;
			this.owner = owner;
			
			// listen to surface changes
			this.setSurfaceTextureListener(this);
		}
		
		@Override
		public final Point getPreviewSize() {
			return this.previewSize;
		}
		
		private final void tryInitCamera() {
			if (this.resumedFlag && this.hasSurface) {
				this.owner.initCamera(this);
			}
		}
		
		@Override
		public final void setPreviewDisplay(final Camera camera) throws IOException {
			// The texture is null before onSurfaceTextureAvailable, but tryInitCamera only reaches
			// this after hasSurface is set.
			camera.setPreviewTexture(this.getSurfaceTexture());
		}
		
		@Override
		public final boolean isReady() {
			return this.hasSurface && this.resumedFlag;
		}
		
		@Override
		public final boolean usesSurfaceView() {
			return false;
		}
		
		@Override
		public final Rect getFramingRect() {
			return this.framingRect;
		}
		
		
		@Override
		public final void onResume() {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "doOnResume() -> hasSurface: " + this.hasSurface);
			}
			final boolean wasResumed = this.resumedFlag;
			this.resumedFlag = true;
			// Both checks are needed: without a surface the camera waits for
			// onSurfaceTextureAvailable, and a repeat resume must not re-open it.
			if (this.hasSurface && !wasResumed) {
				this.tryInitCamera();
			}
		}
				
		
		@Override
		public final void onPause() {
			this.resumedFlag = false;
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "doOnPause() -> hasSurface: " + this.hasSurface);
			}
		}
		
		@Override
		protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// update bounds in left/top/right/bottom
			ViewUtils.updateBounds(this, this.framingRect);
			// measure size
			this.previewSize.set(this.getMeasuredWidth(), this.getMeasuredHeight());
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "onMeasure: " + this.previewSize);
			}
		}

		
		

		@Override
		public final void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "onSurfaceTextureAvailable("+surface+","+width+","+height+")");
				if (surface == null) {
					Assertions.expectNotSame(this, "Holder doesn't exist");
				}
			}
			// Guards against opening the camera twice if availability is reported again without a
			// destroy in between.
			if (!this.hasSurface) {
				this.hasSurface = true;
				this.tryInitCamera();
			}					
		}


		@Override
		public final boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "onSurfaceTextureDestroyed(" + surface + ")");
			}
			this.hasSurface = false;		
			// Returning true lets the TextureView release the SurfaceTexture itself; after this no
			// frames go to it.
			return true;
		}


		@Override
		public final void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {			
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "onSurfaceTextureSizeChanged("+surface+","+width+","+height+")");
			}
		}


		@Override
		public final void onSurfaceTextureUpdated(final SurfaceTexture surface) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "onSurfaceTextureSizeChanged(" + surface + ")");
			}
		}

		
	}
	
	/**
	 * Created in openCamera only while the camera permission is held. stopCamera closes its driver
	 * but keeps the object, so the next openCamera reuses it.
	 */
	private CameraManager cameraManager;
	/**
	 * Created after the first open that does not throw in initCamera, and stopped and cleared in
	 * stopCamera.
	 */
	private AutoFocusController messageHandler;
	private PreviewState state;
	
	/**
	 * readAttributes always creates this at the end of construction; the null checks guard calls
	 * made before that point.
	 */
	private CameraHolder cameraHolder;
	private CsTextView  descriptionView;
	private RelativeLayout previewContainer;
	private CsImageView torchButton;
	private CsImageView switchButton;

	/**
	 * Used by onClick whenever a button other than the default torch is pressed; set through
	 * setCameraViewListener.
	 */
	private ListenerRegistry  cameraViewListener;
	
	private TorchListener torchListener;
	
	/**
	 * Measured size of the preview container at the last initCamera, or null before the first one.
	 * onMeasure re-initialises when the size differs.
	 */
	private Point  updatedSize;
	
	private String description;
	/**
	 * Passed to CameraManager.open on every initCamera, so skipAutoStart affects the next open.
	 */
	private boolean autoStart;
	
	private boolean cameraStarted;		// camera start was triggered
	private boolean resumed;				// onResume was called.
	/**
	 * Limits the flash check in onMeasure to the first measure pass.
	 */
	private boolean measuredOnce;

	// Permission-Request options
	private int leftIconId;
	/**
	 * Zero skips the permission request and opens directly; openCamera still refuses to create a
	 * manager without the permission.
	 */
	private int requestCode;
	private boolean finishOnDenied;

	
	public CameraPreview(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
    	// initial state
    	this.state = new PreviewState();
    	this.description = null;
    	
    	this.autoStart = true;		// default: start automatically

    	this.messageHandler = null;
    	this.measuredOnce = false;
    	this.resumed = false;
    	this.cameraStarted = false;
    	
    	this.cameraHolder = null;
    	this.torchListener = null;    	
    	
    	this.leftIconId = DEFAULT_MODE;
    	this.requestCode = 0;
    	this.finishOnDenied = false;
    	
    	// dynamic sizes
    	this.updatedSize = null;
    	// read the attributes; the array is recycled there
    	this.readAttributes(TabOrderedViewGroup.obtainStyledArray(context, attrs, ATTRIBUTES));
	}

	/**
	 * Takes effect at the next initCamera and does not stop a camera that is already running.
	 */
	public final void skipAutoStart() {
		this.autoStart = false;
	}
	
	@Override
	protected final void dispatchSaveInstanceState(final SparseArray<Parcelable> container) {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "dispatchSaveInstanceState");
		}
		// Only this view's own state is frozen, so children such as the camera view and the
		// description save nothing; the torch state goes through onSaveInstanceState instead.
		super.dispatchFreezeSelfOnly(container);
	}
	
	
	@Override
	protected final void dispatchRestoreInstanceState(final SparseArray<Parcelable> container) {
		super.dispatchThawSelfOnly(container);
	}
	
	
	
	@Override
	public Parcelable onSaveInstanceState() {
		// SavedState holds this view's PreviewState instance, so its value is the one current when
		// the parcel is written.
		return new SavedState(super.onSaveInstanceState(), this);
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			// restore parent state
			final SavedState save = (SavedState)state;
			super.onRestoreInstanceState(save.getSuperState());
			// restore own state
			this.state = save.state;
		}
	}
	
	@Override
	public final void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (Assertions.ENABLED) {
			Assertions.expectEqual(this, "onWindowFocusChanged("+hasWindowFocus+")");
		}
		// Pairs with onDestroy3: the camera starts only when both focus and resume have arrived,
		// and cameraStarted prevents a second start on later focus changes.
		if (hasWindowFocus && this.resumed && !this.cameraStarted) {
			final BaseActivity activity = ViewUtils.getHostActivity(this.getContext());
			if (activity != null) {
				this.checkPermissionAndStart(activity);
			}
		}
	}
	
	private final void checkPermissionAndStart(final BaseActivity activity) {
		// Set before any permission work, so focus or resume events arriving while the request is
		// pending do not start a second request.
		this.cameraStarted = true;
		// Example: with requestCode 0, or a device without a camera, the request is skipped and
		// openCamera runs at once.
		if (this.requestCode != 0 && CameraFeatures.hasCamera(activity)) {
	    	final PermissionResultCallback listener = new PermissionResultCallback() {
				@Override
				public void onPermissionsResult(BaseActivity activity, int requestCode, String[] permissions, int[] result, final boolean allGranted, final boolean shouldShowRationale) {
					// Denied: show the results and optionally finish the host. Granted with
					// rationale: only redraw the description. Granted without rationale: open the
					// camera.
					if (!allGranted) {
	    				PermissionUtils.showDeniedResults(activity, permissions, result);
	    				if (shouldShowRationale) {
	    					refreshDescription(false);
	    				}
			    		if (finishOnDenied) {
			    			activity.finish();	// RESULT_CANCELED
			    		}
	    			} else if (shouldShowRationale) {
	    				// show additional description
	    				refreshDescription(true);
	    			} else {
	    				openCamera(activity);
	    			}
			    }
			};
			    
			// Opened before the request only if the permission is already held; otherwise the
			// result callback opens the camera.
			if (PermissionUtils.hasCamera(this.getContext())) {
				this.openCamera(activity);
			}
			// The request is sent even when the permission is already held. A granted result
			// without rationale then calls openCamera a second time; that call creates no second
			// manager and the view's onResume ignores it, but onCameraReady runs again.
			activity.requestPermissions(this.requestCode, listener, CAMERA_PERMISSIONS);
		} else {
			this.openCamera(activity);
		}
	}
	
	/**
	 * Only a true argument acts: setDescription re-checks camera and permission, so an "Access
	 * denied" text gives way to the stored description once access is granted.
	 */
	private final void refreshDescription(final boolean refresh) {
		if (refresh) {
			// refresh description
			this.setDescription(this.description);
		}
	}
	
	
	@SuppressLint("MissingPermission")
	private final void openCamera(final BaseActivity activity) {
		if (Assertions.ENABLED) {
			Assertions.expectEqual(this, "doOnResume()");
		}
		
		// prevent applications from turning off screen
    	try {
    		// A failure here is only reported through the assertion helper and does not stop the
    		// camera from opening.
    		CameraFeatures.setKeepScreenOn(activity, true);
		} catch (final Exception e) {
			Assertions.expectFlag(CameraPreview.class, e, true);
		}

    	// create the camera-manager if it isn't there and access is granted
		if (this.cameraManager == null && PermissionUtils.hasCamera(this.getContext())) {
			// propagate current torch state
			if (this.torchListener != null) {
				// The listener learns the stored torch state before the manager exists, so a
				// toggle UI shows the wanted state from the start.
				this.torchListener.onTorchChanged(this, this.state.torchOn);
			}
			// create camera-manager
	    	this.cameraManager = this.createCameraManager(activity.getApplication());
		} 
		
		// hook for subclasses
		this.onCameraReady();
	    
	    // open camera as soon as the preview surface is available
		if (this.cameraHolder != null) {
			// This only marks the view as resumed; the camera is opened in initCamera once the
			// surface also exists.
			this.cameraHolder.getControl().onResume();
		}
	}
	
	/**
	 * Runs on every openCamera after the manager step and before the camera view resumes, even
	 * when no manager could be created.
	 */
	protected void onCameraReady() {		
	}
	
	/**
	 * Scales the camera size to the view aspect; unless allowExceed, each axis is clamped to the
	 * view. Example: camera 640x480, view 300x400, scale 0.5 gives 320x240; 320 > 300, so fix
	 * 300/320 = 0.9375, which gives 300x225.
	 */
	private static final Point calculatePreviewSize(final Point camera, final Point view, final boolean allowExceed) {
		// get the default supported preview size closest to the container aspect ratio
		final float scale = CameraConfigManager.getAspectRatioDifference(camera, view, allowExceed);
		// use this size
		float scaleX = camera.x * scale;
		float scaleY = camera.y * scale;
		// The axes are checked in turn and the second check sees the result of the first. Example:
		// camera 640x480, scale 1, view 800x300; 640 fits, 480 > 300 gives fix 0.625, so the
		// result is 400x300.
		if (!allowExceed) {
			// calculate new size
			if (scaleX > view.x) {
				final float fix = MathUtils.safeDivideFloatOr(view.x, scaleX, 1.0f);
				scaleX = scaleX * fix;
				scaleY = scaleY * fix;
			}
			if (scaleY > view.y) {
				final float fix = MathUtils.safeDivideFloatOr(view.y, scaleY, 1.0f);
				scaleX = scaleX * fix;
				scaleY = scaleY * fix;
			}
		}
		// With allowExceed true the scaled size is returned unclamped and may be larger than the
		// view on both axes.
		return new Point(Math.round(scaleX), Math.round(scaleY));
	}
	
    /**
     * Centers the camera view in the container. Positive leftover space becomes container padding,
     * which shows the black background; negative leftover becomes negative margins, so the view
     * overflows equally on both sides.
     */
    private final void layoutPreview() {
    	if (this.cameraHolder != null) {
    		// resize to fit into this view
    		final Point camera = this.cameraManager == null ? null : this.cameraManager.getPreviewResolution();
        	if (camera != null) {
        		// Uses this layout's size; the container fills this layout, so the two match.
        		final Point view = new Point(this.getWidth(), this.getHeight());
                if (Assertions.ENABLED) {
                	Assertions.expectSame(this, "Cam - View-Size: " + view);
                	Assertions.expectSame(this, "Cam - Camera-Size: " + camera);
                }
                // use this size
                final Point preview = calculatePreviewSize(camera, view, !this.cameraHolder.getControl().usesSurfaceView());
                
                // position camera on the center of this view, and add margins.
                final int surplusX = view.x - preview.x;
                final int surplusY = view.y - preview.y;
                // Odd surplus puts the extra pixel on the right or bottom. Example: view 300x400,
                // preview 300x225 gives surplusY 175, so paddingT 87 and paddingB 88.
                int paddingL = surplusX / 2;
                int paddingT = surplusY / 2;
                int paddingR = surplusX - paddingL;
                int paddingB = surplusY - paddingT;
                int marginL = 0;
                int marginR = 0;
                // A zero surplus also lands here, giving zero padding and zero margin. Example:
                // preview 400x300 in view 300x400 gives surplusX -100, so both margins are -50.
                if (surplusX <= 0) {
                	// camera bigger. Paddings represent margin
                	paddingL = paddingR = 0;
                	marginL = surplusX / 2;
                	marginR = surplusX - marginL;
                }
                int marginT = 0;
                int marginB = 0;
                if (surplusY <= 0) {
                	// camera bigger. Paddings represent margin
                	paddingT = paddingB = 0;
                	marginT = surplusY / 2;
                	marginB = surplusY - marginT;
                }
                
                if (Assertions.ENABLED) {
                	Assertions.expectSame(this, "Cam-Padding: " + paddingL +", " + paddingT +", " + paddingR +", " + paddingB);
                	Assertions.expectSame(this, "Cam-Margin: " + marginL + ", " + marginT + ", " + marginR + ", "  + marginB);
                }
                
                this.previewContainer.setPadding(paddingL, paddingT, paddingR, paddingB);
                ViewUtils.setMargins(this.cameraHolder.getView(), marginL, marginT, marginR, marginB);
        	}
    	}
    }
	
    /**
     * Runs after every measure pass but re-initialises only after a first init, while the view is
     * ready, and when the container's size differs from the stored one. Because initCamera stores
     * the new size, each change triggers once; for example, a shrink from 1080x1500 to 1080x900
     * re-opens the camera one time.
     */
    private final void updateCameraIfResized() {
    	if (this.cameraHolder != null && this.updatedSize != null) {
        	if (this.cameraHolder.getControl().isReady()) {
        		final int width = this.previewContainer.getMeasuredWidth();
        		final int height = this.previewContainer.getMeasuredHeight();
				if (width != this.updatedSize.x || height != this.updatedSize.y) {
					if (Assertions.ENABLED) {
						Assertions.expectSame(this, "updateCamera with new size: " + width + ", " + height);
					}
		        	this.initCamera(this.cameraHolder.getControl());
				}
        	}
    	}
    }
	
	private final void readAttributes(final TypedArray a) {	
		// paddingIn takes the textSize attribute and ends up as the description's text size; a
		// value of 0 or less falls back to the minimum text size.
		int paddingIn = 0;
		// -1 marks "not set" so that an explicit margin of 0 from XML is kept.
		int layoutMargin = -1;
		int rightIconId = 0;
		
		// Retrieve the values from the TypedArray and store into fields of this class.
		if(a != null) {
			try {
				final int N = a.getIndexCount();
			    for (int i = 0; i < N; ++i) {
			        final int attr = a.getIndex(i);
			        if (attr == StyleableIds.description) {
			        	this.description = a.getString(attr);
			        } else if (attr == StyleableIds.torchOn) {
			        	this.state.torchOn = a.getBoolean(attr, this.state.torchOn);
					} else if (attr == StyleableIds.autoStart) {
						this.autoStart = a.getBoolean(attr, this.autoStart);
					} else if (attr == StyleableIds.leftIconId) {
						this.leftIconId = a.getResourceId(attr, this.leftIconId);
					} else if (attr == StyleableIds.rightIconId) {
						rightIconId = a.getResourceId(attr, rightIconId);
					} else if (attr == StyleableIds.margin) {
						layoutMargin = a.getDimensionPixelSize(attr, layoutMargin);
					} else if (attr == StyleableIds.textSize) {
						paddingIn = a.getDimensionPixelSize(attr, paddingIn);
			        } else if (Assertions.ENABLED) {
			        	Assertions.expectNotSame(this, "Unhandled Index: " + attr);
			        }
			    }
			} finally {
				// Recycled in finally so the array is returned even if reading an attribute
				// throws; it must not be used after this.
				a.recycle();
			}
		}
		
		// create all child views
		final Context context = this.getContext();
		if (layoutMargin < 0) {
			layoutMargin = ViewUtils.getDimensionPixelSize(context, DimenIds.defaultMargin);
		}
		if (paddingIn <= 0) {
			paddingIn = ViewUtils.getDimensionPixelSize(context, DimenIds.minTextSize);
			// Keeps the text size at least 1 pixel even if the dimension resource resolves to 0.
			paddingIn = Math.max(1, paddingIn);
		}
		final int torchSize = ViewUtils.getDimensionPixelSize(context, DimenIds.maxImageSize);
		final int background = ViewUtils.getColor(context, android.R.color.transparent);
		
		// initialise the previewContainer as RelativeLayout
		this.previewContainer = new RelativeLayout(context);
		this.previewContainer.setBackgroundColor(ViewUtils.getColor(context, android.R.color.black));
		super.addView(this.previewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
        this.descriptionView = new CsTextView(context);
        this.descriptionView.setBackgroundColor(background);
        this.descriptionView.setTextColor(ViewUtils.getColor(context, android.R.color.white));
        ViewUtils.setTextSize(paddingIn, this.descriptionView);
        this.setDescription(this.description);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.leftMargin = params.topMargin = params.rightMargin = layoutMargin;
        params.bottomMargin = 0;		// keine Abstand nach unten - wir haben nun das Icon, welches den Abstand hat.
        super.addView(this.descriptionView, params);
		
        // small icon view with custom icon and torch functionality
		final RelativeLayout iconBox = new RelativeLayout(context);
		iconBox.setBackgroundColor(background);
		// left icon from the attributes
		if (this.leftIconId != 0) {
			this.torchButton = new CsImageView(context);
	        this.torchButton.setAdjustViewBounds(true);
	        this.torchButton.setMaxWidth(torchSize);
	        this.torchButton.setMaxHeight(torchSize);
			this.torchButton.setImageResource(this.leftIconId);
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.bottomMargin = params.leftMargin = layoutMargin;
			params.topMargin = params.rightMargin = 0;
			iconBox.addView(this.torchButton, params);
		}
		// right icon from the attributes
		if (rightIconId != 0) {
			this.switchButton = new CsImageView(context);
	        this.switchButton.setAdjustViewBounds(true);
	        this.switchButton.setMaxWidth(torchSize);
	        this.switchButton.setMaxHeight(torchSize);
			this.switchButton.setImageResource(rightIconId);
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			params.bottomMargin = params.rightMargin = layoutMargin;
			params.topMargin = params.leftMargin = 0;
			iconBox.addView(this.switchButton, params);
		}
		// add iconBox with both icons at the bottom.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		super.addView(iconBox, params);
				
		// Either button may be null here when its icon id was 0.
		ViewUtils.positionIcons(this, this.switchButton, this.torchButton);
				
		// camera view fills the preview container
	    this.cameraHolder = new CameraHolder(this, context);
	    final View cameraView = this.cameraHolder.getView();
	    this.previewContainer.addView(cameraView);
	    // addView without params gave the child RelativeLayout's default params, so the cast
	    // holds; they are widened to fill and centered, and layoutPreview adds margins later.
	    params = ((RelativeLayout.LayoutParams)cameraView.getLayoutParams());
	    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
	    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    cameraView.setLayoutParams(params);
	}	
	
	protected final Activity currentActivity() {
		return ViewUtils.getHostActivity(this.getContext());
	}
	
	private final void initCamera(final PreviewTarget holder) {
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "initCamera: " + holder);
		}
		
		// remember updated size for onMeasure
    	if (this.updatedSize == null) {
    		this.updatedSize = new Point();
    	}
    	this.updatedSize.set(this.previewContainer.getMeasuredWidth(), this.previewContainer.getMeasuredHeight());
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "UpdaterSize: " + this.updatedSize);
		}		
		// now initialise the camera.
		try {
			// Assumes openCamera created the manager; the torch flag and autoStart are passed on
			// each open.
			this.cameraManager.open(holder, this.previewContainer, this.currentActivity(), this.state.torchOn, this.autoStart);
			// start handler once
			if (this.messageHandler == null) {
				this.messageHandler = this.createMessageHandler();
			}
		} catch (final IOException ioe) {
			Assertions.expectNotSame(this, ioe);
		} catch (final RuntimeException e) {
			// No camera present or something gone wrong.
			if (Assertions.ENABLED) {
				Assertions.expectNotSame(this, "Unexpected error initializing camera " + e.getMessage());
			}
		} catch (final Exception e) {
			Assertions.expectNotSame(this, e);		// this is unexpected
		}
		// move preview to its place
		this.layoutPreview();
	}
	
	private final void stopCamera(final BaseActivity activity) {
		if (Assertions.ENABLED) {
			Assertions.expectEqual(this, "onPause");
		}
		// after onPause, the camera is released.
		if (this.messageHandler != null) {
			this.messageHandler.stop();
			this.messageHandler = null;

		}
		if (this.cameraManager != null) {
	    	this.cameraManager.closeDriver();
		} 
	    
		if (this.cameraHolder != null) {
			this.cameraHolder.getControl().onPause();
		}
		
	    if (activity != null) {
	    	try {
	    		CameraFeatures.setKeepScreenOn(activity, false);
			} catch (final Exception e) {
				Assertions.expectFlag(CameraPreview.class, e, true);
			}
	    }
	    // Clearing both flags means a new onDestroy3 and window focus are needed before the camera
	    // starts again.
	    this.cameraStarted = false;
	    this.resumed = false;
	}

	
	public final boolean setTorch(final boolean swipeOn) {
    	// Stored first, so a false return because there is no manager still applies the wanted
    	// state at the next open.
    	this.state.torchOn = swipeOn;
    	if (this.cameraManager == null) {
    		return false;
    	} 
    	// The listener is notified and true is returned only when the manager accepted the change.
    	if (this.cameraManager.setTorch(swipeOn)) {
        	if (this.torchListener != null) {
        		this.torchListener.onTorchChanged(this, swipeOn);
        	}
    		return true;
    	}
    	return false;
	}
	
	public final boolean isTorchOn() {
		// The stored flag holds the wanted torch state.
		return this.state.torchOn;
	}
	
	
	// ----- camera starter interface -----
	
	
	
	public final void setCameraViewListener(final ListenerRegistry listener) {
		this.cameraViewListener = listener;
	}

	public final void setOnTorchChangedListener(final TorchListener listener) {
		this.torchListener = listener;
	}

	@SuppressLint("MissingPermission")
	public final void setDescription(final String description) {
		// The caller's text is kept even when a status message is shown, so refreshDescription can
		// restore it later.
		this.description = description;
		String message = null;
		// Outside edit mode a missing camera or missing permission takes priority over the
		// description; a null description becomes empty and the text view is hidden.
		if (!this.isInEditMode()) {
			if (!CameraFeatures.hasCamera(this.getContext())) {
				message = "No camera detected";
			} else if (!PermissionUtils.hasCamera(this.getContext())) {
				message = "Access denied";
			} else {
				message = StringUtils.nullToEmpty(description);
			}
		} else {
			message = StringUtils.nullToEmpty(description);
		}
		this.descriptionView.setText(message);
		ViewUtils.setVisibleOrGone(this.descriptionView, StringUtils.isNotEmpty(message));

	}

	@Override
	public void onClick(View v) {
		// In default mode the torch button flips the stored torch state; with a custom icon both
		// buttons instead add or remove this view in the registry.
		if (v == this.torchButton) {
			if (this.leftIconId == DEFAULT_MODE) {
				this.setTorch(!this.isTorchOn());		// flip torch
			} else {
				this.cameraViewListener.addListener(this);
			}
		} else if (v == this.switchButton) {
			this.cameraViewListener.removeListener(this);
		}
	}

	public CameraManager getCameraManager() {
		return this.cameraManager;
	}

	protected AutoFocusController getMessageHandler() {
		return this.messageHandler;
	}

	protected final View getCameraView() {
		return this.cameraHolder == null ? null : this.cameraHolder.getView();
	}

	/**
	 * Added after the camera view, so the sibling draws above the preview inside the container.
	 */
	protected final void addPreviewView(final View sibling) {
		// add this view to the preview container
		if (sibling != null) {
			this.previewContainer.addView(sibling);
		}
	}
	
	public final CsTextView getDescriptionView() {
		return this.descriptionView;
	}
	
	/**
	 * Only the camera view and the description change; the bottom icon row stays as it is.
	 */
	public void setChildsVisibility(final boolean visible) {
		if (this.cameraHolder != null) {
			ViewUtils.setVisibleOrGone(this.cameraHolder.getView(), visible);
		}
		ViewUtils.setVisibleOrGone(this.descriptionView, visible);
	}

	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The flash check runs once, on the first measure, and only when the torch button uses its
		// default icon.
		if (this.leftIconId == DEFAULT_MODE && !this.measuredOnce) {
			this.measuredOnce = true;
			// hide torch button when no flash is present. Once only.
			if (this.torchButton != null) {
				ViewUtils.setVisibleOrGone(this.torchButton, CameraFeatures.hasCameraFlash(this.getContext()));
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "onMeasure");
		}
		// Called after super.onMeasure so the container's measured size is current when compared.
		this.updateCameraIfResized();
	}
	
	@Override
	public final void onDestroy3(final BaseActivity activity) {
		if (Assertions.ENABLED) {
			Assertions.expectEqual(this, "onResume()");
		}
		// start camera, if required after permission check.
		this.resumed = true;
		if (!this.cameraStarted && this.hasWindowFocus()) {
			this.checkPermissionAndStart(activity);
		}
	}
	
	
	@Override
	public final void onStart(final BaseActivity activity) {
		// Releases the camera and resets resumed and cameraStarted through stopCamera.
		this.stopCamera(activity);
	}
	
	/**
	 * Registers this view with the activity's lifecycle callbacks so onDestroy3 and onStart reach
	 * it. With autoCheck it starts immediately, without waiting for resume or focus.
	 */
	public void setPermissionRequest(final BaseActivity activity, final int requestCode, final boolean finishOnDenied, final boolean autoCheck) {
		this.requestCode = requestCode;
		this.finishOnDenied = finishOnDenied;
		if (activity != null) {
			activity.addLifecycleCallback(this);
		}
		if (autoCheck && activity != null) {
			this.checkPermissionAndStart(activity);
		}
	}
	
	/**
	 * Called from initCamera after open, so getCameraManager is already set when a subclass
	 * override runs.
	 */
	protected AutoFocusController createMessageHandler() {
		return new AutoFocusController(this.getCameraManager(), true);
	}
	
	protected CameraManager createCameraManager(final Context application) {
		return new CameraManager(application);
	}
		
	/**
	 * Parcel layout is the superclass state followed by PreviewState's boolean; the Parcel
	 * constructor reads it back in that order.
	 */
	private static final class SavedState extends View.BaseSavedState {
		
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public final SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			@Override
			public final SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};
		
		SavedState(Parcel in) {
			super(in);
			this.state = new PreviewState(in);
		}
		
		SavedState(Parcelable superState, CameraPreview preview) {
			super(superState);
			// Shares the view's PreviewState object rather than a copy.
			this.state = preview.state;
		}
	    
		@Override
		public final void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			this.state.writeParcel(dest);
		}
		
		private final PreviewState state;		

	}

}
