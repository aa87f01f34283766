/*
 * Draws the right half of the pipe chart using only area drawables, one for each of the otherCount
 * areas. applyUiData adds up their unscaled widths into the desired size. onDraw paints them from
 * widest to narrowest: each one starts at the left padding and ends at a right edge that moves
 * left after every drawable. In stage 2, when the first history entry is an area, entry 0 uses the
 * start drawable instead of the mid one.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import de.zentedor.tools.ui.TabOrderedViewGroup;

import app.res.DrawableIds;

import app.device2.TreeNode.Cursor2.CursorState;

public final class UiScDevicesOvPipesRightView extends BaseBarChartView {
    public UiScDevicesOvPipesRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only preview setup happens here; this view reads no attributes of its own.
        initPipes();
    }

    private final void initPipes() {
        previewIfEditing();
    }

    @Override
    final void applyUiData(CursorState uiData) {
        int height = 0;
        int totalWidth = 0;
        // Height is set only when there is a history and at least one other area. A null state or
        // an empty history leaves both sizes at 0, apart from the selected minimum height.
        if (uiData != null) {
            int remainingChanges;
            if (uiData.history.size() > 0) {
                remainingChanges = uiData.otherCount;
            } else {
                remainingChanges = 0;
            }
            if (remainingChanges > 0) {
                height = Math.max(this.barHeight, 0);
                // Example: otherCount 3, stage 2, first history entry 2, start drawable 20 wide,
                // mid drawable 6 wide, baseHeight 10. The start area adds 20 and each of the other
                // two adds max(10, 6) = 10, 40 in all.
                if (uiData.stage == 2 && uiData.history.get(0).intValue() == uiData.stage) {
                    Drawable areaDrawableStart = getAreaDrawableStart();
                    if (areaDrawableStart != null) {
                        int iw = Math.max(this.baseHeight, Math.max(areaDrawableStart.getIntrinsicWidth(), 0));
                        if (iw > 0) {
                            totalWidth = iw;
                        }
                    }
                    remainingChanges--;
                }
                if (remainingChanges > 0) {
                    Drawable areaDrawableMid = getAreaDrawableMid();
                    if (areaDrawableMid != null) {
                        int iw = Math.max(this.baseHeight, Math.max(areaDrawableMid.getIntrinsicWidth(), 0));
                        if (iw > 0) {
                            totalWidth += iw * remainingChanges;
                        }
                    }
                }
            }
        }
        int desiredHeight;
        if (this.selected) {
            // A selected view is at least barWidth tall.
            desiredHeight = Math.max(this.barWidth, height);
        } else {
            desiredHeight = height;
        }
        this.desiredWidth = totalWidth;
        this.desiredHeight = desiredHeight;
    }

    @Override
    final int getAreaDrawableMidId() {
        return DrawableIds.pipes_right_area_mid;
    }

    @Override
    final int getAreaDrawableStartId() {
        return this.highlighted ? DrawableIds.pipes_right_area_start_highlighted : DrawableIds.pipes_right_area_start;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null && this.uiData != null) {
            int cw = getWidth() - TabOrderedViewGroup.getHorizontalPadding(this);
            int ch = getHeight() - TabOrderedViewGroup.getVerticalPadding(this);
            if (cw > 0 && ch > 0) {
                // len is the right edge of the next drawable; it starts at the full scaled content
                // width and steps left.
                float len = ((float) getPaddingLeft()) + this.widthScaled;
                float myLeft = (float) getPaddingLeft();
                float myTop = (float) getPaddingTop();
                float myBottom = myTop + (1.0f * ((float) ch));
                // Entries run from the highest index down, so the widest drawable is painted first
                // and each narrower one lies on top; entry 0 ends up on top.
                for (int index = this.uiData.otherCount - 1; index >= 0; index--) {
                    float scale;
                    Drawable areaDrawable;
                    if (index == 0 && this.uiData.stage == 2 && this.uiData.history.size() > 0 && this.uiData.history.get(0).intValue() == this.uiData.stage) {
                        areaDrawable = getAreaDrawableStart();
                        // The local scale holds the segment width, at least baseScaled. A null
                        // drawable or a non-positive width is skipped without moving len.
                        if (areaDrawable == null || !((scale = Math.max(this.baseScaled, ((float) Math.max(areaDrawable.getIntrinsicWidth(), 0)) * this.scale)) > 0.0f)) {
                            continue;
                        } else if (!this.selected) {
                            areaDrawable.setBounds((int) myLeft, (int) myTop, (int) len, (int) myBottom);
                            areaDrawable.draw(canvas);
                        }
                    } else {
                        areaDrawable = getAreaDrawableMid();
                        if (areaDrawable == null || !((scale = Math.max(this.baseScaled, ((float) Math.max(areaDrawable.getIntrinsicWidth(), 0)) * this.scale)) > 0.0f)) {
                            continue;
                        } else {
                            areaDrawable.setBounds((int) myLeft, (int) myTop, (int) len, (int) myBottom);
                            areaDrawable.draw(canvas);
                        }
                    }
                    len -= scale;
                }
            }
        }
    }
}
