/*
 * Shows either its content children or a lazily created progress bar, switched by setLoading, and
 * centers every visible child inside its padding and margins. loadTask ties a worker-fragment task
 * to the layout: a result that is already there is delivered at once; otherwise loading is shown,
 * the LoadTaskCallback is attached to this layout and registered with the task. When the task
 * calls back, consume fetches the data through the host Activity and posts handleResult to the UI
 * thread, which either hides loading and delivers the result or, on null, asks the CancelCheck and
 * may finish the Activity. Content padding, from attributes or setContentPadding and possibly
 * adjusted by a WindowInsetHelper, becomes the progress bar's margins.
 */
package de.zentedor.tools.ui;

import static app.util2.MathUtils.unboxIntOr;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.util3.ItemConsumer;
import app.res.StyleableIds;
import dordetia.BaseWorkerFragment;
import app.ui.WindowInsetHelper;
import app.util.BitFlags;
import app.util.ContextUtils;
import app.util.DebugLog;

public class LoadingLayout extends TabOrderedViewGroup<ViewGroup.MarginLayoutParams> {
    /**
     * One-shot bridge from a task to a result handler: deliverResult and the null path of
     * handleResult both clear the handler and the cancel check, so the handler runs at most once
     * unless it is set again.
     */
    public static final class LoadTaskCallback<ResultType> implements ItemConsumer<BaseWorkerFragment.ProgressWorkerFragment<?, ?, ResultType, ?>> {
        /**
         * Consulted only when the task produced a null result; without a check, or when it returns
         * false, the host Activity is finished.
         */
        public interface CancelCheck {
            /**
             * Returns 'true' if a missing result was handled; otherwise the Activity is finished.
             */
            boolean shouldCancel(final LoadTaskCallback<?> instance);
        }

        /**
         * Set by attachView (loadTask passes the layout itself); consume does nothing while this
         * is null, and handleResult clears it.
         */
        private View attachedView;
        private ItemConsumer.ItemHandler<? super ResultType> resultCallback;
        private CancelCheck cancelCheck = null;
        /**
         * Passed unchanged to getDataOrShowWith; the one-argument constructor uses 1.
         */
        private final int retainFlag;

        public LoadTaskCallback(final ItemHandler<? super ResultType> resultCallback) {
            this(resultCallback, 1);
        }

        public LoadTaskCallback(final ItemHandler<? super ResultType> resultCallback, final int retainFlag) {
            this.resultCallback = resultCallback;
            this.retainFlag = retainFlag;
        }

        /**
         * Processes the Task-Result. This is run in the UI-Thread.
         */
        private final void handleResult(final Object result, final Activity activity) {
            // The view is cleared before branching, so a later consume without a new attachView
            // fetches nothing.
            final LoadingLayout layout = ContextUtils.castOrNull(attachedView, LoadingLayout.class);
            attachedView = null;
            // On a null result the handler is dropped without being called, and the check is
            // cleared before it runs so it is used only once.
            if (result == null) {
                resultCallback = null;
                final CancelCheck cancelCheck = this.cancelCheck;
                this.cancelCheck = null;
                // The Activity survives only when a check exists and reports that it handled the
                // missing result.
                if (cancelCheck == null || !cancelCheck.shouldCancel(this)) {
                    activity.finish();
                }
            } else {
                if (layout != null) {
                    layout.setLoading(false);
                }
                // Unchecked cast; the value comes from consume, where it was typed as ResultType.
                deliverResult((ResultType) result);
            }
        }

        /**
         * Used both by loadTask for an already available result and by handleResult; the fields
         * are cleared before the handler is invoked, so a nested call from inside the handler
         * finds no handler and delivers nothing again.
         */
        final void deliverResult(final ResultType result) {
            final ItemHandler<? super ResultType> callback = this.resultCallback;
            this.resultCallback = null;
            this.cancelCheck = null;
            if (callback != null) {
                callback.onItem(result);
            }
        }

