/*
 * Lays out a grid of cells stored row by row in one flat list, with column widths given as
 * relative weights, and then draws it. layoutAt pads the last row, works out column widths and
 * start positions, measures the footer and the remaining rows, and then calls layoutRow once per
 * row. The counters cccLineStart, rIdx and y are shared with layoutRow, which may rewrite rIdx.
 * When a row does not fit, breakPage moves the later body rows into a continuation Table that
 * repeats the header and footer, and hands it to the parent through measureChild. layoutInto then
 * draws and removes cells from the front of the list, adding inner and outer border lines.
 */
package app.layout;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import app.util.AppContext;
import app.util.Assertions;

import app.util2.ArrayUtils;
import app.util2.EnumUtil;

import app.util3.FloatHolder;

import dordetia.ApiCaller;

import app.render.BorderType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static app.render.BorderType.btAll;
import static app.render.BorderType.btBottom;
import static app.render.BorderType.btInner;
import static app.render.BorderType.btInnerHorizontal;
import static app.render.BorderType.btInnerVertical;
import static app.render.BorderType.btLeft;
import static app.render.BorderType.btRight;
import static app.render.BorderType.btTop;
import static app.util.Assertions.ENABLED;
import static app.util2.MathUtils.maxFloat;
import static app.util2.MathUtils.maxInt;
import static app.util2.MathUtils.minFloat;
import static app.util2.MathUtils.minInt;
import static app.util2.MathUtils.minOfInts;
import static app.util2.MathUtils.safeDivideDouble;
import static app.util2.MathUtils.safeDivideFloat;
import static app.util2.MathUtils.safeDivideInt;
import static app.util2.StringUtils.lengthOrZero;

/**
 * The cells list is mutated throughout layout, by filler insertion, blank-row removal, dummy
 * replacement and page splitting. Every index calculation therefore reads its current size, not a
 * cached one.
 */
public final class Table extends StyledElement {
    /**
     * Private properties
     */
    private final List<LayoutElement> cells = new ArrayList<>();
    /**
     * Relative weights, not absolute widths: computeColumnWidths divides each one by their sum.
     * The list size is the column count. Copies made by the copying constructor share this same
     * list.
     */
    private List<Float> columnWidths = new ArrayList<>();
    private int headerRows = 0; //number of header rows
    private int footerRows = 0; //number of footer rows
    /**
     * Outer insets taken off the available width and height in layoutAt and resizeHeight, and
     * added back around the box in copyPadding.
     */
    private RectF padding2 = null; //outer padding of the table
    private EnumSet<BorderType> borders = null; //borders to be applied
    /**
     * Zero makes measureRemaining return only the footer height. Integer.MAX_VALUE, set by
     * removeRowLimit, means no limit.
     */
    private int maxRows = 0; //row limit used when measuring the remaining rows
    /**
     * hasBorder expands btInner to these two kinds.
     */
    private static final EnumSet<BorderType> INNER_BORDERS = EnumSet.of(btInnerHorizontal, btInnerVertical);

    /**
     * Constructors
     */

    protected Table() {
        // A single column with weight 100.
        this(100);
    }

    /**
     * A negative start makes a full copy of every cell, as copy() does. A start of zero or more
     * splits the source: body cells from start onward move here, and header and footer cells are
     * duplicated. Column widths, padding2 and borders are shared by reference, not cloned.
     */
    private Table(Table src, int start) {
        super(src);
        //copy important props
        if (src != null) {
            columnWidths = src.columnWidths;
            headerRows = src.headerRows;
            footerRows = src.footerRows;
            padding2 = src.padding2;
            borders = src.borders;
            maxRows = src.maxRows;
            //copy cells
            final int colCount = columnCount();
            // Header cells are limited by the source size and by start, so no header cell past the
            // split point is copied.
            final int hdrCnt = headerRows <= 0 ? 0 : minOfInts(headerRows * colCount, src.cells.size(), start);
            for (int i = 0; i < hdrCnt; i++) cells.add(src.cells.get(i).copy());
            // The number of footer cells to leave behind in the source. With whole header rows
            // already copied the modulo is zero. For example, 2 columns and 1 footer row give
            // 2*2-0 = 2.
            int ftrCnt = footerRows <= 0 ? 0 : footerRows * colCount - cells.size() % colCount;
            ftrCnt = maxInt(ftrCnt, 0);
            //copy unbreakables
            if (start < 0) {
                // A full copy takes header, body and footer cells alike, each cell copied with its
                // own copy().
                for (int i = 0; i < src.cells.size(); i++) cells.add(src.cells.get(i).copy());
            } else {
                //cells are moved out of the source, so the index stays put
                while (start < src.cells.size() - ftrCnt) {
                    cells.add(src.cells.get(start).copy());
                    src.cells.remove(start);
                }
            }
            //copy footer
            if (footerRows > 0 && start >= 0) {
                // Duplicates the source's trailing footer cells so the continuation ends with its
                // own footer. minInt guards a source that holds fewer cells than ftrCnt.
                final int cellCnt = src.cells.size();
                for (int i = cellCnt - minInt(ftrCnt, cellCnt); i < cellCnt; i++)
                    cells.add(src.cells.get(i).copy());
            }
        } else columnWidths = new ArrayList<>();
    }

    /**
     * A zero-length weight array falls back to one column of weight 100. Otherwise the weights are
     * stored as given.
     */
    protected Table(final float... colWidths) {
        //specified columns
        final float[] cols = ArrayUtils.floatLength(colWidths) == 0 ? new float[]{100} : colWidths;
        for (int i = 0; i < cols.length; i++) columnWidths.add(cols[i]);
    }

    /**
     * Private methods
     */

    private final boolean isHeaderRow(final int row) {
        return row < headerRows;
    }

