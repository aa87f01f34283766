/*
 * Edits the status part of a ReportBuilder. Three details buttons open wheel pickers, three
 * checkboxes hold the urgent, approved and flagged flags, and a selector edits the mileage.
 * onStateRestored sets the layout, looks up the views and fills them from the value, and
 * onPostCreate2 then attaches the listeners. Picker results come back through
 * handleActivityResult, keyed by request codes 1, 2 and 3 for inspector, damage type and repair
 * type. Mileage changes are written into the value at once through transform, while the checkbox
 * states are copied back only in onBeforeSave.
 */
package app.investigation.sheet2;

import android.app.Activity;
import app.util.IntentBuilder;
import android.view.View;

import app.investigation.sheet.StatefulSubpageItem;
import app.model.DetailsButtonListener;
import app.model.ProtectionAmount;
import app.model.ProtectionAmountFloat;
import app.model.PipeMaterial;
import app.pagesetup.ReportBuilder;
import app.pagesetup.ReportDetails;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.picker.PickerGroup;
import app.ui.ExtendedIntent;
import app.util.PluginScreen;
import app.view.transition.ViewDataTransform;
import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShBuildingDetailsSelectorView;
import de.zentedor.syr.connect.ui.view.UiDetailsButtonView;
import de.zentedor.syr.connect.water.softening.view.UiWaterSofteningInvShTextPlusCheckboxView;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public final class BuildingSheet extends BaseSheet implements DetailsButtonListener, ViewDataTransform<Integer> {

    /**
     * The three details buttons show inspector, damage type and repair type, and they use picker
     * request codes 1, 2 and 3 in that order.
     */
    private UiDetailsButtonView detailFirst;
    private UiDetailsButtonView detailSecond;
    private UiDetailsButtonView detailThird;
    /**
     * These checkboxes hold the urgent, approved and flagged flags; they are read back only in
     * onBeforeSave.
     */
    private UiWaterSofteningInvShTextPlusCheckboxView checkboxFirst;
    private UiWaterSofteningInvShTextPlusCheckboxView checkboxSecond;
    private UiWaterSofteningInvShTextPlusCheckboxView checkboxThird;
    /**
     * The mileage selector, whose changes reach the report through transform.
     */
    private UiInvShBuildingDetailsSelectorView buildingSelector;

    /**
     * Packs the report into the intent and starts the sheet for a result; GeneralSheet uses
     * request code 3 and reads the edited report back from the result.
     */
    public static final void launchBuildingSheet(Activity activity, int requestCode, ReportBuilder report) {
        IntentBuilder intent;

        intent = StatefulSubpageItem.newIntent(activity, BuildingSheet.class, report);
        CsBaseActivity.launchForResult(activity, requestCode, intent);
    }

    /**
     * Redraws the three details buttons from the current value. It runs once after restore and
     * again after each applied picker result.
     */
    private void bindBuildingValues() {
        boolean orig;
        ReportBuilder value;
        ReportDetails statuses;

        // fill the views without reporting them as user changes
        orig = suspendChangeEvents();
        value = getParcelableValue();
        statuses = value.getStatus();
        this.detailFirst.setValue(statuses.getInspector().toString());
        this.detailSecond.setValue(statuses.getDamageType().toString());
        // Repair type is shown through getLabel with a context, while the other two values use
        // toString.
        this.detailThird.setValue(statuses.getRepairType().getLabel(getContext()));
        // Passes back the flag that suspendChangeEvents returned, so the earlier event state is
        // restored.
        restoreChangeEvents(orig);
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        PickerBase pickers;
        int optionIndex;
        boolean applied;

        switch (requestCode) {
            case 1:
            case 2:
            case 3:
                applied = false;
                // findFragment is called only for RESULT_OK, so a cancelled picker leaves pickers
                // null and changes nothing.
                pickers = (PickerGroup) ((resultCode == Activity.RESULT_OK)? CsWheelViewActivity2.findFragment(data) : null);
                if (pickers != null) {
                    // The first column's value is used as the code passed to the matching
                    // fromCode.
                    optionIndex = pickers.getColumnExtent(0);
                    switch (requestCode) {
                        case 1:
                            getParcelableValue().getStatus().setInspector(ProtectionAmount.fromCode(optionIndex));
                            applied = true;
                            break;
                        case 2:
                            getParcelableValue().getStatus().setDamageType(ProtectionAmountFloat.fromCode(optionIndex));
                            applied = true;
                            break;
                        case 3:
                            getParcelableValue().getStatus().setRepairType(PipeMaterial.fromCode(optionIndex));
                            applied = true;
                            break;
                    }
                    // Re-binds the buttons so their text shows the new choice.
                    if (applied) bindBuildingValues();
                }
                // Returns true for codes 1 to 3 even when nothing was applied, so the superclass
                // never sees these results.
                return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onStateRestored(PluginScreen pluginScreen, ReportBuilder value) {

        ReportDetails statuses;

        super.onStateRestored(pluginScreen, value);
        // The layout has to be set before the findViewInActivity lookups, because the views exist
        // only after it.
        setContentLayout(LayoutIds.building_sheet);
        detailFirst = (UiDetailsButtonView) findViewInActivity(ViewIds.building_detail_first);
        detailSecond = (UiDetailsButtonView) findViewInActivity(ViewIds.building_detail_second);
        detailThird = (UiDetailsButtonView) findViewInActivity(ViewIds.building_detail_third);
        checkboxFirst = (UiWaterSofteningInvShTextPlusCheckboxView) findViewInActivity(ViewIds.building_checkbox_first);
        checkboxSecond = (UiWaterSofteningInvShTextPlusCheckboxView) findViewInActivity(ViewIds.building_checkbox_second);
        checkboxThird = (UiWaterSofteningInvShTextPlusCheckboxView) findViewInActivity(ViewIds.building_checkbox_third);
        buildingSelector = (UiInvShBuildingDetailsSelectorView) findViewInActivity(ViewIds.building_selector);
        statuses = value.getStatus();
        checkboxFirst.setCheckedStatus(statuses.isUrgent());
        checkboxSecond.setCheckedStatus(statuses.isApproved());
        checkboxThird.setCheckedStatus(statuses.isFlagged());
        buildingSelector.setAmount(statuses.getMileage());
        // Only the details buttons are filled through bindBuildingValues; the checkboxes and
        // selector are filled once just above.
        bindBuildingValues();
    }

    @Override
    protected final void onBeforeSave(ReportBuilder value) {
        super.onBeforeSave(value);
        ReportDetails statuses;

        statuses = value.getStatus();
        statuses.setUrgent(checkboxFirst.getCheckedStatus());
        statuses.setApproved(checkboxSecond.getCheckedStatus());
        statuses.setFlagged(checkboxThird.getCheckedStatus());
    }

    @Override
    public final Integer transform(View sender, Integer argument) {
        if (!isInputEnabled()) return null;
        if (sender == this.buildingSelector) return getParcelableValue().getStatus().setMileage(argument);
        return null;
    }

    @Override
    protected final void onPostCreate2() {
        // Uses the views looked up in onStateRestored, so those fields must already be set when
        // this runs.
        UiInvShBuildingDetailsSelectorView.bindIntListener(this, buildingSelector);
        UiDetailsButtonView.setClickListenerForAll(this, detailFirst, detailSecond, detailThird);
        super.onPostCreate2();
    }

    @Override
    public final void onDetailsButtonClick(UiDetailsButtonView sender) {
        int requestCode;
        PickerColumn options;
        int titleKey;

        // Code 1 belongs to detailFirst, and the other branches overwrite it.
        requestCode = 1;
        if (sender == detailFirst) {
            options = getParcelableValue().getStatus().getInspector().toSelectOptions();
            titleKey = StringIds.inspector_title;
        } else if (sender == detailSecond) {
            requestCode = 2;
            options = getParcelableValue().getStatus().getDamageType().toSelectOptions();
            titleKey = StringIds.damage_type_title;
        } else if (sender == detailThird) {
            options = getParcelableValue().getStatus().getRepairType().toSelectOptions();
            titleKey = StringIds.material_title;
            requestCode = 3;
        } else return;

        showWheelViewOn(requestCode, options, titleKey);
    }
}
