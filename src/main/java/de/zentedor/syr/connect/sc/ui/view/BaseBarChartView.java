/*
 * Abstract base for bar chart views that turns styled attributes into bar geometry, lazily loads
 * two area drawables whose resource ids come from subclasses, and rescales that geometry to the
 * laid-out width. The constructor reads bar height and scale once. Chart data reaches subclasses
 * through applyUiData, which setUiData and setOptions call before requesting a new layout.
 * desiredWidth and desiredHeight feed the measuring base class and the scale in onLayout, but
 * nothing in this class assigns them, so they stay 0 unless a subclass does. In edit mode
 * previewIfEditing supplies a small fixed data set.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.device2.TreeNode;
import app.util.Assertions;
import app.util2.MathUtils;

import de.zentedor.tools.ui.MeasuredView;
import de.zentedor.tools.ui.TabOrderedViewGroup;
import de.zentedor.tools.ui.ViewUtils;

import java.util.concurrent.atomic.AtomicReference;

import app.res.StyleableIds;

public abstract class BaseBarChartView extends MeasuredView {

	private static final int[] ATTRIBUTES = StyleableIds.BaseBarChartView;

	/**
	 * Builds a fixed sample: two passes each record steps 0 and 2, giving four recorded steps,
	 * then depth 2 and stage 0 are set directly.
	 */
	static final TreeNode.Cursor2.CursorState createPreviewData() {
		TreeNode.Cursor2.CursorState data = new TreeNode.Cursor2.CursorState(new TreeNode.RootNode());
		for (int i = 0; i < 2; ++i) {
			data.recordStep(0);
			data.recordStep(2);
		}
		data.depth = 2;
		data.stage = 0;

		return data;
	}

	protected int barHeight = 0;
	protected int barWidth = 0;
	protected int totalWidth = 0;
	/**
	 * A null wrapper means the drawable still has to be loaded; setOptions resets both wrappers to
	 * null to force a reload.
	 */
	private AtomicReference<Drawable> startDrawable = null;
	private AtomicReference<Drawable> midDrawable = null;

	protected int baseHeight = 0;
	protected boolean highlighted = false;
	protected boolean selected = false;

	protected int desiredWidth = 0;
	protected int desiredHeight = 0;

	protected float scale = 0f;
	protected float midWidth = 0f;
	protected float startWidth = 0f;
	protected float offsetX = 0f;
	protected float baseScaled = 0f;
	protected float widthScaled = 0f;

	protected TreeNode.Cursor2.CursorState uiData = null;

	protected BaseBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(obtainStyledAttributes(attrs, ATTRIBUTES));
	}

	/**
	 * Bar height starts at -1, meaning unset, and scale starts at 3; a negative scale from XML is
	 * clamped to 0. The array is recycled in finally, so nothing may read it afterwards.
	 */
	private final void readAttributes(TypedArray a) {
		int barHeight = -1;
		float scale = 3f;

		if (a != null) try {
			int idCount = a.getIndexCount();
			for (int i = 0; i < idCount; ++i) {
				int attr = a.getIndex(i);
				if (attr == StyleableIds.BaseBarChartView_barHeight) {
					barHeight = a.getDimensionPixelSize(attr, barHeight);
				} else if (attr == StyleableIds.BaseBarChartView_barScale) {
					scale = Math.max(0f, a.getFloat(attr, scale));
				} else if (attr == StyleableIds.BaseBarChartView_highlighted) {
					this.highlighted = a.getBoolean(attr, this.highlighted);
				} else if (attr == StyleableIds.BaseBarChartView_selected) {
					this.selected = a.getBoolean(attr, this.highlighted);
				} else if (Assertions.ENABLED)
					Assertions.expectNotSame(this, "Unhandled Index: " + attr);
			}
		} finally {
			a.recycle();
		}

		// An unset or negative height falls back to 10dp converted to pixels.
		if (barHeight < 0)
			barHeight = ViewUtils.dpToPx(this, 10f);

		this.barHeight = barHeight;
		// Example: barHeight 30 px and scale 3 give barWidth 90 and totalWidth 30 + 2 * 90 = 210.
		this.barWidth = Math.round(barHeight * scale);

		this.totalWidth = this.barHeight + this.barWidth * 2;

		this.baseHeight = barHeight;
	}

	@Override
	protected final boolean includesPadding() {
		return true;
	}

	abstract void applyUiData(TreeNode.Cursor2.CursorState viewData);

	abstract int getAreaDrawableMidId();

	/**
	 * The wrapper is checked rather than its content, so a null drawable from the id is also
	 * cached until setOptions clears it.
	 */
	final Drawable getAreaDrawableMid() {
		if (this.midDrawable == null) {
			this.midDrawable = new AtomicReference<>(ViewUtils.getDrawable(this.getContext(), this.getAreaDrawableMidId()));
		}
		return this.midDrawable.get();
	}

	abstract int getAreaDrawableStartId();

	final Drawable getAreaDrawableStart() {
		if (this.startDrawable == null) {
			this.startDrawable = new AtomicReference<>(ViewUtils.getDrawable(this.getContext(), this.getAreaDrawableStartId()));
		}
		return this.startDrawable.get();
	}

	@Override
	protected final int getDesiredHeight() {
		return this.desiredHeight;
	}

	@Override
	protected final int getDesiredWidth() {
		return this.desiredWidth;
	}

	final void previewIfEditing() {
		if (this.isInEditMode()) {
			this.setUiData(createPreviewData());
		}
	}

	public final void setOptions(boolean highlighted, boolean selected) {
		boolean layout = false;
		boolean selectionChanged = false;

		if (this.highlighted != highlighted) {
			// Clearing both wrappers makes the next getter call reload from whatever ids the
			// subclass returns at that time.
			this.startDrawable = this.midDrawable = null;
			this.highlighted = highlighted;
			layout = true;
		}
		if (this.selected != selected) {
			this.selected = selected;
			selectionChanged = true;
			layout = true;
		}

		if (layout) {
			// Only a selection change reapplies the current data; a highlight change alone just
			// relayouts with reloaded drawables.
			if (selectionChanged)
				this.applyUiData(this.uiData);

			this.requestLayout();
		}
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The scale shrinks to fit but never enlarges: 300 px of width after padding against
		// desiredWidth 600 gives 0.5, and a wider view keeps 1. desiredWidth is floored at 1 so
		// the divisor is never zero.
		this.scale = Math.min(1f, MathUtils.safeDivideFloat(this.getWidth() - TabOrderedViewGroup.getHorizontalPadding(this), Math.max(this.desiredWidth,
				1)));
		this.midWidth = Math.max(this.barHeight * this.scale, 0f);
		// startWidth is the scaled total width and offsetX centres the scaled mid part inside it:
		// totalWidth 210 and barHeight 30 at scale 0.5 give startWidth 105, midWidth 15 and
		// offsetX (105 - 15) / 2 = 45.
		this.offsetX = Math.max(((this.startWidth = Math.max(this.totalWidth * this.scale, 0f)) - this.midWidth) / 2f, 0f);
		this.baseScaled = Math.max(this.baseHeight * this.scale, 0f);
		this.widthScaled = Math.max(this.desiredWidth * this.scale, 0f);
	}

	public final void setUiData(TreeNode.Cursor2.CursorState data) {
		// Identity check, so passing the same object again does nothing even if its contents
		// changed. Data is applied before it is stored, so applyUiData still sees the previous
		// value in uiData.
		if (this.uiData != data) {
			this.applyUiData(data);
			this.uiData = data;
			this.requestLayout();
		}
	}

}
