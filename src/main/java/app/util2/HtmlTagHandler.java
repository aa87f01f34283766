/*
 * Turns tags that the platform HTML parser passes on, namely lists, tables, definition lists,
 * code, center and strike, into spans on the Editable being built, and loads drawables for image
 * sources. Opening tags place an invisible zero-length marker at the end of the text. The matching
 * closing tag finds that marker, cleans up the text between it and the end, and covers that range
 * with the styling spans. tagStack records the open ul, ol, table and dl tags, and its depth sets
 * list and description indents. listCounters numbers ordered items, and a pool of row and cell
 * counters tracks each cell's position in its row.
 */
package app.util2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import app.util.Assertions;

import de.zentedor.tools.ui.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.XMLReader;

public final class HtmlTagHandler implements Html.TagHandler, Html.ImageGetter
{
  /**
   * Chooses how applyBlockSpan edits the text of a closing block before it places the spans: leave
   * it alone, add a line break, strip line breaks at both ends, or strip them and also put a tab,
   * space, tab separator before the cell.
   */
  private enum LineBreakMode
  {
    psDoNothing,
    psAppendLineBreak,
    psRemoveEmbracedLineBreaks,
    psRemoveEmbracedLineBreaksAndLeadTabAndWhiteChar
  }

  /**
   * Shared only to measure a bullet's own leading margin when nested bullet margins are worked
   * out; it is never attached to text.
   */
  private static final BulletSpan bulletSpan = new BulletSpan(15);

  private final Context context;

  /**
   * Each open ul, ol, table or dl tag is pushed here and popped on its close. Its size is the
   * nesting level behind every indent in handleTag, and tables and dls count toward it too.
   */
  private final Stack<String> tagStack = new Stack<>();

  /**
   * One counter per open ol. It starts at 1 and is raised as each li opens, so the item that just
   * closed is numbered top minus one.
   */
  private final Stack<Integer> listCounters = new Stack<>();

  /**
   * Created on first use by getTableState and kept for the rest of the handler's life.
   */
  private RowPool tableState = null;

  /**
   * Minimum width, in characters, that padIndent fills th and td cells up to with spaces. Nothing
   * is padded while it is zero.
   */
  private int cellIndent = 0;

  /**
   * Each marker subclass stands for one tag kind, so findSpan can look up the open marker of that
   * kind by class alone.
   */
  private static final class DefinitionDescriptionMarker extends SpanMarker
  {
    private DefinitionDescriptionMarker()
    {
      super();
    }
  }

  private static final class DefinitionTermMarker extends SpanMarker
  {
    private DefinitionTermMarker()
    {
      super();
    }
  }

  private static final class TableDataMarker extends SpanMarker
  {
    private TableDataMarker()
    {
      super();
    }
  }

  private static final class TableHeaderMarker extends SpanMarker
  {
    private TableHeaderMarker()
    {
      super();
    }
  }

  private static final class StrikeMarker extends SpanMarker
  {
    private StrikeMarker()
    {
      super();
    }
  }

  private static final class CenterMarker extends SpanMarker
  {
    private CenterMarker()
    {
      super();
    }
  }

  private static final class CodeMarker extends SpanMarker
  {
    private CodeMarker()
    {
      super();
    }
  }

  private static final class OrderedItemMarker extends SpanMarker
  {
    private OrderedItemMarker()
    {
      super();
    }
  }

  private static final class UnorderedItemMarker extends SpanMarker
  {
    private UnorderedItemMarker()
    {
      super();
    }
  }

  /**
   * Leading-margin span that draws a fixed text label such as "3." in the margin before an ordered
   * item and reserves margin pixels for it on every line. It is parcelable so it can be written to
   * and read from a Parcel.
   */
  private static final class NumberedSpan implements LeadingMarginSpan, ParcelableSpan
  {
    public static final Parcelable.Creator<NumberedSpan> CREATOR = new Parcelable.Creator<NumberedSpan>()
    {
      @Override
      public final NumberedSpan createFromParcel(Parcel source)
      {
        return new NumberedSpan(source);
      }

      @Override
      public final NumberedSpan[] newArray(int size)
      {
        return new NumberedSpan[size];
      }
    };

    private final int margin;

