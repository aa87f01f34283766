/*
 * Extends the platform text view with value formatting and scroll restoration. Styled attributes
 * set the formatting fields and an initial value. The numeric setValue overloads format through
 * setFormattedValue and end in setValue(String), which adds prefix, suffix, unit and an optional
 * colon before applying the case transform. On save, scroll offsets for scrollable axes and a
 * caret-only flag go into a SavedState. On restore that state is parked in pendingRestore and a
 * layout is requested so onLayout can apply clamped offsets, and requestFocus refuses one focus
 * request after a caret-only state.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.res.StyleableIds;
import app.ui.CaseTransform;
import app.ui.TextType;
import app.util.DebugLog;
import app.util.ParcelUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;

public class CsTextView extends TextView {

  private static final int[] attrs = StyleableIds.CsTextView;

  private boolean initialized = false;
  private String unit = null;
  private boolean localizedOutput = true;
  private boolean showZeroValue = true;
  private boolean appendColon = false;
  private int decimals = 1;
  private CaseTransform textCaseType = CaseTransform.ctNormal;
  private String prefix = null;
  private String suffix = null;

  /**
   * Set by onRestoreInstanceState and consumed by onLayout, which clears it before scrolling.
   */
  private SavedState pendingRestore = null;
  /**
   * True only after restoring a caret-only state; requestFocus clears it and refuses that one
   * focus request.
   */
  private boolean restoringState = false;

  /**
   * Used only below API 19 in place of isLaidOut: false until the first isLayoutReady call, and
   * reset on attach.
   */
  private boolean layoutPassed = false;

  public CsTextView(Context context) {
    super(context);

    applyAttributes(TabOrderedViewGroup.obtainContextStyledArray(context, attrs));
  }

  public CsTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    applyAttributes(TabOrderedViewGroup.obtainStyledArray(context, attrs, CsTextView.attrs));
  }

  private void applyAttributes(TypedArray attrs) {
    TextType textType = TextType.ttString;
    String value = null;
    String separator = null;

    int arrayResource = 0;
    // Reset only when attributes are present; with a null array the field keeps its default of 1
    // decimal.
    if (attrs != null)
      decimals = 0;


    try {
      if (attrs != null) {
        int count = attrs.getIndexCount();

        for (int i = 0; i < count; i++) {
          int index = attrs.getIndex(i);

          if (index == StyleableIds.CsTextView_value) {
            value = attrs.getString(index);
          } else if (index == StyleableIds.CsTextView_caseType) {
            textCaseType = CaseTransform.fromString(attrs.getString(index));
          } else if (index == StyleableIds.CsTextView_unit) {
            unit = attrs.getString(index);
          } else if (index == StyleableIds.CsTextView_showZeroValue) {
            showZeroValue = attrs.getBoolean(index, showZeroValue);
          } else if (index == StyleableIds.CsTextView_localizedOutput) {
            localizedOutput = attrs.getBoolean(index, localizedOutput);
          } else if (index == StyleableIds.CsTextView_decimals) {
            decimals = attrs.getInt(index, decimals);
          } else if (index == StyleableIds.CsTextView_appendColon) {
            appendColon = attrs.getBoolean(index, appendColon);
          } else if (index == StyleableIds.CsTextView_prefix) {
            prefix = attrs.getString(index);
          } else if (index == StyleableIds.CsTextView_suffix) {
            suffix = attrs.getString(index);
          } else if (index == StyleableIds.CsTextView_textType) {
            textType = TextType.fromString(attrs.getString(index));
          } else if (index == StyleableIds.CsTextView_arrayResource) {
            arrayResource = attrs.getResourceId(index, 0);
          } else if (index == StyleableIds.CsTextView_separator) {
            separator = attrs.getString(index);
          } else {
            if (DebugLog.ENABLED)
              DebugLog.warn(this, "Unhandled Index: " + index);
          }
        }
      }
    } finally {
      if (attrs != null)
        attrs.recycle();
    }

    // Runs after the loop so prefix, suffix, unit, decimals and case type read above already apply
    // to the initial value.
    switch (textType) {
      case ttDouble:
        setValue(StringUtils.fromLocalisedString(value));
        break;

      case ttFloat:
        setValue(StringUtils.toFloat(value));
        break;

      case ttHtml:
        // In the layout editor the HTML source is shown as plain text; elsewhere setHtml renders
        // it, bypassing setValue, so prefix, suffix and unit are not added.
        if (this.isInEditMode()) {
          if (StringUtils.isNotEmpty(value))
            setValue(value);
        } else {
          setHtml(value);
        }
        break;

      case ttInteger:
        setValue(StringUtils.fromLocalisedStringAsInt(value));
        break;

      case ttString:
      default:
        // A value attribute wins; otherwise the string array resource is joined, with a single
        // space when no separator attribute is given. With neither, the text from the platform
        // attributes is kept.
        if (StringUtils.isNotEmpty(value))
          setValue(value);
        else if (arrayResource != 0) {
          if (separator == null)
            separator = " ";

          setValue(StringUtils.join(separator, StringUtils.getStringArray(getContext(), arrayResource)));
        }
        break;
    }

    // Covers text that did not pass through setValue, such as HTML or the platform text attribute,
    // and adds the colon only if it is missing.
    if (appendColon && !this.getText().toString().endsWith(":"))
      setText(TextUtils.concat(this.getText(), ":"));

    // Lets the text scroll by touch whenever vertical scroll bars are enabled.
    if (isVerticalScrollBarEnabled())
      setMovementMethod(ScrollingMovementMethod.getInstance());

    initialized = true;
  }

  private boolean isLayoutReady() {
    // From API 19 the platform flag decides; below it the first call returns false and marks the
    // pass, and later calls return true until the view is reattached.
    if (Build.VERSION.SDK_INT >= 19) {
      return isLaidOut();
    }

    if (layoutPassed) {
      // After initial layout passed
      return true;
    }

    // Mark that first layout passed
    layoutPassed = true;

    // No layout passed yet
    return false;
  }

  /**
   * The decimals argument comes from the caller: setValue(int) passes 0, and the double and float
   * overloads pass the field.
   */
  private void setFormattedValue(double value, int decimals) {
    String result;

    // Exactly zero with showZeroValue off gives an empty string, and setValue then shows nothing
    // at all, without prefix, suffix or unit.
    if (value == 0 && !showZeroValue) {
      result = "";
    } else {
      result = localizedOutput ?
        StringUtils.formatDouble(value, decimals) :
        MathUtils.formatDecimal(value, decimals);
    }

    setValue(result);
  }

  public final String getPlainText() {
    return StringUtils.toStringOrNull(getText());
  }

  public final String getUnit() {
    return this.unit == null ? "" : unit;
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();

    layoutPassed = false;
  }

  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // Pending scroll is applied only in a pass where isLayoutReady reports false, and it is
    // cleared once read, so it is used at most once.
    if (!isLayoutReady()) {
      final SavedState pendingRestore = this.pendingRestore;

      if (pendingRestore == null)
        return;

      Integer scrollX = pendingRestore.scrollX;
      Integer scrollY = pendingRestore.scrollY;

      this.pendingRestore = null;

      if (scrollX != null) {
        // Clamps to the largest offset the content allows. Example: saved scrollX 500, range 800,
        // measured width 400, horizontal padding 20 gives max(0, 380) and then min(500, 380) =
        // 380; content narrower than the view gives 0.
        scrollX = Math.min(
          scrollX,
          Math.max(
            0,
            computeHorizontalScrollRange() - getMeasuredWidth() - TabOrderedViewGroup.getHorizontalPadding(
              this
            )
          )
        );
      }

      if (scrollY != null) {
        scrollY = Math.min(
          scrollY,
          Math.max(
            0,
            computeVerticalScrollRange() - getMeasuredHeight() - TabOrderedViewGroup.getVerticalPadding(
              this
            )
          )
        );
      }

      // Check if we restore x
      if (scrollX != null) {
        // Maybe restore y too
        if (scrollY != null) {
          // An axis saved as null keeps its current offset.
          scrollTo(scrollX, scrollY);
        } else {
          setScrollX(scrollX);
        }
      } else if (scrollY != null) {
        setScrollY(scrollY);
      }
    }
  }

  @Override
  public final void onRestoreInstanceState(Parcelable state) {
    if (DebugLog.ENABLED)
      DebugLog.debug(this, "onRestoreInstanceState");

    // States of another type go straight to the platform and nothing is parked for layout.
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState ss = (SavedState) state;

    super.onRestoreInstanceState(ss.getSuperState());

    // Set before focus can be requested again, so the next requestFocus call is refused only when
    // the saved state was caret-only.
    restoringState = ss.cursorOnly;

    // Save pending state to scroll later
    pendingRestore = ss;

    // Initiate layout pass
    requestLayout();
  }

  @Override
  public final Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();

    // An active selection disables saving scroll on both axes and also rules out the caret-only
    // flag.
    boolean allowMove = !hasSelection();
    boolean textSelectable = isTextSelectable();
    boolean cursorOnly = false;

    if (textSelectable && allowMove && super.isFocused()) {
      final int start = super.getSelectionStart();
      final int end = super.getSelectionEnd();

      // Caret-only means a focused, selectable view with a collapsed selection at a valid
      // position, e.g. start and end both 5; a start of -1 means there is no cursor.
      cursorOnly = start >= 0 && start == end;
    }

    // Get horizontal scrolling
    boolean hasX = allowMove && isHorizontalScrollBarEnabled();
    boolean hasY = allowMove && isVerticalScrollBarEnabled();

    // Nothing to save without scrolling
    if (!hasX && !hasY) {
      // unless a cursor position applies
      if (!cursorOnly) {
        return superState;
      }
    }

    // Create current state info
    SavedState ss = new SavedState(superState);

    // Null for an axis that is not saved
    ss.scrollX = hasX ? getScrollX() : null;
    ss.scrollY = hasY ? getScrollY() : null;

    // Mark if set by cursor only
    ss.cursorOnly = cursorOnly;

    return ss;
  }

  @Override
  public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
    // Refuses exactly one focus request after a caret-only restore, then behaves normally.
    if (this.restoringState) {
      this.restoringState = false;
      return false;
    }

    return super.requestFocus(direction, previouslyFocusedRect);
  }

  public final void setDecimals(int decimals) {
    // Only the double and float setValue overloads read this field; setValue(int) always formats
    // with 0.
    this.decimals = MathUtils.maxInt(decimals, 0);
  }

  public final void setHtml(Spanned value) {
    // A null Spanned clears the text instead of passing null to setText.
    this.setText(value == null ? "" : value);
  }

  public final void setHtml(String value) {
    setHtml(StringUtils.fromHtmlNullSafe(this.getContext(), value));
  }

  public final void setLocalizedOutput(boolean localized) {
    this.localizedOutput = localized;
  }

  public final void setShowZeroValue(boolean showZeroValue) {
    this.showZeroValue = showZeroValue;
  }

  public final void setTextCaseType(CaseTransform caseTransform) {

    // A null transform falls back to the first CaseTransform constant.
    this.textCaseType = caseTransform == null ?
      CaseTransform.fromOrdinal(0) :
      caseTransform;

    // Before applyAttributes finishes only the field changes; afterwards the current text is
    // transformed in place.
    if (this.initialized)
      this.setText(this.textCaseType.transform(this.getPlainText()));
  }

  public final void setUnit(int resource) {
    this.unit = StringUtils.getResourceStringDefault(this.getContext(), resource, null);
  }

  public final void setUnit(String unit) {
    this.unit = unit;
  }

  public final void setValue(double value) {
    setFormattedValue(value, decimals);
  }

  public final void setValue(float value) {
    setFormattedValue(value, decimals);
  }

  public final void setValue(int value) {
    setFormattedValue(value, 0);
  }

  public final void setValue(String value) {
    if (StringUtils.isNotEmpty(value)) {
      String unit;

      // Builds prefix + value + suffix, then a space and the unit. Example: prefix "+", value
      // "12", no suffix and unit "kg" give "+12 kg".
      unit = (this.prefix == null ? "" : this.prefix) + value + (this.suffix == null ? "" : this.suffix);

      if (StringUtils.isNotEmpty(this.unit))
        unit += " " + this.unit;

      if (this.appendColon) {
        unit = StringUtils.appendIfMissing(unit, ":");
      }

      value = unit;
    } else
      value = "";

    // The case transform applies last, so it affects prefix, suffix and unit as well.
    this.setText(this.textCaseType.transform(value));
  }

  /**
   * Holds per-axis scroll offsets, null for an axis that was not saved, and the caret-only flag.
   */
  private static final class SavedState extends View.BaseSavedState {
    Integer scrollX = null;
    Integer scrollY = null;
    boolean cursorOnly = false;

    private SavedState(Parcel in) {
      super(in);

      // Read order must match writeToParcel: scrollX, scrollY, then cursorOnly.
      scrollX = ParcelUtils.readNullableInt(in);
      scrollY = ParcelUtils.readNullableInt(in);
      cursorOnly = ParcelUtils.readBoolean(in);
    }

    private SavedState(Parcelable superState) {
      super(superState);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);

      ParcelUtils.writeNullableInt(out, scrollX);
      ParcelUtils.writeNullableInt(out, scrollY);
      ParcelUtils.writeBoolean(out, cursorOnly);
    }

    /**
     * Used by the platform to rebuild the state from a parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
      public final SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      public final SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }
}