    /**
     * A cell ends a row when it sits in the last column. With lastRow set, the final cell in the
     * list also counts. For example, with 3 columns, indexes 2, 5 and 8 end rows.
     */
    private final boolean isRowEnd(final int cellIdx, final int colCnt, boolean lastRow) {
        return (lastRow && cellIdx == cells.size() - 1) || (cellIdx + 1) % colCnt == 0;
    }

    /**
     * Checks cells from cellIdx up to cellIdx+cnt-1, clamped to the list size. The result stays
     * true only while every cell has visible set, which is how this class marks its EmptyCell
     * fillers. An empty range yields true.
     */
    private final boolean isEmptyRange(int cellIdx, int cnt) {
        cnt = minInt(cnt + cellIdx, cells.size());
        boolean result = true;
        while (result && cellIdx < cnt) {
            result = result && cells.get(cellIdx).visible ? true : false;
            cellIdx++;
        }
        return result;
    }

    /**
     * Lays out only the footer rows in measuring mode: fittingPage is true, so there is no page
     * breaking, and the minimum height is Float.MAX_VALUE, so no row forces a break. It returns
     * their accumulated height plus one separator. With no footer rows it returns 0.
     */
    private final float measureFooter(StyledElement parent, float width, float height, boolean fittingPage,
                                      Point deviceRes, String cellPrefix, ApiCaller progressHandler,
                                      int maxLinesPerCell, boolean clipped, int boderSize, int colCnt, float[] colWidths, float[] colStart)
            throws InterruptedException {
        float result = 0;
        if (footerRows > 0) {
            PointF oLeftTop = new PointF(columnWidthAt(colStart, 0), 0);
            AtomicInteger cellIdx = new AtomicInteger(maxLinesPerCell);
            FloatHolder y = new FloatHolder(0f);
            final int cntRows = rowCount();
            // The first footer row. It is clamped to 0 when the table has fewer rows than
            // footerRows.
            AtomicInteger rIdx = new AtomicInteger(maxInt(cntRows - footerRows, 0));
            while (rIdx.get() < cntRows) {
                layoutRow(width, height, oLeftTop, parent, true, fittingPage, deviceRes, cellPrefix,
                        progressHandler, clipped, 0, 0, boderSize, Float.MAX_VALUE,
                        colCnt, colWidths, colStart, cellIdx, rIdx, y);
                rIdx.incrementAndGet();
            }
            result = y.getValue() + boderSize;
        }
        return result;
    }

    /**
     * Measures the rows that fall under the maxRows limit and adds footerHeight. layoutRow uses
     * the result on the first row to decide whether the table must start on a fresh page.
     */
    private final float measureRemaining(StyledElement parent, float width, float height, boolean fittingPage,
                                         Point deviceRes, String cellPrefix, ApiCaller progressHandler,
                                         int maxLinesPerCell, boolean clipped, int boderSize, int colCnt, float[] colWidths, float[] colStart, float footerHeight)
            throws InterruptedException {
        float result = footerHeight;
        if (maxRows > 0) {
            // Integer.MAX_VALUE is kept as is, because adding header and footer rows to it would
            // overflow. For example, maxRows 5 with 1 header and 1 footer row gives a limit of 7.
            // In a 20-row table rowCnt is then 7-1 = 6: the header plus 5 body rows.
            final int rowLIMIT = maxRows < Integer.MAX_VALUE ? (maxRows + headerRows + footerRows) : Integer.MAX_VALUE;
            final int rowCnt = minInt(rowCount(), rowLIMIT) - footerRows;
            if (rowCnt > 0) {
                //measure rows up to the limit
                PointF oLeftTop = new PointF(columnWidthAt(colStart, 0), 0);
                AtomicInteger cellIdx = new AtomicInteger(maxLinesPerCell);
                FloatHolder y = new FloatHolder(0f);
                AtomicInteger rIdx = new AtomicInteger(0);
                while (rIdx.get() < rowCnt) {
                    layoutRow(width, height, oLeftTop, parent, true, fittingPage, deviceRes, cellPrefix,
                            progressHandler, clipped, 0, 0, boderSize, Float.MAX_VALUE,
                            colCnt, colWidths, colStart, cellIdx, rIdx, y);
                    rIdx.incrementAndGet();
                }
                result = y.getValue() + footerHeight;
                // footerHeight already includes one separator from measureFooter, so one is taken
                // off here to avoid counting it twice.
                if (footerRows > 0) result = result - boderSize;
            }
        }
        return result;
    }

