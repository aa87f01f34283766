package app.investigation.sheet;

import android.app.Activity;
import android.view.View;

import app.collage.Collage;
import app.collage.Insets;
import app.util.PluginScreen;
import app.view.transition.ViewDataTransform;
import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShTappingElementView;
import de.zentedor.tools.ui.CsBaseActivity;
import resources2.LayoutIds;
import res.ViewIds;

/**
 * Edits the eight insets of the collage, in the row order of the report: left, width, offset x,
 * top, offset y, height, right, bottom. Each view writes straight into the collage.
 */
public final class TappingElementsPage extends InvestigationSheetPage implements ViewDataTransform<Integer> {
    /**
     * View i is inset i in getInset and setInset, so these three must keep the same order.
     */
    private static final int[] viewIds = {ViewIds.tapping_first, ViewIds.tapping_second, ViewIds.tapping_third,
        ViewIds.tapping_fourth, ViewIds.tapping_fifth, ViewIds.tapping_sixth, ViewIds.tapping_seventh, ViewIds.tapping_eighth};
    private final UiInvShTappingElementView[] views = new UiInvShTappingElementView[viewIds.length];

    static void startEditor(Activity activity, int requestCode, Collage collage) {
        CsBaseActivity.launchForResult(activity, requestCode, newIntent(activity, TappingElementsPage.class, collage));
    }

    /**
     * Index 7 and above read bottom.
     */
    private static int getInset(Insets insets, int index) {
        switch (index) {
            case 0: return insets.getLeft();
            case 1: return insets.getWidth();
            case 2: return insets.getOffsetX();
            case 3: return insets.getTop();
            case 4: return insets.getOffsetY();
            case 5: return insets.getHeight();
            case 6: return insets.getRight();
            default: return insets.getBottom();
        }
    }

    /**
     * Returns what the setter returns, which transform hands back to the view. Index 7 and above
     * write bottom.
     */
    private static int setInset(Insets insets, int index, int value) {
        switch (index) {
            case 0: return insets.setLeft(value);
            case 1: return insets.setWidth(value);
            case 2: return insets.setOffsetX(value);
            case 3: return insets.setTop(value);
            case 4: return insets.setOffsetY(value);
            case 5: return insets.setHeight(value);
            case 6: return insets.setRight(value);
            default: return insets.setBottom(value);
        }
    }

    @Override
    protected void onStateRestored(PluginScreen state, Collage value) {
        super.onStateRestored(state, value);
        setContentLayout(LayoutIds.tappingElementsPage);
        for (int i = 0; i < views.length; i++) {
            views[i] = findViewInActivity(viewIds[i]);
            // Each view gets its amount before the listener below is bound, so the first values
            // are not taken as edits.
            views[i].setAmount(getInset(value.getInsets(), i));
        }
        // This page is the one transform for all eight views; transform tells them apart by
        // identity.
        UiInvShTappingElementView.bindIntListener(this, views);
    }

    @Override
    public Integer transform(View sender, Integer argument) {
        // The value the setter stores is handed back to the view; an unknown sender gets null.
        for (int i = 0; i < views.length; i++)
            if (sender == views[i]) return setInset(getParcelableValue().getInsets(), i, argument);
        return null;
    }
}
