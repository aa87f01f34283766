/*
 * Wraps two bar chart views and an area container inflated from its own layout, and passes the
 * same cursor state to both charts. Attributes decide whether the charts start highlighted and
 * whether highlighting is enabled; the highlighted flag also picks the area's border drawable.
 * Once construction is done, views added from outside go into the area container rather than
 * beside the charts. setUiData then gives the area a border, a plain colour or no background,
 * depending on how many other entries the state holds and on its stage.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtils;

import java.util.concurrent.atomic.AtomicReference;

import res.ColorRes;
import app.res.DrawableIds;
import resources2.LayoutIds;
import app.res.StyleableIds;
import res.ViewIds;

import app.device2.TreeNode.Cursor2.CursorState;

import app.util.Assertions;

public final class UiScDevicesOvPipesContainerView extends InflatingLayout {
    private static final int[] attrs = StyleableIds.UiScDevicesOvPipesContainerView;
    private BaseBarChartView leftView = null;
    private BaseBarChartView rightView = null;
    private ViewGroup areaContainer = null;
    protected boolean highlightEnabled = false;
    /**
     * Set at the end of attribute handling. Until then addView behaves like a normal layout.
     */
    private boolean laidOut = false;
    private int areaStyle = 0;
    /**
     * Border drawable, loaded from areaStyle on first use and kept afterwards.
     */
    private AtomicReference<Drawable> areaBorderDrawable = null;
    private Drawable areaContentDrawable = null;

    public UiScDevicesOvPipesContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readLayoutAttributes(obtainOwnStyledArray(attrs, UiScDevicesOvPipesContainerView.attrs));
    }

    private final void readLayoutAttributes(TypedArray a) {
        boolean highlighted = false;
        if (a != null) {
            try {
                int N = a.getIndexCount();
                for (int i = 0; i < N; i++) {
                    int attr = a.getIndex(i);
                    if (attr == StyleableIds.UiScDevicesOvPipesContainerView_highlighted) {
                        highlighted = a.getBoolean(attr, highlighted);
                    } else if (attr == StyleableIds.UiScDevicesOvPipesContainerView_highlightEnabled) {
                        // The default is the highlighted value read so far, so the result can
                        // depend on the order of the attribute indices.
                        this.highlightEnabled = a.getBoolean(attr, highlighted);
                    } else if (Assertions.ENABLED) {
                        Assertions.expectNotSame(this, "Unhandled Index: " + attr);
                    }
                }
            } finally {
                a.recycle();
            }
        }
        View group = getViewGroup();
        this.leftView = (BaseBarChartView) group.findViewById(ViewIds.pipes_left);
        this.rightView = (BaseBarChartView) group.findViewById(ViewIds.pipes_right);
        this.areaContainer = (ViewGroup) group.findViewById(ViewIds.pipes_area);
        int i2 = DrawableIds.pipes_area_border;
        // highlighted picks the border drawable and is passed, together with highlightEnabled, to
        // both charts.
        if (highlighted) {
            i2 = DrawableIds.pipes_area_border_highlighted;
        }
        this.areaStyle = i2;
        if (this.leftView != null) {
            this.leftView.setOptions(highlighted, this.highlightEnabled);
        }
        if (this.rightView != null) {
            this.rightView.setOptions(highlighted, this.highlightEnabled);
        }
        this.laidOut = true;
        // In the layout editor, preview data is pushed so the charts and the area have something
        // to draw.
        if (isInEditMode()) {
            CursorState uiData = BaseBarChartView.createPreviewData();
            setUiData(uiData);
        }
    }

    private final Drawable getAreaBrdDrawable() {
        if (this.areaBorderDrawable == null) {
            this.areaBorderDrawable = new AtomicReference<>(ViewUtils.getDrawable(getContext(), this.areaStyle));
        }
        return this.areaBorderDrawable.get();
    }

    private final Drawable getAreaContentDrawable() {
        if (this.areaContentDrawable == null) {
            this.areaContentDrawable = new ColorDrawable(ViewUtils.getColor(getContext(), ColorRes.pipes_area_background));
        }
        return this.areaContentDrawable;
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // After inflation, children go into the area container instead of this layout.
        if (this.laidOut && this.areaContainer != null) {
            // A non-negative index is lowered by one before it reaches the container; -1 keeps its
            // append meaning.
            if (index >= 0) {
                index--;
            }
            this.areaContainer.addView(child, index, params);
            return;
        }
        super.addView(child, index, params);
    }

    @Override
    protected final int getLayoutId() {
        return LayoutIds.ui_sc_devices_ov_pipes_container_view;
    }

    /**
     * uiData is read without a null check, so a state must be supplied. The charts are updated
     * before the area background.
     */
    public final void setUiData(CursorState uiData) {
        if (this.leftView != null) {
            this.leftView.setUiData(uiData);
        }
        if (this.rightView != null) {
            this.rightView.setUiData(uiData);
        }
        // For example, otherCount 2 always needs an area. otherCount 1 needs one unless
        // highlighting is enabled and stage is 2, and otherCount 0 never does.
        boolean needsArea = uiData.otherCount > 1 || (uiData.otherCount > 0 && (!this.highlightEnabled || uiData.stage != 2));
        if (this.areaContainer != null) {
            Drawable background = null;
            if (needsArea) {
                // Stage 2 shows the border drawable and any other stage the solid background
                // colour; a null background clears it.
                background = uiData.stage == 2 ? getAreaBrdDrawable() : getAreaContentDrawable();
            }
            this.areaContainer.setBackgroundDrawable(background);
        }
    }
}