        public final void attachView(final View attachedView) {
            this.attachedView = attachedView;
        }

        /**
         * Executes the Task and processes the Result in the UI, if available.
         */
        @Override
        public final void consume(final BaseWorkerFragment.ProgressWorkerFragment<?, ?, ResultType, ?> arg) {
            // Without an attached view, or when its context has no host Activity, the data is
            // never fetched and no handler runs.
            if (attachedView != null) {
                final Activity activity = ViewUtil.getHostActivity(attachedView.getContext());
                if (activity != null) {
                    // The data is fetched on whatever thread calls consume; only the handling is
                    // posted to the UI thread.
                    final ResultType result = arg.getDataOrShowWith(activity, retainFlag);
                    activity.runOnUiThread(() -> handleResult(result, activity));
                }
            }
        }

        public final LoadTaskCallback<ResultType> setCancelCheck(final CancelCheck checker) {
            cancelCheck = checker;
            return this;
        }
    }

    private static final int[] STYLEABLE_ATTRS = StyleableIds.loadingLayoutAttrs;

    /**
     * Created by getOrCreatePbar the first time loading turns on, and added as an ordinary child.
     */
    private View progressBar = null;

    /**
     * While true only the progress bar is visible; while false every other child is visible and
     * the bar is gone (see setChildVisibility).
     */
    private boolean loading = false;
    /**
     * If 'true' the content is measured even while loading, and the Loading-View is sized to fit it.
     */
    private boolean overlayMode = false;

    /**
     * Holds the INITIALIZED and SHOW_ON_EDIT bits.
     */
    private int stateFlags = 0;

    /**
     * Theme resource for the progress bar; 0 selects the platform progressBarStyle attribute.
     */
    private int progressStyle = 0;

    /**
     * Stays null until a non-zero padding is set or an insets helper needs a rectangle; its values
     * become the progress bar's margins.
     */
    private Rect contentPadding = null;

    private WindowInsetHelper insetsDelegate = null;

    public LoadingLayout(final Context context) {
        super(context);
        // The attributes are read, and initOnce is tried, before any subclass constructor body
        // runs.
        readLayoutAttributes(obtainContextStyledArray(context, STYLEABLE_ATTRS));
    }