    private final String label;

    public NumberedSpan(int margin, int number)
    {
      this.margin = margin;
      // For example, number 3 gives the label "3.".
      this.label = Integer.toString(number).concat(".");
    }

    public NumberedSpan(Parcel source)
    {
      // Reads fields in the same order writeToParcel writes them, margin and then label. Both
      // methods must change together.
      this.margin = source.readInt();
      this.label = source.readString();
    }

    @Override
    public final int describeContents()
    {
      return 0;
    }

    @Override
    public final void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout)
    {
      // The label is drawn only for the line where this span starts, so a wrapped item shows its
      // number once. The paint style is switched to FILL for the text and then restored.
      if (((text instanceof Spanned)) && (((Spanned)text).getSpanStart(this) == start))
      {
        Paint.Style localStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        // The vertical position depends on the canvas. With hardware acceleration the label sits
        // on the text baseline; otherwise it is drawn at the middle between the line's top and
        // bottom.
        if (canvas.isHardwareAccelerated())
        {
          canvas.save();
          canvas.drawText(this.label, x + dir, baseline, paint);
          canvas.restore();
        }
        else
        {
          canvas.drawText(this.label, x + dir, (top + bottom) / 2.0f, paint);
        }
        paint.setStyle(localStyle);
      }
    }

    @Override
    public final int getLeadingMargin(boolean first)
    {
      return this.margin;
    }

    @Override
    public final int getSpanTypeId()
    {
      return 8;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
      dest.writeInt(this.margin);
      dest.writeString(this.label);
    }

    // Declared by the platform's ParcelableSpan as well; framework spans answer these the same way.
    public final int getSpanTypeIdInternal()
    {
      return getSpanTypeId();
    }

