/*
 * Lays out visible children as a grid of equal cells whose size is the largest child, with
 * optional column and line gaps. Measuring runs through the MeasurePhase states. A first pass
 * measures the children and collects row sizes and the largest cell. resolveContainerSize may then
 * shrink the cell width, and later the cell height, to the space on offer and remeasure; each
 * change costs one more pass until the phase is finished. computeChildPosition later reads the
 * cell size, column count and row count set during measuring to place each child, optionally
 * centering or right-aligning a partial last row.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.util2.MathUtils;
import app.res.StyleableIds;
import app.util.BitFlags;

@SuppressWarnings("WeakerAccess")
public final class CsIconListView extends AbstractPointLayout<CsIconListView.IconLayoutParams> {

	/**
	 * Steps of one measure cycle in order; resolveContainerSize compares ordinals, so each redraw
	 * step is taken at most once per cycle and the order of the constants matters.
	 */
	private enum MeasurePhase {
		mrMeasureInit,
		mrMeasureRedrawWidth,
		mrMeasureRedrawHeight,
		mrMeasureFinished
	}

	private static final int[] styleableAttrs = StyleableIds.iconListViewAttrs;

	/**
	 * Configured column count; setCols keeps it at 1 or more, and placement divides by it.
	 */
	private int cols = 0;
	private boolean canMinimizeChildHeight = true;
	private boolean removeEmptyCols = false;
	private boolean centerLastLine = false;
	private int colGap = 0;
	private int lineGap = 0;
	/**
	 * Limits how many rows count toward the measured height; Integer.MAX_VALUE means no limit.
	 */
	private int maxMeasureRows = Integer.MAX_VALUE;
	/**
	 * Columns used for sizing in the current cycle: cols, or fewer when removeEmptyCols is set and
	 * there are fewer visible children than columns.
	 */
	private int effectiveCols = 0;
	/**
	 * Rows needed for itemCount children in effectiveCols columns, rounded up.
	 */
	private int rowCount = 0;
	private int itemCount = 0;
	private int lastLineAlign = Gravity.LEFT;
	private int rowHeight = 0;
	private int rowWidth = 0;
	private int accumulatedHeight = 0;
	private int leftOffset = 0;
	/**
	 * Largest child width and height seen in the current pass, which every cell takes;
	 * resolveContainerSize may overwrite it with a size fitted to the available space.
	 */
	private final Point cellSize = new Point();
	/**
	 * Carried between measure passes, unlike the accumulators that resetContainerSize clears.
	 */
	private MeasurePhase measurePhase = MeasurePhase.mrMeasureInit;

	public static final class IconLayoutParams extends ViewGroup.LayoutParams {

		public IconLayoutParams(int pWidth, int pHeight) {
			super(pWidth, pHeight);
		}

		public IconLayoutParams(ViewGroup.LayoutParams pParams) {
			super(pParams);
		}

		public IconLayoutParams(AttributeSet pSet, Context pContext) {
			super(pContext, pSet);
		}
	}

	public CsIconListView(Context pContext, AttributeSet pSet) {
		super(pContext, pSet);
		readLayoutAttributes(ViewUtils.obtainStyledAttributes(getContext(), pSet, styleableAttrs));
	}

	private void readLayoutAttributes(TypedArray pAttributes) {
		// Attributes that are not present keep the field defaults, and the array is recycled even
		// if a read throws.
		if (pAttributes != null) {
			try {
				// Goes through setCols so that a value below 1 is raised to 1.
				setCols(pAttributes.getInt(StyleableIds.attrCols, cols));
				canMinimizeChildHeight = pAttributes.getBoolean(StyleableIds.attrCanMinimizeChildHeight, canMinimizeChildHeight);
				removeEmptyCols        = pAttributes.getBoolean(StyleableIds.attrRemoveEmptyCols, removeEmptyCols);
				centerLastLine         = pAttributes.getBoolean(StyleableIds.attrCenterLastLine, centerLastLine);
				maxMeasureRows         = pAttributes.getInt(StyleableIds.attrMaxMeasureRows, maxMeasureRows);
				colGap                 = pAttributes.getDimensionPixelSize(StyleableIds.attrColGap, colGap);
				lineGap                = pAttributes.getDimensionPixelSize(StyleableIds.attrLineGap, lineGap);
				lastLineAlign          = pAttributes.getInt(StyleableIds.attrLastLineAlign, lastLineAlign);
			}
			finally {
				pAttributes.recycle();
			}
		}
	}

	@Override
	protected final boolean checkChildLayoutParams(ViewGroup.LayoutParams pParams) {
		return pParams instanceof CsIconListView.IconLayoutParams;
	}

	@Override
	protected final boolean shouldMeasureChild(View pChild, int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// Children get their normal measurement only in the first pass; later passes rely on the
		// sizes resolveContainerSize forced on them.
		return (measurePhase == MeasurePhase.mrMeasureInit);
	}

	@Override
	protected final boolean isMeasureComplete() {
		return (measurePhase == MeasurePhase.mrMeasureFinished);
	}

	@Override
	protected final void resetContainerSize(Point pRet) {
		// Runs at the start of each measure pass: the per-pass accumulators and the cell size are
		// cleared, and a finished cycle restarts at the init phase.
		rowHeight = 0;
		rowWidth = 0;
		accumulatedHeight = 0;
		cellSize.set(0, 0);
		if (measurePhase == MeasurePhase.mrMeasureFinished) {
			measurePhase = MeasurePhase.mrMeasureInit;
		}
		// Item, column and row counts are fixed only on the init pass, so the redraw passes of the
		// same cycle use the same grid.
		if (measurePhase == MeasurePhase.mrMeasureInit) {
			itemCount = getVisibleChildCount();
			// Example: 2 visible children with cols 4 give effectiveCols 2; with 0 children it is
			// kept at 1.
			if (removeEmptyCols && (itemCount < cols)) {
				effectiveCols = Math.max(itemCount, 1);
			}
			else {
				effectiveCols = cols;
			}
			// Ceiling division: 7 items in 3 columns give 7 / 3 = 2 full rows plus 1 for the
			// remainder, so 3 rows.
			rowCount = ((MathUtils.remainderInt(itemCount, effectiveCols) > 0) ? 1 : 0) +
			           MathUtils.safeDivideInt(itemCount, effectiveCols);
		}
	}

	@Override
	protected final void accumulateChildSize(Point pContainer, View pChild, Point pItem, int pIndex) {
		// Called for each child in order; at each row start the finished row's height is added to
		// the running total, but only while the row index is below maxMeasureRows.
		if (isRowStart(pIndex)) {
			rowWidth = 0;
			if ((maxMeasureRows == Integer.MAX_VALUE) || ((pIndex / effectiveCols) < maxMeasureRows)) {
				accumulatedHeight += rowHeight;
			}
			rowHeight = 0;
			// A line gap is added before a new row only after the first row, below maxMeasureRows,
			// and while the row index counted in cols is under the number of full rows. With 7
			// children and 3 columns, index 3 adds a gap and index 6 does not, since 6 / 3 = 2 is
			// not below 7 / 3 = 2.
			if (((pIndex / cols) < (getVisibleChildCount() / cols)) && (pIndex >= cols) &&
			    ((pIndex / effectiveCols) < maxMeasureRows)) {
				accumulatedHeight += lineGap;
			}
		}
		// The cell grows to the largest width and height of any child so far.
		cellSize.set(Math.max(cellSize.x, pItem.x), Math.max(cellSize.y, pItem.y));
		
		rowWidth += pItem.x;
		rowHeight = Math.max(pItem.y, rowHeight);
		pContainer.x = Math.max(pContainer.x, rowWidth);
		pContainer.y = Math.max(pContainer.y, accumulatedHeight + rowHeight);
		// The gap is added after the width is recorded, so a row's trailing gap never counts
		// toward the container width.
		rowWidth += colGap;
	}

	@Override
	protected final void finalizeContainerSize(Point pContainer) {
		// Makes the container cover the uniform grid. For 3 columns of 40 px with an 8 px gap that
		// is 3*40 + 2*8 = 136 px wide, even if the raw rows were narrower.
		pContainer.set(Math.max(pContainer.x, getCalculatedInternWidth()), Math.max(pContainer.y, getCalculatedInternHeight()));
	}

	@Override
	protected final void resolveContainerSize(Point pContainer, int pLeft, int pTop, int pWidthMeasureSpec, int pHeightMeasureSpec) {
		// In diesem Spezialfall wird versucht, die Größe der Kinder den verfügbaren Maßen anzupassen.
		// Dadurch muss wahrscheinlich neu gemessen werden!
		if ((effectiveCols > 0) && (rowCount > 0) && (pLeft > 0) && (pTop > 0) && (pContainer.x > 0) &&
		    (pContainer.y > 0) && (cellSize.x > 0) && (cellSize.y > 0)) {
			boolean wChanged = false;
			boolean hChanged = false;
			// Width is refitted first and only once per cycle: with pLeft 300, 3 columns and an 8
			// px gap the cell becomes round((300 - 16) / 3) = 95.
			if ((measurePhase.ordinal() < MeasurePhase.mrMeasureRedrawWidth.ordinal()) && (pLeft < pContainer.x)) {
				// Neuer Versuch mit neuer Zellenbreite.
				cellSize.x = Math.round((pLeft - getCalculatedTotalColGap()) / (effectiveCols * 1.0f));
				measurePhase = MeasurePhase.mrMeasureRedrawWidth;
				wChanged = true;
			}

			// Height is refitted only in a pass where width did not change, sharing pTop among the
			// rows counted under maxMeasureRows; without canMinimizeChildHeight the new height is
			// taken only if it does not shrink the cell.
			if (!wChanged && (measurePhase.ordinal() < MeasurePhase.mrMeasureRedrawHeight.ordinal()) &&
			    (pTop < pContainer.y)) {
				// Wird die Höhe zu gut ausgenutzt?
				final int newHeight = Math.round((pTop - getTotalLineGap(getCalculatedRows())) / (getCalculatedRows() * 1.0f));
				if (canMinimizeChildHeight || (newHeight >= cellSize.y)) {
					cellSize.y = newHeight;
					measurePhase = MeasurePhase.mrMeasureRedrawHeight;
					hChanged = true;
				}
			}
			// No refit is left to try, so this pass is the last one.
			if (!wChanged && !hChanged) {
				measurePhase = MeasurePhase.mrMeasureFinished;
			}

			// Eine Neumessung beobachten!
			boolean again = false;
			int      cnt   = getChildCount();
			// Every visible child is measured again here; a child not accepted by the redraw
			// branches is forced to exactly the cell size.
			for (int n     = 0; n < cnt; ++n) {
				final View v = getChildAt(n);
				if (TabOrderedViewGroup.isVisible(v)) {
					boolean ok = false;
					if (measurePhase != MeasurePhase.mrMeasureFinished) {
						// After a width refit the child gets the new cell width as an exact spec
						// along with the parent's height spec, and this always asks for another
						// pass.
						if (wChanged) {
							// Als Maß wird die neue Zellenbreite mitgegeben.
							measureChildHeight(v, View.MeasureSpec.makeMeasureSpec(cellSize.x,
							                                                       View.MeasureSpec.EXACTLY),
							                   pHeightMeasureSpec);
							ok = true;
						}
						else
						if (hChanged) {
							// Messen der Breite mit der Zellenhöhe als Messmaß. Nur wenn das keine Überschreitung
							// erzeugt, gibt es keine weitere Messung.
							measureChildWidth(v, pWidthMeasureSpec,
							                  View.MeasureSpec.makeMeasureSpec(cellSize.y, View.MeasureSpec.EXACTLY));
							// Accepted only if the width measured under the exact cell height fits
							// the cell; otherwise the child is forced to the cell size below.
							ok = (v.getMeasuredWidth() <= cellSize.x);
						}
					}
					if (!ok) {
						v.measure(View.MeasureSpec.makeMeasureSpec(cellSize.x, View.MeasureSpec.EXACTLY),
						          View.MeasureSpec.makeMeasureSpec(cellSize.y, View.MeasureSpec.EXACTLY));
					}
					else {
						again = true;
					}
				}
			}
			// Returning before the phase is set to finished leaves isMeasureComplete false, so
			// another pass runs with the updated cellSize.
			if (again) return;
		}
		// Reached when the size checks fail or when no child asked for another pass.
		measurePhase = MeasurePhase.mrMeasureFinished;
	}

	private int getCalculatedInternWidth() {
		return (effectiveCols * cellSize.x) + getCalculatedTotalColGap();
	}

	private int getCalculatedInternHeight() {
		return (getCalculatedRows() * cellSize.y) + getTotalLineGap(getCalculatedRows());
	}

	private int getCalculatedTotalColGap() {
		return (effectiveCols > 1) ? ((effectiveCols - 1) * colGap) : 0;
	}

	/**
	 * Rows that count toward the height, capped by maxMeasureRows.
	 */
	private int getCalculatedRows() {
		return Math.min(rowCount, maxMeasureRows);
	}

	/**
	 * n rows have n - 1 gaps; 0 or 1 row has none.
	 */
	private int getTotalLineGap(int pRowCount) {
		return (pRowCount > 1) ? ((pRowCount - 1) * lineGap) : 0;
	}

	private boolean isRowStart(int pIndex) {
		// The effectiveCols check keeps the modulo from running with a column count of 0.
		return (effectiveCols > 0) && ((pIndex % effectiveCols) == 0);
	}

	@Override
	protected final void computeChildPosition(boolean pChanged, Rect pClient, View pChild,
			                                  Point pChildSize, Point pRet, int pIndex) {
		// Placement uses cols, not effectiveCols; each step to the right or down is one cell plus
		// one gap.
		int row = pIndex / cols;
		int col = pIndex % cols;
		// True only for a partial last row: with 6 children and 3 columns the rows are 0 and 1 and
		// 6 / 3 = 2, so no row qualifies; with 7 children, index 6 is in row 2 and qualifies.
		boolean lastRow = (row >= (getVisibleChildCount() / cols));
		int x = (col * cellSize.x) + (col * colGap);
		int y = (row * cellSize.y) + (row * lineGap);
		if (lastRow && !removeEmptyCols) {
			// The missing cells number cols - realCols. With 7 children, 3 columns, 40 px cells
			// and an 8 px gap that is 2 cells, so the shift is 2*8 + 2*40 = 96 px for right
			// alignment or 48 px when centered.
			int realCols = getVisibleChildCount() % cols;
			// centerLastLine takes precedence over lastLineAlign; right alignment is tested by its
			// gravity bits.
			if (centerLastLine || (lastLineAlign == Gravity.CENTER_HORIZONTAL)) {
				x += ((cols - realCols) * colGap + (cols - realCols) * cellSize.x) / 2;
			}
			else if (BitFlags.allBitsSet(lastLineAlign, Gravity.RIGHT)) {
				x += ((cols - realCols) * colGap + (cols - realCols) * cellSize.x);
			}
		}
		pRet.set(pClient.left + x, pClient.top + y);
	}

	@Override
	protected final void prepareLayout(boolean pChanged, Rect pClient) {
		rowHeight = pClient.top;
		rowWidth = 0;
		accumulatedHeight = 0;
		leftOffset = Math.max(0, (pClient.width() - getCalculatedInternWidth()) / 2);
	}

	@Override
	protected final void finishLayout(boolean pChanged, Rect pClient) {
	}

	@Override
	protected IconLayoutParams createDefaultParams() {
		return new IconLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected IconLayoutParams createLayoutParams(AttributeSet pAttributes) {
		return new IconLayoutParams(pAttributes, getContext());
	}

	@Override
	protected IconLayoutParams convertLayoutParams(ViewGroup.LayoutParams pParams) {
		return new IconLayoutParams(pParams);
	}

	public final void setCanMinimizeChildHeight(boolean pFlag) {
		canMinimizeChildHeight = pFlag;
	}

	public final void setCenterLastLine(boolean pFlag) {
		centerLastLine = pFlag;
	}

	public final void setColGap(float pGap) {
		setColGap(Math.round(pGap));
	}

	public final void setColGap(int pGap) {
		this.colGap = pGap;
	}

	public final int getCols() {
		// Never reports less than 1, even while cols still holds its initial 0.
		return Math.max(cols, 1);
	}

	/**
	 * @param pCols Maximale Anzahl der Kolloms. Gültige Werte beginnen bei 1.
	 */
	public final void setCols(int pCols) {
		this.cols = Math.max(pCols, 1);
	}

	public final void setLineGap(float pHeight) {
		setLineGap(Math.round(pHeight));
	}

	public final void setLineGap(int pGap) {
		this.lineGap = pGap;
	}

	public final void setMaxMeasureRows(int pCount) {
		maxMeasureRows = pCount;
	}

	/**
	 * @param pRemove Keine Beachtung leerer Kolloms in Hinsicht auf das berechnete Gesamtmaß.
	 */
	public final void setRemoveEmptyCols(boolean pRemove) {
		removeEmptyCols = pRemove;
	}
}
