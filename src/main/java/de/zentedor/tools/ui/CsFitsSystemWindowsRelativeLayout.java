/*
 * A centerable relative layout that fits itself to system window insets through a
 * WindowInsetHelper. Both constructors read edge flags and preview attributes into the helper,
 * taken from the attribute set or from the context theme, and then pad the view. fitSystemWindows
 * lets the helper choose between calling the superclass handling and returning its result, calling
 * it but returning false, or returning false alone. dispatchDraw draws the helper's preview after
 * the children, and the edge flags can be read or changed at runtime.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.res.StyleableIds;
import app.ui.WindowInsetHelper;

public class CsFitsSystemWindowsRelativeLayout
extends CsRelativeLayoutCenterable
{
    private static final int[] styleableAttributes;

    private final WindowInsetHelper fitsSystemWindowsHelper;

    @Override
    protected final void dispatchDraw(final Canvas canvas)
    {
        super.dispatchDraw(canvas);

        WindowInsetHelper.drawPreview(this.fitsSystemWindowsHelper, canvas, this, null);
    }

    /**
     * Returns the edge flags held by the helper, whether they came from attributes or from
     * setFitsSystemWindowsAttributes.
     */
    public final int getFitsSystemWindowsAttributes()
    { return this.fitsSystemWindowsHelper.getEdgeFlags(); }

    @Override
    protected final boolean fitSystemWindows(final Rect insets)
    {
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

    private final void applyAttributes(final TypedArray a)
    {
        if (a != null)
        {
            try
            { this.fitsSystemWindowsHelper.readAttributes(this, a, StyleableIds.CS_FITS_SYSTEM_WINDOWS_RELATIVE_LAYOUT_ATTRIBUTES, StyleableIds.CS_FITS_SYSTEM_WINDOWS_RELATIVE_LAYOUT_PREVIEW); }
            finally
            { a.recycle(); }
        }

        // Padding is applied once, right after the attributes are read; a missing array leaves the
        // helper's defaults.
        this.fitsSystemWindowsHelper.padView(this);
    }

    public CsFitsSystemWindowsRelativeLayout(final Context c)
    {
        super(c);

        this.fitsSystemWindowsHelper= new WindowInsetHelper();

        // Without an attribute set, the styled values come only from the context theme.
        applyAttributes(TabOrderedViewGroup.obtainContextStyledArray(c, styleableAttributes));
    }
    public CsFitsSystemWindowsRelativeLayout(final Context c, final AttributeSet a)
    {
        super(c, a);

        this.fitsSystemWindowsHelper= new WindowInsetHelper();

        applyAttributes(TabOrderedViewGroup.obtainStyledArray(c, a, styleableAttributes));
    }

    static
    { styleableAttributes= StyleableIds.CS_FITS_SYSTEM_WINDOWS_RELATIVE_LAYOUT; }
}
