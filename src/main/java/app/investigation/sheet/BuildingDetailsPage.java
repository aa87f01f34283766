package app.investigation.sheet;

import android.app.Activity;
import android.content.Context;

import app.collage.BoxStyle;
import app.collage.Collage;
import app.collage.LayoutStyle;
import app.collage.PageStyle;
import app.model.BuildingType;
import app.model.ConnectionAvailability;
import app.model.DetailsButtonListener;
import app.model.FreezeproofStatus;
import app.model.HeatingAvailability;
import app.model.PipeMaterial;
import app.model.ProtectionAmount;
import app.model.ProtectionAmountFloat;
import app.model.ProtectionShutterAvailability;
import app.model.ProtectionSwitchAvailability;
import app.model.SdelAvailability;
import app.model.SdelStatus;
import app.model.ValveSafetyType;
import app.model.VentilationType;
import app.model.WaterFilterType;
import app.model.WaterTreatmentType;
import app.model.YesNoOption;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.ui.ExtendedIntent;
import app.util.PluginScreen;
import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShBuildingDetailsSelectorView;
import de.zentedor.syr.connect.ui.view.UiDetailsButtonView;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

/**
 * Edits the style records of the collage: each choice button opens a picker under request code
 * index + 1, and the four number selectors write straight into the collage.
 */
public final class BuildingDetailsPage extends InvestigationSheetPage implements DetailsButtonListener {
    /**
     * Index i here is the same field as titleIds[i] and as case i of label, options and select.
     * The picker request code is i + 1, so all five must keep the same order.
     */
    private static final int[] buttonIds = {ViewIds.detailFill, ViewIds.detailShape, ViewIds.detailBackground,
        ViewIds.detailBorder, ViewIds.detailAlign, ViewIds.detailFont, ViewIds.detailColor, ViewIds.detailBrush,
        ViewIds.detailLabel, ViewIds.detailIcon, ViewIds.detailMargins, ViewIds.detailFrame, ViewIds.detailTextStyle,
        ViewIds.detailBorderStyle, ViewIds.detailShadow, ViewIds.detailEffects};
    /**
     * Entries 6 and 8 share one string id, and so do entries 7 and 9.
     */
    private static final int[] titleIds = {StringIds.fillLabel, StringIds.shapeLabel, StringIds.backgroundLabel,
        StringIds.borderLabel, StringIds.alignLabel, StringIds.fontLabel, StringIds.firstChoiceLabel, StringIds.secondChoiceLabel,
        StringIds.firstChoiceLabel, StringIds.secondChoiceLabel, StringIds.marginsLabel, StringIds.frameLabel,
        StringIds.textStyleLabel, StringIds.borderStyleLabel, StringIds.shadowLabel, StringIds.effectsLabel};
    /**
     * Filled in onStateRestored. It must be filled before bindLabels or onDetailsButtonClick run.
     */
    private final UiDetailsButtonView[] buttons = new UiDetailsButtonView[buttonIds.length];
    private UiInvShBuildingDetailsSelectorView strokeWidthSelector, opacitySelector, spacingSelector, paddingSelector;

    static void startEditor(Activity activity, int requestCode, Collage collage) {
        CsBaseActivity.launchForResult(activity, requestCode, newIntent(activity, BuildingDetailsPage.class, collage));
    }

    /**
     * Index 15 and anything above it fall to the default case, effects. Indexes 2 and 3 show
     * toString() and use no context.
     */
    private static String label(Collage c, Context context, int index) {
        switch (index) {
            case 0: return c.getStyle().getFill().getLabel(context);
            case 1: return c.getStyle().getShape().getLabel(context);
            case 2: return c.getBoxStyle().getBackground().toString();
            case 3: return c.getBoxStyle().getBorder().toString();
            case 4: return c.getBoxStyle().getAlign().getLabel(context);
            case 5: return c.getBoxStyle().getFont().getLabel(context);
            case 6: return c.getBrushStyle().getColor().getLabel(context);
            case 7: return c.getBrushStyle().getBrush().getLabel(context);
            case 8: return c.getImageStyle().getLabel().getLabel(context);
            case 9: return c.getImageStyle().getIcon().getLabel(context);
            case 10: return c.getLayoutStyle().getMargins().getLabel(context);
            case 11: return c.getLayoutStyle().getFrame().getLabel(context);
            case 12: return c.getLayoutStyle().getTextStyle().getLabel(context);
            case 13: return c.getLayoutStyle().getBorderStyle().getLabel(context);
            case 14: return c.getLayoutStyle().getShadow().getLabel(context);
            default: return c.getLayoutStyle().getEffects().getLabel(context);
        }
    }

    /**
     * Index 15 and above give the effects options. Cases 12 to 15 build their column with
     * buildChoiceModel, not toSelectOptions.
     */
    private static PickerColumn options(Collage c, int index) {
        switch (index) {
            case 0: return c.getStyle().getFill().toSelectOptions();
            case 1: return c.getStyle().getShape().toSelectOptions();
            case 2: return c.getBoxStyle().getBackground().toSelectOptions();
            case 3: return c.getBoxStyle().getBorder().toSelectOptions();
            case 4: return c.getBoxStyle().getAlign().toSelectOptions();
            case 5: return c.getBoxStyle().getFont().toSelectOptions();
            case 6: return c.getBrushStyle().getColor().toSelectOptions();
            case 7: return c.getBrushStyle().getBrush().toSelectOptions();
            case 8: return c.getImageStyle().getLabel().toSelectOptions();
            case 9: return c.getImageStyle().getIcon().toSelectOptions();
            case 10: return c.getLayoutStyle().getMargins().toSelectOptions();
            case 11: return c.getLayoutStyle().getFrame().toSelectOptions();
            case 12: return c.getLayoutStyle().getTextStyle().buildChoiceModel();
            case 13: return c.getLayoutStyle().getBorderStyle().buildChoiceModel();
            case 14: return c.getLayoutStyle().getShadow().buildChoiceModel();
            default: return c.getLayoutStyle().getEffects().buildChoiceModel();
        }
    }

