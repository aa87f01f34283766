/*
 * Layout that inflates a subclass-supplied resource into a single content child and sizes itself
 * to the largest child. The inflate flag in the constructors decides whether inflation happens
 * immediately; with false, ensureInflated must run before findView can return anything. Each child
 * is placed at the top-left of the given rect, and the container size grows to the biggest child
 * dimension. Layout params set on this view are mirrored onto the content group as either wrap or
 * match.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * AbstractPointLayout that inflates the layout given by {@link InflatingLayout#getLayoutId()}
 * as its content view group.
 *
 * All LayoutParams are based on ViewGroup.LayoutParams.
 */
public abstract class InflatingLayout extends AbstractPointLayout<ViewGroup.LayoutParams> {
    /** The content view group (layout) */
    private ViewGroup contentGroup = null;

    protected InflatingLayout(Context context) {
        this(true, context);
    }

    protected InflatingLayout(Context context, AttributeSet attrs) {
        this(true, context, attrs);
    }

    /**
     * When inflate is true, getLayoutId is called while construction is still running, so it must
     * not depend on fields the subclass sets in its own constructor.
     */
    protected InflatingLayout(boolean inflate, Context context) {
        super(context);

        if(inflate) {
            ensureInflated();
        }
    }

    protected InflatingLayout(boolean inflate, Context context, AttributeSet attrs) {
        super(context, attrs);

        if(inflate) {
            ensureInflated();
        }
    }

    @Override
    protected final boolean checkChildLayoutParams(ViewGroup.LayoutParams params) {
        return true;
    }

    @Override
    protected final void computeChildPosition(boolean ltr, Rect rect,
                                              View child, Point containerSize, Point childSize, int childIndex) {
        // The child position is taken from the rect origin; the child index and container size are
        // not used.
        childSize.x = rect.left;
        childSize.y = rect.top;
    }

    protected abstract int getLayoutId();

    protected final <E extends ViewGroup> E getViewGroup() {
        return (E) contentGroup;
    }

    @Override
    protected final void prepareLayout(boolean ltr, Rect padding) {
    }

    @Override
    protected final void finishLayout(boolean ltr, Rect padding) {
    }

    @Override
    protected final void resetContainerSize(Point containerSize) {
    }

    @Override
    protected final void accumulateChildSize(Point containerSize, View child, Point childSize, int childIndex) {
        // Example: container (100, 50) and child (80, 70) give (100, 70); each axis keeps its own
        // maximum.
        if(childSize.x > containerSize.x) {
            containerSize.x = childSize.x;
        }

        if(childSize.y > containerSize.y) {
            containerSize.y = childSize.y;
        }
    }

    @Override
    protected boolean propagatesEnabledState() {
        return true;
    }

    @Override
    protected final void finalizeContainerSize(Point containerSize) {
    }

    @Override
    protected final ViewGroup.LayoutParams createDefaultParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected final void resolveContainerSize(Point containerSize,
                                              int widthMeasureSpec, int heightMeasureSpec, int availableWidth, int availableHeight) {
    }

    /**
     * Returns the view found within the internal layout.
     *
     * @param id view id.
     * @return view, null when the layout is not inflated or no such view exists.
     */
    protected final <E extends View> E findViewInternal(int id) {
        // Returns null when the resource id was 0 or inflation has not run yet.
        if(null == contentGroup) {
            return null;
        }

        return contentGroup.findViewById(id);
    }

    /**
     * Default view finder that operates directly on the set content (see layout id).
     *
     * @return (opt) view.
     */
    public final <E extends View> E findView(int id) {
        return findViewInternal(id);
    }

    @Override
    protected final ViewGroup.LayoutParams createLayoutParams(AttributeSet set) {
        return new ViewGroup.LayoutParams(getContext(), set);
    }

    protected ViewGroup inflateLayout() {
        int layoutId = getLayoutId();
        // An id of 0 inflates nothing and leaves contentGroup null, so a later ensureInflated call
        // will try again.
        if(0 == layoutId) {
            return null;
        }

        // The inflated root must be a ViewGroup, otherwise the cast throws; it is added as a child
        // of this layout.
        ViewGroup inflated = (ViewGroup) View.inflate(getContext(), layoutId, null);

        addView(inflated);

        return inflated;
    }

    @Override
    protected final ViewGroup.LayoutParams convertLayoutParams(ViewGroup.LayoutParams layout) {
        return new ViewGroup.LayoutParams(layout);
    }

    /**
     * Inflation runs at most once as long as it produced a group.
     */
    protected final void ensureInflated() {
        if(contentGroup == null) {
            contentGroup = inflateLayout();
        }
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams params) {
        // Before inflation only the own params are set; the content group is untouched.
        if(contentGroup != null) {
            ViewGroup.LayoutParams contentParams = contentGroup.getLayoutParams();

            if(params != null) {
                if(contentParams == null) {
                    contentParams = convertLayoutParams(params);
                }

                // The content keeps WRAP_CONTENT, any other size makes it fill this container.
                if(params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    contentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else {
                    contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }

                if(params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    contentParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                else {
                    contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
            else if(contentParams == null) {
                contentParams = createDefaultParams();
            }

            contentGroup.setLayoutParams(contentParams);
        }

        super.setLayoutParams(params);
    }
}
