/*
 * ScrollView for alert-dialog content that caps its own height so the dialog's button row still
 * fits. setDialog must be called before the first AT_MOST measure pass. That pass picks a dialog
 * button and climbs to the nearest LinearLayout ancestor. It then measures the child of that
 * ancestor which holds the button and subtracts its height from the offered size. The limit is
 * cached in maxHeight and the dialog reference is dropped, so later passes reuse the first limit
 * and a later setDialog has no effect.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

final class DialogScrollView extends ScrollView {
	/**
	 * Read once by findDialogButton and then cleared, so after the first measurement the view
	 * keeps no dialog reference.
	 */
	private AlertDialog dialog = null;
	/**
	 * Cached height limit from the first AT_MOST pass; null until then and never recomputed, since
	 * nothing resets it.
	 */
	private Integer maxHeight = null;

	public DialogScrollView( final Context context ) {
		super( context );
	}

	private final Integer measureButtonRowHeight( final int widthMeasureSpec ) {
		final Button button = this.findDialogButton();
		if( button != null ) {
			final ViewParent parent = this.findLinearLayoutAncestor();
			if( parent != null ) {
				final View view = findViewUnderParent( button, parent );
				if( view != null ) {
					// An unspecified height lets the row report its natural height for the current
					// width.
					view.measure( widthMeasureSpec, MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED ) );
					return view.getMeasuredHeight();
				}
			}
		}
		return null;
	}

	private final Button findDialogButton() {
		if( this.dialog == null ) {
			return null;
		}

		Button button;
		// Positive, then negative, then neutral: any one existing button is enough to locate the
		// button row.
		button = this.dialog.getButton( DialogInterface.BUTTON_POSITIVE );
		if( button == null ) {
			button = this.dialog.getButton( DialogInterface.BUTTON_NEGATIVE );
		}
		if( button == null ) {
			button = this.dialog.getButton( DialogInterface.BUTTON_NEUTRAL );
		}
		this.dialog = null;
		return button;
	}

	private final ViewParent findLinearLayoutAncestor() {
		ViewParent parent = this.getParent();
		while( ( parent != null ) && !( parent instanceof LinearLayout ) ) {
			parent = parent.getParent();
		}
		return parent;
	}

	// Returns the button's ancestor that is a direct child of root, or null.
	private final static View findViewUnderParent( final Button button,final ViewParent root ) {
		ViewParent child = button.getParent();
		ViewParent parent = null;
		if( child != null ) {
			parent = child.getParent();
		}
		while( ( parent != null ) && ( parent != root ) ) {
			child = parent;
			parent = parent.getParent();
		}
		if( ( parent == root ) && ( child instanceof View ) ) {
			return (View)child;
		}
		return null;

	}

	public final void setDialog( final AlertDialog dialog ) {
		this.dialog = dialog;
	}

	// Limits the height so that the dialog's button row stays visible.
	@Override
	protected final void onMeasure( final int widthMeasureSpec,final int heightMeasureSpec ) {
		int measureSpec = heightMeasureSpec;
		final int mode = MeasureSpec.getMode( measureSpec );
		switch( mode ) {
			case MeasureSpec.AT_MOST: {
				final int height = MeasureSpec.getSize( measureSpec );
				if( this.maxHeight == null ) {
					final Integer buttonHeight = measureButtonRowHeight( widthMeasureSpec );
					int limit = height;
					if( buttonHeight != null ) {
						limit = height - buttonHeight;
						// Example: an offered 300 px with a 320 px button row gives -20, which is
						// clamped to 1 rather than passing a non-positive size.
						if( limit <= 0 ) {
							limit = 1;
						}
					}
					this.maxHeight = limit;
				}
				// Only ever tightens the spec. A later pass offering less than the cached limit
				// keeps its own smaller size, and EXACTLY or UNSPECIFIED specs pass through
				// unchanged.
				if( this.maxHeight < height ) {
					measureSpec = MeasureSpec.makeMeasureSpec( this.maxHeight.intValue(),mode );
				}
				break;
			}
		}
		super.onMeasure( widthMeasureSpec,measureSpec );
	}

	@Override
	public final void setLayoutParams( final ViewGroup.LayoutParams params ) {
		if( params != null ) {
			// The caller's params object itself is changed, so a MATCH_PARENT height becomes
			// WRAP_CONTENT for the caller too; other heights are kept.
			if( params.height == ViewGroup.LayoutParams.MATCH_PARENT ) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
		super.setLayoutParams( params );
	}
}
