/*
 * Holds optional text attributes, where null means unset and the getters supply defaults, and uses
 * them to measure and word-wrap text. measureLayout prepares a Paint from this style and measures
 * each input line's height against a fixed alphabet sample. It then either keeps lines whole or
 * wraps them with splitTextToLines, which tries spaces, then hyphens, then slashes, then single
 * characters. mergeStyles fills the unset attributes of one style from another. The Paint, bounds
 * Rect and widest-line tracker are static and shared by all instances, and the cached typeface is
 * cleared whenever the font family or styles change.
 */
package app.layout;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.render.FontStyle;
import app.util.Assertions;
import app.util2.EnumUtil;
import app.util2.MathUtils;
import app.util2.StringUtils;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class TextStyle {
    /**
     * Each attribute stays null while unset, and mergeStyles relies on that to know which ones to
     * fill.
     */
    private Float textSize = null;
    private String fontFamily = null;
    private EnumSet<FontStyle> styles = null;
    private Float lineSpacing = null;
    private Integer color = null;

    /**
     * Typeface cache built lazily by preparePaint.
     */
    private Typeface typeface = null;

    /**
     * Static state shared by every instance. measureLayout resets sharedMaxWidth at its start, and
     * preparePaint reconfigures measurePaint for the calling style on each call.
     */
    private static final AtomicReference<Float> sharedMaxWidth = new AtomicReference<Float>(0f);
    private static Paint measurePaint = null;
    private static Rect measureBounds = null;

    /* characters to wrap lines at, tried in this order */
    private static final char[] splitChars = {' ', '-', '/'};
    
    public TextStyle() {
    }
    
    public TextStyle(TextStyle style) {
        if (style != null) {
            this.textSize = style.textSize;
            this.fontFamily = style.fontFamily;
            // The styles set is assigned, not cloned, so both objects refer to the same EnumSet.
            this.styles = style.styles;
            this.lineSpacing = style.lineSpacing;
            this.color = style.color;
            this.typeface = style.typeface;
        }
    }
    
    protected static final TextStyle copyOf(TextStyle style) {
        return style != null ? new TextStyle(style) : null;
    }
    
    private final Typeface createTypeface() {
        // Style value 0 is normal, plus 1 for bold and plus 2 for italic, matching Typeface
        // NORMAL, BOLD, ITALIC and BOLD_ITALIC (0 to 3).
        int val = 0;
        if (styles != null) {
            if (styles.contains(FontStyle.fsBold)) {
                val = 1;
            }
            if (styles.contains(FontStyle.fsItalic)) {
                val += 2;
            }
        }
        return Typeface.create(fontFamily, val);
    }
    
    private final Point measureSize(Paint paint, String line) {
        // Returns 0,0 when there is no paint, the text is empty or textSize is unset.
        if (paint != null && StringUtils.lengthOrZero(line) > 0 && textSize != null) {
            if (measureBounds == null) {
                measureBounds = new Rect(0, 0, 0, 0);
            } else {
                measureBounds.set(0, 0, 0, 0);
            }
            paint.measureText(line, 0, line.length());
            paint.getTextBounds(line, 0, line.length(), measureBounds);
            // The width is the glyph bounds width plus 5. The height is the bounds height, so it
            // depends on which glyphs the text contains.
            return new Point(Math.abs(measureBounds.width() + 5), Math.abs(measureBounds.height()));
        } else {
            return new Point(0, 0);
        }
    }
    
    private final float measureLineHeight(Paint paint, String text, boolean emptyZero) {
        if (StringUtils.lengthOrZero(text) > 0 || !emptyZero) {
            // The whole alphabet is prefixed so the height covers capitals and descenders whatever
            // the line contains. With emptyZero false, an empty line still gets that height.
            return measureSize(paint, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                    StringUtils.nullToEmpty(text)).y;
        } else {
            return 0;
        }
    }
    
    private final Paint preparePaint() {
        float fsize = 0;
        
        // The typeface is cached on first use and cleared when fontFamily or styles change.
        if (typeface == null) {
            this.typeface = createTypeface();
        }
        if (textSize != null) {
            fsize = textSize;
        }
        if (measurePaint == null) {
            measurePaint = new Paint();
        }
        // The shared Paint is set to this style's size and typeface on every call, since other
        // styles change it too. An unset textSize gives size 0.
        measurePaint.setTextSize(fsize);
        measurePaint.setTypeface(typeface);
        return measurePaint;
    }
    
    /**
     * Wraps text into lines no wider than width.
     * @param splitIndex index into splitChars; past its end the text is cut character by character
     * @param maxWidth receives the widest line measured
     */
    private final void splitTextToLines(Paint paint, String text, float width,
            List<String> result, int splitIndex, AtomicReference<Float> maxWidth) {
        // Last stage: the text is cut into pieces that fit. Each candidate shrinks from the end
        // one character at a time until it measures under width or is one character long, and a
        // single character is kept even if wider. E.g. "abcdef" with room for four characters
        // gives "abcd" then "ef".
        if (splitIndex >= splitChars.length) {
            /* default splitting next characters */
            String nText = text;
            /* split raw text character by character */
            while (nText.length() > 0) {
                String tmpText = nText;
                float measured = 0;
                int i = tmpText.length();
                while (true) {
                    tmpText = tmpText.substring(0, i);
                    measured = measureWidth(paint, tmpText);
                    --i;
                    if (tmpText.length() <= 1 || measured < width) {
                        break;
                    }
                }
                result.add(tmpText);

                if (measured > maxWidth.get()) {
                    maxWidth.set(measured);
                }
                // Drops the emitted piece; the end index reduces to nText.length().
                nText = nText.substring(tmpText.length(),
                        tmpText.length() + nText.length() - tmpText.length());
                if (Assertions.ENABLED) {
                    Assertions.expectSame(this, "getTextSizeSplit: nText: " + nText + "," +
                            "tmpText: " + tmpText);
                }
            }
        } else {
            /* split lines using current split characters */
            /* lineStartIndex is left index for making modifications.
             * right index is equivalent result.size().
             */
            int lineStartIndex = result.size();
            // A space is put back between joined items as a leading separator. A '-' or '/' stays
            // attached as a trailing character to every item but the last, e.g. "foo-bar-baz" is
            // built from "foo-", "bar-" and "baz".
            String trailChar = "";
            String leadChar = "";
            String[] items = StringUtils.splitByChar(text, splitChars[splitIndex]);
            final int itemsCount = items.length;
            if (splitIndex == 0) {
                leadChar += splitChars[splitIndex];
            } else {
                trailChar += splitChars[splitIndex];
            }
            // If splitByChar yields no items, an empty line is added so the input still produces a
            // line.
            if (itemsCount == 0) {
                /* add empty line to existing lines */
                result.add("");
            }
            int i = 0;
            while (i < itemsCount) {
                if (i == (itemsCount - 1)) {
                    trailChar = "";
                }
                // Each item starts a new line, and following items are appended while the joined
                // line still fits the width. E.g. "aa bb cc" with room for "aa bb" gives "aa bb"
                // and "cc".
                result.add(items[i] + trailChar);
                ++i;

                /* append items to last line */
                while (i < itemsCount &&
                        measureWidth(paint, result.get(lineStartIndex) + leadChar + items[i]
                                + trailChar) <= width) {
                    result.set(lineStartIndex, result.get(lineStartIndex) + leadChar + items[i]
                            + trailChar);
                    ++i;
                    if (i == (itemsCount - 1)) {
                        trailChar = "";
                    }
                }

                /* now we can check if width exceeds limit */
                float measured = measureWidth(paint, result.get(lineStartIndex));
                boolean success = true;
                // A line that still overflows and has more than one character is removed and
                // re-split with the next separator. The recursion may add several lines, so
                // lineStartIndex jumps to the end of the list.
                if (result.get(lineStartIndex).length() > 1 && measured > width) {
                    final String currentLine = result.get(lineStartIndex);
                    result.remove(lineStartIndex);
                    splitTextToLines(paint, currentLine, width, result, splitIndex + 1, maxWidth);
                    lineStartIndex = result.size();
                    success = false;
                }

                if (success) {
                    // Only lines accepted at this stage update the widest measured width.
                    if (measured > maxWidth.get()) {
                        maxWidth.set(measured);
                    }

                    ++lineStartIndex;
                }

            }
        }
    }
    
    private final float measureWidth(Paint paint, String text) {
        return measureSize(paint, text).x;
    }
    
    /**
     * Fills the unset values of primary from secondary.
     */
    protected static final TextStyle mergeStyles(TextStyle primary,
            TextStyle secondary) {
        // If either style is null, a non-null primary is returned as is. Otherwise a new copy of
        // secondary is returned, which is an empty style when both are null.
        if (primary == null || secondary == null) {
            if (primary != null) {
                return primary;
            } else {
                return new TextStyle(secondary);
            }
        } else if (!(primary.lineSpacing != null &&
                StringUtils.isNotEmpty(primary.fontFamily) &&
                primary.textSize != null &&
                primary.color != null &&
                primary.styles != null)) {
            TextStyle result = new TextStyle(primary);
            if (result.lineSpacing == null) {
                result.lineSpacing = secondary.lineSpacing;
            }
            if (result.fontFamily == null) {
                result.fontFamily = secondary.fontFamily;
            }
            if (result.textSize == null) {
                result.textSize = secondary.textSize;
            }
            if (result.styles == null) {
                result.styles = secondary.styles;
            }
            if (result.color == null) {
                result.color = secondary.color;
            }
            // The typeface is cleared because the filled font family or styles may differ from
            // primary's.
            result.typeface = null;
            return result;
        } else {
            return primary;
        }
    }
    
    /**
     * Getters give defaults: an unset colour reads as black, and unset spacing and size read as 0.
     */
    protected final Integer getColor() {
        return (color != null ? color : Color.BLACK);
    }
    
    protected final float getLineSpacing() {
        return (lineSpacing != null ? lineSpacing : 0);
    }
    
    protected final String getFontFamily() {
        return fontFamily;
    }
    
    protected final float getTextSize() {
        return (textSize != null ? textSize : 0);
    }
    
    protected final EnumSet<FontStyle> getStyles() {
        return styles;
    }
    
    /**
     * Measures the lines, wrapped to width when bahWordWrap is set, and collects the resulting lines.
     */
    protected final PointF measureLayout(List<String> lines, float width, boolean bahWordWrap,
            List<String> linesResult, boolean fitContent) {
        // Returns 0,0 without touching either list when one of them is null. Otherwise linesResult
        // is cleared and refilled.
        if (linesResult != null && lines != null) {
            linesResult.clear();
            PointF result = new PointF(0, 0);
            Paint paint = preparePaint();
            result.x = width;
            result.y = 0;
            // The widest width is reset so values from an earlier call cannot raise the fitted
            // width.
            sharedMaxWidth.set((float)0);
            final int linesCount = lines.size();
            for (int i = 0; i < linesCount; ++i) {
                final String line = StringUtils.nullToEmpty(lines.get(i));
                final int oldLinesCount = MathUtils.maxInt(linesResult.size(), 0);
                // One line height is measured per input line, before wrapping.
                final float lineHeight = measureLineHeight(paint, line, false);
                if (bahWordWrap) {
                    splitTextToLines(paint, line, width, linesResult, 0, sharedMaxWidth);
                } else {
                    linesResult.add(line);
                    // Without wrapping, each line raises the maximum width, so fitContent uses the
                    // widest line's width.
                    sharedMaxWidth.set(Math.max(sharedMaxWidth.get(), measureWidth(paint, line)));
                }
                // Each input line counts for at least one line of height, even if wrapping added
                // none.
                final int newLinesCount = MathUtils.maxInt(linesResult.size() - oldLinesCount, 1);
                result.y += newLinesCount * lineHeight;
            }
            // Spacing goes between output lines. E.g. two input lines wrapping to 3 and 1 lines,
            // with line height 12 and spacing 2: 4 × 12 + 3 × 2 = 54.
            result.y += getLineSpacing() * (MathUtils.maxInt(linesResult.size(), 1) - 1);
            // With fitContent, the width narrows to the widest line plus 1 when that is narrower
            // than the given width, e.g. widest 80 within 100 gives 81.
            if (fitContent && sharedMaxWidth.get() < width) {
                result.x = sharedMaxWidth.get() + 1;
            }
            return result;
        }
        return new PointF(0, 0);
    }

    protected final float measureText(String text) {
        return measureWidth(preparePaint(), text);
    }
    
    public final void setFontFamily(String aFontFamily) {
        fontFamily = aFontFamily;
        typeface = null;
    }
    
    public final void setTextSize(float aTextSize) {
        // Negative sizes are clamped to 0. The typeface is kept because size is applied on the
        // Paint, not on the Typeface.
        textSize = Math.max(aTextSize, 0.0f);
    }
    
    public final void setStyles(EnumSet<FontStyle> aStyles) {
        styles = aStyles;
        typeface = null;
    }
    
    public final void setStyleFlags(FontStyle... fstyles) {
        // Builds the EnumSet with EnumUtil, and setStyles also clears the cached typeface.
        setStyles(EnumUtil.setOfValues(fstyles));
    }

}