    private final void readLayoutAttributes(final TypedArray pattr) {
        // Boxed so that an attribute that is absent (null) can be told apart from one explicitly
        // set to 0.
        Integer padding = null, paddingLeft = null, paddingTop = null, paddingRight = null, paddingBottom = null;
        if (pattr != null) {
            try {
                final int count = pattr.getIndexCount();
                boolean configureInsets = true;
                for (int i = 0; i < count; i++) {
                    final int idx = pattr.getIndex(i);
                    if (idx == StyleableIds.attrOverlayMode) {
                        overlayMode = pattr.getBoolean(idx, overlayMode);
                    } else if (idx == StyleableIds.attrProgressStyle) {
                        progressStyle = pattr.getResourceId(idx, progressStyle);
                    } else if (idx == StyleableIds.attrContentPadding) {
                        padding = pattr.getDimensionPixelSize(idx, unboxIntOr(padding, 0));
                    } else if (idx == StyleableIds.attrPaddingLeft) {
                        paddingLeft = pattr.getDimensionPixelSize(idx, unboxIntOr(paddingLeft, 0));
                    } else if (idx == StyleableIds.attrPaddingTop) {
                        paddingTop = pattr.getDimensionPixelSize(idx, unboxIntOr(paddingTop, 0));
                    } else if (idx == StyleableIds.attrPaddingRight) {
                        paddingRight = pattr.getDimensionPixelSize(idx, unboxIntOr(paddingRight, 0));
                    } else if (idx == StyleableIds.attrPaddingBottom) {
                        paddingBottom = pattr.getDimensionPixelSize(idx, unboxIntOr(paddingBottom, 0));
                    } else if (idx == StyleableIds.attrShowInEditMode) {
                        //This is only available in Edit-Mode.
                        if (isInEditMode() &&
                            pattr.getBoolean(idx, BitFlags.allBitsSet(stateFlags, SHOW_ON_EDIT)))
                        {
                            // The bit is set only in edit mode and only when the attribute is
                            // true.
                            stateFlags |= SHOW_ON_EDIT;
                        }
                    } else if (idx == StyleableIds.attrInsetsMode || idx == StyleableIds.attrInsetsModeAlt) {
                        // Both insets attributes are handed to fromAttributes in one call, so the
                        // flag keeps it to a single call even when both indices occur.
                        if (configureInsets) {
                            insetsDelegate = WindowInsetHelper.fromAttributes(this, pattr, StyleableIds.attrInsetsMode, StyleableIds.attrInsetsModeAlt);
                            configureInsets = false;
                        }
                    } else if (DebugLog.ENABLED) {
                        DebugLog.expectNotSame(this, "Unhandled Index: " + idx);
                    }
                }
            } finally {
                pattr.recycle();
            }
        }

        // Each side falls back to the general padding, then to 0: contentPadding 8 with paddingTop
        // 16 gives 8,16,8,8; only paddingLeft 4 gives 4,0,0,0.
        if (padding != null || paddingLeft != null || paddingTop != null || paddingRight != null || paddingBottom != null) {
            padding = unboxIntOr(padding, 0);

            paddingLeft = unboxIntOr(paddingLeft, padding);
            paddingTop = unboxIntOr(paddingTop, padding);
            paddingRight = unboxIntOr(paddingRight, padding);
            paddingBottom = unboxIntOr(paddingBottom, padding);

            // No layout request, since this runs during construction.
            setContentPadding(paddingLeft, paddingTop, paddingRight, paddingBottom, false);
        }

        // Runs after the padding is set, so the insets helper adjusts a rectangle that already
        // holds it.
        updateInsetsDelegate();
        // Takes effect only when the runtime class is exactly LoadingLayout; a subclass is
        // expected to call initOnce with its own class once its constructor has finished.
        initOnce(LoadingLayout.class);
    }

    /**
     * Guarantees a rectangle exists whenever a helper is present, because adjustRect writes into
     * it.
     */
    private final void updateInsetsDelegate() {
        if (insetsDelegate != null) {
            if (contentPadding == null) {
                contentPadding = new Rect(0, 0, 0, 0);
            }
            insetsDelegate.adjustRect(contentPadding, this);
        }
    }

    /**
     * Copies contentPadding into the progress bar's margins; layout is requested only when some
     * margin actually changed, and nothing happens before the bar exists or without padding.
     */
    private final void applyProgressMargins(final boolean requestLayout) {
        if (progressBar != null && contentPadding != null) {
            final MarginLayoutParams params = ContextUtils.castOrNull(progressBar.getLayoutParams(), MarginLayoutParams.class);
            if (params != null &&
                (params.leftMargin != contentPadding.left ||
                 params.topMargin != contentPadding.top ||
                 params.rightMargin != contentPadding.right ||
                 params.bottomMargin != contentPadding.bottom))
            {
                params.setMargins(contentPadding.left, contentPadding.top, contentPadding.right, contentPadding.bottom);
                if (requestLayout) {
                    requestLayout();
                }
            }
        }
    }

    @Override
    protected final boolean checkChildLayoutParams(final ViewGroup.LayoutParams params) {
        //All Params are accepted.
        return true;
    }

    @Override
    protected final MarginLayoutParams createDefaultParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private final void setChildVisibility(final View child) {
        if (child != null) {
            // The progress bar is visible exactly when loading is true; every other child is
            // visible exactly when it is false.
            ViewUtil.setVisibility(child, (child == progressBar ? loading : !loading) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
        // A newly added child immediately gets the visibility that matches the current loading
        // state.
        super.addView(child, index, params);
        setChildVisibility(child);
    }

    @Override
    protected final MarginLayoutParams createLayoutParams(final AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected final MarginLayoutParams convertLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        if (layoutParams instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) layoutParams);
        } else {
            return new MarginLayoutParams(layoutParams);
        }
    }