    /**
     * The code is the picker's first column extent, turned into the field's type by its fromCode.
     * Index 15 and above set effects.
     */
    private static void select(Collage c, int index, int code) {
        final PageStyle page = c.getStyle();
        final BoxStyle box = c.getBoxStyle();
        final LayoutStyle layout = c.getLayoutStyle();
        switch (index) {
            case 0: page.setFill(BuildingType.fromCode(code)); break;
            case 1: page.setShape(VentilationType.fromCode(code)); break;
            case 2: box.setBackground(ProtectionAmount.fromCode(code)); break;
            case 3: box.setBorder(ProtectionAmountFloat.fromCode(code)); break;
            case 4: box.setAlign(WaterFilterType.fromCode(code)); break;
            case 5: box.setFont(PipeMaterial.fromCode(code)); break;
            case 6: c.getBrushStyle().setColor(ProtectionShutterAvailability.fromCode(code)); break;
            case 7: c.getBrushStyle().setBrush(ProtectionSwitchAvailability.fromCode(code)); break;
            case 8: c.getImageStyle().setLabel(HeatingAvailability.fromCode(code)); break;
            case 9: c.getImageStyle().setIcon(ConnectionAvailability.fromCode(code)); break;
            case 10: layout.setMargins(SdelAvailability.fromCode(code)); break;
            case 11: layout.setFrame(SdelStatus.fromCode(code)); break;
            case 12: layout.setTextStyle(YesNoOption.fromCode(code)); break;
            case 13: layout.setBorderStyle(WaterTreatmentType.fromCode(code)); break;
            case 14: layout.setShadow(FreezeproofStatus.fromCode(code)); break;
            default: layout.setEffects(ValveSafetyType.fromCode(code)); break;
        }
    }

    /**
     * Change events are off while the labels are set, so setValue is not taken as an edit. The
     * previous state is restored, not forced on, so a caller that had already suspended events
     * keeps them suspended.
     */
    private void bindLabels() {
        final boolean orig = suspendChangeEvents();
        for (int i = 0; i < buttons.length; i++) buttons[i].setValue(label(getParcelableValue(), getContext(), i));
        restoreChangeEvents(orig);
    }

    @Override
    protected void onStateRestored(PluginScreen state, Collage value) {
        super.onStateRestored(state, value);
        setContentLayout(LayoutIds.buildingDetailsPage);
        for (int i = 0; i < buttons.length; i++) buttons[i] = findViewInActivity(buttonIds[i]);
        strokeWidthSelector = findViewInActivity(ViewIds.strokeWidthSelector);
        opacitySelector = findViewInActivity(ViewIds.opacitySelector);
        spacingSelector = findViewInActivity(ViewIds.spacingSelector);
        paddingSelector = findViewInActivity(ViewIds.paddingSelector);
        // The selectors get their amounts here, before their listeners are bound in onPostCreate2.
        strokeWidthSelector.setAmount(value.getStyle().getStrokeWidth());
        opacitySelector.setAmount(value.getStyle().getOpacity());
        spacingSelector.setAmount(value.getBoxStyle().getSpacing());
        paddingSelector.setAmount(value.getBoxStyle().getPadding());
        bindLabels();
    }

    @Override
    protected void onPostCreate2() {
        // Listeners are bound after the views were filled, so the first values are not edits.
        UiDetailsButtonView.setClickListenerForAll(this, buttons);
        // Both int selectors share one listener. Stroke width is matched by identity, and any
        // other sender writes padding. While input is off, the value is dropped and null is
        // returned. Otherwise the setter's return value is handed back.
        UiInvShBuildingDetailsSelectorView.bindIntListener((sender, argument) -> !isInputEnabled() ? null
            : (sender == strokeWidthSelector) ? getParcelableValue().getStyle().setStrokeWidth(argument)
            : getParcelableValue().getBoxStyle().setPadding(argument), strokeWidthSelector, paddingSelector);
        // Same scheme for the double selectors: opacity is matched by identity, and any other
        // sender writes spacing.
        UiInvShBuildingDetailsSelectorView.bindDoubleListener((sender, argument) -> !isInputEnabled() ? null
            : (sender == opacitySelector) ? getParcelableValue().getStyle().setOpacity(argument)
            : getParcelableValue().getBoxStyle().setSpacing(argument), opacitySelector, spacingSelector);
        super.onPostCreate2();
    }

    @Override
    public void onDetailsButtonClick(UiDetailsButtonView sender) {
        // The request code is the button index + 1, so code 0 is never used. handleActivityResult
        // maps it back.
        for (int i = 0; i < buttons.length; i++)
            if (sender == buttons[i]) showWheelViewOn(i + 1, options(getParcelableValue(), i), titleIds[i]);
    }

    @Override
    protected boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        // Codes 1 to buttons.length (16) belong to the buttons. Any other code goes to the
        // superclass.
        if ((requestCode >= 1) && (requestCode <= buttons.length)) {
            // A cancelled picker changes nothing but still counts as handled.
            final PickerBase pickers = (resultCode == Activity.RESULT_OK) ? CsWheelViewActivity2.findFragment(data) : null;
            if (pickers != null) {
                // requestCode - 1 gives back the button index. Labels are refreshed because the
                // collage changed.
                select(getParcelableValue(), requestCode - 1, pickers.getColumnExtent(0));
                bindLabels();
            }
            return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }
}