    /**
     * Lays out the row at rIdx and reports back through the shared holders. cellIdx is the page
     * counter compared with each cell's lineCount. rIdx may be rewritten to skip or resume rows,
     * and the caller increments it afterwards. y is the running vertical offset that each
     * committed row extends.
     */
    private final void layoutRow(final float width, final float H, PointF oLeftTop,
                                 StyledElement parent, final boolean fittingPage, final boolean lastRow,
                                 Point deviceRes, String cellPrefix, ApiCaller progressHandler,
                                 final boolean clipped, final float footerHeight, final float remainingHeight,
                                 final int boderSize, final float minHeight48, final int colCnt, final float[] colWidths,
                                 final float[] colStart,
                                 AtomicInteger cellIdx, AtomicInteger rIdx, FloatHolder y)
            throws InterruptedException {
        //--------------
        if (oLeftTop == null) oLeftTop = new PointF(0, 0);
        // A null holder is replaced by a fresh one, but any change made to it then stays local to
        // this call.
        if (cellIdx == null) cellIdx = new AtomicInteger(0);
        if (rIdx == null) rIdx = new AtomicInteger(0);
        if (y == null) y = new FloatHolder(0);
        //--------
        final int rowCnt = rowCount(); //get total # of rows coming from this table
        // A top-level table in a non-measuring pass records the current page counter as its own
        // lineCount.
        if (parent == null && !fittingPage) {
            lineCount = cellIdx.get(); //set current line count
            if (ENABLED) Assertions.expectSame(this, "measure page " + cellIdx);
        }
        // Without a parent, every row starts on a fresh page: the origin and y are reset, and the
        // padding2 offset is applied again.
        if (parent == null) {
            if (ENABLED) Assertions.expectSame(this, "new page");
            oLeftTop.set(0, 0);
            y.setValue(0f);
            if (padding2 != null) {
                oLeftTop.x += padding2.left;
                oLeftTop.y += padding2.top;
            }
        }
        // Index of the row's first cell. For example, row 2 of a 3-column table starts at cell 6.
        final int lineStart = rIdx.get() * colCnt - 0;
        // lastRow is passed as isFirstRow's fittingPage argument. Every row of a top-level table
        // is unbreakable. Otherwise, when lastRow is set, the header rows and the first row after
        // them are unbreakable.
        final boolean notBreakable = isFirstRow(lastRow, rIdx.get(), parent);
        final boolean hdrRow = isHeaderRow(rIdx.get()),//true if it's a header row
                ftrRow = isInFooter(parent, rIdx.get(), rowCnt); //true if it's a footer row

        //----------
        final float top = topOffset(y.getValue());
        //H is height of page
        float clearH = !fittingPage ? computeTop(ftrRow, top, oLeftTop.y, H, footerHeight) : H;
        // The tallest cell height in this row. It becomes the row height and the amount added to
        // y.
        float maxColH = 0;
        String colLabel = null;
        boolean breakPage = false;
        PointF colRef = new PointF(0, 0); //reference point for columns
        int colIdx; //cell index after the processed part of the row
        // On the first row of a real layout pass, if the measured remaining rows are taller than
        // the page, the break happens before any cell is laid out. colIdx then points past this
        // row.
        if (!fittingPage && rIdx.get() == 0 && !(remainingHeight <= H)) {
            //remaining rows don't fit: break before the first row
            breakPage = true;
            colLabel = cellLabel(parent, rIdx.get(), 0, lineStart, colCnt, cellIdx.get(), cellPrefix);
            colIdx = lineStart + colCnt;
        } else if (clearH > 0) {
            // The loop stops after colCnt cells, at the end of the list, or once a break is
            // flagged.
            colIdx = lineStart;
            for (int tLoop = 0; !breakPage && colIdx >= 0 && colIdx < cells.size() &&
                    tLoop < colCnt; colIdx++, tLoop++) {
                //----
                final LayoutElement cell = cells.get(colIdx);
                colLabel = cellLabel(parent, rIdx.get(), tLoop, colIdx, colCnt, cellIdx.get(), cellPrefix);
                //check if cell was already rendered
                if (cell.lineCount <= cellIdx.get()) {
                    // A cell is laid out only when its lineCount does not exceed the current page
                    // counter. A cell that belongs to a later page flags a break instead.
                    colRef.x = columnWidthAt(colStart, tLoop);
                    colRef.y = top; //aprox top offset
                    // cellOffset lets the last column stretch to the table's right edge.
                    cell.layoutAt(cellOffset(colWidths, colIdx, tLoop, colCnt, colRef.x, oLeftTop.x, width),
                            clearH, colRef, this, fittingPage, notBreakable, deviceRes, colLabel,
                            progressHandler, cellIdx.get(), clipped);

                    //----------
                    rIdx.set(rowStartIndex(colIdx)); //recalculate row index
                    // Laying out a cell can insert cells through measureChild. So the row index is
                    // recomputed from colIdx, and the index is checked against the current size
                    // again.
                    if (colIdx < cells.size()) {
                        //pass clear height to existing cells only
                        cell.resizeHeight(clearH);
                        // A cell without content is swapped for a visible EmptyCell that keeps its
                        // lineCount, so later passes treat it as filler.
                        LayoutElement curCell = cell.hasContent() ? cell : replaceWithDummy(colIdx, cell.lineCount);
                        //-------
                        final float thisH = curCell.copyPadding().height();
                        if (thisH > maxColH) maxColH = thisH; //save biggest column height
                    }
                    //------------
                } else breakPage = true;
            }
        } else {
            // clearH is zero or negative, so there is no vertical room left. The whole row is
            // skipped and a break is flagged.
            colLabel = cellLabel(parent, rIdx.get(), 0, lineStart, colCnt, cellIdx.get(), cellPrefix);
            colIdx = lineStart + colCnt;
            breakPage = true; //no room left on this page
        }
        //--------------------
        boolean commit = true;
        // Only body rows can be dropped as blank. Header and footer rows are kept even when they
        // are empty or have zero height.
        if (!breakPage && !hdrRow && !ftrRow) {
            if (isEmptyRange(lineStart, colCnt) || maxColH <= 0) {
                //skip the blank row
                rIdx.set(rowStartIndex(removeEmptyRow(lineStart, colCnt) + 1) - 1);
                commit = false;
            }
        }
        //----
        if (commit) {
            //update row height
            final float rH = computeRowHeight(maxColH, lineStart, colCnt);
            // rH is the smallest bottom edge among the row's resized cells. If it lies below
            // minHeight48, the page bottom computed in layoutAt, the row breaks. Footer rows never
            // force a break this way.
            breakPage = breakPage || !ftrRow && (rH > minHeight48);
        }
        //--------------------
        if (commit && !fittingPage && breakPage) {
            //create new Table starting at last line break
            AtomicInteger startAt = new AtomicInteger(colIdx);
            // breakPage moves the rows from lineStart into a continuation. It then points startAt
            // at the last cell before the footer, so after the caller's increment layout resumes
            // at the first footer row. For example, 4 rows, 3 columns and 1 footer give 8, which
            // is row 2, so row 3 is next.
            breakPage(parent, ftrRow, colLabel, lineStart, cellIdx.get(), colCnt, minHeight48, startAt);
            rIdx.set(rowStartIndex(startAt.get())); //recalculate row index
            commit = false;
        }
        //------
        if (commit) {
            // A committed row adds its height, plus one inner separator unless it is the table's
            // last row.
            y.setValue(y.getValue() + maxColH);
            if (rIdx.get() < rowCount() - 1) {
                y.setValue(y.getValue() + boderSize); //add separator
            }
        }
        // For a top-level real pass, the background style may add or remove cells, so rIdx is
        // shifted by the change in cell count. The page counter then advances, because each such
        // row was placed on its own page.
        if (!fittingPage && parent == null) {
            if (backgroundStyle != null && hasContent()) {
                final int cntPre = cells.size();
                backgroundStyle.accept(this, progressHandler);
                final int cntPost = cells.size();
                //-----
                rIdx.set(rIdx.get() - (cntPre - cntPost));
            }
            cellIdx.incrementAndGet();
        }
        // Lets cancellation take effect after each row, by throwing InterruptedException.
        progressHandler.checkInterrupted();
        //~~~~~~~~
    }

