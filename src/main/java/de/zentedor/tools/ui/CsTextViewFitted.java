/*
 * Picks the largest text size at which a TextView's text fits its width within the allowed number
 * of lines, and can also shrink it until it fits the height. The text is split into lines, each
 * held by a TextSegment. TextSizer runs the segments in order and passes the size each one settles
 * on to the next, so the result is the smallest size that any line needs. Trial sizes are measured
 * on a private Paint, and onMeasure applies the result through super.setTextSize. Every setter
 * that changes a sizing input drops the cached TextSizer, so the next measure recomputes.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.res.StyleableIds;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Kleiner Erweiterung der TextView-Klasse, die Text auf mehrere Zeilen umbricht und solange Font-Size verkleinert, bis
 * der Text in die View passt.
 */
public final class CsTextViewFitted extends CsTextView {

    /**
     * Holds one line of the text plus buffers for the wrap simulation. The buffers are created on
     * first use, reused across calls and cleared after each run.
     */
    private static final class TextSegment {
        private String[] words = null;
        private List<String> lines = null;
        private StringBuilder lineBuilder = null;
        private StringBuilder wordBuilder = null;
        private final String text;

        private TextSegment(String text) {
            this.text = StringUtils.nullToEmpty(text);
        }

        /**
         * Returns a size no larger than startB at which this line fits width in at most maxLines
         * lines, or minTextSize if no such size is found. Nothing changes when width is 0, when
         * startB is already at the minimum, or when the whole line fits on one line at startB.
         * With one line allowed, the whole line is shrunk, and a line of a single word is handled
         * the same way through recursion.
         */
        private final float fitSegment(CsTextViewFitted tv, int width, float startB, int maxLines) {
            if (width > 0 && startB > tv.minTextSize) {
                tv.paint.setTextSize(startB);
                if (tv.paint.measureText(text) > width) {
                    if (maxLines <= 1) {
                        startB = shrinkToWidth(tv, width, text, startB);
                    } else {
                        // The words are split only once and then kept, because computeSize calls
                        // this again whenever the width changes while the text stays the same.
                        if (words == null) {
                            words = StringUtils.splitOrEmpty(text, " ");
                        }
                        if (words.length <= 1) {
                            startB = fitSegment(tv, width, startB, 1);
                        } else {
                            if (words.length > maxLines) {
                                if (lines == null) {
                                    lines = new ArrayList<String>();
                                }
                                if (lineBuilder == null) {
                                    lineBuilder = new StringBuilder();
                                }
                                if (wordBuilder == null) {
                                    wordBuilder = new StringBuilder();
                                }
                                // Zeilenumbruch nachbilden und Schrift verkleinern, bis die Wörter in maxLines Zeilen passen
                                for (;;) {
                                    // Each pass starts from empty buffers at the current size and
                                    // greedily fills lines. If it produces more than maxLines
                                    // lines, the size drops by 1 px and the pass repeats. Example:
                                    // with the words "aa bb cc", maxLines 2 and a width at which
                                    // any two words overflow, the pass gives three lines, so the
                                    // size keeps shrinking until two words fit on one line.
                                    lines.clear();
                                    lineBuilder.setLength(0);
                                    wordBuilder.setLength(0);
                                    tv.paint.setTextSize(startB);
                                    int wordCount = words.length;
                                    int iWord = 0;
                                    nextLine: for (;;) {
                                        int iLine = 0;
                                        for (; iWord < wordCount; iWord++) {
                                            if (lineBuilder.length() > 0) {
                                                lineBuilder.append(' ');
                                            }
                                            lineBuilder.append(words[iWord]);
                                            ++iLine;

                                            // lineBuilder holds the current line including the
                                            // newest word, and wordBuilder holds the same line
                                            // without it. If the newest word overflows and is
                                            // alone on its line, it is emitted as its own line and
                                            // skipped. Otherwise the line without it is emitted,
                                            // and the word starts the next line because iWord is
                                            // not advanced.
                                            if (tv.paint.measureText(lineBuilder.toString()) > width) {
                                                if (iLine <= 1) {
                                                    lines.add(lineBuilder.toString());
                                                    iWord++;
                                                } else {
                                                    lines.add(wordBuilder.toString());
                                                }
                                                lineBuilder.setLength(0);
                                                wordBuilder.setLength(0);
                                                continue nextLine;
                                            }

                                            if (wordBuilder.length() > 0) {
                                                wordBuilder.append(' ');
                                            }
                                            wordBuilder.append(words[iWord]);
                                        }
                                        break;
                                    }
                                    // The last line, which is still open, is counted as well.
                                    if (lineBuilder.length() > 0) {
                                        lines.add(lineBuilder.toString());
                                    }
                                    if (lines.size() > maxLines) {
                                        startB -= 1;
                                        // Reaching the minimum ends the search even when the lines
                                        // still exceed maxLines.
                                        if (startB <= tv.minTextSize) {
                                            startB = tv.minTextSize;
                                            lineBuilder.setLength(0);
                                            wordBuilder.setLength(0);
                                            lines.clear();
                                            break;
                                        }
                                    }
                                    if (startB > tv.minTextSize && lines.size() > maxLines) {
                                        continue;
                                    }
                                    lineBuilder.setLength(0);
                                    wordBuilder.setLength(0);
                                    lines.clear();
                                    break;
                                }
                            } else {
                                // When there are no more words than allowed lines, each word can
                                // sit on a line of its own, so each word only has to fit width on
                                // its own.
                                for (String word : words) {
                                    startB = shrinkToWidth(tv, width, word, startB);
                                }
                            }
                        }
                    }
                }
            }
            return startB;
        }

