/*
 * Holds display settings for a styled view: on/off flags, text and stroke colors, paddings, a
 * margin and a set of themed colors, read through getters. The constructor fills most colors from
 * the current theme, and the chained color setters return the same builder.
 */
package app.util2;

import android.content.Context;

import res.ThemeAttrs;

import de.zentedor.tools.ui.ViewUtil;

public class StyleBuilder
{
  private boolean enabled = true;

  private boolean clipped = false;

  private boolean bold = false;

  private boolean underline = false;

  private boolean wrapped = false;

  private boolean centered = false;

  private boolean italic = false;

  /**
   * Kept from this initializer, because applyDefaults does not set it. The same holds for
   * strokeColor.
   */
  private int textColor = -16777216;

  private int strokeColor = -7829368;

  private int paddingStart = 0;

  private int paddingEnd = 0;

  private int margin = 0;

  private boolean animated = true;

  /**
   * Each of the themed colors below stays 0 only until the constructor overwrites it from the
   * theme.
   */
  private int backgroundColor = 0;

  private int borderColor = 0;

  private int accentColor = 0;

  private int headerColor = 0;

  private int footerColor = 0;

  private int subtitleColor = 0;

  private int hintColor = 0;

  public final int getPaddingStart()
  {
    return this.paddingStart;
  }

  public final int getBorderColor()
  {
    return this.borderColor;
  }

  public final int getAccentColor()
  {
    return this.accentColor;
  }

  public final int getBackgroundColor()
  {
    return this.backgroundColor;
  }

  public final int getMargin()
  {
    return this.margin;
  }

  public final int getPaddingEnd()
  {
    return this.paddingEnd;
  }

  public final int getHintColor()
  {
    return this.hintColor;
  }

  public final int getHeaderColor()
  {
    return this.headerColor;
  }

  public final int getSubtitleColor()
  {
    return this.subtitleColor;
  }

  public final int getFooterColor()
  {
    return footerColor;
  }

  public final int getStrokeColor()
  {
    return this.strokeColor;
  }

  public final int getTextColor()
  {
    return this.textColor;
  }

  public final boolean isWrapped()
  {
    return this.wrapped;
  }

  public final boolean isAnimated()
  {
    return this.animated;
  }

  public final boolean isBold()
  {
    return this.bold;
  }

  public final boolean isItalic()
  {
    return this.italic;
  }

  public final boolean isUnderline()
  {
    return this.underline;
  }

  public final boolean isEnabled()
  {
    return this.enabled;
  }

  public final boolean isCentered()
  {
    return this.centered;
  }

  public final boolean isClipped()
  {
    return this.clipped;
  }

  public final StyleBuilder setBorderColor(int borderColor)
  {
    this.borderColor = borderColor;
    return this;
  }

  /**
   * Here res is a theme attribute, resolved against the context's theme. The other ColorRes
   * setters, apart from the accent one, work the same way.
   */
  public final StyleBuilder setBorderColorRes(Context context, int res)
  {
    return setBorderColor(ViewUtil.resolveAttr(context, res));
  }

  public final StyleBuilder setAccentColor(int accentColor)
  {
    this.accentColor = accentColor;
    return this;
  }

  /**
   * Unlike the other ColorRes setters, this one takes a color resource id rather than a theme
   * attribute, as the framework darker_gray passed in applyDefaults shows.
   */
  public final StyleBuilder setAccentColorRes(Context context, int res)
  {
    return setAccentColor(ViewUtil.getColor(context, res));
  }

  public final StyleBuilder setBackgroundColor(int backgroundColor)
  {
    this.backgroundColor = backgroundColor;
    return this;
  }

  public final StyleBuilder setBackgroundColorRes(Context context, int res)
  {
    return setBackgroundColor(ViewUtil.resolveAttr(context, res));
  }

  public final StyleBuilder setHintColor(int hintColor)
  {
    this.hintColor = hintColor;
    return this;
  }

  public final StyleBuilder setHintColorRes(Context context, int res)
  {
    return setHintColor(ViewUtil.resolveAttr(context, res));
  }

  public final StyleBuilder setHeaderColor(int headerColor)
  {
    this.headerColor = headerColor;
    return this;
  }

  public final StyleBuilder setHeaderColorRes(Context context, int res)
  {
    return setHeaderColor(ViewUtil.resolveAttr(context, res));
  }

  public final StyleBuilder setSubtitleColor(int subtitleColor)
  {
    this.subtitleColor = subtitleColor;
    return this;
  }

  public final StyleBuilder setSubtitleColorRes(Context context, int res)
  {
    return setSubtitleColor(ViewUtil.resolveAttr(context, res));
  }

  public final StyleBuilder setFooterColor(int footerColor)
  {
    this.footerColor = footerColor;
    return this;
  }

  public final StyleBuilder setFooterColorRes(Context context, int res)
  {
    return setFooterColor(ViewUtil.resolveAttr(context, res));
  }

  /**
   * The list rows keep the text sizes of their layout (0 means no size is set here).
   */
  public final int getTitleTextSize()
  {
    return 0;
  }

  public final int getSubtitleTextSize()
  {
    return 0;
  }

  /**
   * True exactly when animation is off, so the two flags can never disagree.
   */
  public final boolean isInstant()
  {
    return !this.animated;
  }

  /**
   * Sets background, border, accent, header, footer, subtitle and hint colors. Background, header
   * and subtitle share one attribute, and footer and hint share another.
   */
  private final void applyDefaults(Context context)
  {
    setBackgroundColorRes(context, ThemeAttrs.mainColor);
    setBorderColorRes(context, ThemeAttrs.borderColor);
    setAccentColorRes(context, android.R.color.darker_gray);
    setHeaderColorRes(context, ThemeAttrs.mainColor);
    setFooterColorRes(context, ThemeAttrs.subtleColor);
    setSubtitleColorRes(context, ThemeAttrs.mainColor);
    setHintColorRes(context, ThemeAttrs.subtleColor);
  }

  public StyleBuilder(Context context)
  {
    applyDefaults(context);
  }
}