    /**
     * Removes the range from its last cell backwards, so the indexes still to be removed stay
     * valid. It returns the index just before lineStart, which layoutRow uses to revisit the row
     * slot.
     */
    private final int removeEmptyRow(final int lineStart, final int colCnt) {
        //remove unused available rows
        if (ENABLED) {
            Assertions.expectSame(this, "remove empty line (" + colCnt + " cols)");
        }
        final int stop = minInt(colCnt + lineStart, cells.size()) - 1;
        int k = stop;
        while (lineStart <= k) {
            if (ENABLED) {
                Assertions.expectSame(this, "remove cell");
            }
            cells.remove(k);
            k--;
        }
        return k;
    }

    /**
     * With copy set, the given rectangle itself is stored. Otherwise a new RectF copied from it is
     * stored. A null clears padding2 either way.
     */
    private final void setPaddingRect(RectF r, boolean copy) {
        padding2 = copy || r == null ? r : new RectF(r);
    }

    /**
     * Sets every cell in the row to maxColH. The value returned is the smallest bottom padding
     * of the row's cells.
     */
    private final float computeRowHeight(float maxColH, int lineStart, int colCnt) {
        // Clamped to the list size, so a short final row touches only the cells it has. An empty
        // range returns 0.
        final int endIdx = minInt(colCnt + lineStart, cells.size());
        final int rowStart = lineStart;
        float minBottomPadH = 0;
        while (lineStart < endIdx) {
            // Every cell in the row is given the tallest cell's height, so the row's cells end up
            // with one common height.
            cells.get(lineStart).setHeight(maxColH, true);
            float hPad = cells.get(lineStart).padding.bottom;
            //------
            if (lineStart == rowStart) minBottomPadH = hPad;
            else minBottomPadH = minFloat(minBottomPadH, hPad);
            lineStart++;
        }
        return minBottomPadH;
    }

    /**
     * With a parent and a non-footer row, builds the continuation Table and places it after this
     * one through parent.measureChild. The continuation's lineCount is set one past the current
     * page counter, so it lands on the next page. Footer rows never split. Without a parent,
     * padding.bottom is clamped to the page bottom instead.
     */
    private final boolean breakPage(StyledElement parent, boolean ftrRow, String colLabel,
                                    int lineStart, int cellIdx, int colCnt, float minHeight48, AtomicInteger startAt) {
        boolean commit = false;
        if (parent != null) {
            if (!ftrRow) {
                if (ENABLED) {
                    Assertions.expectSame(this, "Page Break at line: " + colLabel);
                }
                LayoutElement next = new Table(this, lineStart);
                parent.measureChild(this, next);
                next.lineCount = cellIdx + 1;
                if (startAt != null) {
                    startAt.set(maxInt((rowCount() - footerRows) * colCnt - 1, -1));
                }
                //------
                commit = true;
            } //else can't break: it's footer
        } else {
            //no parent: the table can't be broken
            padding.bottom = minHeight48;
        }
        //~~~~~~
        return commit;
    }

    /**
     * Appends visible EmptyCells until the count is a whole number of rows. For example, 7 cells
     * in 3 columns get 2 fillers. Zero columns skips the loop, which avoids a modulo by zero.
     */
    private final void fillToRowEnd(final int colCnt) {
        if (colCnt > 0) while (cells.size() % colCnt > 0) {
            final LayoutElement cE = new EmptyCell();
            cE.visible = true;
            cells.add(cE);
        }
    }

    /**
     * The border size helpers all use the min width as stroke width, and return 0 when that border
     * kind is off.
     */
    private final int bottomBorderSize() {
        return hasBottomBorder() ? getMinWidth() : 0;
    }

    private final int innerHorizontalSpacing() {
        return hasInnerHorizontalBorder() ? getMinWidth() : 0;
    }

    private final int innerVerticalSpacing() {
        return hasInnerVerticalBorder() ? getMinWidth() : 0;
    }

    /**
     * Each gap between adjacent columns takes one vertical stroke. For example, 4 columns with
     * stroke 2 give 6. It is clamped to 0 when there are no columns.
     */
    private final int totalInnerSpacing() {
        return maxInt((columnCount() - 1) * innerVerticalSpacing(), 0);
    }

    private final int leftBorderSize() {
        return hasLeftBorder() ? getMinWidth() : 0;
    }

    private final int rightBorderSize() {
        return hasRightBorder() ? getMinWidth() : 0;
    }

    private final int topBorderSize() {
        return hasTopBorder() ? getMinWidth() : 0;
    }

