/*
 * Extends NestedScrollView with window-inset padding from WindowInsetHelper, an option to skip
 * saving and restoring the children's state, and deferred restoration of the scroll position.
 * onRestoreInstanceState keeps the saved state in pendingScrollState and requests a layout.
 * onLayout applies that position only during a pass in which the view does not yet count as laid
 * out, then drops it. The insets passed to fitSystemWindows also update helperState, which can
 * override how far the view scrolls to bring a focused child rectangle on screen.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import app.res.StyleableIds;
import app.ui.WindowInsetHelper;
import app.util.Assertions;

public final class CsNestedScrollView extends NestedScrollView{
	/**
	 * Reads with this class's class loader and carries the scroll offsets that onLayout applies.
	 */
	private static final class ScrollSavedState extends CsScrollView.SavedState{
		public static final Parcelable.Creator<ScrollSavedState> CREATOR=
				new Parcelable.Creator<ScrollSavedState>(){
					@Override
					public ScrollSavedState createFromParcel(Parcel in){
						return new ScrollSavedState(in);
					}

					@Override
					public ScrollSavedState[] newArray(int size){
						return new ScrollSavedState[size];
					}
				};

		ScrollSavedState(Parcel source){
			super(source, CsNestedScrollView.class.getClassLoader());
		}

		ScrollSavedState(Parcelable superState, View view){
			super(superState, view);
		}
	}

	/**
	 * When set, the next focus request into descendants is refused if it has no previous
	 * rectangle; the flag clears after that one request.
	 */
	private boolean ignoreNextFocus;

	public CsNestedScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
		ignoreNextFocus=false;
		helper=null;
		helperState=null;
		pendingScrollState=null;
		// The children's state is saved and restored unless csRestoreChildren is set to false.
		restoreChildren=true;
		layoutPassSeen=false;
		final TypedArray ta=ViewUtils.obtainStyledAttributes(context, attrs, styleAttrs);
		readAttributes(ta);
	}

	private WindowInsetHelper helper;
	private WindowInsetHelper.ScrollOffsets helperState;
	/**
	 * Set by onRestoreInstanceState and consumed by the first eligible onLayout.
	 */
	private ScrollSavedState pendingScrollState;
	private boolean restoreChildren;

	/**
	 * From KitKat on, uses View.isLaidOut. On earlier versions it returns layoutPassSeen and then
	 * sets it, so the first call after attaching returns false and later calls return true.
	 */
	private boolean isLaidOutCompat(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			return isLaidOut();
		}
		final boolean rc=layoutPassSeen;
		layoutPassSeen=true;
		return rc;
	}

	private static final int[] styleAttrs=StyleableIds.ZentedorViews_CsScrollView;

	private boolean shouldRestoreChildren(){
		return restoreChildren;
	}

	private boolean layoutPassSeen;

	@Override
	protected void dispatchDraw(Canvas canvas){
		super.dispatchDraw(canvas);
		WindowInsetHelper.drawPreview(helper, canvas, this, null);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container){
		if(Assertions.ENABLED){
			Assertions.expectSame(this, "dispatchRestoreInstanceState");
		}
		// Restores only this view's own state when children are excluded, matching
		// dispatchSaveInstanceState.
		if(shouldRestoreChildren()){
			super.dispatchRestoreInstanceState(container);
		} else{
			super.dispatchThawSelfOnly(container);
		}
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container){
		if(Assertions.ENABLED){
			Assertions.expectSame(this, "dispatchSaveInstanceState");
		}
		if(shouldRestoreChildren()){
			super.dispatchSaveInstanceState(container);
		} else{
			super.dispatchFreezeSelfOnly(container);
		}
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect){
		// A null result means the inset state gives no delta, and the default calculation is used.
		final Integer rc=WindowInsetHelper.ScrollOffsets.scrollDeltaOf(helperState, this, rect);
		if(rc != null){
			return rc;
		}
		return super.computeScrollDeltaToGetChildRectOnScreen(rect);
	}

	@Override
	protected boolean fitSystemWindows(Rect insets){
		final WindowInsetHelper.FitResult rc=WindowInsetHelper.fitSystemWindows(helper, this, insets);
		// Offsets are updated before the return value is chosen, so later scroll-delta calls see
		// the new insets.
		WindowInsetHelper.ScrollOffsets.update(helperState, insets);
		switch(rc){
			case fswReturnSuperOfOwner:
				return super.fitSystemWindows(insets);
			case fswReturnFalseAndCallSuperOfOwner:
				super.fitSystemWindows(insets);
				return false;
		}
		return false; // Just go on
	}

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Re-arms the pre-KitKat fallback so that the first layout after reattaching counts as not
		// yet laid out.
		layoutPassSeen=false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		// The pending position is applied only during a pass that isLaidOutCompat still reports as
		// not laid out.
		if(!isLaidOutCompat()){
			if(pendingScrollState != null){
				super.scrollTo(pendingScrollState.getSavedScrollX(), pendingScrollState.getSavedScrollY());
				pendingScrollState=null;
			}
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect){
		if(ignoreNextFocus){
			ignoreNextFocus=false;
			if(previouslyFocusedRect == null){
				return false;
			}
			return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
		}
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state){
		if(Assertions.ENABLED){
			Assertions.expectSame(this, "onRestoreInstanceState");
		}
		if(!(state instanceof ScrollSavedState)){
			super.onRestoreInstanceState(state);
			return;
		}
		final ScrollSavedState saved=(ScrollSavedState)state;
		super.onRestoreInstanceState(saved.getSuperState());
		// The scroll position waits for layout, and requestLayout ensures another pass follows.
		pendingScrollState=saved;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState(){
		return new ScrollSavedState(super.onSaveInstanceState(), this);
	}

	/**
	 * Builds the inset helper once from either horizontal attribute, reads csRestoreChildren, and
	 * recycles the array even if reading fails. helperState is then created from whatever helper
	 * resulted, which may be null.
	 */
	private void readAttributes(TypedArray ta){
		if(ta != null){
			try{
				final int cntAttrs=ta.getIndexCount();
				boolean done=false;
				for(int idxAttr=0; idxAttr < cntAttrs; idxAttr++){
					final int attr=ta.getIndex(idxAttr);
					if(attr == StyleableIds.wfsHorzBefore || attr == StyleableIds.wfsHorzAfter){
						if(!done){
							helper=WindowInsetHelper.fromAttributes(this, ta, StyleableIds.wfsHorzBefore,
									StyleableIds.wfsHorzAfter);
							done=true;
						}
						continue;
					}
					if(attr == StyleableIds.csRestoreChildren){
						restoreChildren=ta.getBoolean(attr, restoreChildren);
						continue;
					}
					if(Assertions.ENABLED){
						Assertions.expectNotSame(this, "Unhandled Index: " + attr);
					}
				}
			} finally{
				ta.recycle();
			}
		}
		WindowInsetHelper.padEditMode(helper, this);
		helperState=WindowInsetHelper.ScrollOffsets.create(helper);
	}
}
