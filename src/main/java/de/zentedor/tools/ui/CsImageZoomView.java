/*
 * An image view that hands zooming to a ZoomEngine, which takes over measuring, drawing, touch
 * handling and the scale type; each new image resets the zoom state and fits the image to the
 * view. ZoomCallbacks is the engine's host and reaches this view's private helpers. Those helpers
 * call the ImageView versions of methods that this class overrides to route to the engine. Until
 * zoomHelper is created at the end of construction the overrides fall back to plain behavior, and
 * the zoom state is kept across instance-state saving inside a ZoomSavedState.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;

import app.ui.ViewActionListener;
import app.util.Assertions;
import app.util.BitmapUtils;

import java.io.File;

import scroll.ZoomEngine;
import scroll.ZoomHost;
import scroll.ZoomState;

public final class CsImageZoomView extends CsImageView {
	
	private class ZoomCallbacks implements ZoomHost {

		/**
		 * The engine is built with this object as its host, so it reads sizes and sets the matrix,
		 * listener, clickability, scale type and measured size through the methods below.
		 */
		private final ZoomEngine zoomEngine = new ZoomEngine(CsImageZoomView.this.getContext(), this);

		@Override
		public final void fillDrawableSize(Point pRet) {
			CsImageZoomView.this.fillDrawableSize(pRet);
		}

		@Override
		public final View getSelfView() {
			return CsImageZoomView.this.getSelfView();
		}

		@Override
		public final void setImageMatrix(Matrix pMatrix) {
			CsImageZoomView.this.setImageMatrix(pMatrix);
		}

		@Override
		public final void setClickable(boolean pClickable) {
			CsImageZoomView.this.setClickableSuper(pClickable);
		}

		/**
		 * Goes to View's setOnTouchListener, because this class's own override would only pass the
		 * listener back to the engine.
		 */
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public final void setOnTouchListener(View.OnTouchListener pTouchListener) {
			CsImageZoomView.this.setOnTouchListenerSuper(pTouchListener);
		}

		/**
		 * setMeasuredDimension is protected in View, so the engine sets the measured size through
		 * this view's method.
		 */
		@Override
		public final void setMeasuredDimension(int pWidth, int pHeight) {
			CsImageZoomView.this.setMeasuredDimensionSuper(pWidth, pHeight);
		}

		/**
		 * Goes to ImageView's setScaleType, because this class's own override would hand the type
		 * back to the engine.
		 */
		@Override
		public final void setScaleType(ImageView.ScaleType pScaleType) {
			CsImageZoomView.this.setScaleTypeSuper(pScaleType);
		}

	}

	@SuppressWarnings("WeakerAccess")
	private static final class ZoomSavedState extends BaseSavedState {

		public static final Parcelable.Creator<ZoomSavedState> CREATOR = new Parcelable.Creator<ZoomSavedState>() {
			@Override
			public ZoomSavedState createFromParcel(Parcel pParcel) {
				return new ZoomSavedState(pParcel);
			}

			@Override
			public ZoomSavedState[] newArray(int pSize) {
				return new ZoomSavedState[pSize];
			}
		};

		private static final String TAG = ZoomSavedState.class.getSimpleName();

		/**
		 * Written after the base state and read back in the same order in the parcel constructor.
		 */
		private final ZoomState zoomState;

		private ZoomSavedState(Parcel pParcel) {
			super(pParcel);
			Assertions.expectSame(TAG, "loadFromParcel");
			// A new ZoomState is filled from the parcel.
			this.zoomState = new ZoomState();
			this.zoomState.readFromParcel(pParcel);
		}

		private ZoomSavedState(Parcelable pSavedState, ZoomState pZoomState) {
			super(pSavedState);
			this.zoomState = pZoomState;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel pParcel, int pFlags) {
			super.writeToParcel(pParcel, pFlags);
			zoomState.writeTo(pParcel, pFlags);
		}

	}

	private ZoomCallbacks zoomHelper = null;

	public CsImageZoomView(Context pContext, AttributeSet pSet) {
		super(pContext, pSet);
		initZoom();
	}

	/**
	 * Reports the drawable's intrinsic size, or 0 by 0 when there is no drawable; a null target is
	 * ignored.
	 */
	private void fillDrawableSize(Point pRet) {
		if (pRet != null) {
			final Drawable drawable = getDrawable();
			pRet.set((drawable != null) ? drawable.getIntrinsicWidth() : 0,
			         (drawable != null) ? drawable.getIntrinsicHeight() : 0);
		}
	}

	private View getSelfView() {
		return this;
	}

	private void setMeasuredDimensionSuper(int pWidth, int pHeight) {
		setMeasuredDimension(pWidth, pHeight);
	}

	private void setClickableSuper(boolean pClickable) {
		super.setClickable(pClickable);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setOnTouchListenerSuper(View.OnTouchListener pTouchListener) {
		super.setOnTouchListener(pTouchListener);
	}

	private void setScaleTypeSuper(ImageView.ScaleType pScaleType) {
		super.setScaleType(pScaleType);
	}

	/**
	 * Runs after the CsImageView constructor, so an image from XML is already set and is fitted
	 * here. The engine starts with the scale type that construction left on the ImageView.
	 */
	private void initZoom() {
		if (zoomHelper == null) {
			zoomHelper = new ZoomCallbacks();
			zoomHelper.zoomEngine.setScaleType(super.getScaleType());
			if (getDrawable() != null) {
				reapplyZoom();
			}
		}
		// Zoom is limited to between 1 and 3, and the range is set even when the helper already
		// existed.
		zoomHelper.zoomEngine.setZoomRange(1, 3);
	}

	private void reapplyZoom() {
		if (zoomHelper != null) {
			zoomHelper.zoomEngine.getState().reset();
			zoomHelper.zoomEngine.fitToView();
		}
	}

	@Override
	public final ScaleType getScaleType() {
		// While zoomHelper is null, as during the superclass constructor, CENTER is reported.
		return (zoomHelper != null) ? zoomHelper.zoomEngine.getScaleType() : ScaleType.CENTER;
	}

	@Override
	public final void onConfigurationChanged(Configuration pNewConfig) {
		super.onConfigurationChanged(pNewConfig);
		if (zoomHelper != null) {
			// A configuration change drops the current zoom state.
			zoomHelper.zoomEngine.getState().reset();
		}
	}

	@Override
	protected final void onDraw(Canvas pCanvas) {
		if (zoomHelper != null) {
			zoomHelper.zoomEngine.draw(pCanvas);
		}
		super.onDraw(pCanvas);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (zoomHelper != null) {
			// The engine sets the measured size through ZoomCallbacks.setMeasuredDimension;
			// CsImageView's square rule is not used here.
			zoomHelper.zoomEngine.measure(widthMeasureSpec, heightMeasureSpec, this);
		}
	}

	@Override
	protected final void onRestoreInstanceState(Parcelable pState) {
		Parcelable parcel = pState;
		// Only a ZoomSavedState carries zoom data; any other state goes to the superclass
		// unchanged.
		if (pState instanceof ZoomSavedState) {
			ZoomSavedState ss = (ZoomSavedState)pState;
			if (zoomHelper != null) {
				zoomHelper.zoomEngine.restoreState(ss.zoomState);
			}
			parcel = ss.getSuperState();
		}
		super.onRestoreInstanceState(parcel);
	}

	@Override
	protected final Parcelable onSaveInstanceState() {
		Parcelable parcel    = super.onSaveInstanceState();
		// Without a helper the base state is returned unwrapped.
		return (zoomHelper != null) ? new ZoomSavedState(parcel, zoomHelper.zoomEngine.getState()) : parcel;
	}

	@Override
	public final void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		if (zoomHelper != null) {
			zoomHelper.zoomEngine.getState().reset();
			zoomHelper.zoomEngine.fitToView();
		}
	}

	@Override
	public final void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reapplyZoom();
	}

	@Override
	public final void setImageFile(File pFile) {
		if (zoomHelper != null) {
			// Decodes at the view size times the current zoom: a 400 by 300 view at zoom 2 asks
			// for 800 by 600. Does nothing before zoomHelper exists.
			setImageBitmap(BitmapUtils.decodeFile(pFile,
					getWidth() * zoomHelper.zoomEngine.getCurrentZoom(),
					getHeight() * zoomHelper.zoomEngine.getCurrentZoom()));
		}
	}

	public final void setImageRawResource(int pResId) {
		if (zoomHelper != null) {
			setImageBitmap(BitmapUtils.decodeResource(getContext(), pResId,
					getWidth() * zoomHelper.zoomEngine.getCurrentZoom(),
					getHeight() * zoomHelper.zoomEngine.getCurrentZoom()));
		}
	}

	@Override
	public final void setImageResource(int resId) {
		super.setImageResource(resId);
		if (zoomHelper != null) {
			zoomHelper.zoomEngine.getState().reset();
			zoomHelper.zoomEngine.fitToView();
		}
	}

	@Override
	public final void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (zoomHelper != null) {
			zoomHelper.zoomEngine.getState().reset();
			zoomHelper.zoomEngine.fitToView();
		}
	}

	public final void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener onDoubleTapListener) {
		if (zoomHelper != null) {
			// Stored on the engine, not on the view.
			zoomHelper.zoomEngine.setOnDoubleTapListener(onDoubleTapListener);
		}
	}

	public final void setOnTouchImageViewListener(ViewActionListener l) {
		if (zoomHelper != null) {
			zoomHelper.zoomEngine.setOnTouchImageViewListener(l);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public final void setOnTouchListener(OnTouchListener onTouchListener) {
		if (zoomHelper != null) {
			// The listener goes to the engine; the view's own listener slot is reached only
			// through ZoomCallbacks.setOnTouchListener.
			zoomHelper.zoomEngine.setOnTouchListener(onTouchListener);
		}
	}

	@Override
	public final void setScaleType(ScaleType scaleType) {
		// Before the helper exists, as during the superclass constructor, the type goes to
		// ImageView, and initZoom later copies it into the engine.
		if (zoomHelper != null) zoomHelper.zoomEngine.setScaleType(scaleType); else super.setScaleType(scaleType);
	}

}