    /**
     * Splits the inner width in proportion to the weights and rounds each share up to 0.01. For
     * example, weights 1 and 3 with width 200, padding 20 and no inner spacing give 180: 45 and
     * 135. Rounding up can make the sum slightly larger than the inner width.
     */
    private final float[] computeColumnWidths(final float width) {
        // Both the horizontal padding and the inner spacing are taken from the width.
        final float innerW = width - horizontalPadding() - totalInnerSpacing();
        final float total = totalWidth();

        int idx = 0;
        float[] result = new float[columnWidths.size()];

        for (float w : columnWidths) {
            final double ww = safeDivideDouble(1.0d * w, total);
            result[idx] = (float) (Math.ceil(ww * innerW * 100) / 100);
            idx++;
        }
        //-------
        return result;
    }

    /**
     * An index outside the array yields 0 rather than throwing.
     */
    private final static float columnWidthAt(float[] arr, final int idx) {
        final float result;
        if (idx < ArrayUtils.floatLength(arr)) result = arr[idx];
        else result = 0;
        return result;
    }

    private final float topOffset(float y) {
        return padding.top + y;
    }

    /**
     * Ordinary cells get their column width. A cell that ends its row gets whichever is wider:
     * that width, or the distance to the right edge. For example, oLeftX 10, width 300, x 250 and
     * column width 40 give max(40, 60) = 60.
     */
    private final float cellOffset(final float[] arr, final int cellIdx, final int tLoop,
                                   final int colCnt, final float x, final float oLeftX,
                                   final float width) {
        final float w = tLoop < ArrayUtils.floatLength(arr) ? arr[tLoop] : 0;
        return (isRowEnd(cellIdx, colCnt, false)) ? maxFloat(w, oLeftX + width - x) : w;
    }

    private final int columnCount() {
        return columnWidths.size();
    }

    private final int rowCount() {
        final int cc = cells.size();
        if (cc > 0) {
            final int colCnt = columnCount();
            // The cell count is rounded up to whole rows. For example, with 7 cells and 3 columns
            // the result is (7+2)/3 = 3, so a partial row is always counted.
            return (cc + colCnt - 1) / colCnt;
        } else return 0;
    }

    /**
     * Builds a label for progress and debug messages. For example, row 2, first of 3 columns, with
     * prefix "t" gives "t.r2c[1/3]". A single column uses "r" plus the cell index when there is a
     * parent, and "p" plus the page counter when there is not.
     */
    private final static String cellLabel(StyledElement parent, int rowIdx, int tLoop, int cellIdx,
                                          int colCnt, int cellId, String cellPrefix) {
        String result = (colCnt > 1) ? "r" + rowIdx + "c[" + (tLoop + 1) + "/" + colCnt + "]" :
                (parent != null ? "r" + cellIdx : "p" + cellId);
        //prepend prefix
        if (lengthOrZero(cellPrefix) > 0) result = cellPrefix + "." + result;
        return result;
    }

    private final int columnIndex(int cellIdx) {
        return cellIdx % columnCount();
    }

    /**
     * Despite its name, this returns the row number. For example, cell 7 in 3 columns gives
     * (7-1)/3 = 2.
     */
    private final int rowStartIndex(int cellIdx) {
        final int colCnt = columnCount();
        return safeDivideInt(cellIdx - cellIdx % colCnt, colCnt);
    }

    /**
     * Vertical room left below the current row. Non-footer rows also reserve the footer's height.
     * For example, H 800, top 120, favg 20 and footer 50 give 800-100-50 = 650.
     */
    private final static float computeTop(boolean ftrRow, final float top, final float favg, final float H, final float footerHeight) {
        float result = H - (top - favg);
        return !ftrRow ? result - footerHeight : result;
    }

    /**
     * Starts from the weighted widths. Clipped cells are laid out in measuring mode, and their
     * column keeps the widest result. A non-clipped cell resets its column to the weighted width.
     * When any cell was clipped, narrower columns give their unused width to the columns that kept
     * full width.
     */
    private final float[] fitColumnWidths(final float width, float H, final boolean fittingPage, Point deviceRes,
                                          String cellPrefix, ApiCaller progressHandler, final int fIdx)
            throws InterruptedException {
        float[] result = new float[columnWidths.size()];
        final float[] ecws = computeColumnWidths(width);
        final int cellCnt = cells.size();
        PointF leftTop = new PointF(0, 0);
        int ccnt = 0;
        for (int cellIdx = 0; cellIdx < cellCnt; cellIdx++) {
            int tLoop = columnIndex(cellIdx);
            // Clipped cells are measured with fittingPage true at the weighted column width, and
            // then fitted to height H.
            if (cells.get(cellIdx).clipped) {
                ccnt += 1;
                cells.get(cellIdx).layoutAt(ecws[tLoop], H, leftTop, this, true, fittingPage, deviceRes, cellPrefix,
                        progressHandler, fIdx, cells.get(cellIdx).clipped);
                cells.get(cellIdx).resizeHeight(H);
                //---------
                final float ww = cells.get(cellIdx).padding.width();
                if (ww > result[tLoop]) result[tLoop] = ww;
            } else {
                result[tLoop] = ecws[tLoop];
            }
        }
        //--------------
        if (ccnt > 0) {
            int vcCount = 0;
            float needW = 0;
            for (int z = 0; z < result.length; z++) {
                // A column is never wider than its weighted share. Shortfalls are summed in needW,
                // and full-width columns are counted in vcCount.
                if (result[z] > ecws[z]) result[z] = ecws[z]; //limit to ecw
                if (result[z] < ecws[z]) needW += ecws[z] - result[z];
                else vcCount += 1;
            }
            if (vcCount > 0) {
                //tight width in remaining columns
                float avgW = safeDivideFloat(needW, vcCount);
                int lastOKC = -1;
                for (int z = 0; z < result.length; z++) {
                    if (result[z] >= ecws[z]) {
                        //apply tight
                        result[z] += avgW;
                        needW = minFloat(needW - avgW, 0); //adjust needW
                        lastOKC = z;
                    }
                }
                if (needW > 0 && lastOKC >= 0) {
                    result[lastOKC] = result[lastOKC] + needW;
                }
            } else result = ecws;
        } else result = ecws;
        //-------
        return result;
    }

