/*
 * Edits the summary part of a ReportBuilder. Seven tapping element views each show one integer
 * figure, and a checkbox holds the complete flag. onStateRestored looks up the views, sets the
 * checkbox, fills the seven amounts with change events suspended and only then binds the int
 * listener. After that, each user edit reaches transform, which sends it to the matching summary
 * setter and returns that setter's result. The checkbox is copied back only in onBeforeSave.
 */
package app.investigation.sheet2;

import android.app.Activity;
import app.util.IntentBuilder;
import android.view.View;

import app.investigation.sheet.StatefulSubpageItem;
import app.pagesetup.ReportBuilder;
import app.pagesetup.ReportSummary;
import app.util.PluginScreen;
import app.view.transition.ViewDataTransform;
import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShTappingElementView;
import de.zentedor.syr.connect.water.softening.view.UiWaterSofteningInvShTextPlusCheckboxView;
import de.zentedor.tools.ui.CsBaseActivity;
import resources2.LayoutIds;
import res.ViewIds;

public final class TappingSheet extends BaseSheet implements ViewDataTransform<Integer> {

    /**
     * The order of these views matters: first to seventh map to total, photo count, labour, repair
     * count, parts, damage count and extras, in both bindAmounts and transform.
     */
    private UiInvShTappingElementView tappingFirst, tappingSecond, tappingThird, tappingFourth, tappingFifth, tappingSixth, tappingSeventh;
    private UiWaterSofteningInvShTextPlusCheckboxView softeningCheckbox;

    /**
     * GeneralSheet starts this sheet with request code 4, and confirming it moves on to the photo
     * picker.
     */
    public static final void launchTappingSheet(Activity activity, int requestCode, ReportBuilder report) {
        IntentBuilder intent;

        intent = StatefulSubpageItem.newIntent(activity, TappingSheet.class, report);
        CsBaseActivity.launchForResult(activity, requestCode, intent);
    }

    /**
     * Called only from onStateRestored; after that, the amounts change only through user edits
     * that reach transform.
     */
    private void bindAmounts() {
        boolean orig;
        ReportBuilder value;
        ReportSummary values;

        // fill the views without reporting them as user changes
        orig = suspendChangeEvents();
        value = getParcelableValue();
        values = value.getSummary();
        // The setter order here has to match the sender order in transform, or a figure would show
        // in one view and be saved from another.
        this.tappingFirst.setAmount(values.getTotal());
        this.tappingSecond.setAmount(values.getPhotoCount());
        this.tappingThird.setAmount(values.getLabour());
        this.tappingFourth.setAmount(values.getRepairCount());
        this.tappingFifth.setAmount(values.getParts());
        this.tappingSixth.setAmount(values.getDamageCount());
        this.tappingSeventh.setAmount(values.getExtras());
        restoreChangeEvents(orig);
    }

    @Override
    protected final void onStateRestored(PluginScreen pluginScreen, ReportBuilder value) {

        super.onStateRestored(pluginScreen, value);
        setContentLayout(LayoutIds.tapping_sheet);
        tappingFirst = (UiInvShTappingElementView) findViewInActivity(ViewIds.tapping_first);
        tappingSecond = (UiInvShTappingElementView) findViewInActivity(ViewIds.tapping_second);
        tappingThird = (UiInvShTappingElementView) findViewInActivity(ViewIds.tapping_third);
        tappingFourth = (UiInvShTappingElementView) findViewInActivity(ViewIds.tapping_fourth);
        tappingFifth = (UiInvShTappingElementView) findViewInActivity(ViewIds.tapping_fifth);
        tappingSixth = (UiInvShTappingElementView) findViewInActivity(ViewIds.tapping_sixth);
        tappingSeventh = (UiInvShTappingElementView) findViewInActivity(ViewIds.tapping_seventh);
        softeningCheckbox = (UiWaterSofteningInvShTextPlusCheckboxView) findViewInActivity(ViewIds.tapping_checkbox);
        // The checkbox is set only here, once, because it has no listener and is read back in
        // onBeforeSave.
        softeningCheckbox.setCheckedStatus(value.getSummary().isComplete());
        bindAmounts();
        // This binding comes after the initial fill, and from here on each change calls transform.
        UiInvShTappingElementView.bindIntListener(this, tappingFirst, tappingSecond, tappingThird, tappingFourth, tappingFifth, tappingSixth, tappingSeventh);
    }

    @Override
    protected final void onBeforeSave(ReportBuilder value) {
        super.onBeforeSave(value);
        // Saves only the complete flag, because the amounts were stored as they changed.
        value.getSummary().setComplete(softeningCheckbox.getCheckedStatus());
    }

    @Override
    public final Integer transform(View sender, Integer argument) {
        if (sender == this.tappingFirst) return getParcelableValue().getSummary().setTotal(argument);
        if (sender == this.tappingSecond) return getParcelableValue().getSummary().setPhotoCount(argument);
        if (sender == this.tappingThird) return getParcelableValue().getSummary().setLabour(argument);
        if (sender == this.tappingFourth) return getParcelableValue().getSummary().setRepairCount(argument);
        if (sender == this.tappingFifth) return getParcelableValue().getSummary().setParts(argument);
        if (sender == this.tappingSixth) return getParcelableValue().getSummary().setDamageCount(argument);
        if (sender == this.tappingSeventh) return getParcelableValue().getSummary().setExtras(argument);
        return null;
    }
}
