/*
 * Shows a PickerBase model, passed in the launching intent, as one pager page per column, with the
 * pages laid side by side by weight. The model comes from saved state, else from the intent, else
 * a new PickerGroup. On save or finish, each column's current page is written back as its offset
 * and the model is parcelled again. Clicks on the two text buttons or on the content view set
 * modalOk, and finishNow combines it with the launch mask to choose the result code and whether
 * the model goes back to the caller, where findFragment reads it.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import format.FormatListener;
import app.listing.WheelTextAdapter;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.picker.PickerGroup;
import app.res.DrawableIds;
import app.res.IdRes;
import resources2.LayoutIds;
import app.ui.ExtendedIntent;
import app.util.Assertions;
import app.util.BundleAccessor;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.PluginScreen;
import theme.ThemeStyle;
import kankan.wheel.widget.WheelView;
import ui.parcel.ParcelableView;

import java.util.ArrayList;
import java.util.List;

public final class CsWheelViewActivity2 extends BaseActivity implements View.OnClickListener, WheelTextAdapter.ItemSelectListener,
        FormatListener {

	private static final String TAG2 = tagFor(CsWheelViewActivity2.class);
	private static final String FRAGMENT_KEY = TAG2 + "s";
	private static final String MODE_KEY = TAG2 + "m";
	private static final String MODAL_KEY = TAG2 + "o";

	private PickerBase fragment;
	private int modalResultMask = 0;
	private boolean modalOk = false;
	private TextView leftView = null;
	private TextView rightView = null;
	private TextView centerView = null;
	private View clickableView = null;
	private List<PagerPageView> itemViews;

	/**
	 * itemViews and the picker's columns share indices, because the pages are built in column
	 * order. When dontSaveIfCancelled is true, the model is marked visible only if it reports
	 * itself clearable. When it is false, the model is always marked visible.
	 */
	private final void storeResult(BundleAccessor<?> store, boolean dontSaveIfCancelled) {
		if (itemViews != null) {
			for (int i = 0; i < itemViews.size(); ++i) {
				fragment.getColumn(i).setOffset(itemViews.get(i).getCurrentPage());
			}
		}
		if (Assertions.ENABLED) {
			Assertions.expectSame(this, "finish Settings");
		}
		fragment.setVisible(!dontSaveIfCancelled || fragment.isClearable());
		store.putParcelable(FRAGMENT_KEY, fragment);
	}

	/**
	 * Returns null for a null intent. The cast is unchecked, so a wrong Sub type only fails where
	 * the result is used.
	 */
	@SuppressWarnings("unchecked")
	public static final <Sub extends PickerBase> Sub findFragment(ExtendedIntent data) {
		return data == null ? null : (Sub) data.getParcelable(FRAGMENT_KEY);
	}

	public static final void start(Activity activity, int requestCode, PickerBase fragment) {
		// Mask 1 sends the picker back only with the OK result.
		startWithMode(activity, requestCode, fragment, 1);
	}

	/**
	 * Nothing starts when either the activity or the picker is null. modalResultMask is a bit set:
	 * bit 1 returns the picker on OK and bit 2 returns it on cancel.
	 */
	public static final void startWithMode(Activity activity, int requestCode, PickerBase fragment, int modalResultMask) {
		if (activity != null && fragment != null) {
			IntentBuilder iw = new IntentBuilder(activity, CsWheelViewActivity2.class);
			iw.putParcelable(FRAGMENT_KEY, fragment);
			iw.putInt(MODE_KEY, modalResultMask);
			startForResultWith(activity, requestCode, iw);
		}
	}

	@Override
	protected final ThemeStyle createSystemBarTint() {
		return ThemeStyle.getDefault();
	}

	@Override
	public final void onItemSelected(WheelView selected, int selectedIndex) {
		if (selected != null) {
			fragment.bindCell(this, selected, selectedIndex);
		}
	}

	/**
	 * Saved state is checked first, so a recreated screen keeps the user's positions. modalOk is
	 * restored only from saved state, while the mask is always read from the intent. The picker
	 * stays attached while the views are built from it and is detached at the end.
	 */
	@Override
	protected final void restoreFragmentState(PluginScreen savedInstanceState) {
		super.restoreFragmentState(savedInstanceState);

		BundleAccessor<?> data = getIntentWrapper();

		PickerBase restored = null;
		if (savedInstanceState != null) {
			restored = (PickerBase) savedInstanceState.getParcelable(FRAGMENT_KEY);
			this.modalOk = savedInstanceState.getBoolean(MODAL_KEY, this.modalOk);
		}

		if (restored == null) {
			restored = (PickerBase) data.getParcelable(FRAGMENT_KEY);
		}

		if (restored == null) {
			restored = new PickerGroup();
		}
		fragment = restored;
		modalResultMask = data.getInt(MODE_KEY);

		fragment.attach(this);
		setContentView(LayoutIds.wheelLayout);
		clickableView = findContentView();
		leftView = (TextView) findViewById(IdRes.leftTextId);
		rightView = (TextView) findViewById(IdRes.rightTextId);
		centerView = (TextView) findViewById(IdRes.centerTextId);
		RelativeLayout root = (RelativeLayout) findViewById(IdRes.rootLayoutId);
		LinearLayout container = (LinearLayout) findViewById(IdRes.itemsLayoutId);
		View anchor = findView(IdRes.anchorViewId);
		LinearLayout extras = (LinearLayout) findViewById(IdRes.extrasLayoutId);
		if (centerView != null) {
			centerView.setText(restored.getStyle().getText(this));
		}
		ViewUtils.setTextColors(restored.getEndStyle().resolve(this), rightView, centerView, leftView);
		if (root != null) {
			root.setBackgroundColor(restored.getStartStyle().resolve(this));
		}
		ViewUtils.setEnabled(rightView, restored.isEnabled());
		ViewUtils.setClickListeners(this, leftView, rightView, anchor, clickableView);
		if (extras != null) {
			List<ParcelableView> views = restored.getExtras();
			if (views != null) {
				// The extras container is shown only when the picker supplies a list of extra
				// views.
				ViewUtils.setVisible(extras, true);
				for (ParcelableView pv : views) {
					pv.inflateView(this, extras);
				}
			}
		}

		int pageLayout = LayoutIds.pageLayout;
		int pagerId = IdRes.pageViewId;
		int plateId = IdRes.titleId;
		int cursorId = DrawableIds.selectorDrawable;
		int sliderId = DrawableIds.indicatorDrawable;
		List<PickerColumn> columnList = restored.getColumnList();
		int viewSum = 0;

		// viewSum starts as the total of all column alignments, and these alignments serve as the
		// page weights.
		for (PickerColumn col : columnList) {
			viewSum += col.getAlignment();
		}
		
		final int gap = ViewUtils.getPixelSize(this, 0);
		
		this.itemViews = new ArrayList<>();

		for (int i = 0; i < columnList.size(); ++i) {

			LayoutInflater layout = getLayoutInflater();

			PagerPageView page = new PagerPageView(this, layout, this, pageLayout, pagerId, plateId, cursorId, sliderId,
					columnList.get(i));
			View inner = page.getContainer();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inner.getLayoutParams();
			if (lp == null) {
				inner.setLayoutParams(lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
			}
			// Outer edges keep the margins already set on the page container, and inner edges get
			// gap. A negative gap keeps all existing margins.
			int gapLeft = i == 0 || gap < 0 ? lp.leftMargin : gap;
			int gapRight = i == columnList.size() - 1 || gap < 0 ? lp.rightMargin : gap;
			lp.leftMargin = gapLeft;
			lp.rightMargin = gapRight;

			int viewWeight = columnList.get(i).getAlignment();
			View pageRoot = page.getRootView();
			LinearLayout.LayoutParams itemParams = (LinearLayout.LayoutParams) pageRoot.getLayoutParams();
			if (itemParams == null) {
				pageRoot.setLayoutParams(itemParams = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT));
			} else {
				itemParams.width = 0;
			}
			// A width of 0 with a weight makes the row share its width by weight. Each weight is
			// capped by what remains of the total: alignments 2 and 1 give a total of 3, then
			// weights 2 and 1.
			itemParams.weight = Math.min(viewSum, viewWeight);
			viewSum -= viewWeight;

			itemViews.add(page);

			container.addView(pageRoot);
		}
		if (centerView != null) {
			// After layout, the center text gets padding equal to the width difference of the two
			// buttons. The padding goes on the right when rightView is wider and on the left
			// otherwise, so widths of 120 and 80 give 40 px of right padding.
			centerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public final void onGlobalLayout() {
					if (rightView != null && leftView != null && centerView != null) {
						int wLeft = rightView.getMeasuredWidth();
						int wRight = leftView.getMeasuredWidth();
						if (Assertions.ENABLED) {
							Assertions.expectSame(this, "wLeft: " + wLeft + "; wRight: " + wRight);
						}
						if (wLeft > wRight) {
							centerView.setPadding(0, 0, wLeft - wRight, 0);
						} else {
							centerView.setPadding(wRight - wLeft, 0, 0, 0);
						}
					}
				}
			});
		}
		restored.detach(this);
	}

	@Override
	protected final void onFinished() {
		// applyOrientationLock here applies the slide-in transition.
		applyOrientationLock();
	}

	/**
	 * modalOk, or a disabled picker, counts as OK: okMask 1 and result code -1
	 * (Activity.RESULT_OK). Otherwise okMask is 2 and the code is 0 (RESULT_CANCELED). The picker
	 * is attached only when that bit is in modalResultMask; otherwise the result carries a null
	 * intent.
	 */
	@Override
	protected final void finishNow() {
		if (hasCallingActivity()) {
			ExtendedIntent bi = null;
			int okMask = modalOk || !fragment.isEnabled() ? 1 : 2;
			int resultCode = okMask > 1 ? 0 : -1;
			if ((modalResultMask & okMask) == okMask) {
				bi = ExtendedIntent.createEmpty();
				storeResult(bi, true);
			} else {
				if (Assertions.ENABLED) {
					Assertions.expectSame(this, "Modal-Result not in modalResultEvents");
				}
			}
			setResultWith(resultCode, bi);
		}
		super.finishNow();
	}

	@Override
	protected final void saveFragmentState(BundleState outState) {
		super.saveFragmentState(outState);
		outState.putBoolean(MODAL_KEY, modalOk);
		// Passing false means the stored model is always marked visible.
		storeResult(outState, false);
	}

	@Override
	public final void onClick(View v) {
		// leftView confirms and rightView cancels. The content view cancels only while the picker
		// is enabled.
		if (v != null) {
			if (v == leftView || v == rightView) {
				modalOk = v == leftView;
				finish();
			} else if (v == clickableView && fragment.isEnabled()) {
				modalOk = false;
				finish();
			}
		}
	}

	@Override
	protected final void applyOrientationLock() {
		ViewAnimations.applyTransitionSlideIn(this);
	}
}
