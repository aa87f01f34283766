/*
 * Abstract RelativeLayout base that inflates a subclass-chosen layout into itself during
 * construction. It also lets subclasses decide whether child views take part in instance-state
 * saving. getLayoutId is called from the constructor, so a subclass must answer it without relying
 * on its own fields, which are not yet initialized at that point.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;

import app.util.Assertions;

public abstract class InflatingRelativeLayout extends CsRelativeLayout {
	private final static int[] styleAttrs7 = null;

	protected InflatingRelativeLayout( final Context context,final AttributeSet attrs ) {
		super( context,attrs );
		this.applyAttributes( ViewUtils.obtainStyledAttributes( this.getContext(),attrs,styleAttrs7 ) );
	}

	private final void applyAttributes( final TypedArray attrs ) {
		final int layoutId = this.getLayoutId();
		// A layout id of 0 means nothing is inflated.
		if( layoutId != 0 ) {
			inflate( this.getContext(),layoutId,this );
		}
	}

	protected abstract int getLayoutId();

	protected boolean shouldRestoreState() {
		return true;
	}

	@Override
	protected final void dispatchRestoreInstanceState( final SparseArray<Parcelable> container ) {
		if( Assertions.ENABLED ) {
			Assertions.expectSame( this, "dispatchRestoreInstanceState" );
		}
		// Save and restore share this check. When it returns false, only this view's own state is
		// frozen and thawed, and children are skipped on both sides.
		if( this.shouldRestoreState() ) {
			super.dispatchRestoreInstanceState( container );
		} else {
			super.dispatchThawSelfOnly( container );
		}
	}

	@Override
	protected final void dispatchSaveInstanceState( final SparseArray<Parcelable> container ) {
		if( Assertions.ENABLED ) {
			Assertions.expectSame( this, "dispatchSaveInstanceState" );
		}
		if( this.shouldRestoreState() ) {
			super.dispatchSaveInstanceState( container );
		} else {
			super.dispatchFreezeSelfOnly( container );
		}
	}
}
