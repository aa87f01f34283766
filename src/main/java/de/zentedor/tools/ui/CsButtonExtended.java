/*
 * Builds a compound button from a row layout with a text label and a left and a right image, set
 * up from XML attributes. Extra drawable states come from the low four bits of an int: first,
 * middle, last and an extra theme state. Each bit combination's state array is built once and
 * cached in a static table shared by all instances, then merged into the view's drawable state.
 * Before each measure and after each image change, the two images get the larger of their measured
 * widths as a minimum width, so both sides line up. Enabled changes are pushed to the label and
 * images by setEnabled, and the text setters forward to the label only when it was found.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.util.BitFlags;
import app.res.DrawableIds;
import app.res.IdRes;
import resources2.LayoutIds;
import app.res.StyleableIds;
import app.res.ThemeAttrIds;
import app.util2.ArrayUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;

public final class CsButtonExtended extends InflatingLayout {

    // <editor-fold defaultstate="collapsed" desc="(Fields)">
    private static final String TAG = CsButtonExtended.class.getSimpleName();
    /**
     * The same styleable array is read by both constructors.
     */
    private static final int[] ATTRIBUTES = StyleableIds.csButtonExtended;
    
    /**
     * Created lazily with 16 slots, one per 4-bit mask. Slot 0 is never filled, because
     * getStateSet returns early for mask 0.
     */
    private static int[][] stateSetCache = null;

    // -- State --
    private int extraState = 0;

    // -- Views --
    private TextView labelView;
    /**
     * The three child views are looked up by id in applyAttributes and stay null if the layout
     * lacks them. Most setters check for null before use.
     */
    private ImageView leftImageView;
    private ImageView rightImageView;
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="(Constructors)">
    public CsButtonExtended(Context context) {
        super(context);
        // No AttributeSet is available here, so attributes are obtained from this view's own
        // context styling.
        applyAttributes(super.obtainOwnContextStyledArray(ATTRIBUTES));
    }

    public CsButtonExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(super.obtainOwnStyledArray(attrs, ATTRIBUTES));
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="(Methods)">
    // -- Private --
    private final void syncImageWidths() {
        // Make sure images are synchronized (have the same width for alignment)
        if ((leftImageView != null) && (rightImageView != null)) {
            // These are the widths from the last measure pass; before the first one both are 0.
            int sizeL = leftImageView.getMeasuredWidth();
            int sizeR = rightImageView.getMeasuredWidth();

            // For example, a left image 24 px wide and a right one 32 px wide both get a minimum
            // of 32 px.
            int maxSize = MathUtils.maxInt(sizeL, sizeR);        
            leftImageView.setMinimumWidth(maxSize);
            rightImageView.setMinimumWidth(maxSize);
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="(Static)">
    private static final int[] getStateSet(final int state) {
        // Only the low four bits count. For example, 0x13 masks to 0x3, and 0x10 masks to 0, which
        // gives null.
        final int maskedState = state & 0xF;
        if (maskedState == 0)
            return null;
        
        if (stateSetCache == null) {
            stateSetCache = new int[16][];
        }
        
        // Try to lookup the state set within the cache
        int[] stateSet = stateSetCache[maskedState];
        if (stateSet == null) {
            // Create and remember a new state set and store it in the cache
            final int stateFirst = BitFlags.allBitsSet(maskedState, 0x01) ? android.R.attr.state_first : 0;
            final int stateMiddle = BitFlags.allBitsSet(maskedState, 0x02) ? android.R.attr.state_middle : 0;
            final int stateLast = BitFlags.allBitsSet(maskedState, 0x04) ? android.R.attr.state_last : 0;
            final int stateSelected = BitFlags.allBitsSet(maskedState, 0x08) ? ThemeAttrIds.stateExtra : 0;
            
            // Calculate the amount of state
            int count = 0;
            // The array is sized to exactly the set bits. For example, mask 0x9 gives
            // {state_first, stateExtra}, in that fixed order.
            if (stateFirst != 0) count++;
            if (stateMiddle != 0) count++;
            if (stateLast != 0) count++;
            if (stateSelected != 0) count++;
            
            // Fill the state set with the calculated state values
            stateSet = new int[count];
            if (count > 0) {      
                int i = 0;
                if (stateFirst != 0) stateSet[i++] = stateFirst;
                if (stateMiddle != 0) stateSet[i++] = stateMiddle;
                if (stateLast != 0) stateSet[i++] = stateLast;
                if (stateSelected != 0) stateSet[i++] = stateSelected;
            }
            // Caching means later refreshDrawableState calls reuse the same array instead of
            // allocating a new one.
            stateSetCache[maskedState] = stateSet;
        }
        
        return stateSet;
    }
    // </editor-fold>
    
    // -- Protected --
    @Override
    protected final boolean propagatesEnabledState() {
        // Returns false; enabled changes reach the child views through setEnabled below.
        return false;
    }

    @Override
    protected final int getLayoutId() {
        // The inflated layout is expected to hold the label, leftImage and rightImage ids looked
        // up in applyAttributes.
        return LayoutIds.row;
    }
    
    @Override
    protected final int[] onCreateDrawableState(int extraSpace) {
        // No extra state set
        if (extraState == 0)
            return super.onCreateDrawableState(extraSpace);
        
        // Get the current list of extra state
        final int[] stateSet = getStateSet(extraState);
        // Covers a nonzero extraState whose low four bits are zero, such as 0x10, for which
        // getStateSet returns null.
        if (ArrayUtils.isEmptyInts(stateSet)) 
            return super.onCreateDrawableState(extraSpace);

        // Combine current state with extra state => new state
        final int[] states = super.onCreateDrawableState(extraSpace + stateSet.length);
        ViewGroup.mergeDrawableStates(states, stateSet);
        return states;
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make sure images are synchronized (have the same width for alignment)
        syncImageWidths();
        // Syncing comes first so the minimum widths apply in this very pass, based on the widths
        // from the previous one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }    
    
    // -- Public --
    @Override
    public final void setEnabled(boolean enabled) {
        // Refresh enabled state for child views
        final boolean isRefreshNeeded = (enabled != isEnabled());      
        
        super.setEnabled(enabled);
        
        if (isRefreshNeeded) {
            // Apply enabled state to child views
            ViewUtils.setEnabled(enabled, labelView, leftImageView, rightImageView);      
        }      
    }
    
    /**
     * Skips the redraw when nothing changed. refreshDrawableState leads back into
     * onCreateDrawableState, which reads the new value.
     */
    public final void setExtraState(int value) {
        if (extraState == value)
            return;
        extraState = value;
        refreshDrawableState();
    }
    
    /**
     * Each image setter re-syncs widths, but measured widths change only on the next measure,
     * where onMeasure syncs again.
     */
    public final void setImageLeftBitmap(Bitmap bm) {
        if (leftImageView != null) {
            leftImageView.setImageBitmap(bm);
        }
        syncImageWidths();
    }
    
    public final void setImageLeftDrawable(Drawable drawable) {
        if (leftImageView != null) {
            leftImageView.setImageDrawable(drawable);
        }
        syncImageWidths();
    }
    
    public final void setImageLeftMatrix(Matrix matrix) {
        if (leftImageView != null) {
            leftImageView.setImageMatrix(matrix);
        }
        syncImageWidths();
    }
    
    public final void setImageLeftResource(int resId) {
        if (leftImageView != null) {
            leftImageView.setImageResource(resId);
        }
        syncImageWidths();
    }
    
    public final void setImageRightBitmap(Bitmap bm) {
        if (rightImageView != null) {
            rightImageView.setImageBitmap(bm);
        }
        syncImageWidths();
    }
    
    public final void setImageRightDrawable(Drawable drawable) {
        if (rightImageView != null) {
            rightImageView.setImageDrawable(drawable);
        }
        syncImageWidths();      
    }
    
    public final void setImageRightMatrix(Matrix matrix) {
        if (rightImageView != null) {
            rightImageView.setImageMatrix(matrix);
        }
        syncImageWidths();
    }
    
    public final void setImageRightResource(int resId) {
        if (rightImageView != null) {
            rightImageView.setImageResource(resId);
        }
        syncImageWidths();
    }
    
    public final void setText(int valueRes) {
        if (labelView != null) {
            labelView.setText(valueRes);
        }
    }
    
    /**
     * A null CharSequence leaves the current label text unchanged. The String overload below
     * instead turns null into empty text; a String argument selects that overload.
     */
    public final void setText(CharSequence value) {
        if (value != null) {
            labelView.setText(value);
        }
    }
    
    public final void setText(String value) {
        if (labelView != null) {
            labelView.setText(StringUtils.nullToEmpty(value));
        }
    }
    
    /**
     * The int is passed to TextView.setTextColor(int), which takes a packed color value, not a
     * resource id to resolve.
     */
    public final void setTextColor(int colorId) {
        if (labelView != null) {
            labelView.setTextColor(colorId);
        }
    }
    
    public final void setTextColor(ColorStateList color) {
        if (labelView != null) {
            labelView.setTextColor(color);
        }
    }
    
    /**
     * TextView.setTextSize(float) reads the size in scaled pixels; the two overloads below use raw
     * pixels.
     */
    public final void setTextSize(float size) {
        if (labelView != null) {
            labelView.setTextSize(size);
        }
    }
    
    public final void setTextSizePx(float sizePx) {
        if (labelView != null) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }
    
    public final void setTextSizePx(int sizePx) {
        if (labelView != null) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        }
    }
    
    public final void setTextStyle(int style) {
        if (labelView != null) {
            // Replaces the label's typeface with the default family in the given style, such as
            // Typeface.BOLD.
            labelView.setTypeface(Typeface.defaultFromStyle(style));
        }
    }
    
    // -- Private --
    private final void applyAttributes(TypedArray a) {
        // Read attributes
        String text = TAG;
        // These defaults are used when no typed array is obtained: the text is the class's simple
        // name, black text, no images, and the default background.
        int colorText = android.R.color.black;
        int image1 = 0;
        int image2 = 0;
        int background = 0;
        if (a != null) {
            try {
                text = a.getString(StyleableIds.csButtonExtendedText);
                // This is a resource id, resolved to a ColorStateList further down, so both color
                // and selector resources work.
                colorText = a.getResourceId(StyleableIds.csButtonExtendedTextColor, android.R.color.black);
                image1 = a.getResourceId(StyleableIds.csButtonExtendedImageLeft, 0);
                image2 = a.getResourceId(StyleableIds.csButtonExtendedImageRight, 0);
                background = a.getResourceId(StyleableIds.csButtonExtendedBackground, 0);
            } finally {
                // Recycled in finally before the views are touched, so an exception while reading
                // attributes still releases the array.
                a.recycle();
            }
        }

        // Find child views
        labelView = (TextView) findViewInternal(IdRes.label);
        // Children are looked up after the base constructor has inflated the layout. A missing
        // text attribute makes the label show the class name.
        leftImageView = (ImageView) findViewInternal(IdRes.leftImage);
        rightImageView = (ImageView) findViewInternal(IdRes.rightImage);

        // Set text and color
        setText((text == null) ? TAG : text);
        setTextColor(ViewUtils.getColorStateList(getContext(), colorText));
        setTextStyle(Typeface.NORMAL);

        // Set image resources
        if (leftImageView != null) {
            if (image1 != 0) {
                leftImageView.setImageResource(image1);
            } else {
                // With no image attribute, any image the layout already set is cleared.
                leftImageView.setImageBitmap(null);
            }
        }
        if (rightImageView != null) {
            if (image2 != 0) {
                rightImageView.setImageResource(image2);
            } else {
                rightImageView.setImageBitmap(null);
            }
        }

        // In the layout editor the background is left as it is; at run time the attribute's
        // drawable is used, or DrawableIds.background when none is given.
        if (!isInEditMode()) {
            setBackgroundResource((background == 0) ? DrawableIds.background : background);
        }
    }
    // </editor-fold>

}
