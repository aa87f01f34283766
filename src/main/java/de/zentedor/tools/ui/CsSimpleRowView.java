/*
 * Builds a list row from an inflated layout that holds a title, an optional subline, an optional
 * picture and a trailing arrow image. The constructor passes the view's styled attributes to
 * applyAttributes. That method reads them, applies padding and background, looks up the four child
 * views by id and fills them, so only after it runs do the setters and getters have child
 * references. Every setter checks its child for null first, so a layout lacking one of the ids
 * just ignores that part. Subline visibility follows its content, and setting an image shows the
 * picture.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import app.res.DrawableIds;
import app.res.IdRes;
import resources2.LayoutIds;
import app.res.StyleableIds;
import app.util.DebugLog;
import app.util2.StringUtils;

public class CsSimpleRowView extends InflatingLayout {

  /**
   * Attribute set read in the constructor; applyAttributes compares each returned index against
   * the StyleableIds.CsSimpleRowView_* indexes.
   */
  protected static final int[] styleAttrs8 = StyleableIds.CsSimpleRowView;

  protected CsTextView titleView;

  protected CsTextView sublineView;

  private ImageView arrowView;

  private ImageView picView;

  public CsSimpleRowView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Runs during the super-to-subclass construction chain, so a subclass overriding
    // applyAttributes is called before its own field initialisers have run.
    applyAttributes(obtainOwnStyledArray(attrs, styleAttrs8));
  }

  /**
   * Only switches between the default bold and the default regular typeface; applyAttributes calls
   * it just when titleBold is false, so otherwise the title keeps the typeface the layout gave it.
   */
  private void setTitleBold(boolean bold) {
    if (this.titleView == null)
      return;

    this.titleView.setTypeface(bold ?
      Typeface.DEFAULT_BOLD :
      Typeface.DEFAULT
    );
  }

  public final ImageView getArrowView() {
    return this.arrowView;
  }

  @Override
  protected int getLayoutId() {
    return LayoutIds.simpleRowView;
  }

  public final ImageView getPicView() {
    return this.picView;
  }

  public CsTextView getSublineObject() {
    return this.sublineView;
  }

  public final CsTextView getSublineView() {
    return this.sublineView;
  }

  /**
   * Returns null both when the layout has no title view and when getPlainText yields null.
   */
  public final String getTitle() {
    return this.titleView == null ? null : this.titleView.getPlainText();
  }

  public CsTextView getTitleObject() {
    return this.titleView;
  }

  public final CsTextView getTitleView() {
    return this.titleView;
  }

  public final void setArrowImage(int resource) {
    if (this.arrowView != null)
      this.arrowView.setImageResource(resource);
  }

  /**
   * Setting any image also makes the picture visible, even if applyAttributes hid it for lack of
   * an image attribute.
   */
  public void setImage(int resource) {
    if (this.picView != null) {
      this.picView.setImageResource(resource);

      ViewUtil.setVisible(this.picView, true);
    }
  }

  public void setImage(Drawable drawable) {
    if (this.picView != null) {
      this.picView.setImageDrawable(drawable);
      ViewUtil.setVisible(this.picView, true);
    }
  }

  /**
   * Visibility comes from the argument, not from the resulting text: null or empty hides the
   * subline, anything else shows it.
   */
  public void setSubline(String subline) {
    if (this.sublineView != null) {
      this.sublineView.setValue(subline);
    }

    ViewUtil.setVisible(this.sublineView, StringUtils.isNotEmpty(subline));
  }

  /**
   * Same rule as setSubline: the raw HTML string decides visibility, so non-empty markup that
   * renders to nothing still leaves the subline shown.
   */
  public void setSublineHtml(String subline) {
    if (this.sublineView != null) {
      this.sublineView.setHtml(subline);
    }

    ViewUtil.setVisible(this.sublineView, StringUtils.isNotEmpty(subline));
  }

  public final void setTitle(int resource) {
    if (this.titleView != null)
      this.titleView.setValue(StringUtils.getResourceStringOrEmpty(getContext(), resource));
  }

  public final void setTitle(String title) {
    if (this.titleView != null)
      this.titleView.setValue(title);
  }

  public final void setTitleHtml(String title) {
    if (this.titleView != null)
      this.titleView.setHtml(title);
  }

  protected void applyAttributes(TypedArray attrs) {
    ColorStateList sublineColorStates;
    ColorStateList titleColorStates;
    int arrowWidth;
    int arrowHeight;
    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;
    String subline;
    String title;
    // The content group's current padding is the starting point, so any side no attribute mentions
    // keeps its existing padding; without a group all four sides start at 0.
    final View content = getViewGroup();
    paddingLeft = (content == null ? 0 : content.getPaddingLeft());
    paddingTop = (content == null ? 0 : content.getPaddingTop());
    paddingRight = (content == null ? 0 : content.getPaddingRight());
    paddingBottom = (content == null ? 0 : content.getPaddingBottom());
    Drawable arrow = null;
    Drawable pic = null;
    Drawable background = null;
    int color = 0;
    // -2 equals the platform's WRAP_CONTENT layout constant and is the arrow size used when
    // arrowWidth or arrowHeight is absent.
    arrowWidth = -2;
    arrowHeight = -2;
    titleColorStates = null;
    sublineColorStates = null;
    title = null;
    subline = null;
    // Defaults to true, and the title typeface is only changed when the attribute sets it to
    // false.
    boolean bold = true;

    // Record which sides got their own padding attribute, so the general padding attribute cannot
    // overwrite them when it comes later in the index order.
    boolean indexLeft = false;
    boolean indexTop = false;
    boolean indexRight = false;
    boolean indexBottom = false;

    try {
      if (attrs != null) {
        int count = attrs.getIndexCount();

        for (int i = 0; i < count; i++) {
          int index = attrs.getIndex(i);

          if (index == StyleableIds.CsSimpleRowView_title) {
            title = attrs.getString(index);
          } else if (index == StyleableIds.CsSimpleRowView_subline) {
            subline = attrs.getString(index);
          } else if (index == StyleableIds.CsSimpleRowView_titleColor) {
            titleColorStates = attrs.getColorStateList(index);
          } else if (index == StyleableIds.CsSimpleRowView_sublineColor) {
            sublineColorStates = attrs.getColorStateList(index);
          } else if (index == StyleableIds.CsSimpleRowView_image) {
            pic = ViewUtil.getDrawable(this, attrs, index);
          } else if (index == StyleableIds.CsSimpleRowView_arrow) {
            arrow = ViewUtil.getDrawable(this, attrs, index);
          } else if (index == StyleableIds.CsSimpleRowView_background) {
            background = ViewUtil.getDrawable(this, attrs, index);
          } else if (index == StyleableIds.CsSimpleRowView_titleBold) {
            bold = attrs.getBoolean(index, bold);
          } else if (index == StyleableIds.CsSimpleRowView_arrowWidth) {
            arrowWidth = attrs.getDimensionPixelSize(index, arrowWidth);
          } else if (index == StyleableIds.CsSimpleRowView_arrowHeight) {
            arrowHeight = attrs.getDimensionPixelSize(index, arrowHeight);
          } else if (index == StyleableIds.CsSimpleRowView_color) {
            color = attrs.getColor(index, color);
          } else if (index == StyleableIds.CsSimpleRowView_paddingLeft) {
            paddingLeft = attrs.getDimensionPixelSize(index, paddingLeft);

            indexLeft = true;
          } else if (index == StyleableIds.CsSimpleRowView_paddingTop) {
            paddingTop = attrs.getDimensionPixelSize(index, paddingTop);

            indexTop = true;
          } else if (index == StyleableIds.CsSimpleRowView_paddingRight) {
            paddingRight = attrs.getDimensionPixelSize(index, paddingRight);

            indexRight = true;
          } else if (index == StyleableIds.CsSimpleRowView_paddingBottom) {
            paddingBottom = attrs.getDimensionPixelSize(index, paddingBottom);

            indexBottom = true;
          } else if (index == StyleableIds.CsSimpleRowView_padding) {
            // Integer.MIN_VALUE marks a missing value. Either order gives explicit sides priority:
            // if padding comes first a later side attribute overwrites it, if it comes later the
            // flags skip those sides. Example: padding 8 and paddingLeft 4 give left 4 and the
            // other three sides 8.
            int padding = attrs.getDimensionPixelSize(index, Integer.MIN_VALUE);

            // General padding only applies to sides not set explicitly
            if (padding != Integer.MIN_VALUE) {
              if (!indexLeft)
                paddingLeft = padding;
              if (!indexTop)
                paddingTop = padding;
              if (!indexRight)
                paddingRight = padding;
              if (!indexBottom)
                paddingBottom = padding;
            }
          } else {
            // Indexes with no branch here are only logged in debug builds and otherwise ignored.
            if (DebugLog.ENABLED)
              DebugLog.warn(this, "Unhandled Index: " + index);
          }
        }
      }
    } finally {
      // The array is recycled even when reading throws, so every value must already be copied into
      // locals inside the loop, as it is, before this point.
      if (attrs != null)
        attrs.recycle();
    }

    if (content != null)
      content.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

    // Without a title attribute the row shows the class name, CsSimpleRowView, as its title.
    if (title == null)
      title = CsSimpleRowView.class.getSimpleName();

    // The arrow and the background fall back to app defaults, so an arrow is set even without an
    // arrow attribute, while the picture has no fallback.
    if (arrow == null)
      arrow = ViewUtil.getDrawable(getContext(), DrawableIds.defaultArrow);

    if (background == null)
      background = ViewUtil.getDrawable(getContext(), DrawableIds.defaultRowBackground);

    setBackgroundDrawable(background);

    // Child views are looked up only here, after padding and background; until this runs every
    // child field is null and the setters do nothing.
    this.titleView = (CsTextView) findViewInternal(
      IdRes.title
    );
    this.sublineView = (CsTextView) findViewInternal(
      IdRes.subline
    );

    this.picView = (ImageView) findViewInternal(
      IdRes.pic
    );
    this.arrowView = (ImageView) findViewInternal(
      IdRes.arrow
    );

    // Applies the attribute size, or the -2 default, to the arrow before its drawable is set.
    ViewUtil.setSize(this.arrowView, arrowWidth, arrowHeight);

    // Goes through the public setters so attribute values get the same formatting and
    // subline-visibility handling as runtime calls.
    setTitle(title);
    setSubline(subline);

    if (this.titleView != null && titleColorStates != null) {
      this.titleView.setTextColor(titleColorStates);
    }

    if (!bold) {
      setTitleBold(false);
    }

    if (this.sublineView != null && sublineColorStates != null) {
      this.sublineView.setTextColor(sublineColorStates);
    }

    if (this.picView != null) {
      this.picView.setImageDrawable(pic);
    }

    // The picture is shown only when an image attribute resolved to a drawable; the arrow below
    // follows the same rule, using the default arrow when none was given.
    ViewUtil.setVisible(this.picView, pic != null);

    if (this.arrowView != null) {
      this.arrowView.setImageDrawable(arrow);
    }

    ViewUtil.setVisible(this.arrowView, arrow != null);
  }
}