    public final void writeToParcelInternal(Parcel dest, int flags)
    {
      writeToParcel(dest, flags);
    }
  }

  /**
   * Starts a new line for a block unless the text is empty or already ends with a line break, so a
   * block never begins with a blank line.
   */
  private static final void ensureTrailingNewline(Editable editable)
  {
    int length = editable.length();
    if (length > 0)
    {
      length--;
      if(editable.charAt(length) != '\n')
        editable.append("\n");
    }
  }

  /**
   * Deletes line breaks from the start of the range and returns the end moved left by the number
   * deleted. It stops at the first character that is not a line break or that carries a span. For
   * example, range 10..14 holding "\n\nab" loses two characters and 12 is returned.
   */
  private static final int trimNewlinesBefore(Editable editable, int spanStart, int spanEnd)
  {
    if (spanStart == spanEnd)
      return spanEnd;
    boolean run = true;
    int i = spanStart;
    while ((run) && (i < spanEnd) && (editable.charAt(i) == '\n'))
    {
      if (hasSpanAt(editable, i))
        run = false;
      else
        i++;
    }
    if (i > spanStart)
    {
      editable.replace(spanStart, i, "");
      spanEnd -= i - spanStart;
    }
    return spanEnd;
  }

  /**
   * Deletes line breaks from the end of the range, going backward, and stops at a non-break or at
   * a character carrying a span. For example, range 0..3 holding "ab\n" removes index 2 and
   * returns 2.
   */
  private static final int trimNewlinesAfter(Editable editable, int spanStart, int spanEnd)
  {
    if (spanStart == spanEnd)
      return spanEnd;
    boolean run = true;
    int i, iPrev = spanEnd - 1;
    i = iPrev;
    while ((run) && (i >= spanStart) && (editable.charAt(i) == '\n'))
    {
      if (hasSpanAt(editable, i))
        run = false;
      else
        i--;
    }
    if (i < iPrev)
    {
      int iOldSpanEnd = spanEnd;
      spanEnd = i + 1;
      editable.replace(spanEnd, iOldSpanEnd, "");
    }
    return spanEnd;
  }

  /**
   * Only th and td cells are padded, and only while cellIndent is above zero. The spaces go at the
   * end of the text, so the range must still run to the end. For example, a 3-character cell with
   * cellIndent 8 gets 5 spaces and its end moves by 5.
   */
  private final <T extends SpanMarker>int padIndent(Editable editable, int spanStart, int spanEnd, Class<T> markerClass)
  {
    if ((this.cellIndent > 0) && ((markerClass == TableHeaderMarker.class) || (markerClass == TableDataMarker.class)))
    {
      int fill = spanEnd - spanStart;
      if (fill < this.cellIndent)
      {
        String fillString = StringUtils.repeatSafe(' ', this.cellIndent - fill);
        editable.append(fillString);
        spanEnd += fillString.length();
      }
    }
    return spanEnd;
  }

  /**
   * SPAN_MARK_MARK keeps the zero-length marker at its position while the tag's content is
   * appended after it, so the marker's start later marks where the tag opened.
   */
  private static final void attachMarker(Editable editable, SpanMarker marker)
  {
    int length = editable.length();
    editable.setSpan(marker, length, length, Spanned.SPAN_MARK_MARK);
  }

  /**
   * Checks whether any span covers the one-character range at i. The trimming loops use this so
   * they do not delete a line break that carries styling.
   */
  private static final boolean hasSpanAt(Editable editable, int i)
  {
    Object[] spans = editable.getSpans(i, i + 1, Object.class);
    return ArrayUtils.objectLength(spans) > 0;
  }

  /**
   * Returns the last SPAN_MARK_MARK marker of the class in the order getSpans reports, or null
   * when the tag was never opened. Nested tags of the same kind each get their own marker.
   */
  @SuppressWarnings("unchecked")
  private static final <T extends SpanMarker> T findSpan(Editable editable, Class<T> markerClass)
  {
    Object[] spans = editable.getSpans(0, editable.length(), markerClass);
    if (spans.length == 0)
      return null;
    for (int i = spans.length; i > 0; i--)
    {
      Object marker = spans[i - 1];
      if ((editable.getSpanFlags(marker) == Spanned.SPAN_MARK_MARK) && (markerClass.isInstance(marker)))
        return (T)marker;
    }
    return null;
  }

  /**
   * Closes a block. It takes the range from the open marker of markerClass to the current end of
   * the text, removes the marker, adjusts the text for mode, then places each non-null span over
   * the adjusted range. Nothing happens without a marker or when the range is empty.
   */
  private final <T extends SpanMarker>void applyBlockSpan(Editable editable, Class<T> markerClass, LineBreakMode mode, ParcelableSpan... spans)
  {
    T marker = findSpan(editable, markerClass);
    if (marker != null)
    {
      int spanStart = editable.getSpanStart(marker);
      if (spanStart >= 0)
      {
        int spanEnd = editable.length();
        // The marker is removed before any text edit, so the trimming loops do not see it as a
        // span and stop there.
        editable.removeSpan(marker);
        if (spanStart != spanEnd)
        {
          switch (mode)
          {
            case psDoNothing:
              break;
            // A center block is ended by its own line break, and the break is kept inside the
            // span.
            case psAppendLineBreak:
              editable.append("\n");
              spanEnd++;
              break;
            case psRemoveEmbracedLineBreaks:
              spanEnd = trimNewlinesBefore(editable, spanStart, spanEnd);
              spanEnd = trimNewlinesAfter(editable, spanStart, spanEnd);
              spanEnd = padIndent(editable, spanStart, spanEnd, markerClass);
              break;
            case psRemoveEmbracedLineBreaksAndLeadTabAndWhiteChar:
              spanEnd = trimNewlinesBefore(editable, spanStart, spanEnd);
              spanEnd = trimNewlinesAfter(editable, spanStart, spanEnd);
              spanEnd = padIndent(editable, spanStart, spanEnd, markerClass);
              // A tab, space, tab separator is inserted at the cell start and the end moves by 3.
              // It is skipped only when the cell is longer than two characters and the characters
              // at spanStart-2, spanStart-1 and spanStart already read tab, space, tab. A
              // one-letter cell "B" always gets it.
              if ((spanStart >= spanEnd - 2) || (editable.charAt(spanStart) != '\t') || (editable.charAt(spanStart - 2) != '\t') || (editable.charAt(spanStart - 1) != ' '))
              {
                editable.insert(spanStart, "\t \t");
                spanEnd += 3;
              }
              break;
          }
          // The range is checked again because trimming can shrink a cell to nothing, and then no
          // span is placed.
          if ((spans != null) && (spanStart != spanEnd))
            for (ParcelableSpan span : spans)
              if (span != null)
                editable.setSpan(span, spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
      }
    }
  }

  private final RowPool getTableState()
  {
    if (this.tableState == null)
      this.tableState = new RowPool();
    return this.tableState;
  }

  private HtmlTagHandler(Context context)
  {
    this.context = context;
  }

  /**
   * Parses the image source as an int and asks ViewUtil for that drawable. The bounds are set to
   * the drawable's intrinsic size because a drawable with empty bounds takes no space.
   */
  @Override
  public final Drawable getDrawable(String source)
  {
    if (Assertions.ENABLED)
      Assertions.expectSame(this, "getDrawable:" + source);
    Drawable result = ViewUtil.getDrawable(this.context, StringUtils.fromLocalisedStringAsInt(source));
    if (result != null)
      result.setBounds(0,0,result.getIntrinsicWidth() - 0,result.getIntrinsicHeight() - 0);
    return result;
  }

  /**
   * Called for each opening and each closing tag, with the text built so far. Tags not named here
   * are ignored. The opening branches mostly place markers and push state, and the closing
   * branches pop that state and apply the spans.
   */
  @Override
  public void handleTag(boolean opening, String tag, Editable editable, XMLReader reader)
  {
    if (opening)
    {
      if (tag.equalsIgnoreCase("ul"))
        this.tagStack.push(tag);
      else if (tag.equalsIgnoreCase("ol"))
      {
        this.tagStack.push(tag);
        // The counter starts at 1 and every li raises it before its content, so the first item
        // closes with counter 2 and is labeled 1.
        this.listCounters.push(1);
      }
      else if (tag.equalsIgnoreCase("li"))
      {
        // Each li starts on a fresh line, even outside any list.
        ensureTrailingNewline(editable);
        if (!this.tagStack.isEmpty())
        {
          String listTag = this.tagStack.peek();
          if (listTag.equalsIgnoreCase("ol"))
          {
            attachMarker(editable, new OrderedItemMarker());
            int order = listCounters.pop();
            order++;
            listCounters.push(order);
          }
          else if (listTag.equalsIgnoreCase("ul"))
          {
            attachMarker(editable, new UnorderedItemMarker());
            return;
          }
        }
      }
      else if (tag.equalsIgnoreCase("code"))
      {
        attachMarker(editable, new CodeMarker());
        return;
      }
      else if (tag.equalsIgnoreCase("center"))
      {
        attachMarker(editable, new CenterMarker());
        return;
      }
      else if ((tag.equalsIgnoreCase("s")) || (tag.equalsIgnoreCase("strike")))
      {
        attachMarker(editable, new StrikeMarker());
        return;
      }
      else if (tag.equalsIgnoreCase("table"))
      {
        // Ends any text before the table with a line break and opens a new row level in the pool,
        // so nested tables get their own counters.
        ensureTrailingNewline(editable);
        getTableState().acquire();
        this.tagStack.push(tag);
      }
      else if (tag.equalsIgnoreCase("tr"))
      {
        // Takes a fresh cell counter for this row. It starts at zero, whether it is new or reused.
        getTableState().current().acquire();
        ensureTrailingNewline(editable);
      }
      else if (tag.equalsIgnoreCase("th"))
      {
        // Counts the cell as it opens, so at the close a count of 1 means the first cell of the
        // row. If no table or row is open, current() creates the missing levels.
        getTableState().current().current().increment();
        attachMarker(editable, new TableHeaderMarker());
        return;
      }
      else if (tag.equalsIgnoreCase("td"))
      {
        getTableState().current().current().increment();
        attachMarker(editable, new TableDataMarker());
        return;
      }
      else if (tag.equalsIgnoreCase("dl"))
        this.tagStack.push(tag);
      else if (tag.equalsIgnoreCase("dt"))
      {
        ensureTrailingNewline(editable);
        attachMarker(editable, new DefinitionTermMarker());
        return;
      }
      else if (tag.equalsIgnoreCase("dd"))
      {
        ensureTrailingNewline(editable);
        attachMarker(editable, new DefinitionDescriptionMarker());
        return;
      }
    }
    else if (tag.equalsIgnoreCase("ul"))
      tagStack.pop();
    else if (tag.equalsIgnoreCase("ol"))
    {
      tagStack.pop();
      listCounters.pop();
    }
    else if (tag.equalsIgnoreCase("li"))
    {
      // Only the innermost list decides the item style, so an li directly inside a table or dl
      // gets no list span.
      if ((!tagStack.isEmpty()) && (tagStack.peek().equalsIgnoreCase("ul")))
      {
        ensureTrailingNewline(editable);
        // the bullet margin shrinks with each nesting level
        int bulletMargin = 15;
        // The level counts every open ul, ol, table and dl, not only lists.
        int listLevel = tagStack.size();
        if (listLevel > 1)
        {
          bulletMargin = 15 - bulletSpan.getLeadingMargin(true);
          if (listLevel > 2)
            bulletMargin -= (listLevel - 2) * 15;
        }
        // The block indent is (level - 1) * 15: 0 at the top level, 15 at level 2, 30 at level 3.
        // The bullet gap is clamped at zero so it is never negative.
        applyBlockSpan(editable, HtmlTagHandler.UnorderedItemMarker.class, LineBreakMode.psDoNothing, new LeadingMarginSpan.Standard((tagStack.size() - 1) * 15), new BulletSpan(Math.max(bulletMargin, 0)));
      }
      else if ((!this.tagStack.isEmpty()) && (this.tagStack.peek().equalsIgnoreCase("ol")))
      {
        ensureTrailingNewline(editable);
        // the number margin shrinks with each nesting level
        NumberedSpan span = new NumberedSpan(15, this.listCounters.lastElement() - 1);
        // The span built just above is only probed for its margin, which is 15, so bulletMargin is
        // 15 at the top level, 0 at level 2, and falls by 15 for each further level.
        int bulletMargin = 15;
        int listLevel = tagStack.size();
        if (listLevel > 1)
        {
          bulletMargin = 15 - span.getLeadingMargin(true);
          if (listLevel > 2)
            bulletMargin -= (listLevel - 2) * 15;
        }
        // Two nested ols at counter 4 give a span labeled "3." with margin 0, over a block indent
        // of 15.
        span = new NumberedSpan(bulletMargin, this.listCounters.lastElement() - 1);
        applyBlockSpan(editable, HtmlTagHandler.OrderedItemMarker.class, LineBreakMode.psDoNothing, new LeadingMarginSpan.Standard(listLevel * 15 - 15), span);
      }
      return;
    }
    else if (tag.equalsIgnoreCase("code"))
    {
      applyBlockSpan(editable, HtmlTagHandler.CodeMarker.class, LineBreakMode.psDoNothing, new TypefaceSpan("monospace"));
      return;
    }
    else if (tag.equalsIgnoreCase("center"))
    {
      applyBlockSpan(editable, HtmlTagHandler.CenterMarker.class, LineBreakMode.psAppendLineBreak, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
      return;
    }
    else if ((tag.equalsIgnoreCase("s")) || (tag.equalsIgnoreCase("strike")))
    {
      applyBlockSpan(editable, HtmlTagHandler.StrikeMarker.class, LineBreakMode.psDoNothing, new StrikethroughSpan());
      return;
    }
    else if (tag.equalsIgnoreCase("table"))
    {
      // Closing the table steps the row pool back one level and resets the counter it steps back
      // to.
      getTableState().release();
      tagStack.pop();
    }
    else if (tag.equalsIgnoreCase("tr"))
    {
      // Closing the row steps back one cell counter, and the counter above it is reset by the
      // pool.
      getTableState().current().release();
    }
    else if (tag.equalsIgnoreCase("th"))
    {
      // The first cell of a row only loses its line breaks. Every later cell also gets the tab
      // separator, which puts the cells of one row on one line.
      LineBreakMode mode = getTableState().current().current().getCount() <= 1 ? LineBreakMode.psRemoveEmbracedLineBreaks : LineBreakMode.psRemoveEmbracedLineBreaksAndLeadTabAndWhiteChar;
      applyBlockSpan(editable, HtmlTagHandler.TableHeaderMarker.class, mode, new StyleSpan(Typeface.BOLD));
    }
    else if (tag.equalsIgnoreCase("td"))
    {
      LineBreakMode mode = getTableState().current().current().getCount() <= 1 ? LineBreakMode.psRemoveEmbracedLineBreaks : LineBreakMode.psRemoveEmbracedLineBreaksAndLeadTabAndWhiteChar;
      applyBlockSpan(editable, HtmlTagHandler.TableDataMarker.class, mode);
    }
    else if (tag.equalsIgnoreCase("dl"))
      tagStack.pop();
    else if (tag.equalsIgnoreCase("dt"))
      applyBlockSpan(editable, HtmlTagHandler.DefinitionTermMarker.class, LineBreakMode.psDoNothing, new StyleSpan(Typeface.BOLD));
    else if (tag.equalsIgnoreCase("dd"))
      applyBlockSpan(editable, HtmlTagHandler.DefinitionDescriptionMarker.class, LineBreakMode.psDoNothing, new LeadingMarginSpan.Standard((this.tagStack.size() - 1) * 15));
  }

  /**
   * Instances come only from this factory. Each one holds parse state in its stacks and pool, so a
   * new one is needed for each conversion.
   */
  public static final HtmlTagHandler create(Context context)
  {
    return new HtmlTagHandler(context);
  }

  /**
   * Marks the opening point of a block. It has no content of its own, so only its class and
   * position matter.
   */
  private static abstract class SpanMarker {}

  /**
   * Counts the cells opened so far in one table row.
   */
  private static final class CellCounter
  {
    private int count = 0;

    final void increment()
    {
      this.count++;
    }

    final int getCount()
    {
      return this.count;
    }

    final void reset()
    {
      this.count = 0;
    }
  }

  /**
   * A stack of reusable items indexed by depth. Items stay in the list after release and are
   * reused with recycleItem when that depth is reached again, so the list only grows. Subclasses
   * decide how to create and reset items.
   */
  private static abstract class ObjectPool<T>
  {
    private final List<T> items;
    private int depth;

    private ObjectPool()
    {
      this.items = new ArrayList<>();
      this.depth = 0;
    }

    abstract T createItem();

    private final T peekItem()
    {
      // Returns the item at the current depth, or null when the depth is zero or no item exists
      // there yet.
      return ((this.depth > 0) && (this.depth <= this.items.size())) ? this.items.get(this.depth - 1) : null;
    }

    /**
     * Goes one level deeper and returns that level's item. A new one is created when the list is
     * too short; otherwise the stored one is recycled.
     */
    final T acquire()
    {
      this.depth += 1;
      T result = peekItem();
      if (result == null)
      {
        result = createItem();
        this.items.add(result);
      }
      else
      {
        recycleItem(result);
      }

      return result;
    }

    abstract void recycleItem(T item);

    /**
     * Returns the top item and acquires one first when nothing is open, so callers never get null.
     */
    final T current()
    {
      T result = peekItem();
      if (result == null)
        result = acquire();
      return result;
    }

    /**
     * Steps back one level, never below zero. The item now on top is recycled, which resets the
     * outer row or table when a nested one closes.
     */
    final void release()
    {
      this.depth -= 1;
      if (this.depth < 0)
        this.depth = 0;
      T item = peekItem();
      if (item != null)
        recycleItem(item);
    }

    final void reset()
    {
      this.depth = 0;
    }
  }

  /**
   * One row's cell counters. Recycling resets a counter to zero.
   */
  private static final class ColumnPool extends ObjectPool<HtmlTagHandler.CellCounter>
  {
    @Override
    final HtmlTagHandler.CellCounter createItem()
    {
      return new CellCounter();
    }

    @Override
    final void recycleItem(HtmlTagHandler.CellCounter e)
    {
      e.reset();
    }
  }

  /**
   * One column pool per table level. Recycling sets its depth back to zero so rows start again.
   */
  private static final class RowPool extends ObjectPool<HtmlTagHandler.ColumnPool>
  {
    @Override
    final HtmlTagHandler.ColumnPool createItem()
    {
      return new ColumnPool();
    }

    @Override
    final void recycleItem(HtmlTagHandler.ColumnPool columnPool)
    {
      columnPool.reset();
    }
  }
}
