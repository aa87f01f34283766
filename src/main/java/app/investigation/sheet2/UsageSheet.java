/*
 * Edits the description part (PageSettings) of a ReportBuilder for building usage. Two selectors
 * write weight and mass directly through transform, and a checkbox holds the flipped flag, which
 * is saved in onBeforeSave. Nine details buttons open wheel pickers, and their results come back
 * through handleActivityResult keyed by request codes 1 to 9. After every applied result,
 * bindUsageValues redraws all the button texts and uses the chosen building type to decide whether
 * the apartment, hospital or hotel button is shown. The request codes set in onDetailsButtonClick
 * must stay paired with the cases in handleActivityResult.
 */
package app.investigation.sheet2;

import android.app.Activity;
import app.util.IntentBuilder;
import android.view.View;

import app.building.BuildingType;
import app.investigation.sheet.StatefulSubpageItem;
import app.model.DetailsButtonListener;
import app.model.PipeMaterial;
import app.pagesetup.PageSettings;
import app.pagesetup.ReportBuilder;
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
import de.zentedor.tools.ui.ViewUtils;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

public class UsageSheet extends BaseSheet implements DetailsButtonListener, ViewDataTransform<Double> {

    /**
     * The first selector edits weight and the second edits mass; both are bound as double
     * listeners.
     */
    private UiInvShBuildingDetailsSelectorView selectorFirst;
    private UiInvShBuildingDetailsSelectorView selectorSecond;
    /**
     * typeButton picks the building type. The apartment, hospital and hotel buttons are shown only
     * when that type matches them, under codes 7, 8 and 9.
     */
    private UiDetailsButtonView typeButton;
    private UiDetailsButtonView apartmentButton;
    private UiDetailsButtonView hospitalButton;
    private UiDetailsButtonView hotelButton;
    private UiDetailsButtonView occupancyButton;
    private UiDetailsButtonView ownerButton;
    private UiDetailsButtonView tariffButton;
    private UiDetailsButtonView heatingButton;
    /**
     * Opens the three-column picker for width, height and depth under request code 6.
     */
    private UiDetailsButtonView detailsWheelButton;
    private UiWaterSofteningInvShTextPlusCheckboxView softeningCheckbox;

    /**
     * GeneralSheet starts this sheet with request code 2, and confirming it moves on to the
     * building sheet.
     */
    public static final void launchUsageSheet(Activity activity, int requestCode, ReportBuilder report) {
        IntentBuilder intent;

        intent = StatefulSubpageItem.newIntent(activity, UsageSheet.class, report);
        CsBaseActivity.launchForResult(activity, requestCode, intent);
    }

