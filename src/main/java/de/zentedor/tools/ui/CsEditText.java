/*
 * An EditText whose text can be set and read as int, float, double or plain string, that moves
 * focus by numeric tab orders, and that reports committed value changes. Layout attributes are
 * applied once in the constructor through applyAttributes, which may set an initial value through
 * the setValue/display* methods. The view registers itself as its own editor-action and focus
 * listener. An edit counts as committed when the user presses an editor action or focus leaves,
 * and notifyTextChanged then compares the text with the last committed text kept in SavedText.
 * That committed text is saved and restored with the instance state, so a change is not reported
 * twice after re-creation.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import app.callbacks.ParcelWritable;
import app.res.StyleableIds;
import app.ui.TextType;
import app.util.Assertions;
import app.util.ParcelUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;

/**
 * EditText with tab order, typed value and value change listener support.
 */
public class CsEditText
extends EditText
implements TextView.OnEditorActionListener, View.OnFocusChangeListener, TextWatcher
{
    /**
     * Styleable ids read by the constructor; assigned in the static block at the end of the class.
     */
    private static final int[] styleableAttributes;

    /**
     * Saved instance state that carries the last committed text in addition to the platform's
     * TextView state.
     */
    private final static class CsEditTextState extends BaseSavedState
    {
        public static final Creator<CsEditTextState> CREATOR = new Creator<CsEditTextState>() {
            @Override
            public final CsEditTextState createFromParcel(final Parcel p)
            { return new CsEditTextState(p); }
            @Override
            public final CsEditTextState[] newArray(final int s)
            { return new CsEditTextState[s]; }
        };

        final SavedText savedData;

        /**
         * Reads the superclass state first and then the SavedText, matching the order in which
         * writeToParcel writes them.
         */
        private CsEditTextState(final Parcel in)
        {
            super(in);
            savedData= new SavedText(in);
        }
        CsEditTextState(final Parcelable s, final SavedText data)
        {
            super(s);
            savedData= data;
        }

        @Override
        public final int describeContents()
        { return 0; }

        @Override
        public final void writeToParcel(final Parcel out, final int flags)
        {
            if (Assertions.ENABLED)
            { Assertions.expectSame(this, "writeToParcel"); }
            // The super state must be written before savedData so the Parcel constructor reads
            // both back in the same order.
            super.writeToParcel(out, flags);
            savedData.writeParcel(out);
        }
    }
    /**
     * Holds the last text passed to the value listeners; null means nothing has been committed
     * yet.
     */
    private static final class SavedText
    implements ParcelWritable
    {
        String text;

        SavedText()
        { text= null; }
        SavedText(final Parcel in)
        { text= ParcelUtils.readString(in); }

        @Override
        public final void writeParcel(final Parcel out)
        { ParcelUtils.writeStringOrNull(out, text); }
    }

    /**
     * Called on every committed change, both after an editor action and on focus loss.
     */
    public interface OnCsEditTextListener
    { void onValueChanged(CsEditText editText, String value); }
    /**
     * Called only on changes committed by an editor action, never on those committed by focus
     * loss.
     */
    public interface OnValueChangedListener
    { void onValueChanged(CsEditText editText, String value); }
    /**
     * Receives the raw TextWatcher callbacks, and only while it is set through
     * setOnCsTextChangeListener.
     */
    public interface TextChangeListener
    {
        void notifyAfterChange(final CsEditText editText, final Editable s);
        void notifyBeforeChange(final CsEditText editText, final CharSequence s, final int start, final int count, final int after);
    }

    private OnCsEditTextListener csEditTextListener= null;
    private OnValueChangedListener secondaryCsEditTextListener= null;
    /**
     * External editor-action listener, consulted by onEditorAction only when this view does not
     * handle the action itself.
     */
    private OnEditorActionListener editorActionListener= null;
    /**
     * External focus listener, called by onFocusChange after any focus-loss commit.
     */
    private OnFocusChangeListener focusChangeListener= null;

    /**
     * Number of decimals used when formatting numbers; setDecimals clamps negative values to 0.
     */
    private int decimals;
    /**
     * Own tab order; a negative value takes the view out of tab-order navigation.
     */
    private int tabOrder;
    /**
     * Tab-order base of the nearest tab-ordered parent, cached by getRealTabOrder on its first
     * call.
     */
    private int parentTabOrderBegin;
    private TextChangeListener textChangeListener;
    private SavedText savedData;

    private boolean tabOrderResolved;
    private boolean showZeroValue;
    private boolean showEndingZeros;
    private boolean forceActionDone;
    /**
     * Set from the SIGNED attribute; when true, numeric input types also get the signed flag.
     */
    private boolean passwordEnabled;
    private boolean hideKeyboardOnDone;

    /**
     * Returns the next enabled view that focusSearch finds in the given direction, recursing past
     * disabled views. It returns null when there is none, or when the search throws, after
     * reporting the exception through Assertions.
     */
    private static final View findFocusableView(final View currentView, final int direction)
    {
        if (currentView != null)
        {
            try
            {
                final View v= currentView.focusSearch(direction);
                if (v != null)
                { return (v.isEnabled() ? v : findFocusableView(v, direction)); }
            }
            catch (final Exception e)
            { Assertions.expectFlag(currentView, e, true); }
        }
        return null;
    }
    /**
     * Returns the tab-order base if the parent is one of the three tab-ordered group types, and -1
     * for any other parent or for null.
     */
    private static final int tabOrderBeginOf(final ViewParent o)
    {
        if (o != null)
        {
            if ((o instanceof CsLinearLayout))
            { return ((CsLinearLayout)o).getTabOrderBegin(); }
            if ((o instanceof CsRelativeLayout))
            { return ((CsRelativeLayout)o).getTabOrderBegin(); }
            if ((o instanceof TabOrderedViewGroup))
            { return ((TabOrderedViewGroup)o).getTabOrderBegin(); }
        }
        return -1;
    }

    /**
     * Goes to super directly because the overridden setters ignore this view and store only
     * external listeners.
     */
    private final void initListeners()
    {
        super.setOnEditorActionListener(this);
        super.setOnFocusChangeListener(this);
    }

    /**
     * Copies the layout attributes onto the fields, then shows the initial text either as a
     * password or as a value of the declared text type. The TypedArray is recycled in the finally
     * block, so the hint suffix is read into locals before that and applied afterwards.
     */
    private final void applyAttributes(final TypedArray a)
    {
        if (a != null)
        {
            final String hintSuffix;
            final boolean spaceBeforeHintSuffix;
            try
            {
                this.tabOrder= a.getInt(StyleableIds.CS_EDIT_TEXT_TAB_ORDER, this.tabOrder);
                this.showZeroValue= a.getBoolean(StyleableIds.CS_EDIT_TEXT_SHOW_ZERO_VALUE, this.showZeroValue);
                this.showEndingZeros= a.getBoolean(StyleableIds.CS_EDIT_TEXT_SHOW_ENDING_ZEROS, this.showEndingZeros);
                // A missing decimals attribute gives 0, replacing the constructor's default of 1.
                this.decimals= a.getInt(StyleableIds.CS_EDIT_TEXT_DECIMALS, 0);
                this.forceActionDone= a.getBoolean(StyleableIds.CS_EDIT_TEXT_FORCE_ACTION_DONE, this.forceActionDone);
                this.passwordEnabled= a.getBoolean(StyleableIds.CS_EDIT_TEXT_SIGNED, this.passwordEnabled);
                this.hideKeyboardOnDone= a.getBoolean(StyleableIds.CS_EDIT_TEXT_HIDE_KEYBOARD_ON_DONE, this.hideKeyboardOnDone);

                hintSuffix= a.getString(StyleableIds.CS_EDIT_TEXT_HINT_SUFFIX);
                spaceBeforeHintSuffix= a.getBoolean(StyleableIds.CS_EDIT_TEXT_HINT_SUFFIX_SPACE, false);

                final String text= a.getString(StyleableIds.CS_EDIT_TEXT_TEXT);
                final boolean password= a.getBoolean(StyleableIds.CS_EDIT_TEXT_PASSWORD, false);
                final TextType textType= TextType.fromString(a.getString(StyleableIds.CS_EDIT_TEXT_TEXT_TYPE));
                // A password with no text given in the layout starts out empty.
                if (password)
                { this.setPassword(text); }
                else
                {
                    // Numeric types parse the layout text and display it through setValue, which
                    // also sets a numeric input type and right alignment. The value is then
                    // formatted with the decimals and zero flags read just above, so the order of
                    // these reads matters.
                    switch (textType)
                    {
                        case ttInteger:
                        this.setValue(StringUtils.fromLocalisedStringAsInt(text));
                        break;

                        case ttFloat:
                        this.setValue(StringUtils.toFloat(text));
                        break;

                        case ttDouble:
                        this.setValue(StringUtils.fromLocalisedString(text));
                        break;

                        default:
                        // Empty string text is skipped, so the EditText keeps the text it got from
                        // its own attributes.
                        if (StringUtils.isNotEmpty(text))
                        { this.setValue(text); }
                    }
                }
            }
            finally
            { a.recycle(); }

            // The suffix is appended only when the view already has a non-empty hint; for example
            // hint "Weight" with suffix "kg" and the space flag becomes "Weight kg".
            if (StringUtils.isNotEmpty(hintSuffix))
            {
                final CharSequence oldHint= getHint();
                if (oldHint != null && oldHint.length() > 0)
                { this.setHint((spaceBeforeHintSuffix ? oldHint.toString() + "" + ' ' + hintSuffix : oldHint.toString() + hintSuffix)); }
            }
        }
    }
    /**
     * Moves focus first to the view with the next higher tab order and otherwise to the next
     * enabled view to the right or below. It returns false only for an actionId other than the
     * accepted one, and true in every other case, even when no view took focus.
     */
    private static final boolean moveFocusOnEditorAction(final TextView view, final int actionId, final KeyEvent event)
    {
        if (actionId != 5)
        { return false; }

        boolean handled= false;

        // - try the next view by app:tabOrder first
        final View nextView= findNextTabTarget(view, 2);
        if (nextView != null)
        { handled= nextView.requestFocus(); }
        // fallback: plain focus search to the right, then downwards
        if (!handled)
        {
            View focusSearchView= null;
            try
            { focusSearchView= findFocusableView(view, FOCUS_RIGHT); }
            catch (final ClassCastException e)
            { }
            // Only the right-hand search result is tried; the downward search runs only when no
            // view lies to the right.
            if (focusSearchView != null)
            { focusSearchView.requestFocus(FOCUS_RIGHT); }
            else
            {
                if (!handled)
                {
                    focusSearchView= findFocusableView(view, FOCUS_DOWN);
                    if (focusSearchView != null)
                    { focusSearchView.requestFocus(FOCUS_DOWN); }
                }
            }
        }

        return true;
    }
    /**
     * Walks the focus-search chain from the view and returns the CsEditText with the smallest real
     * tab order that is still above the view's own. It returns null when the view is not a
     * CsEditText or has no tab order of its own.
     */
    private static final View findNextTabTarget(final TextView view, final int direction)
    {
        View nextView= null;
        if (view instanceof CsEditText)
        {
            final CsEditText rootEditText= (CsEditText)view;
            final int SearchTabOrderBegin= rootEditText.getRealTabOrder();
            // A negative own tab order disables the search, even if a parent defines a tab-order
            // base.
            if (rootEditText.tabOrder >= 0)
            {
                int nearestTabOrder= -1;
                final View rootView= view;

                View lastSearchView= rootView;
                // The walk ends when the search returns null, comes back to the start view, or
                // finds the exact successor (own order + 1), because no closer candidate can
                // exist.
                do
                {
                    lastSearchView= findFocusableView(lastSearchView, direction);
                    // Reaching the start view again means the chain has looped once, so the walk
                    // stops.
                    if (lastSearchView == rootView)
                    { lastSearchView= null; }

                    if (lastSearchView == null)
                    { break; }
                    if (!(lastSearchView instanceof CsEditText))
                    { continue; }

                    // - find next 'tabOrder' in search direction
                    //   value is greater
                    //   order must be greater and is the next greater order based on current order
                    final CsEditText lastSearchTabView= (CsEditText)lastSearchView;
                    final int SearchViewTabOrderBegin= lastSearchTabView.getRealTabOrder();
                    // Skips candidates without a positive order, those not after the current view,
                    // and those not closer than the best found so far. For example, with own order
                    // 4 and candidates 7 then 5: 7 is taken first, then 5 replaces it, and the
                    // walk stops because 5 equals 4 + 1.
                    if (SearchViewTabOrderBegin <= 0 || SearchViewTabOrderBegin <= SearchTabOrderBegin ||
                        ((nextView != null) && (SearchViewTabOrderBegin >= nearestTabOrder)))
                    { continue; }

                    nextView= lastSearchTabView;
                    nearestTabOrder= SearchViewTabOrderBegin;
                }
                while ((lastSearchView != null) && ((nextView == null) || (nearestTabOrder != SearchTabOrderBegin + 1)));
            }
        }
        return nextView;
    }

    /**
     *  - argument: at least one CsEditText
     */
    public static final void clearAll(final CsEditText first, final CsEditText... edits)
    {
        // Passing false keeps the current input type, so only the text is cleared.
        if (first != null)
        { first.displayString(false, ""); }
        if (edits != null)
        {
            for (final CsEditText edt : edits)
            {
                if (edt != null)
                { edt.displayString(false, ""); }
            }
        }
    }
    /**
     *  - tab order begin of the nearest parent defining one, or -1
     */
    private final int getParentTabOrderBegin()
    {
        int order;
        // Climbs the parent chain until a parent yields a base of 0 or more; at the root,
        // getParent returns null, tabOrderBeginOf gives -1 and the loop ends.
        for (ViewParent parent= getParent(); ; parent= parent.getParent())
        {
            order= tabOrderBeginOf(parent);
            if (parent == null || order >= 0)
            { break; }
        }
        return order;
    }
    /**
     * Real tab order is the own order plus the parent base; for example, order 3 inside a group
     * with base 10 gives 13. The parent base is looked up once and cached, so reparenting the view
     * later does not change it.
     */
    private final int getRealTabOrder()
    {
        if (this.tabOrder >= 0)
        {
            if (!this.tabOrderResolved)
            {
                this.tabOrderResolved= true;
                this.parentTabOrderBegin= getParentTabOrderBegin();
            }
            if (this.parentTabOrderBegin >= 0)
            { return (this.tabOrder + this.parentTabOrderBegin); }
            return this.tabOrder;
        }
        return -1;
    }
    /**
     * Creates the holder lazily, so onSaveInstanceState adds no custom state until a commit has
     * happened.
     */
    private final SavedText getSavedData()
    {
        if (this.savedData == null)
        { this.savedData= new SavedText(); }
        return this.savedData;
    }

    public static final void setTextChangeListeners(final TextChangeListener listener, final CsEditText... edits)
    {
        if (edits != null)
        {
            for (final CsEditText le : edits)
            {
                if (le != null)
                { le.setOnCsTextChangeListener(listener); }
            }
        }
    }

    public static final void setTextValue(final CsEditText edt, final boolean applyInputType, final String toText)
    {
        if (edt != null)
        { edt.displayString(applyInputType, toText); }
    }

    /**
     * Reports a commit only for this view while it is enabled. The first commit always fires
     * because the stored text starts as null; later commits fire only when the text differs from
     * the last committed one.
     */
    private final void notifyTextChanged(final TextView v, final boolean onLostFocus)
    {
        if (v == this && isEnabled())
        {
            final String text= StringUtils.toStringOrNull(v.getText());
            final SavedText textData= getSavedData();
            final String oldText= textData.text;
            if (oldText == null || !oldText.equals(text))
            {
                textData.text= text;

                if (this.csEditTextListener != null)
                { this.csEditTextListener.onValueChanged(this, text); }

                // A focus-loss commit updates the stored text, so a later editor action with the
                // same text does not reach the secondary listener.
                if (this.secondaryCsEditTextListener != null && !onLostFocus)
                { this.secondaryCsEditTextListener.onValueChanged(this, text); }
            }
        }
    }

    public final void setCsEditTextListener(final OnCsEditTextListener listener)
    {
        this.setOnCsEditTextListener(listener);
    }
    public final void setDecimals(final int value)
    {
        this.decimals= MathUtils.maxInt(value, 0);
    }
    public final void setForceActionDone(final boolean value)
    {
        this.forceActionDone= value;
    }
    public final void setOnCsEditTextListener(final OnCsEditTextListener listener)
    { this.csEditTextListener= listener; }
    public final void setOnCsEditTextListener2(final OnValueChangedListener listener)
    { this.secondaryCsEditTextListener= listener; }
    /**
     * Registers this view as its own TextWatcher once, when the first listener is set, and removes
     * it when the listener is cleared to null. Swapping one listener for another keeps the single
     * registration.
     */
    public final void setOnCsTextChangeListener(final TextChangeListener listener)
    {
        final TextChangeListener oldListener= this.textChangeListener;
        if (listener == null)
        {
            if (oldListener != null)
            { this.removeTextChangedListener(this); }
        }
        else
        {
            if (oldListener == null)
            { this.addTextChangedListener(this); }
        }
        this.textChangeListener= listener;
    }
    /**
     * Ignores this view itself, so the internal listener set by initListeners cannot become the
     * external fallback and call itself.
     */
    @Override
    public void setOnEditorActionListener(final OnEditorActionListener listener)
    {
        if (listener != this)
        { this.editorActionListener= listener; }
    }
    @Override
    public void setOnFocusChangeListener(final OnFocusChangeListener listener)
    {
        if (listener != this)
        { this.focusChangeListener= listener; }
    }
    /**
     * The password input type is set before the text, and a null password shows empty.
     */
    public final void setPassword(final String password)
    {
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setText((password == null ? "" : password));
    }
    public final void setShowEndingZeros(final boolean value)
    {
        this.showEndingZeros= value;
    }
    public final void setShowZeroValue(final boolean value)
    {
        this.showZeroValue= value;
    }
    /**
     * The parent base used by getRealTabOrder is cached independently of this value, so changing
     * it later still uses the old base.
     */
    public final void setTabOrder(final int value)
    {
        this.tabOrder= value;
    }
    public final void setValue(final double value)
    { this.displayDouble(true, value); }
    public final void setValue(final float value)
    { this.setValue((double)value); }
    public final void setValue(final int value)
    { this.displayInt(true, value); }
    public final void setValue(final String text)
    { this.displayString(true, text); }

    /**
     * Optionally switches to a decimal number input type with right alignment, then shows the
     * value. Zero shows as empty text when showZeroValue is false; otherwise the value is
     * formatted with the current decimals and ending-zero setting.
     */
    public final void displayDouble(final boolean applyNumberInputType, final double value)
    {
        if (applyNumberInputType)
        {
            this.setInputType((this.passwordEnabled ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED) : (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)));
            this.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        this.setText((value == 0D && !this.showZeroValue ? "" : MathUtils.formatDecimalTrim(value, this.decimals, this.showEndingZeros)));
    }
    public final void displayInt(final boolean applyNumberInputType, final int value)
    {
        if (applyNumberInputType)
        {
            // Adds the signed flag only when passwordEnabled is set; without it the input type is
            // plain number.
            this.setInputType((this.passwordEnabled ? (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED) : InputType.TYPE_CLASS_NUMBER));
            this.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        this.setText((value == 0 && !this.showZeroValue ? "" : MathUtils.formatDecimal(value, this.decimals)));
    }
    /**
     * Rebuilds a text input type that keeps only the no-suggestions and multi-line flags of the
     * current type, using auto-complete when no-suggestions was not set. Other flags and
     * variations of the current type are not carried over, and null text shows as empty.
     */
    public final void displayString(final boolean applyTextInputType, final String text)
    {
        if (applyTextInputType)
        {
            final int inputType= this.getInputType();
            this.setInputType(InputType.TYPE_CLASS_TEXT |
                ((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) > 0 ? InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS : InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) |
                ((inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) > 0 ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0));
        }
        this.setText((text == null ? "" : text));
    }
    /**
     * Parses the current text with the localised parser; the getters read the live text, not the
     * last committed value.
     */
    public final double getDoubleValue()
    {
        final String text= StringUtils.toStringOrNull(this.getText());
        return StringUtils.fromLocalisedString(text);
    }
    public final int getIntValue()
    {
        final String text= StringUtils.toStringOrNull(this.getText());
        return StringUtils.fromLocalisedStringAsInt(text);
    }
    public final String getStringValue()
    { return ViewUtils.getTrimmedText(this); }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs)
    {
        if (this.forceActionDone)
        {
            final InputConnection c= super.onCreateInputConnection(outAttrs);
            // Cleared after super has filled outAttrs, because super sets the flags; without
            // clearing, the keyboard may show no action key and onEditorAction would not run.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            return c;
        }
        return super.onCreateInputConnection(outAttrs);
    }
    /**
     * Handles search, done and next actions and the Enter key down event, but only while this view
     * is focused and enabled. Next commits the text and moves focus; the others commit and finish
     * editing. Anything it does not handle, including Shift+Enter, goes to the external listener.
     */
    @Override
    public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent event)
    {
        if (view != null)
        {
            if (view.isFocused())
            {
                final boolean enterKeyPressed= (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || enterKeyPressed)
                {
                    if (event == null || !event.isShiftPressed())
                    {
                        this.notifyTextChanged(view, false);

                        // finishEditing is called with hideKeyboardOnDone, and true marks the
                        // action as consumed so the external listener is not called.
                        if (actionId != EditorInfo.IME_ACTION_NEXT)
                        {
                            ViewUtils.finishEditing(this, this.hideKeyboardOnDone);
                            return true;
                        }
                        return moveFocusOnEditorAction(view, actionId, event);
                    }
                }
            }
        }
        return (this.editorActionListener != null ? this.editorActionListener.onEditorAction(view, actionId, event) : false);
    }
    @Override
    public final void onFocusChange(final View v, final boolean hasFocus)
    {
        // On focus loss the text change is committed before the user's listener is called.
        if (v != null && (v instanceof TextView) && !hasFocus)
        { notifyTextChanged((TextView)v, true); }
        if (this.focusChangeListener != null)
        { this.focusChangeListener.onFocusChange(v, hasFocus); }
    }
    @Override
    public final boolean isFocused()
    {
        if (!this.isEnabled())
        { return false; }
        return super.isFocused();
    }
    @Override
    public final void onRestoreInstanceState(final Parcelable state)
    {
        final Parcelable parentState;
        final TextChangeListener listener= this.textChangeListener;
        this.textChangeListener= null;
        if (state instanceof CsEditTextState)
        {
            final CsEditTextState csState= (CsEditTextState)state;
            this.savedData= csState.savedData;
            parentState= csState.getSuperState();
        }
        else
        { parentState= state; }
        super.onRestoreInstanceState(parentState);
        this.textChangeListener= listener;
    }
    @Override
    public final Parcelable onSaveInstanceState()
    {
        // Without any committed text the plain super state is returned; onRestoreInstanceState
        // accepts either form.
        if (this.savedData == null)
        { return super.onSaveInstanceState(); }
        return new CsEditTextState(super.onSaveInstanceState(), this.savedData);
    }
    @Override
    public final void afterTextChanged(final Editable s)
    {
        final TextChangeListener listener= this.textChangeListener;
        if (listener != null)
        { listener.notifyAfterChange(this, s); }
    }
    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
    {
        final TextChangeListener listener= this.textChangeListener;
        if (listener != null)
        { listener.notifyBeforeChange(this, s, start, count, after); }
    }
    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count)
    { super.onTextChanged(s, start, before, count); }

    /**
     * Sets the defaults first, because applyAttributes reads several fields as fallbacks and may
     * call setValue, which uses them for formatting.
     */
    public CsEditText(final Context c, final AttributeSet a)
    {
        super(c, a);

        this.showZeroValue= true;
        this.showEndingZeros= true;
        this.decimals= 1;
        this.tabOrder= -1;
        this.parentTabOrderBegin= -1;
        this.textChangeListener= null;
        this.savedData= null;
        this.tabOrderResolved= false;
        this.forceActionDone= false;
        this.passwordEnabled= false;
        this.hideKeyboardOnDone= false;

        // Listeners are installed before the attributes are applied; textChangeListener is still
        // null at that point, so setting the initial value raises no text change callbacks.
        initListeners();
        applyAttributes(MeasuredView.obtainAttributes(getContext(), a, styleableAttributes));
    }

    static
    { styleableAttributes= StyleableIds.CS_EDIT_TEXT; }
}