    private final float totalWidth() {
        float result = 0;
        for (float w : columnWidths) result = result + w;
        return result;
    }

    /**
     * Column starts run from the left bound plus the left padding, each advancing by the column
     * width plus one inner vertical stroke. For example, start 21 with widths [45,135] and stroke
     * 2 gives 21 and 68. As a side effect, the table is widened to reach past its last column.
     */
    private final float[] computeColumnPositions(float[] colWidths) {
        final RectF bounds2R = getBounds();
        //---------
        final int count = ArrayUtils.floatLength(colWidths);
        float[] colsStartX = new float[count];

        float nextStartX = bounds2R.left + padding.left;
        int iSW = innerVerticalSpacing();

        for (int q = 0; q < colsStartX.length; q++) {
            colsStartX[q] = nextStartX;
            nextStartX += colWidths[q] + iSW;
        }
        //============
        float maxRightX = nextStartX; //x after the last column
        setWidth(maxFloat(padding.width(), maxRightX - padding.left + bounds2R.right));
        //
        return colsStartX;
    }

    /**
     * Without a stroke width (hasMinWidth false), no border is drawn. btAll turns on every kind,
     * and btInner turns on both inner kinds.
     */
    private final boolean hasBorder(final BorderType b) {
        return hasMinWidth() && b != null && (EnumUtil.containsInSet(btAll, borders) ||
                EnumUtil.containsInSet(b, borders) ||
                (EnumUtil.containsInSet(btInner, borders) && EnumUtil.containsInSet(b, INNER_BORDERS)));
    }

    private final boolean hasBottomBorder() {
        return hasBorder(btBottom);
    }

    private final boolean hasInnerHorizontalBorder() {
        return hasBorder(btInnerHorizontal);
    }

    private final boolean hasInnerVerticalBorder() {
        return hasBorder(btInnerVertical);
    }

    private final boolean hasLeftBorder() {
        return hasBorder(btLeft);
    }

    private final boolean hasRightBorder() {
        return hasBorder(btRight);
    }

    private final boolean hasTopBorder() {
        return hasBorder(btTop);
    }

    /**
     * A negative index returns null and changes nothing. Otherwise the cell is replaced in place
     * by a visible EmptyCell that keeps the given lineCount, so the list size and the row
     * alignment stay the same.
     */
    private final LayoutElement replaceWithDummy(final int index, final int lineCount) {
        LayoutElement result = null;
        if (index >= 0) {
            if (ENABLED) Assertions.expectSame(this, "replace cell with dummy");
            cells.remove(index);
            result = new EmptyCell();
            result.visible = true;
            result.lineCount = lineCount;
            //------
            cells.add(index, result);
        }
        return result;
    }

    /**
     * Called with layoutRow's lastRow flag as fittingPage. With headerRows 2 and the flag set,
     * rows 0, 1 and 2 qualify.
     */
    private final boolean isFirstRow(final boolean fittingPage, int row, StyledElement parent) {
        return parent == null || (fittingPage && row < headerRows + 1);
    }

    /**
     * A top-level table has no footer rows in this sense, so its last rows can still break.
     */
    private final boolean isInFooter(StyledElement parent, int row, int rowCnt) {
        return parent != null && row >= rowCnt - footerRows;
    }

    /**
     * Protected methods
     */

    @Override
    protected final boolean attach(LayoutElement _child, boolean allowEmpty) {
        // A null child with allowEmpty becomes an EmptyCell. Adding the table to itself becomes an
        // EmptyCell or is refused, depending on allowEmpty. A child the list already contains is
        // added as a copy. Returns true only when a cell was appended.
        LayoutElement child = _child;
        if (child == null && allowEmpty) child = new EmptyCell();
        else if (child == this) {
            child = allowEmpty ? new EmptyCell() : null;
            if (ENABLED) {
                Assertions.expectNotSame(this, "Couldn't add a cell to himself (child == parent)");
            }
        }
        if (child != null) {
            if (cells.indexOf(child) >= 0) {
                if (ENABLED) {
                    Assertions.expectSame(this, "Element already in List. It will be copied.");
                }
                child = child.copy();
            }
            cells.add(child);
            return true;
        } else return false;
    }

    /**
     * Places next in the same column one row below cell. For example, cell 4 of 3 columns (row 1,
     * column 1) targets index 7. Past the end of the list, blanks pad up to that index. A filler
     * already at the index is replaced. A real cell there makes room with colCnt-1 inserted
     * blanks. An unknown cell puts next at the end.
     */
    @Override
    protected final void measureChild(LayoutElement cell, LayoutElement next) {
        if (next == null) next = new EmptyCell();
        //--------
        final int colCnt = columnCount();
        final int index = cells.indexOf(cell);
        //-------------
        int iT;
        if (index < 0) iT = cells.size();
        else {
            final int colIdx = index % colCnt;
            final int rowIdx = safeDivideInt(index - colIdx, colCnt);
            final int lineS = (rowIdx + 1) * colCnt;
            final int insertAt = lineS + colIdx;
            if (insertAt >= cells.size()) {
                //we need to extend rows
                while (cells.size() < insertAt) {
                    LayoutElement blank = new EmptyCell();
                    //make it visible
                    blank.visible = true;
                    cells.add(blank);
                }
            } else {
                //if insertAt cell is empty, replace it! else insert new cell
                if (cells.get(insertAt).visible) cells.remove(insertAt);
                else {
                    final int lineE2 = (rowIdx + 2) * colCnt;
                    int k = lineS + 1;
                    while (k < lineE2) {
                        LayoutElement blank = new EmptyCell();
                        //make it visible
                        blank.visible = true;
                        cells.add(k, blank);
                        k++;
                    }
                }
            }
            iT = insertAt - 1;
        }
        //~~~~~~~~~
        //insert the next cell after position iT
        iT = minInt(iT + 1, cells.size());
        cells.add(iT, next);
    } //end method