    /**
     * Overridable so a subclass can supply a different loading view; a non-zero style wraps the
     * context in a ContextThemeWrapper instead of passing a style attribute.
     */
    protected View createProgressBar() {
        if (progressStyle == 0) {
            return new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        } else {
            return new ProgressBar(new ContextThemeWrapper(getContext(), progressStyle));
        }
    }

    @Override
    protected final void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only while loading, and after the children are drawn, the canvas is passed to
        // WindowInsetHelper.drawPreview.
        if (loading) {
            WindowInsetHelper.drawPreview(insetsDelegate, canvas, this, null);
        }
    }

    private static final int INITIALIZED = 0x1, SHOW_ON_EDIT = 0x2;

    /**
     * The class check makes onLoadingShown run after the most-derived constructor, so overrides
     * see their own fields initialized; the INITIALIZED bit keeps it to one call.
     */
    protected final void initOnce(final Class<? extends LoadingLayout> concreteClass) {
        if (concreteClass.equals(getClass()) && !BitFlags.allBitsSet(stateFlags, INITIALIZED)) {
            stateFlags |= INITIALIZED;
            onLoadingShown();
        }
    }

    @Override
    protected final boolean fitSystemWindows(final Rect insets) {
        final WindowInsetHelper.FitResult fitResult;
        // Without a helper the base behavior is kept; with one, the helper writes the insets into
        // contentPadding, and the progress margins follow with a layout request.
        if (insetsDelegate == null) {
            fitResult = WindowInsetHelper.FitResult.fswReturnSuperOfOwner;
        } else {
            if (contentPadding == null) {
                contentPadding = new Rect(0, 0, 0, 0);
            }
            fitResult = insetsDelegate.fitSystemWindowsRect(contentPadding, insets);
            applyProgressMargins(true);
        }

        switch (fitResult) {
        case fswReturnSuperOfOwner:
            return super.fitSystemWindows(insets);
        // The base method is still called, but false is reported.
        case fswReturnFalseAndCallSuperOfOwner:
            super.fitSystemWindows(insets);
            //Fallthrough
        default:
            return false;
        }
    }

    /**
     * Called once after the concrete class has been initialized.
     * Override this to start loading.
     */
    protected void onLoadingShown() {
        // The default starts loading only in the layout editor, when the show-in-edit-mode
        // attribute was set.
        if (BitFlags.allBitsSet(stateFlags, SHOW_ON_EDIT) && isInEditMode()) {
            setLoading(true);
        }
    }

    /**
     * Creates the bar once, with margins from contentPadding; when called from setLoading(true),
     * loading is still false during addView, so the bar starts GONE and is made visible by the
     * loop that follows in setLoading.
     */
    protected final View getOrCreatePbar() {
        if (progressBar == null) {
            progressBar = createProgressBar();
            final MarginLayoutParams params = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (contentPadding != null) {
                params.setMargins(contentPadding.left, contentPadding.top, contentPadding.right, contentPadding.bottom);
            }
            addView(progressBar, params);
        }
        return progressBar;
    }

    /**
     * Starts Loading the specified Task. Dismisses the Loading-View if the Task already has a result.
     */
    public final <ResultData> void loadTask(final BaseWorkerFragment.ProgressWorkerFragment<?, ?, ResultData, ?> task, final LoadTaskCallback<ResultData> loadCallback) {
        // An existing result is delivered synchronously and no listener is registered; otherwise
        // the view is attached before the task starts, so a callback that arrives immediately
        // still finds it.
        final ResultData result = task.get();
        if (result != null) {
            setLoading(false);
            loadCallback.deliverResult(result);
        } else {
            setLoading(true);
            loadCallback.attachView(this);
            task.addListenerAndStart(loadCallback);
        }
    }

    /**
     * Applies the Insets-Mode to this element.
     */
    public final void setInsetsMode(final int insetMode, final boolean repositionProgress) {
        // The first call creates the helper, sets its edges and ensures a padding rectangle; later
        // calls only replace the edge flags, and repositionProgress decides whether a margin
        // change requests layout.
        if (insetsDelegate == null) {
            insetsDelegate = new WindowInsetHelper();
            insetsDelegate.setEdges(insetMode, isInEditMode());
            updateInsetsDelegate();
        } else {
            insetsDelegate.setEdgeFlags(insetMode);
        }
        applyProgressMargins(repositionProgress);
    }

    /**
     * Sets the Content-Padding for this Layout.
     */
    public final void setContentPadding(final int left, final int top, final int right, final int bottom, final boolean requestLayout) {
        // Zero padding never allocates the rectangle; once it exists, it is overwritten even with
        // zeros, and the helper's fitSystemWindowsView runs twice, first with null and then with
        // the last insets it recorded, so those insets are applied again over the new padding.
        if (contentPadding == null) {
            if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                contentPadding = new Rect(left, top, right, bottom);
            }
        } else {
            contentPadding.set(left, top, right, bottom);
            final Rect last = insetsDelegate == null ? null : insetsDelegate.getLastInsets();
            if (last != null) {
                insetsDelegate.fitSystemWindowsView(this, null);
                insetsDelegate.fitSystemWindowsView(this, last);
            }
        }
        applyProgressMargins(requestLayout);
    }

    @Override
    protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int parentLeft = getPaddingLeft(), parentTop = getPaddingTop();
        final int parentRight = getMeasuredWidth() - getPaddingRight(), parentBottom = getMeasuredHeight() - getPaddingBottom();

        final int parentWidth = Math.max(parentRight - parentLeft, 0), parentHeight = Math.max(parentBottom - parentTop, 0);

        MarginLayoutParams params;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            if (isVisible(child)) {
                final int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();

                final int mL, mR, mT, mB;
                if ((params = ContextUtils.castOrNull(child.getLayoutParams(), MarginLayoutParams.class)) == null) {
                    mL = mR = mT = mB = 0;
                } else {
                    mL = params.leftMargin;
                    mR = params.rightMargin;
                    mT = params.topMargin;
                    mB = params.bottomMargin;
                }

                // Each child is centered in the padded area minus its margins. Example: inner
                // width 100 from left 0, margins 10 and 20, child width 30 gives
                // 0+10+((100-30)-30)/2 = 30, so it spans 30 to 60, centered at 45 in the 10 to 80
                // free space; a child wider than the space gets a negative offset and overhangs
                // both sides evenly.
                final int l2 = parentLeft + mL + ((parentWidth - (mL + mR)) - w) / 2, t2 = parentTop + mT + ((parentHeight - (mT + mB)) - h) / 2;

                child.layout(l2, t2, l2 + w, t2 + h);
            }
        }
    }

    @Override
    protected final void onMeasure(final int widthSpec, final int heightSpec) {
        final int wSpec = adjustOwnWidthSpec(widthSpec), hSpec = adjustOwnHeightSpec(heightSpec);
        final int wMode = MeasureSpec.getMode(wSpec), hMode = MeasureSpec.getMode(hSpec);

        int maxWidth = 0, maxHeight = 0;

        MarginLayoutParams params;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            // In overlay mode content is measured even when GONE, so the layout keeps its content
            // size while loading; otherwise only visible children count.
            if (child != null && ((overlayMode && child != progressBar) || (!overlayMode && isVisible(child)))) {
                final int mL, mR, mT, mB;
                if ((params = ContextUtils.castOrNull(child.getLayoutParams(), MarginLayoutParams.class)) == null) {
                    mL = mR = mT = mB = 0;
                } else {
                    // The full horizontal and vertical margin sums go into mL and mT with mR and
                    // mB zero, so the (mL + mR) and (mT + mB) sums below are the total margins.
                    mL = getHorizontalMargins(params);
                    mR = 0;
                    mT = getVerticalMargins(params);
                    mB = 0;
                }

                measureChildUnpadded(
                    child,
                    (mL + mR) == 0 ? wSpec : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(wSpec) - (mL + mR)), wMode),
                    (mT + mB) == 0 ? hSpec : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(hSpec) - (mT + mB)), hMode)
                );

                maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + (mL + mR));
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + (mT + mB));
            }
        }

        if (overlayMode && isVisible(progressBar)) {
            final int mL, mR, mT, mB;
            if ((params = ContextUtils.castOrNull(progressBar.getLayoutParams(), MarginLayoutParams.class)) == null) {
                mL = mR = mT = mB = 0;
            } else {
                mL = getHorizontalMargins(params);
                mR = 0;
                mT = getVerticalMargins(params);
                mB = 0;
            }

            final int wSpecUnp, hSpecUnp;
            // The progress bar is fitted to the content size: with content 200x120 and a width of
            // AT_MOST 300 with 16 of margins, the width spec becomes AT_MOST min(300,200)-16 =
            // 184; an UNSPECIFIED mode becomes AT_MOST the content size. If either content
            // dimension is 0, the incoming specs are used unchanged.
            if (maxWidth > 0 && maxHeight > 0) {
                if (wMode != MeasureSpec.AT_MOST && wMode != MeasureSpec.EXACTLY) {
                    wSpecUnp = MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth - (mL + mR)), MeasureSpec.AT_MOST);
                } else {
                    wSpecUnp = MeasureSpec.makeMeasureSpec(
                        Math.max(
                            0,
                            Math.min(MeasureSpec.getSize(wSpec), maxWidth) - (mL + mR)
                        ),
                        wMode
                    );
                }

                if (hMode != MeasureSpec.AT_MOST && hMode != MeasureSpec.EXACTLY) {
                    hSpecUnp = MeasureSpec.makeMeasureSpec(Math.max(0, maxHeight - (mT + mB)), MeasureSpec.AT_MOST);
                } else {
                    hSpecUnp = MeasureSpec.makeMeasureSpec(
                        Math.max(
                            0,
                            Math.min(MeasureSpec.getSize(hSpec), maxHeight) - (mT + mB)
                        ),
                        hMode
                    );
                }
            } else {
                wSpecUnp = wSpec;
                hSpecUnp = hSpec;
            }

            measureChildUnpadded(progressBar, wSpecUnp, hSpecUnp);
            maxWidth = Math.max(maxWidth, progressBar.getMeasuredWidth() + (mL + mR));
            maxHeight = Math.max(maxHeight, progressBar.getMeasuredHeight() + (mT + mB));
        }

        // The result is resolved against the original specs, not the adjusted ones, and the
        // layout's own padding is added.
        setResolvedMeasuredDimension(
            widthSpec, maxWidth + getHorizontalPadding(this),
            heightSpec, maxHeight + getVerticalPadding(this)
        );
    }

    /**
     * Enables/disables the Loading-State of this View.
     * For details please see {@link #overlayMode}.
     */
    public final void setLoading(final boolean loading) {
        // Acts only on a real change; the bar is created before the flag flips, and every child's
        // visibility is then refreshed.
        if (this.loading ^ loading) {
            if (loading) {
                //If we are loading, we will create our pbar immediately, so it will be visible.
                getOrCreatePbar();
            }
            this.loading = loading;
            for (int i = 0, count = getChildCount(); i < count; i++) {
                setChildVisibility(getChildAt(i));
            }
            requestLayout();
        }
    }
}
