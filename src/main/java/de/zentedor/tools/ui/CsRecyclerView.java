/*
 * RecyclerView that reads its styled attributes once in the constructor, then keeps the adapter
 * wrapped by a header/footer container and forwards host activity events to it. Whenever the
 * adapter changes, onAdapterChanged registers or unregisters this view with the host activity, as
 * a lifecycle callback and as a result handler, depending on which interfaces the new adapter
 * implements. It also hides the view while an adapter is empty. The container view id from
 * attributes is resolved on the first measure, which then re-wraps the current adapter.
 * setVisibility records every requested visibility so the hide-when-empty logic can restore it.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.MathUtils;
import app.res.StyleableIds;
import app.ui.AdapterPaddingProvider;
import app.ui.ExtendedIntent;
import app.ui.ItemLayout;
import app.ui.FragmentCallbacks;
import app.ui.RequestInterceptor;
import app.ui.Styled;
import app.ui.WindowInsetHelper;
import app.util.Assertions;
import app.util.ContextUtils;
import app.util.Nulls;

public abstract class CsRecyclerView extends RecyclerView
	implements
		FragmentCallbacks.StartListener,
		FragmentCallbacks.DestroyListener,
		FragmentCallbacks.PauseListener,
		FragmentCallbacks.CreateListener,
		FragmentCallbacks.ResumeListener,
		RequestInterceptor,
		AdapterPaddingProvider {
	
	private static final int[] styleableAttrs;
	
	static {
		styleableAttrs = StyleableIds.csRecyclerViewAttrs;		
	}
	
	/**
	 * Instantiates a new cs recycler view.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	protected CsRecyclerView(
		final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a;
		a = TabOrderedViewGroup.obtainStyledArray(context, attrs, styleableAttrs);
		// applyAttributes accepts a null array; edit-mode padding is applied either way.
		applyAttributes(a);
	}
	
	/**
	 * When true, onAdapterChanged sets the view GONE for an adapter with no items and restores
	 * savedVisibility otherwise; emptiness is only checked on adapter changes.
	 */
	private boolean hideWhenEmpty = false;	
	
	/**
	 * Stays null without fit-inset attributes; the static WindowInsetHelper calls below receive it
	 * either way.
	 */
	private WindowInsetHelper headerFooterHelper = null;
	
	private boolean lifecycleRegistered = false;
	
	private boolean modalRegistered = false;
	
	/**
	 * Resource id of the header/footer view; onMeasure clears it before its single lookup.
	 */
	private int headerFooterResId = 0;
	
	/**
	 * Null until onMeasure finds a matching view, so adapters set before the first measure are
	 * wrapped with a null container.
	 */
	private CsRecyclerViewHeaderFooterContainer headerFooterContainer = null;
	
	/**
	 * Starts true and is set again whenever setAdapter installs a different adapter; onMeasure
	 * consumes it to re-wrap once.
	 */
	private boolean needsAdapterWrap = true;
	
	/**
	 * Null until setVisibility is called or the view is first hidden as empty; it is the
	 * visibility restored when items appear.
	 */
	private Integer savedVisibility = null;
	
	private final RecyclerView.Adapter<?> wrapAdapter(
		final RecyclerView.Adapter<?> oldAdapter, final RecyclerView.Adapter<?> newAdapter) {
		return CsRecyclerViewHeaderFooterContainer.wrapAdapter(headerFooterContainer, oldAdapter, newAdapter);
	}
	
	private final void applyAttributes(final TypedArray attrs) {
		if (attrs != null) {
			// Null boxes mean the side was not given, so uniform padding fills only the missing
			// sides.
			Integer padLeft = null, _padTop = null, _padRight = null, _padBot = null;
			int padUniform = 0;
			try {
				final int n = attrs.getIndexCount();
				// the inset helper is read only once for both of its attributes
				boolean noHeader = true;			
				for (int i = 0, a; i < n; ++i) {
					a = attrs.getIndex(i);
					if (a == StyleableIds.csRecyclerViewHideWhenEmpty) {
						hideWhenEmpty = attrs.getBoolean(a, hideWhenEmpty);
					} else if (a == StyleableIds.csRecyclerViewFitInsetsPrimary || a == StyleableIds.csRecyclerViewFitInsetsSecondary) {
						// fromAttributes reads both the primary and secondary inset attributes, so
						// whichever index comes second is skipped.
						if (noHeader) {
							headerFooterHelper = WindowInsetHelper.fromAttributes(this, attrs, StyleableIds.csRecyclerViewFitInsetsPrimary, StyleableIds.csRecyclerViewFitInsetsSecondary);
							noHeader = false;
						}
					} else if (a == StyleableIds.csRecyclerViewHeaderFooter) {
						headerFooterResId = attrs.getResourceId(a, headerFooterResId);
					} else if (a == StyleableIds.csRecyclerViewChildPadding) {
						padUniform = attrs.getDimensionPixelSize(a, padUniform);
					} else if (a == StyleableIds.csRecyclerViewChildPaddingLeft) {
						padLeft = attrs.getDimensionPixelSize(a, padLeft == null ? 0 : padLeft);
					} else if (a == StyleableIds.csRecyclerViewChildPaddingTop) {
						_padTop = attrs.getDimensionPixelSize(a, _padTop == null ? 0 : _padTop);
					} else if (a == StyleableIds.csRecyclerViewChildPaddingRight) {
						_padRight = attrs.getDimensionPixelSize(a, _padRight == null ? 0 : _padRight);					
					} else if (a == StyleableIds.csRecyclerViewChildPaddingBottom) {
						_padBot = attrs.getDimensionPixelSize(a, _padBot == null ? 0 : _padBot);					
					} else {
						if (Assertions.ENABLED) {
							Assertions.expectNotSame(this, "Unhandled Index: " + a);
						}
					}
				}
			} finally {
				// Recycled in finally so the array is released even if a lookup throws; it must
				// not be read after this.
				attrs.recycle();
			}
			// Example: childPadding 8 with only childPaddingLeft 4 gives Rect(4, 8, 8, 8); a
			// uniform value of 0 counts as unset.
			if (padUniform != 0 ) {
				padLeft = MathUtils.unboxIntOr(padLeft, padUniform);
				_padTop = MathUtils.unboxIntOr(_padTop, padUniform);
				_padRight = MathUtils.unboxIntOr(_padRight, padUniform);
				_padBot = MathUtils.unboxIntOr(_padBot, padUniform);
			}
			// adapterChildPadding stays null unless some side or a nonzero uniform padding was
			// given; unset sides then become the uniform value or 0.
			if (Nulls.anyNotNull(padLeft, _padTop, _padRight, _padBot)) {
				adapterChildPadding = new Rect(
					MathUtils.unboxIntOr(padLeft, padUniform), 
					MathUtils.unboxIntOr(_padTop, padUniform), 
					MathUtils.unboxIntOr(_padRight, padUniform), 
					MathUtils.unboxIntOr(_padBot, padUniform));
			}
		}
		WindowInsetHelper.padEditMode(headerFooterHelper, this);
	}
	
	private Rect adapterChildPadding;
	
	@Override
	public Rect getAdapterChildPadding() {
		return adapterChildPadding;
	}
	
	protected void onAdapterChanged(
		final RecyclerView.Adapter<?> oldAdapter, final RecyclerView.Adapter<?> newAdapter) {
		BaseActivity host = null;
		// the host activity is looked up at most once
		boolean hostOk = false;
		if (lifecycleRegistered) {
			// A StyledLeaf adapter being replaced gets one final onResume3 with the host while
			// this view is still registered.
			if (oldAdapter != newAdapter && oldAdapter instanceof Styled.StyledLeaf) {
				host = ViewUtils.getHostActivity(getContext());
				hostOk = true;
				if (host != null) {
					if (Assertions.ENABLED) {
						Assertions.expectSame(this, "inform adapter onDestroy(): " + ContextUtils.getClassNameOf(oldAdapter));
					}
					((Styled.StyledLeaf) oldAdapter).onResume3(host);
				}
			}
		}
		if (hideWhenEmpty) {
			final int n = (newAdapter == null ? 0 : newAdapter.getItemCount());
			if (n == 0) {
				final int vis = getVisibility();
				// Only the first hide records the prior visibility; super.setVisibility bypasses
				// the override, so GONE is never stored as the restore target.
				if (savedVisibility == null) savedVisibility = vis;
				if (vis != View.GONE) {
					super.setVisibility(View.GONE);
				}
			} else if (savedVisibility != null && getVisibility() != savedVisibility) {
				super.setVisibility(savedVisibility);
			}	
		}		
		// The registration flags change only when a host is found, so without one they keep their
		// previous values.
		if (newAdapter instanceof Styled) {
			if (!lifecycleRegistered) {
				if (!hostOk) {
					host = ViewUtils.getHostActivity(getContext());
					hostOk = true;
				}
				if (host != null) {
					lifecycleRegistered = true;
					host.addLifecycleCallback(this);
				}
			}
		} else if (lifecycleRegistered) {
			if (!hostOk) {
				host = ViewUtils.getHostActivity(getContext());
				hostOk = true;
			}
			if (host != null) {
				lifecycleRegistered = false;
				host.removeLifecycleCallback(this);
			}
		}
		// ItemLayout adapters receive request results through handleRequest, which needs this view
		// registered as result handler.
		if (newAdapter instanceof ItemLayout) {
			if (!modalRegistered) {				
				if (!hostOk) {
					host = ViewUtils.getHostActivity(getContext());
					hostOk = true;
				}
				if (host != null) {
					modalRegistered = true;
					host.addResultHandler(this);
				}
			}
		} else if (modalRegistered) {
			if (!hostOk) {
				host = ViewUtils.getHostActivity(getContext());
				hostOk = true;
			}
			if (host != null) {
				modalRegistered = false;
				host.removeResultHandler(this);
			}			
		}
	}
	
	@Override
	public final boolean handleRequest(final BaseActivity activity,
		final int requestCode, final int resultCode, final ExtendedIntent data) {
		// getAdapter returns the wrapped adapter, so this and the lifecycle checks below test the
		// wrapper's interfaces.
		final RecyclerView.Adapter<?> adapter = getAdapter();
		if (adapter instanceof ItemLayout) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "inform adapter onModalClosed(): " + ContextUtils.getClassNameOf(adapter));
			}
			return ((ItemLayout) adapter).handleRequest(activity, requestCode, resultCode, data);
		}
		// Reports the request as unhandled when the adapter is not an ItemLayout.
		return false;
	}
	
	@Override
	protected final void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the inset preview overlays them.
		WindowInsetHelper.drawPreview(headerFooterHelper, canvas, this, null);
	}

	@Override
	protected final boolean fitSystemWindows(final Rect insets) {
		// The helper's verdict decides whether the superclass applies the insets; the first case
		// lets it apply them but still reports false.
		final WindowInsetHelper.FitResult fswReturn = WindowInsetHelper.fitSystemWindows(headerFooterHelper, this, insets);
		switch (fswReturn) {
			case fswReturnFalseAndCallSuperOfOwner:
				super.fitSystemWindows(insets); 
				return false;
			case fswReturnSuperOfOwner:
				return super.fitSystemWindows(insets);
			default:
				break;
		}
		return false; 
	}

	@Override
	public final void onStart(	final BaseActivity activity) {
		// Each lifecycle method forwards only to an adapter implementing the matching Styled
		// sub-interface.
		final RecyclerView.Adapter<?> adapter = getAdapter();
		if (adapter instanceof Styled.StyledCheckable) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "inform adapter onPause(): " + ContextUtils.getClassNameOf(adapter));
			}
			((Styled.StyledCheckable) adapter).onStart(activity);
		}
	}
	
	@Override
	public final void onResume3(final BaseActivity activity) {
		final RecyclerView.Adapter<?> adapter = getAdapter();
		if (adapter instanceof Styled.StyledLeaf) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "inform adapter onDestroy(): " + ContextUtils.getClassNameOf(adapter));
			}
			((Styled.StyledLeaf) adapter).onResume3(activity);
		}
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected final void onMeasure(final int wSpec, final int hSpec) {
		final int resId = headerFooterResId;
		// Cleared before the lookup so a missing view is not searched again on later measures.
		if (resId != 0) {
			headerFooterResId = 0;
			final View resView = ViewUtils.findView(this, resId);
			if (resView instanceof CsRecyclerViewHeaderFooterContainer) {
				headerFooterContainer = ContextUtils.uncheckedCast(resView);
			}
		}
		// Runs after the container lookup, so the first measure already wraps with the found
		// container; the flag is cleared even when no container exists.
		if (needsAdapterWrap) {
			needsAdapterWrap = false;
			if (headerFooterContainer != null) {
				final RecyclerView.Adapter<?> adapter = getAdapter();
				// A null old adapter makes the current adapter count as new, and swapping with
				// true drops and recycles existing item views.
				final RecyclerView.Adapter<?> newAdapter = wrapAdapter(null, adapter);
				if (newAdapter != adapter) {
					super.swapAdapter(newAdapter, true);
					// Keeps host registrations and hide-when-empty state in line with the swapped
					// adapter.
					onAdapterChanged(adapter, newAdapter);
				}
			}
		}
		// Measured after any swap, so layout uses the wrapped adapter.
		super.onMeasure(wSpec, hSpec);		
	}
	
	@Override
	public final void onPause3(	final BaseActivity activity) {
		final RecyclerView.Adapter<?> adapter = getAdapter();
		if (adapter instanceof Styled.StyledSelectable) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "inform adapter onStop(): " + ContextUtils.getClassNameOf(adapter));
			}
			((Styled.StyledSelectable) adapter).onPause3(activity);
		}
	}
	
	@Override
	public final void onCreate(final BaseActivity activity) {
		final RecyclerView.Adapter<?> adapter = getAdapter();
		if (adapter instanceof Styled.StyledAction) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "inform adapter finish(): " + ContextUtils.getClassNameOf(adapter));
			}
			((Styled.StyledAction) adapter).onCreate(activity);
		}				
	}
	
	@Override
	public final void onDestroy3(	final BaseActivity activity) {
		final RecyclerView.Adapter<?> adapter = getAdapter();
		if (adapter instanceof Styled.StyledDisplay) {
			if (Assertions.ENABLED) {
				Assertions.expectSame(this, "inform adapter onResume(): " + ContextUtils.getClassNameOf(adapter));
			}
			((Styled.StyledDisplay) adapter).onDestroy3(activity);
		}				
	}
	
	@Override
	public final void setAdapter(final RecyclerView.Adapter adapter) {
		final RecyclerView.Adapter<?> curAdapter = getAdapter();
		final RecyclerView.Adapter<?> newAdapter = wrapAdapter(curAdapter, adapter);
		// Setting an adapter that wraps to the current one leaves the flag and registrations
		// untouched.
		if (curAdapter != newAdapter) {
			needsAdapterWrap = true;
		}
		super.setAdapter(newAdapter);
		if (curAdapter != newAdapter) {			
			// Runs after super.setAdapter so the forwarding methods already see the new adapter.
			onAdapterChanged(curAdapter, newAdapter);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Recorded first so a later non-empty adapter restores the visibility asked for here.
		this.savedVisibility = visibility;
		super.setVisibility(visibility);
	}	
}