    /**
     * Public methods
     */

    public final void setBorderWidth(final int width, final BorderType... borders2Activate) {
        // The width is stored as the min width, which hasBorder requires before any border counts
        // as on.
        setMinWidth(width);
        setBorders(borders2Activate);
    }

    /**
     * The set is stored by reference, so later changes to it affect this table.
     */
    public final void setBorderSet(final EnumSet<BorderType> borders2Set) {
        borders = borders2Set;
    }

    public final void setBorders(final BorderType... borders2Activate) {
        setBorderSet(EnumUtil.setOfValues(borders2Activate));
    }

    /**
     * Integer.MAX_VALUE is treated as unlimited by measureRemaining, which avoids an overflow
     * there.
     */
    public final void removeRowLimit() {
        setMaxRows(Integer.MAX_VALUE);
    }

    public final void setHeaderRows(int rows) {
        headerRows = maxInt(rows, 0);
    }

    public final void setPadding2(float padding) {
        setPaddingAll(padding, padding, padding, padding);
    }

    public final void setPaddingHV(float horizontalPadding, float verticalPadding) {
        setPaddingAll(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /**
     * The rectangle holds four insets, not a position. Passing copy true stores this new rectangle
     * directly.
     */
    public final void setPaddingAll(float left, float top, float right, float bottom) {
        setPaddingRect(new RectF(left, top, right, bottom), true);
    }

    public final void setMaxRows(int m) {
        maxRows = maxInt(m, 0);
    }

    @Override
    protected final Table copy() {
        // A negative start makes the copying constructor copy every cell, with no split.
        return new Table(this, -1);
    }

    /**
     * With a parent, draws every cell. A top-level table draws at most one cell per call and then
     * advances the page. Each drawn cell is removed from the front, so cccLoop counts drawn cells
     * and gives their original position for the row and column checks. Outer borders are drawn
     * last.
     */
    @Override
    protected final void layoutInto(AppContext appContext, ReportBuilderBase builder, StyledElement parent,
                                    ApiCaller progressHandler)
            throws InterruptedException {
        final int cellCnt = cells.size();
        final int controlCnt = parent == null ? minInt(cellCnt, 1) : cellCnt;
        //---------
        final int backColor = getBackgroundColor();
        final int stkWidth = getMinWidth();
        final int rowCnt = rowCount();
        final int colCnt = columnCount();
        //----------
        for (int cccLoop = 0; cccLoop < controlCnt && !progressHandler.isInterrupted(); cccLoop++) {
            //create page as long as, we have cells
            if (ENABLED && parent == null) {
                Assertions.expectSame(this, "draw page " + (builder.getPageCount() - 1));
            }
            cells.get(0).drawBorder(builder, this);
            cells.get(0).layoutInto(appContext, builder, this, progressHandler);

            // Draws a rule under each cell not in the last row, reaching one stroke past both
            // sides so that it meets the vertical rules.
            if (hasInnerHorizontalBorder() && rowStartIndex(cccLoop) < rowCnt - 1) {
                //draw horizontal line after
                RectF padR = cells.get(0).copyPadding();
                builder.addLine(new PointF(padR.left - stkWidth, padR.bottom), new PointF(padR.right + stkWidth,
                                padR.bottom), backColor, stkWidth, defaultTextStyle());
            }
            if (hasInnerVerticalBorder() && columnIndex(cccLoop) < colCnt - 1) {
                //draw vertical line on the right
                final int eY = rowStartIndex(cccLoop) == rowCnt - 1 ? 0 : stkWidth;
                RectF padR = cells.get(0).copyPadding();
                builder.addLine(new PointF(padR.right, padR.top), new PointF(padR.right, padR.bottom + eY),
                        backColor, stkWidth, defaultTextStyle());
            }
            //-------
            cells.remove(0); //cell displayed
            //------
            if (parent == null) {
                builder.drawWatermark(appContext, this, progressHandler);
                // Tells the builder whether this was the last cell.
                builder.advancePage(cells.size() == 0);
            }
        } //end cccLoop
        progressHandler.checkInterrupted();
        //draw table border if any
        RectF padR = padding;
        //---
        //draw borders only if needed
        if (hasLeftBorder())
            builder.addLine(new PointF(padR.left, padR.top),
                    new PointF(padR.left, padR.bottom), backColor, stkWidth, defaultTextStyle());
        // Outer borders follow the table's own padding box. The right and bottom lines are moved
        // inward by one stroke.
        if (hasTopBorder())
            builder.addLine(new PointF(padR.left, padR.top),
                    new PointF(padR.right, padR.top), backColor, stkWidth, defaultTextStyle());
        if (hasRightBorder())
            builder.addLine(new PointF(padR.right - stkWidth, padR.top),
                    new PointF(padR.right - stkWidth, padR.bottom), backColor, stkWidth, defaultTextStyle());
        if (hasBottomBorder())
            builder.addLine(new PointF(padR.left, padR.bottom - stkWidth),
                    new PointF(padR.right, padR.bottom - stkWidth), backColor, stkWidth, defaultTextStyle());
    }

    @Override
    protected final void resizeHeight(final float clearH) {
        // The outer padding's top and bottom are taken off before the height is passed on.
        super.resizeHeight(padding2 != null ? clearH - (padding2.top + padding2.bottom) : clearH);
    }

    @Override
    protected final RectF copyPadding() {
        // Grows the inherited box outward by padding2 on each side, giving the table's outer
        // extent.
        final RectF superP = super.copyPadding();
        return padding2 == null ? superP : new RectF(superP.left - padding2.left, superP.top - padding2.top,
                superP.right + padding2.right, superP.bottom + padding2.bottom);
    }

    @Override
    protected final RectF getBounds() {
        // Each side is enlarged by its border stroke when that border is on. layoutAt uses top and
        // bottom as vertical insets.
        RectF bounds = super.getBounds();
        return new RectF(bounds.left + leftBorderSize(), bounds.top + topBorderSize(),
                bounds.right + rightBorderSize(), bounds.bottom + bottomBorderSize());
    }

    @Override
    protected final boolean hasContent() {
        // True only when there are more cells than the header and footer rows take up. For
        // example, 2 columns, 1 header and 1 footer row with 4 cells give false.
        final int colCnt = columnCount();
        final int headerCells = headerRows * colCnt;
        final int footerCells = colCnt * footerRows;
        return cells.size() - headerCells - footerCells > 0;
    }

    /**
     * The order matters. Rows are padded first so the row maths lines up. Then padding2 and the
     * bottom inset shrink the area, and the base layout fixes padding. Column widths and positions
     * come from padding. The footer is measured before the remaining rows because those include
     * its height. Finally rows are laid out until rIdx leaves range.
     */
    @Override
    protected final void layoutAt(float width, float H, PointF oLeftTop,
                                  StyledElement curParent, final boolean fittingPage,
                                  final boolean fittingRow, Point deviceRes,
                                  String cellPrefix, ApiCaller progressHandler,
                                  final int fIdx, final boolean clipped)
            throws InterruptedException {
        //---------
        if (oLeftTop == null) oLeftTop = new PointF(0, 0);

        final int colCnt = columnCount();
        //fill empty cells so every row is complete
        fillToRowEnd(colCnt);
        //apply outer padding
        if (padding2 != null) {
            oLeftTop.x += padding2.left;
            oLeftTop.y += padding2.top;
            width = width - (padding2.left + padding2.right);
            H = H - (padding2.top + padding2.bottom);
        }
        //==========
        final float footerHeight, remainingHeight, minHeight48;
        //---------
        RectF bounds = getBounds();
        // The bottom border inset is reserved here. It is added back when the height is set at the
        // end.
        H = H - bounds.bottom;
        super.layoutAt(width, H, oLeftTop, curParent, fittingPage, fittingRow, deviceRes,
                cellPrefix, progressHandler, fIdx, clipped);
        //******************
        final float[] measuredColumnW = fitColumnWidths(padding.width(), H, fittingRow, deviceRes,
                cellPrefix, progressHandler, fIdx);
        final float[] tableColumnStartW = computeColumnPositions(measuredColumnW);
        //------
        final int boderSizeBetween = innerHorizontalSpacing();
        footerHeight = measureFooter(curParent, width, H, fittingRow, deviceRes, cellPrefix,
                progressHandler, fIdx, clipped, boderSizeBetween, colCnt, measuredColumnW, tableColumnStartW);
        // Skipped when fittingRow is set, giving 0, so the first-row early break in layoutRow
        // cannot trigger.
        remainingHeight = fittingRow ? 0 : measureRemaining(curParent, width, H, fittingRow, deviceRes,
                cellPrefix, progressHandler, fIdx, clipped, boderSizeBetween, colCnt,
                measuredColumnW, tableColumnStartW, footerHeight);
        // Absolute y of the usable bottom. layoutRow breaks a row whose cells end below it.
        minHeight48 = oLeftTop.y + H;
        //-------------
        final int cellCnt = cells.size();
        //------------------
        FloatHolder y = new FloatHolder(bounds.top);
        // The page counter starts at fIdx and is advanced by layoutRow for each top-level row.
        AtomicInteger cccLineStart = new AtomicInteger(fIdx);
        AtomicInteger rIdx = new AtomicInteger(0); //index of the current row
        //----------------
        while (rIdx.get() >= 0 && rIdx.get() < rowCount() && !progressHandler.isInterrupted()) {
            // rowCount is re-read on every pass, because layoutRow can remove rows, move them into
            // a continuation, or point rIdx at the footer.
            layoutRow(width, H, oLeftTop, curParent, fittingPage, fittingRow, deviceRes, cellPrefix,
                    progressHandler, clipped, footerHeight, remainingHeight, boderSizeBetween,
                    minHeight48, colCnt, measuredColumnW, tableColumnStartW, cccLineStart, rIdx, y);
            //--------
            cccLineStart.get();
            rIdx.incrementAndGet();
        } //end while
        if (ENABLED && curParent != null) {
            if (cells.size() == 0 && cellCnt > 0) Assertions.expectSame(this,"Table is empty");
        }
        //set height
        setHeight(y.getValue() + bounds.bottom, false); //includes bounds.bottom & disregards padding!
    } //end table method

    @Override
    protected final void moveBounds(boolean applyWidth, float byXOffset) {
        super.moveBounds(applyWidth, byXOffset);
        for (LayoutElement cell : cells) cell.moveBounds(false, byXOffset);
    }

    @Override
    protected final void setHeight(float height, boolean updatePadding) {
        // When padding is updated, the outer padding's top and bottom are deducted first.
        float newH = updatePadding && padding2 != null ? height - (padding2.top + padding2.bottom) : height;
        super.setHeight(newH, updatePadding);
    }
}
