/*
 * Provides static helpers for activity transition animations and for animating a view's height.
 * hideWithAnimation shrinks the view's layout height each frame and sets it GONE on the last
 * frame. expandWithAnimation measures the full height at the parent's available width, collapses
 * the view to 0 and runs an ExpandAnimation that grows it and finally sets WRAP_CONTENT.
 * HeightAnimation writes the layout height on every frame from a HeightRange. It can pin
 * children's heights through snapshots and restore them on the final frame, and it reports start,
 * per-frame and end events to its own listener. For both hide and expand, a duration of 0 acts at
 * once and -1 derives the duration from the height.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;

import app.res.TransitionAnimations;
import app.util2.MathUtils;
import app.util3.NumberHolder;

public final class ViewAnimations
{
  /**
   * A null activity is ignored. overridePendingTransition only takes effect right after
   * startActivity or finish.
   */
  public static final void applyTransitionSlideIn(Activity target)
  {
    if (target != null)
    {
      target.overridePendingTransition(TransitionAnimations.slideInEnter, TransitionAnimations.slideInExit);
    }
  }

  public static final void applyTransitionSlideOut(Activity target)
  {
    if (target != null)
    {
      target.overridePendingTransition(TransitionAnimations.slideOutEnter, TransitionAnimations.slideOutExit);
    }
  }

  public static final void applyFadeTransition(Activity target)
  {
    if (target != null)
    {
      target.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }

  public static final void applyTransitionPush(Activity target)
  {
    if (target != null)
    {
      target.overridePendingTransition(TransitionAnimations.pushEnter, TransitionAnimations.pushExit);
    }
  }

  public static final void applyTransitionReveal(Activity target)
  {
    if (target != null)
    {
      target.overridePendingTransition(TransitionAnimations.revealEnter, TransitionAnimations.revealExit);
    }
  }

  public static final void hideWithAnimation(final View view, long duration, Animation.AnimationListener listener)
  {
    if (view != null)
    {
      // A duration of 0 skips animating and changes visibility at once.
      if (duration == 0)
      {
        ViewUtil.setVisibleOrGone(view, false);
      }
      else
      {
        // The height is captured once, so all frames shrink from this starting value.
        final int height = view.getMeasuredHeight();
        Animation animation = new Animation()
        {

          protected void applyTransformation(float interpolatedTime, Transformation t)
          {
            // The final frame hides the view but leaves params.height at the last interpolated
            // value.
            if (interpolatedTime == 1)
            {
              view.setVisibility(View.GONE);
            }
            else
            {
              ViewGroup.LayoutParams params = view.getLayoutParams();
              // Example: height 200 at time 0.25 gives delta 50 and params.height 150.
              int delta = (int) (height * interpolatedTime);
              params.height = height - delta;
              view.requestLayout();
            }
          }

          @Override
          public boolean willChangeBounds()
          {
            return true;
          }
        };
        animation.setAnimationListener(listener);
        if (duration == -1)
        {
          duration = computeAnimationDuration(height, view.getContext());
        }
        animation.setDuration(duration);
        view.startAnimation(animation);
      }
    }
  }


  public static final void expandWithAnimation(ViewGroup view, long duration, Animation.AnimationListener listener)
  {
    if (view != null)
    {
      if (duration == 0)
      {
        ViewUtil.setVisibleOrGone(view, true);
      }
      else
      {
        ViewParent parent = view.getParent();
        View parentView = (parent instanceof View) ? (View) parent : null;

        int parentWidth;
        if (parentView != null)
        {
          int leftSpec = 0, rightSpec = 0;

          NumberHolder leftValue = new NumberHolder();
          NumberHolder rightValue = new NumberHolder();
          if (ViewUtil.readMargins(view, leftValue, null, rightValue, null))
          {
            leftSpec = leftValue.getInt();
            rightSpec = rightValue.getInt();
          }
          // The available width is the parent's width minus the view's own paddings and margins.
          // Example: 400 - 8 - 8 - 16 - 16 = 352, measured EXACTLY.
          parentWidth = parentView.getWidth() - view.getPaddingLeft()-view.getPaddingRight() - leftSpec - rightSpec;
        }
        else
        {
          // A negative width selects AT_MOST mode below.
          parentWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parentWidth, (parentWidth >= 0) ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);

        // UNSPECIFIED height lets the view report its full content height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec,heightSpec);
        int height = view.getMeasuredHeight();
        // The height is set to 0 before the view becomes visible, so it starts collapsed.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        // Any duration other than -1 is kept as given; for -1 the computed duration, which is at
        // least 0, wins the max.
        long animDuration = MathUtils.maxLong(duration,(duration != -1) ? duration : computeAnimationDuration(height, view.getContext()));
        Animation animation = new ExpandAnimation(view,0,height,ViewGroup.LayoutParams.WRAP_CONTENT,false);
        animation.setDuration(animDuration);
        animation.setAnimationListener(listener);
        // HeightAnimation keeps its own listener, so this explicit start() is what fires
        // onAnimationStart before the view runs the animation.
        animation.start();
        view.startAnimation(animation);
      }
    }
  }

  /**
   * Two milliseconds per density-independent pixel, rounded. Example: 300 px at density 2.0 is 150
   * dp, giving 300 ms. A null context gives 0.
   */
  private static final long computeAnimationDuration(int height,Context context)
  {
    if (context != null)
    {
      float dipHeight = (height / context.getResources().getDisplayMetrics().density) * 2.0f;
      return (long) MathUtils.roundFloat(dipHeight,0);
    }
    else
    {
      return 0;
    }
  }

  public static final boolean isGone(View view)
  {
    return view != null && view.getVisibility() == View.GONE;
  }


  // this method will STUPIDLY show the view in order to measure it!!
  public static final int measureHiddenHeight(View view)
  {
    int visibility = view.getVisibility();
    ViewUtil.setVisibleOrGone(view, true);
    boolean foundWrapContent = false;
    View measureView = view;
    ViewParent parent = view.getParent();
    while (!foundWrapContent && parent != null)
    {
      ViewParent oldParent = parent;
      parent = parent.getParent();
      if (oldParent instanceof View)
      {
        measureView = (View) oldParent;
        ViewGroup.LayoutParams params = measureView.getLayoutParams();
        if (params != null)
        {
          foundWrapContent = params.height != ViewGroup.LayoutParams.WRAP_CONTENT;
        }
      }
    }
    int widthSpec, heightSpec;
    if (foundWrapContent)
    {
      widthSpec = View.MeasureSpec.makeMeasureSpec(measureView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
      heightSpec = View.MeasureSpec.makeMeasureSpec(measureView.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
    }
    else
    {
      widthSpec = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
      heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
    measureView.measure(widthSpec, heightSpec);

    int result = view.getMeasuredHeight();
    ViewUtil.setVisibility(view, visibility);
    return result;
  }



  /**
   * Grows linearly from fromHeight to toHeight, then sets finalHeight; children's heights are not
   * pinned.
   */
  private static final class ExpandAnimation extends HeightAnimation
  {

    private ExpandAnimation(View view, int fromHeight, int toHeight, int finalHeight, boolean restoreChildState)
    {
      super(view,new HeightRange(fromHeight,toHeight,finalHeight),fromHeight,restoreChildState);
    }

    protected final float interpolateHeight(int heightDelta, float interpolatedTime)
    {
      return heightDelta * interpolatedTime;
    }

    @Override
    protected final void onFinished()
    {
    }
  }


  /**
   * Sets the view's layout height on every frame and reports start, per-frame and end events
   * through its own listener instead of the one held by Animation.
   */
  static abstract class HeightAnimation extends Animation
  {
    protected final View view;
    /**
     * May be null; a pending factory can supply it on the first frame, and without a range the
     * frames only request layout.
     */
    private HeightRange range;
    private ChildSnapshotList childSnapshots;
    private AnimationListener listener = null;
    private SizeFactory pendingFactory = null;
    private boolean firstFrame = true;


    protected HeightAnimation(View view, HeightRange range, Integer initialHeight, boolean freezeChildLayout)
    {
      this.view = view;
      this.range = range;
      // Pinning children happens here, when the animation is created; takeSnapshot only acts once
      // per list.
      this.childSnapshots = createChildSnapshots(view,freezeChildLayout);
      if (this.childSnapshots != null)
      {
        this.childSnapshots.takeSnapshot();
      }
      applyInitialHeight(initialHeight);
    }

    private static final ChildSnapshotList createChildSnapshots(View view, boolean freezeChildLayout)
    {
      return (freezeChildLayout && (view instanceof ViewGroup)) ? new ChildSnapshotList((ViewGroup)view) : null;
    }

    /**
     * A non-null value is applied to the layout height before showing the view; null leaves the
     * current height.
     */
    private final void applyInitialHeight(Integer initialHeight)
    {
      if (initialHeight != null)
      {
        view.getLayoutParams().height = initialHeight;
        ViewUtil.setVisibleOrGone(view, true);
        view.requestLayout();
      }
      else
      {
        ViewUtil.setVisibleOrGone(view, true);
      }
    }

    public final void setAnimationListener(AnimationListener listener)
    {
      this.listener = listener;
    }

    /**
     * The listener lives in this class, so onAnimationStart must be fired here.
     */
    public final void start()
    {
      AnimationListener listener = this.listener;
      if (listener != null)
      {
        listener.onAnimationStart(this);
      }
      super.start();
    }







    protected final void applyTransformation(float interpolatedTime, Transformation t)
    {
      if (firstFrame)
      {
        firstFrame = false;
        if (childSnapshots != null)
        {
          childSnapshots.takeSnapshot();
        }
        if ((range == null) && (pendingFactory != null))
        {
          range = pendingFactory.createRange(view);
          pendingFactory = null;
        }
      }
      // Only the exact final time counts as the last frame, where finalHeight replaces the
      // interpolated value.
      boolean finalStep = (interpolatedTime == 1);
      if (range != null)
      {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height;
        if (finalStep)
        {
          height = range.finalHeight;
        }
        else
        {
          // Example: start 0, delta 240 at time 0.5 gives height 120.
          int delta = (int) interpolateHeight(range.heightDelta, interpolatedTime);
          height = range.startHeight + delta;
        }
        params.height = height;
      }
      // Layout is requested even without a range, so every frame still triggers layout.
      view.requestLayout();
      if (finalStep)
      {
        if (childSnapshots != null)
        {
          // Children get their original heights back before onFinished and before the end
          // callback.
          childSnapshots.restoreSnapshots();
        }
        onFinished();
      }
      if (listener != null)
      {
        if (finalStep)
        {
          listener.onAnimationEnd(this);
        }
        else
        {
          // onAnimationRepeat is used as a per-frame callback for every frame except the last.
          listener.onAnimationRepeat(this);
        }
      }
    }

    protected abstract float interpolateHeight(int heightDelta, float interpolatedTime);
    protected abstract void onFinished();


    interface SizeFactory
    {
      public HeightRange createRange(View view);
    }

    @Override
    public final boolean willChangeBounds()
    {
      return true;
    }

    /**
     * The delta is stored instead of the end height; the final height can differ from the end
     * height, for example WRAP_CONTENT.
     */
    static final class HeightRange
    {
      private final int startHeight,heightDelta,finalHeight;


      private HeightRange(int startHeight, int endHeight, int finalHeight)
      {
        this.startHeight = startHeight;
        this.finalHeight = finalHeight;
        this.heightDelta = endHeight - startHeight;
      }

    }


    /**
     * Pins each non-GONE child's layout height to its measured height when the snapshot is taken,
     * and puts the original values back when restoreSnapshots runs.
     */
    private static final class ChildSnapshotList extends ArrayList<ChildSnapshot>
    {
      private final ViewGroup container;
      private boolean snapshotTaken = false;

      private ChildSnapshotList(ViewGroup container)
      {
        this.container = container;
      }

      private final void addChildSnapshot(View view)
      {
        add(new ChildSnapshot(view));
      }

      private final void takeSnapshot()
      {
        if (!snapshotTaken)
        {
          snapshotTaken = true;
          int numChildren = container.getChildCount();
          for (int i = 0; i < numChildren; ++i)
          {
            View child = container.getChildAt(i);
            if (ViewUtil.isNotGone(child))
            {
              addChildSnapshot(child);
            }
          }
        }
      }

      private final ChildSnapshot findSnapshot(View view)
      {
        if (view == null)
        {
          return null;
        }
        for (ChildSnapshot snapshot: this)
        {
          if (snapshot.getView() == view)
          {
            return snapshot;
          }
        }
        return null;
      }

      /**
       * Matches snapshots by identity against the current children, so children removed meanwhile
       * keep the pinned value. The list is emptied afterwards, but snapshotTaken stays true.
       */
      private final void restoreSnapshots()
      {
        int numChildren = container.getChildCount();
        for (int i = 0; i < numChildren; ++i)
        {
          View child = container.getChildAt(i);
          ChildSnapshot snapshot = findSnapshot(child);
          if (snapshot != null)
          {
            snapshot.restoreHeight();
            remove(snapshot);
          }
        }
        clear();
      }

    }


    private static final class ChildSnapshot
    {
      private final View view;
      private final int originalHeight;

      /**
       * Building a snapshot changes the child: params.height is replaced by the measured height. A
       * child without params records 0 and is left untouched.
       */
      private ChildSnapshot(View view)
      {
        this.view = view;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null)
        {
          this.originalHeight = 0; // min size
        }
        else
        {
          this.originalHeight = params.height;
          params.height = view.getMeasuredHeight();
        }
      }

      private final View getView()
      {
        return view;
      }

      private final void restoreHeight()
      {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null)
        {
          params.height = originalHeight;
        }

      }


    }

  }

}