        /**
         * Lowers startB by 1 px at a time until text fits width on one line, stopping at
         * minTextSize. For example, startB 20 with text that first fits at 17 returns 17.
         */
        private static final float shrinkToWidth(CsTextViewFitted tv, int width, String text, float startB) {
            for (;;) {
                tv.paint.setTextSize(startB);
                if (startB > tv.minTextSize && tv.paint.measureText(text) > width) {
                    startB -= 1;
                    if (startB <= tv.minTextSize) {
                        startB = tv.minTextSize;
                        break;
                    }
                    continue;
                }
                break;
            }
            return startB;
        }
    }

    /**
     * Splits the text into lines and caches the fitted size for the last width it was asked about,
     * so repeated measure passes at the same width skip the work.
     */
    private static final class TextSizer {
        private final String text;
        private final TextSegment[] segments;
        private Integer cachedSize;
        private float cachedResult = 0;

        private TextSizer(String text) {
            this.text = text;
            String[] lines = StringUtils.splitLines(text);
            segments = new TextSegment[lines.length];
            for (int i = 0; i < segments.length; i++) {
                segments[i] = new TextSegment(lines[i]);
            }
        }

        private final boolean matchesText(String text) {
            return StringUtils.equalsNullSafe(this.text, text);
        }

        /**
         * Only the width is the cache key. A change to the text or to any size or line setting
         * replaces or drops the whole TextSizer instead.
         */
        private final float computeSize(CsTextViewFitted tv, int width) {
            Integer currentSize = Integer.valueOf(width);
            if (cachedSize != null && cachedSize.intValue() == width) {
                return cachedResult;
            } else {
                cachedSize = currentSize;
            }

            float startB = tv.maxTextSize;
            if (segments.length > 0) {
                // With maxLines 1, or with a single line of text, only the first segment is
                // fitted.
                if ((tv.maxLines > 1) && (segments.length != 1)) {
                    // With unlimited lines each segment may wrap freely, so only single words
                    // wider than width force the size down.
                    if (tv.maxLines == Integer.MAX_VALUE) {
                        for (TextSegment seg : segments) {
                            startB = seg.fitSegment(tv, width, startB, tv.maxLines);
                        }
                    } else {
                        // The line budget is divided across the segments, and the first segment
                        // gets the remainder. maxLines 5 over 2 segments gives 3 and 2. maxLines 2
                        // over 3 segments gives the first segment 2 lines and each other segment
                        // 1, because rest is raised to 1.
                        int maxSegLines = (tv.maxLines / segments.length) + (tv.maxLines % segments.length);
                        int rest = tv.maxLines / segments.length;
                        if (rest <= 0) {
                            rest = 1;
                        }
                        startB = segments[0].fitSegment(tv, width, startB, maxSegLines);
                        for (int i = 1; i < segments.length; i++) {
                            startB = segments[i].fitSegment(tv, width, startB, rest);
                        }
                    }
                } else {
                    startB = segments[0].fitSegment(tv, width, startB, tv.maxLines);
                }
            }
            cachedResult = startB;
            return startB;
        }
    }

    private static final int[] styleableAttrs = StyleableIds.textViewFittedAttrs;

