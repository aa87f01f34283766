/*
 * Draws the left half of the pipe chart: filled pipe bars for pipe entries of the history and area
 * drawables for area entries. applyUiData turns a cursor state into a desired size in unscaled
 * units. onDraw walks the history from its last entry to entry 0, moving a left edge rightward
 * from where the right-aligned content begins. The last entry therefore lands leftmost and entry 0
 * at the right. Pipe colour comes from a styled attribute and is fixed after construction. One
 * pipe may get a horizontal connector, which is drawn after the loop.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import de.zentedor.tools.ui.TabOrderedViewGroup;

import app.res.DrawableIds;
import app.res.StyleableIds;

import app.device2.TreeNode.Cursor2.CursorState;

import app.util.Assertions;

public final class UiScDevicesOvPipesLeftView extends BaseBarChartView {
    private static final int[] attrs = StyleableIds.UiScDevicesOvPipesLeftView;
    /**
     * A single fill paint reused by every draw call.
     */
    private final Paint paint = new Paint();
    /**
     * One RectF reused across draws so onDraw does not allocate; see obtainRect.
     */
    private RectF rectCache = null;

    public UiScDevicesOvPipesLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = obtainStyledAttributes(attrs, UiScDevicesOvPipesLeftView.attrs);
        readAttributes(a);
    }

    private final void readAttributes(TypedArray a) {
        int col = 0;
        if (a != null) {
            try {
                int N = a.getIndexCount();
                for (int i = 0; i < N; i++) {
                    int attr = a.getIndex(i);
                    if (attr == StyleableIds.UiScDevicesOvPipesLeftView_pipeColor) {
                        col = a.getColor(attr, col);
                    } else if (Assertions.ENABLED) {
                        Assertions.expectNotSame(this, "Unhandled Index: " + attr);
                    }
                }
            } finally {
                a.recycle();
            }
        }
        // A colour of 0, which is also what remains when the attribute is absent, falls back to
        // blue.
        if (col == 0) {
            col = Color.BLUE;
        }
        this.paint.setColor(col);
        this.paint.setStyle(Paint.Style.FILL);
        previewIfEditing();
    }

    private final RectF obtainRect() {
        if (this.rectCache == null) {
            this.rectCache = new RectF();
        } else {
            // Reset so coordinates from an earlier frame do not carry into the new rectangle.
            this.rectCache.setEmpty();
        }
        return this.rectCache;
    }

    @Override
    final void applyUiData(CursorState uiData) {
        int height = 0;
        int totalWidth;
        // A null state or an empty history gives a zero size, apart from the selected minimum
        // height.
        if (uiData != null && uiData.history.size() > 0) {
            height = Math.max(this.barHeight, 0);
            if (uiData.count > 0) {
                totalWidth = this.barWidth * uiData.count;
            } else {
                totalWidth = 0;
            }
            int remainingChanges = uiData.otherCount;
            if (remainingChanges > 0) {
                // When the first history entry is an area, it is sized from the start drawable in
                // stage 2 and from the mid drawable otherwise, each at least baseHeight wide. It
                // uses up one of the otherCount areas.
                if (uiData.history.get(0).intValue() == 2) {
                    if (uiData.stage == 2) {
                        Drawable areaDrawableStart = getAreaDrawableStart();
                        if (areaDrawableStart != null) {
                            int iw = Math.max(this.baseHeight, Math.max(areaDrawableStart.getIntrinsicWidth(), 0));
                            if (iw > 0) {
                                totalWidth += iw;
                            }
                        }
                    } else {
                        Drawable areaDrawableMid = getAreaDrawableMid();
                        if (areaDrawableMid != null) {
                            int iw = Math.max(this.baseHeight, Math.max(areaDrawableMid.getIntrinsicWidth(), 0));
                            if (iw > 0) {
                                totalWidth += iw;
                            }
                        }
                    }
                    remainingChanges--;
                }
                if (remainingChanges > 0) {
                    Drawable areaDrawableMid = getAreaDrawableMid();
                    if (areaDrawableMid != null) {
                        int iw = Math.max(this.baseHeight, Math.max(areaDrawableMid.getIntrinsicWidth(), 0));
                        // Further areas overlap the preceding pipe by barWidth when there are
                        // pipes, so only the rest adds width. Example: barWidth 10, count 3,
                        // otherCount 2, first entry an area, stage 0, mid drawable 8 wide,
                        // baseHeight 12. That gives 30 for the pipes, 12 for the first area and 12
                        // - 10 = 2 for the second, 44 in all.
                        int overlap = 0;
                        if (uiData.count > 0) {
                            overlap = this.barWidth;
                        }
                        int visibleWidth = iw - overlap;
                        if (visibleWidth > 0) {
                            totalWidth += visibleWidth * remainingChanges;
                        }
                    }
                }
            }
        } else {
            totalWidth = 0;
        }
        int desiredHeight;
        if (this.selected) {
            // A selected view is at least barWidth tall, even when no history gives it height.
            desiredHeight = Math.max(this.barWidth, height);
        } else {
            desiredHeight = height;
        }
        this.desiredWidth = totalWidth;
        this.desiredHeight = desiredHeight;
    }

    @Override
    final int getAreaDrawableMidId() {
        return DrawableIds.pipes_left_area_mid;
    }

    @Override
    final int getAreaDrawableStartId() {
        return this.highlighted ? DrawableIds.pipes_left_area_start_highlighted : DrawableIds.pipes_left_area_start;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null && this.uiData != null) {
            RectF pipeDestRect = null;
            int cw = getWidth() - TabOrderedViewGroup.getHorizontalPadding(this);
            int ch = getHeight() - TabOrderedViewGroup.getVerticalPadding(this);
            if (cw > 0 && ch > 0) {
                // Content is right-aligned: drawing starts widthScaled in from the right padding
                // edge and moves right as entries are drawn.
                float myLeft = ((float) getPaddingLeft()) + ((cw - this.widthScaled) * 1.0f);
                float myRight = ((float) getWidth()) - ((float) getPaddingRight());
                float myTop = (float) getPaddingTop();
                float myBottom = myTop + (1.0f * ((float) ch));
                // Index of the one pipe entry that can get the shortened pipe and connector; every
                // other pipe is drawn at full height.
                int historyCount = this.uiData.getFirstIndex();
                for (int index = this.uiData.history.size() - 1; index >= 0; index--) {
                    int kind = this.uiData.history.get(index).intValue();
                    switch (kind) {
                        case 0:
                            float pipeLeft = myLeft + this.offsetX;
                            float pipeRight = this.midWidth + pipeLeft;
                            if (this.startWidth > 0.0f) {
                                // Pipes are drawn only while startWidth is positive, but the left
                                // edge still advances when it is not.
                                if (index != historyCount || this.selected) {
                                    canvas.drawRect(pipeLeft, myTop, pipeRight, myBottom, this.paint);
                                } else {
                                    // pipeTop centres a square of side min(ch, midWidth)
                                    // vertically. For example, ch 40 and midWidth 10 give pipeTop
                                    // = myTop + 15 and pipeDestBottom = myTop + 25.
                                    float pipeTop = myTop + ((1.0f * ((float) ch)) - Math.min(1.0f * ((float) ch), this.midWidth)) / 2.0f;
                                    float pipeDestBottom = Math.min(myBottom, this.midWidth + pipeTop);
                                    // For that entry when not selected, depth 1 draws the pipe
                                    // only down to the centred square. Outside stage 2 it also
                                    // records a connector to the right edge; in stage 2 it draws
                                    // nothing. Depth 2 draws the full pipe, plus the same
                                    // connector outside stage 2. Other depths draw a plain full
                                    // pipe.
                                    switch (this.uiData.depth) {
                                        case 1:
                                            if (this.uiData.stage != 2) {
                                                canvas.drawRect(pipeLeft, myTop, pipeRight, pipeDestBottom, this.paint);
                                                pipeDestRect = obtainRect();
                                                pipeDestRect.set(pipeRight, pipeTop, myRight, pipeDestBottom);
                                                break;
                                            } else {
                                                break;
                                            }
                                        case 2:
                                            canvas.drawRect(pipeLeft, myTop, pipeRight, myBottom, this.paint);
                                            if (this.uiData.stage != 2) {
                                                pipeDestRect = obtainRect();
                                                pipeDestRect.set(pipeRight, pipeTop, myRight, pipeDestBottom);
                                                break;
                                            }
                                            break;
                                        default:
                                            canvas.drawRect(pipeLeft, myTop, pipeRight, myBottom, this.paint);
                                            break;
                                    }
                                }
                            }
                            // A pipe takes midWidth plus offsetX on each side.
                            myLeft = pipeRight + this.offsetX;
                            break;
                        case 1:
                            // A gap entry advances by the same width as a pipe without drawing.
                            myLeft += this.midWidth + (this.offsetX * 2.0f);
                            break;
                        case 2:
                            float areaWidth;
                            // Only entry 0 in stage 2 uses the start drawable. It is hidden while
                            // selected, but its width still counts.
                            if (index == 0 && this.uiData.stage == kind) {
                                Drawable areaDrawableStart = getAreaDrawableStart();
                                if (areaDrawableStart == null) {
                                    // continue leaves myLeft unchanged, so a missing drawable or a
                                    // zero width takes up no space.
                                    continue;
                                }
                                areaWidth = Math.max(this.baseScaled, ((float) Math.max(areaDrawableStart.getIntrinsicWidth(), 0)) * this.scale);
                                if (!(areaWidth > 0.0f)) {
                                    continue;
                                }
                                if (!this.selected) {
                                    // Area drawables span from the current left edge to the right
                                    // edge, so each later one is painted over the right part of
                                    // earlier ones.
                                    areaDrawableStart.setBounds((int) myLeft, (int) myTop, (int) myRight, (int) myBottom);
                                    areaDrawableStart.draw(canvas);
                                }
                            } else {
                                Drawable areaDrawableMid = getAreaDrawableMid();
                                if (areaDrawableMid == null) {
                                    continue;
                                }
                                // Areas other than entry 0 overlap the previous entry by offsetX.
                                // The mid drawable is drawn before the width check, so it appears
                                // even when its width is not positive.
                                areaWidth = Math.max(this.baseScaled, ((float) Math.max(areaDrawableMid.getIntrinsicWidth(), 0)) * this.scale) - (index == 0 ? 0.0f : this.offsetX);
                                areaDrawableMid.setBounds((int) myLeft, (int) myTop, (int) myRight, (int) myBottom);
                                areaDrawableMid.draw(canvas);
                                if (!(areaWidth > 0.0f)) {
                                    continue;
                                }
                            }
                            myLeft += areaWidth;
                            break;
                    }
                }
                // The connector is drawn last so it lies above any area painted after its pipe.
                if (pipeDestRect != null && !this.selected) {
                    canvas.drawRect(pipeDestRect, this.paint);
                }
            }
        }
    }
}
