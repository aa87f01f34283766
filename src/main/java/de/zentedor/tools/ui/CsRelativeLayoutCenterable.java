/*
 * Sends every child added through addView into a single inner RelativeLayout, which is the only
 * child this layout adds to itself. The container is created lazily on the first addView and
 * created again when it has been detached from this view. Its width and height follow this view's
 * own layout params: WRAP_CONTENT is copied, and anything else becomes MATCH_PARENT.
 * setLayoutParams keeps the two in step afterwards.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class CsRelativeLayoutCenterable
  extends CsRelativeLayout
{

  /*
   * Data
   */

  private boolean useContainer = true;
  private ViewGroup container = null;

  /*
   * Helpers
   */

  private final ViewGroup getContainer()
  {
    if ((container == null) || (container.getParent() != this))
    {
      // useContainer is cleared while the container itself is added. ViewGroup.addView(child,
      // width, height) goes on to call the index-and-params overload, which would otherwise route
      // the container through getContainer into itself.
      final boolean wasUseContainer = useContainer;
      useContainer = false;
      container = createContainer();
      super.addView(container, getChildWidthParam(), getChildHeightParam());
      useContainer = wasUseContainer;
    }
    return container;
  }

  private static final int widthParamOf(final ViewGroup.LayoutParams lp)
  {
    // Example: a width of 200 pixels or MATCH_PARENT yields MATCH_PARENT. Only WRAP_CONTENT is
    // passed through, and null params count as MATCH_PARENT.
    return ((lp == null) || (lp.width != ViewGroup.LayoutParams.WRAP_CONTENT))
      ? ViewGroup.LayoutParams.MATCH_PARENT
      : ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  private static final int heightParamOf(final ViewGroup.LayoutParams lp)
  {
    return ((lp == null) || (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT))
      ? ViewGroup.LayoutParams.MATCH_PARENT
      : ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  private final int getChildWidthParam()
  {
    return widthParamOf(getLayoutParams());
  }

  private final int getChildHeightParam()
  {
    return heightParamOf(getLayoutParams());
  }

  /*
   * Linking
   */

  public final void addView(final View child)
  {
    if (useContainer)
      getContainer().addView(child);
    else super.addView(child);
  }

  public final void addView(final View child, final int index)
  {
    if (useContainer)
      getContainer().addView(child, index);
    else super.addView(child, index);
  }

  public final void addView(final View child, final int width, final int height)
  {
    if (useContainer)
      getContainer().addView(child, width, height);
    else super.addView(child, width, height);
  }

  public final void addView(final View child, final int index, final ViewGroup.LayoutParams params)
  {
    if (useContainer)
      getContainer().addView(child, index, params);
    else super.addView(child, index, params);
  }

  public final void addView(final View child, final ViewGroup.LayoutParams params)
  {
    if (useContainer)
      getContainer().addView(child, params);
    else super.addView(child, params);
  }

  /*
   * Overrides
   */

  public final void setLayoutParams(final ViewGroup.LayoutParams params)
  {
    // Before the container exists there is nothing to sync; getContainer sizes it from the params
    // current at creation.
    if (container != null)
    {
      final ViewGroup.LayoutParams lp = container.getLayoutParams();

      if (lp != null)
      {
        // The container's params are reassigned only when a value actually changes. A width change
        // writes both dimensions in a single setLayoutParams call.
        final int wp = widthParamOf(params);
        if (wp != lp.width)
        {
          lp.width = wp;
          lp.height = heightParamOf(params);
          container.setLayoutParams(lp);
        }
        else
        {
          final int hp = heightParamOf(params);
          if (lp.height != hp)
          {
            lp.height = hp;
            container.setLayoutParams(lp);
          }
        }
      }
    }
    super.setLayoutParams(params);
  }

  /*
   * Overridables
   */

  protected RelativeLayout createContainer()
  {
    // The container passes setEnabled on to the children routed into it, as CsRelativeLayout
    // does for its direct children, of which the container is the only one here.
    return new RelativeLayout(getContext())
    {
      public void setEnabled(final boolean enabled)
      {
        super.setEnabled(enabled);

        final int childCount = getChildCount();
        for (int idx = 0; idx < childCount; idx++)
          getChildAt(idx).setEnabled(enabled);
      }
    };
  }

  public CsRelativeLayoutCenterable(final Context context)
  {
    super(context);
  }

  public CsRelativeLayoutCenterable(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

}
