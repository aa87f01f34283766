package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import app.res.StyleableIds;
import app.ui.WindowInsetHelper;
import app.util.Assertions;

/**
 * Stylable replacement for {@link ListView}.
 *
 * The following XML attributes are handled by this class:
 * <ul>
 *     <li>
 *         <b>headerView (int, CsListView)</b> - Header view of the list view, default is
 *                                               <code>0</code>.
 *     </li>
 * </ul>
 *
 * <div class="note">
 * This class extends {@link ListView} and is listed so that it can be used in Layout XML files.
 * </div>
 *
 * @see ListView
 */
public class CsListView extends ListView {
    /**
     * Window inset helper.
     */
    private WindowInsetHelper headerHelper = null;
    /**
     * Attribute ids.
     */
    private static final int[] styleableAttrs = StyleableIds.csListViewAttrs;


    /**
     * Constructor with context object and list view attributes.
     * @param c
     * <code>(Context)</code><br/>
     * Defines the view's theme to use to inflate child items and obtain the default values for
     * view attributes.
     * @param attrs
     * <code>(AttributeSet)</code><br/>
     * The list view attributes.
     * @see app.res.StyleableIds#headerViewAttr
     */
    public CsListView(Context c, AttributeSet attrs) {
        // Super constructor
        super(c, attrs);
        // Apply styled attributes
        applyAttributes(TabOrderedViewGroup.obtainStyledArray(c, attrs, styleableAttrs));
    }

    /**
     * Inflate header view with data.
     * @param headerId
     * <code>(int)</code><br/>
     * Header view layout ID.
     * @param data
     * <code>(Object)</code>[can be NULL]<br/>
     * Optional data for header.
     * @param isSelectable
     * <code>(boolean)</code><br/>
     * Determines if the header items is selecteable by user.
     */
    public final <T extends View> T inflateHeader(int headerId, Object data, boolean isSelectable) {
        // Create view
        View header = ViewUtils.inflate(getContext(), headerId, null);
        // Check object
        if (header != null)
            addHeaderView(header, data, isSelectable);

        // This is an unchecked cast, so a wrong T fails only at the caller's use site; when
        // inflation fails, null is returned and no header is added.
        return (T) header;
    }

    /**
     * Utility to apply attributes
     * @param attrs
     * <code>(TypedArray)</code><br/>
     * Attributes array.
     * @see app.res.StyleableIds#headerViewAttr
     */
    private final void applyAttributes(TypedArray attrs) {
        int header = 0;

        if (attrs != null) {
            try {
                int count = attrs.getIndexCount();
                // Both inset attributes are read by one factory call, so the helper is created
                // only once, by whichever of the two is met first.
                boolean first = true;

                // Traverse all indexes
                for (int i = 0; i < count; i++) {
                    int attr = attrs.getIndex(i);

                    if (attr == StyleableIds.headerViewAttr)
                        header = attrs.getResourceId(attr, header);
                    else if ((attr == StyleableIds.edgeFlagsAttr) || (attr == StyleableIds.showInEditModeAttr)) {
                        if (first) {
                            headerHelper = WindowInsetHelper.fromAttributes(this, attrs,
                                                                            StyleableIds.edgeFlagsAttr,
                                                                            StyleableIds.showInEditModeAttr);
                            first = false;
                        }
                    }
                    else if (Assertions.ENABLED)
                        Assertions.expectNotSame(this, "Unhandled Index: " + attr);
                }
            }
            finally {
                // Release the TypedArray so that it can be reused.
                attrs.recycle();
            }
        }

        // Check header ID
        if (header != 0)
            inflateHeader(header, null, false);

        // Apply window inset helper
        WindowInsetHelper.padEditModeFlag(headerHelper, this, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void dispatchDraw(Canvas canvas) {
        // BEGIN_INCLUDE(DD)
        // Call super member
        super.dispatchDraw(canvas);
        // BEGIN_INCLUDE(DD_INS)
        // Render system window insets
        WindowInsetHelper.drawPreview(headerHelper, canvas, this, null);
        // END_INCLUDE(DD_INS)
        // END_INCLUDE(DD)
    }

    /**
     * {@inheritDoc}
     * In addition, this implementation lets the window inset helper decide how to fit system windows.
     */
    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        // BEGIN_INCLUDE(FSW)
        // Fit system windows and switch result
        switch (WindowInsetHelper.fitSystemWindows(headerHelper, this, insets)) {
            // The helper decides the result; this case hands the insets fully to ListView.
            case fswReturnSuperOfOwner:
                return super.fitSystemWindows(insets);

            // This case runs the super logic for its side effects, then falls through on purpose
            // so that false is returned.
            case fswReturnFalseAndCallSuperOfOwner:
                // Call super member
                super.fitSystemWindows(insets);

            default:
                break;
        }

        return false;
        // END_INCLUDE(FSW)
    }
}
