/*
 * A linear layout that fits itself to system window insets through a WindowInsetHelper. The
 * constructor reads the edge flags and preview attributes into the helper and pads the view.
 * fitSystemWindows lets the helper decide whether the superclass handling runs and what to return.
 * dispatchDraw asks the helper to draw a preview over the children.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.res.StyleableIds;
import app.ui.WindowInsetHelper;

public class CsFitsSystemWindowsLinearLayout
extends CsLinearLayout
{
    private static final int[] styleableAttributes;

    private final WindowInsetHelper fitsSystemWindowsHelper;

    @Override
    protected final void dispatchDraw(final Canvas canvas)
    {
        super.dispatchDraw(canvas);

        WindowInsetHelper.drawPreview(this.fitsSystemWindowsHelper, canvas, this, null);
    }

    @Override
    protected final boolean fitSystemWindows(final Rect insets)
    {
        // When super runs but false is returned, the platform's inset handling is applied here,
        // yet the insets are not reported as consumed; any other result returns false without
        // calling super.
        final WindowInsetHelper.FitResult r= this.fitsSystemWindowsHelper.fitSystemWindowsView(this, insets);
        switch (r)
        {
            case fswReturnFalseAndCallSuperOfOwner:
            { super.fitSystemWindows(insets); return false; }

            case fswReturnSuperOfOwner:
            { return super.fitSystemWindows(insets); }
        }
        return false;
    }

    public final void setFitsSystemWindowsAttributes(final int value)
    {
        this.fitsSystemWindowsHelper.setEdgeFlags(value);
    }

    /**
     * padView runs even when no attribute array was obtained, using the helper's defaults.
     */
    private final void applyAttributes(final TypedArray a)
    {
        if (a != null)
        {
            try
            { this.fitsSystemWindowsHelper.readAttributes(this, a, StyleableIds.CS_FITS_SYSTEM_WINDOWS_LINEAR_LAYOUT_ATTRIBUTES, StyleableIds.CS_FITS_SYSTEM_WINDOWS_LINEAR_LAYOUT_PREVIEW); }
            finally
            { a.recycle(); }
        }

        this.fitsSystemWindowsHelper.padView(this);
    }

    public CsFitsSystemWindowsLinearLayout(final Context c, final AttributeSet a)
    {
        super(c, a);

        this.fitsSystemWindowsHelper= new WindowInsetHelper();

        applyAttributes(TabOrderedViewGroup.obtainStyledArray(c, a, styleableAttributes));
    }

    static
    { styleableAttributes= StyleableIds.CS_FITS_SYSTEM_WINDOWS_LINEAR_LAYOUT; }
}