    /**
     * Redraws every details button from the description. It runs after restore and after each
     * applied picker result, so the visible buttons always follow the latest building type.
     */
    private final void bindUsageValues() {
        boolean orig;
        ReportBuilder value;
        PageSettings descriptions;

        // fill the views without reporting them as user changes
        orig = suspendChangeEvents();
        value = getParcelableValue();
        descriptions = value.getDescription();
        this.typeButton.setValue(descriptions.getPaper().getLabel(getContext()));
        ViewUtils.setVisible(false, (View) this.hotelButton);
        // only the button matching the selected building type is shown
        if (descriptions.getPaper() == BuildingType.oApartmentHouse) {
            ViewUtils.setVisible(true, (View) this.apartmentButton);
            this.apartmentButton.setValue(descriptions.describeRightMargin());
        } else ViewUtils.setVisible(false, (View) this.apartmentButton);
        // For example, choosing oHospital hides the apartment and hotel buttons and shows the
        // hospital button with describeBottomMargin().
        if (descriptions.getPaper() == BuildingType.oHospital) {
            ViewUtils.setVisible(true, (View) this.hospitalButton);
            this.hospitalButton.setValue(descriptions.describeBottomMargin());
        } else ViewUtils.setVisible(false, (View) this.hospitalButton);
        if (descriptions.getPaper() == BuildingType.oHotel) {
            ViewUtils.setVisible(true, (View) this.hotelButton);
            this.hotelButton.setValue(descriptions.describeLeftMargin());
        } else ViewUtils.setVisible(false, (View) this.hotelButton);
        // The remaining buttons are refreshed whatever the building type is.
        this.occupancyButton.setValue(descriptions.describeHeaderHeight());
        this.ownerButton.setValue(descriptions.describeFooterHeight(getContext()));
        this.tariffButton.setValue(descriptions.getColor().getLabel(getContext()));
        this.heatingButton.setValue(descriptions.describeTopMargin(getContext()));
        this.detailsWheelButton.setValue(descriptions.describeDimensions(getContext()));
        restoreChangeEvents(orig);
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        int optionIndex;
        PickerBase pickers;
        boolean applied;

        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                applied = false;
                // findFragment is called only for RESULT_OK, so a cancelled picker leaves pickers
                // null and nothing changes.
                pickers = (PickerGroup) ((resultCode == Activity.RESULT_OK)? CsWheelViewActivity2.findFragment(data) : null);
                if (pickers != null) {
                    // This is the first column's value. For code 6 it is the width, and the height
                    // and depth are read from columns 1 and 2.
                    optionIndex = pickers.getColumnExtent(0);
                    switch (requestCode) {
                        case 1:
                            // Changing the building type makes the following bindUsageValues show
                            // a different margin button.
                            getParcelableValue().getDescription().setPaper(BuildingType.fromId(optionIndex));
                            applied = true;
                            break;
                        case 2:
                            // Codes 2, 3, 5, 7, 8 and 9 store the picked value directly as an int.
                            getParcelableValue().getDescription().setHeaderHeight(optionIndex);
                            applied = true;
                            break;
                        case 3:
                            getParcelableValue().getDescription().setFooterHeight(optionIndex);
                            applied = true;
                            break;
                        case 4:
                            // Maps tariffButton's result through PipeMaterial.fromCode, just as
                            // BuildingSheet does for the repair type.
                            getParcelableValue().getDescription().setColor(PipeMaterial.fromCode(optionIndex));
                            applied = true;
                            break;
                        case 5:
                            getParcelableValue().getDescription().setTopMargin(optionIndex);
                            applied = true;
                            break;
                        case 6:
                            PageSettings descriptions = getParcelableValue().getDescription();
                            descriptions.setWidth(optionIndex);
                            // Columns 1 and 2 are read only for code 6, because only the
                            // dimensions picker has three columns.
                            descriptions.setHeight(pickers.getColumnExtent(1));
                            descriptions.setDepth(pickers.getColumnExtent(2));
                            applied = true;
                            break;
                        case 7:
                            getParcelableValue().getDescription().setRightMargin(optionIndex);
                            applied = true;
                            break;
                        case 8:
                            getParcelableValue().getDescription().setBottomMargin(optionIndex);
                            applied = true;
                            break;
                        case 9:
                            getParcelableValue().getDescription().setLeftMargin(optionIndex);
                            applied = true;
                            break;
                    }
                    // Redraws the buttons so their texts and visibility reflect the change.
                    if (applied) bindUsageValues();
                }
                return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void onStateRestored(PluginScreen pluginScreen, ReportBuilder value) {
        PageSettings descriptions;

        super.onStateRestored(pluginScreen, value);
        // The layout has to be set before the view lookups below.
        setContentLayout(LayoutIds.usage_sheet);
        selectorFirst = (UiInvShBuildingDetailsSelectorView) findViewInActivity(ViewIds.usage_selector_first);
        selectorSecond = (UiInvShBuildingDetailsSelectorView) findViewInActivity(ViewIds.usage_selector_second);
        typeButton = (UiDetailsButtonView) findViewInActivity(ViewIds.usage_type_button);
        apartmentButton = (UiDetailsButtonView) findViewInActivity(ViewIds.apartment_button);
        hospitalButton = (UiDetailsButtonView) findViewInActivity(ViewIds.hospital_button);
        hotelButton = (UiDetailsButtonView) findViewInActivity(ViewIds.hotel_button);
        occupancyButton = (UiDetailsButtonView) findViewInActivity(ViewIds.occupancy_button);
        ownerButton = (UiDetailsButtonView) findViewInActivity(ViewIds.owner_button);
        tariffButton = (UiDetailsButtonView) findViewInActivity(ViewIds.tariff_button);
        heatingButton = (UiDetailsButtonView) findViewInActivity(ViewIds.heating_button);
        detailsWheelButton = (UiDetailsButtonView) findViewInActivity(ViewIds.details_wheel_button);
        softeningCheckbox = (UiWaterSofteningInvShTextPlusCheckboxView) findViewInActivity(ViewIds.usage_softening_checkbox);
        descriptions = value.getDescription();
        // The selectors and the checkbox are set only here, while bindUsageValues fills the
        // details buttons.
        selectorFirst.setAmount(descriptions.getWeight());
        selectorSecond.setAmount(descriptions.getMass());
        softeningCheckbox.setCheckedStatus(descriptions.isFlipped());
        bindUsageValues();
    }

    @Override
    protected final void onBeforeSave(ReportBuilder value) {
        super.onBeforeSave(value);
        // Saves only the flipped flag, because weight, mass and the picker values are written as
        // they change.
        value.getDescription().setFlipped(softeningCheckbox.getCheckedStatus());
    }

    @Override
    public final Double transform(View sender, Double argument) {
        PageSettings descriptions;

        descriptions = getParcelableValue().getDescription();
        if (sender == this.selectorFirst) return descriptions.setWeight(argument);
        if (sender == this.selectorSecond) return descriptions.setMass(argument);
        return null;
    }

    @Override
    protected final void onPostCreate2() {
        // Listener binding uses the fields set in onStateRestored, so those fields must already be
        // assigned.
        UiDetailsButtonView.setClickListenerForAll(this, typeButton, apartmentButton, hospitalButton, hotelButton, occupancyButton, ownerButton, tariffButton, heatingButton, detailsWheelButton);
        UiInvShBuildingDetailsSelectorView.bindDoubleListener(this, selectorFirst, selectorSecond);
        super.onPostCreate2();
    }

    @Override
    public final void onDetailsButtonClick(UiDetailsButtonView sender) {
        int requestCode;
        PageSettings settings;
        PickerGroup dimensions;
        PickerColumn options;
        int titleKey;

        // Code 1 belongs to typeButton, and every other branch overwrites it.
        requestCode = 1;
        if (sender == typeButton) {
            options = getParcelableValue().getDescription().getPaper().createOptionList();
            titleKey = StringIds.building_type_title;
        } else if (sender == occupancyButton) {
            requestCode = 2;
            options = getParcelableValue().getDescription().buildHeaderHeight();
            titleKey = StringIds.number_title;
        } else if (sender == ownerButton) {
            requestCode = 3;
            options = getParcelableValue().getDescription().buildFooterHeight();
            titleKey = StringIds.footer_height_title;
        } else if (sender == tariffButton) {
            requestCode = 4;
            options = getParcelableValue().getDescription().getColor().toSelectOptions();
            titleKey = StringIds.material_title;
        } else if (sender == heatingButton) {
            requestCode = 5;
            options = getParcelableValue().getDescription().buildTopMargin();
            titleKey = StringIds.top_margin_title;
        } else if (sender == detailsWheelButton) {
            // three-column picker for width, height and depth
            requestCode = 6;
            settings = getParcelableValue().getDescription();
            dimensions = new PickerGroup();
            // The title string id goes in through setPadding. This group is started directly
            // instead of through showWheelViewOn, and the return below skips the single-column
            // path.
            dimensions.addColumn(settings.buildWidth()).addColumn(settings.buildHeight()).addColumn(settings.buildDepth()).setPadding(StringIds.dimensions_title);
            CsWheelViewActivity2.start(getActivity(), requestCode, dimensions);
            return;
        } else if (sender == apartmentButton) {
            requestCode = 7;
            options = getParcelableValue().getDescription().buildRightMargin();
            titleKey = StringIds.number_title;
        } else if (sender == hospitalButton) {
            requestCode = 8;
            options = getParcelableValue().getDescription().buildBottomMargin();
            titleKey = StringIds.number_title;
        } else if (sender == hotelButton) {
            requestCode = 9;
            options = getParcelableValue().getDescription().buildLeftMargin();
            titleKey = StringIds.number_title;
        } else return;

        showWheelViewOn(requestCode, options, titleKey);
    }
}