    /**
     * Floor for every size search, in pixels, and never below 1.
     */
    private int minTextSize;
    /**
     * Size that each search starts from, in pixels. The public setTextSize updates it, but the
     * fitted size does not.
     */
    private float maxTextSize;
    private int maxLines = 1;
    private TextSizer textSizer = null;
    private boolean autoFit = false;
    /**
     * Paint used only for measuring, initialised from the view's paint, so trial sizes never
     * change the paint the view draws with.
     */
    private Paint paint;

    public CsTextViewFitted(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(ViewUtils.obtainStyledAttributes(context, attrs, styleableAttrs));
    }

    /**
     * The view's current text size becomes the starting size, and minTextSize defaults to 2 px
     * before the attributes are read. setMaxLines runs last, so an attribute of 0 or less becomes
     * unlimited lines and any existing sizer is dropped.
     */
    private final void applyAttributes(TypedArray ta) {
        paint = new Paint();
        paint.set(getPaint());
        maxTextSize = getTextSize();
        minTextSize = 2;

        int maxLines = 1;
        boolean autoFit = this.autoFit;

        if (ta != null) {
            try {
                maxLines = ta.getInt(StyleableIds.maxLinesAttr, 1);
                minTextSize = ta.getDimensionPixelSize(StyleableIds.minTextSizeAttr, minTextSize);
                autoFit = ta.getBoolean(StyleableIds.autoFitAttr, autoFit);
                if (minTextSize < 1) {
                    minTextSize = 1;
                }
            } finally {
                // The TypedArray is recycled even if reading an attribute throws.
                ta.recycle();
            }
        }

        this.autoFit = autoFit;

        setMaxLines(maxLines);
    }

    /**
     * width arrives as the full measured width, so horizontal padding is taken off first.
     * super.setTextSize is used because this class's override would treat the fitted size as the
     * new maximum and discard the cache.
     */
    private final void fitText(String text, int width) {
        if (width > 0) {
            width -= getPaddingLeft() + getPaddingRight();
            if (textSizer == null || !textSizer.matchesText(text)) {
                textSizer = new TextSizer(text);
            }
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizer.computeSize(this, width));
        }
    }

    public final float getMaxTextSize() {
        return maxTextSize;
    }

    public final int getMinTextSize() {
        return minTextSize;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fitting to width needs a bounded width, so an UNSPECIFIED width mode goes straight to
        // the normal measure.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {

            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
            fitText(StringUtils.toStringOrNull(getText()), parentWidth);

            if (autoFit) {
                final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                final boolean fitHeightToParent = ((heightMode == MeasureSpec.EXACTLY) || (heightMode == MeasureSpec.AT_MOST));
                final int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
                final int heightLimit = parentHeight - getPaddingTop() - getPaddingBottom();
                // Measures with unlimited height and lowers the size 1 px at a time until the
                // measured height is within the parent height minus vertical padding, or until the
                // size reaches minTextSize. Example: a parent of 100 with padding 10 and 10 gives
                // a limit of 80.
                if (fitHeightToParent && heightLimit > 0) {
                    int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    float currentTextSize = getTextSize();
                    boolean shrinkFurther;
                    do {
                        super.onMeasure(widthMeasureSpec, heightSpec);
                        if (currentTextSize <= minTextSize || getMeasuredHeight() <= heightLimit) {
                            shrinkFurther = false;
                        } else {
                            currentTextSize -= 1;
                            shrinkFurther = true;
                            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
                        }
                    } while (shrinkFurther);
                }
            }
        }
        // This final measure with the real specs sets the reported size at whatever text size was
        // chosen above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void setMaxLines(int maxLines) {
        // A value of 0 or less means no limit and is stored as Integer.MAX_VALUE, which
        // computeSize treats as free wrapping.
        if (maxLines <= 0) {
            maxLines = Integer.MAX_VALUE;
        }
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        textSizer = null;
    }

    public final void setMaxTextSize(int maxTextSize) {
        this.maxTextSize = maxTextSize;
        textSizer = null;
    }

    public final void setMinTextSize(int minTextSize) {
        if (minTextSize < 1) {
            minTextSize = 1;
        }
        this.minTextSize = minTextSize;
        textSizer = null;
    }

    @Override
    public final void setTextSize(int unit, float size) {
        // A size set explicitly by callers becomes the new upper bound for fitting.
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        textSizer = null;
    }
}
