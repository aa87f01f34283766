/*
 * This is the top screen of a report. It shows the report title and buttons that open the contact,
 * usage, building and tapping sheets, the photo picker and a PDF export. Each sub-sheet is started
 * for a result under codes 1 to 4. When it returns, the report it carries replaces this sheet's
 * value, and on RESULT_OK the next step opens, so contact leads to usage, then building, then
 * tapping, then the photo picker. Photos come back under code 5, and the title is copied from the
 * text field only in onBeforeSave.
 */
package app.investigation.sheet2;

import android.app.Activity;
import android.content.Context;
import app.util.IntentBuilder;
import android.net.Uri;
import android.view.View;

import app.investigation.sheet.PhotoListPage;
import app.investigation.sheet.ReportFragment;
import app.investigation.sheet.StatefulSubpageItem;
import app.pagesetup.ReportBuilder;
import app.ui.ExtendedIntent;
import app.util.CacheKey;
import app.util.PluginScreen;
import app.util3.StorageLocation;
import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.ViewUtils;
import app.res.DrawableIds;
import resources2.LayoutIds;
import res.ViewIds;
import report.ReportConfig;

import java.util.ArrayList;

public final class GeneralSheet extends BaseSheet implements View.OnClickListener {

    private CsEditText textField;
    private View contactButton;
    private View usageButton;
    private View buildingButton;
    private View tappingButton;
    private View attachmentsButton;
    private View reportButton;

    /**
     * Unlike the sub-sheets, this one starts with no report in the intent and is not started for a
     * result.
     */
    public static final void launchGeneralSheet(Context context) {
        IntentBuilder intent;

        intent = UiReflectedSubpageActivityItem.createSubpageIntent(context, GeneralSheet.class);
        CsBaseActivity.launchWith(context, intent);
    }

    /**
     * Shows the current report's title; it is called after restore and after onNextPageClick
     * replaces the report.
     */
    private final void refreshText() {
        ReportBuilder report;

        report = getParcelableValue();
        textField.setText(report.getTitle());
    }

    @Override
    protected final boolean handleActivityResult(int requestCode, int resultCode, ExtendedIntent data) {
        View actionView;
        ReportBuilder report;
        ArrayList<Uri> photoUris;

        switch (requestCode) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Reads the report back out of the sub-sheet's result. A null report leaves the
                // current value as it was, and the result still counts as handled.
                report = StatefulSubpageItem.restoreParcelable(this, data);
                if (report != null) {
                    // Through BaseSheet, updateValue also makes this report the shared
                    // ReportBuilder instance.
                    updateValue(report);
                    // a sub-sheet confirmed with OK: continue with the next one
                    if (resultCode == Activity.RESULT_OK) {
                        // For example, the contact sheet returning code 1 with OK clicks
                        // usageButton next, and the tapping sheet returning code 4 opens the photo
                        // picker.
                        switch (requestCode) {
                            case 1:
                                actionView = this.usageButton;
                                break;
                            case 2:
                                actionView = this.buildingButton;
                                break;
                            case 3:
                                actionView = this.tappingButton;
                                break;
                            case 4:
                                actionView = this.attachmentsButton;
                                break;
                            default:
                                actionView = null;
                                break;
                        }
                        // onClick returns at once on null, so the default branch does nothing.
                        onClick(actionView);
                    }
                }
                return true;
            case 5:
                // readUris also gets the result code; when it returns a null list the stored
                // photos stay unchanged.
                photoUris = PhotoListPage.readUris(resultCode, data);
                if (photoUris != null) {
                    getParcelableValue().setPhotos(photoUris);
                }
                return true;
        }
        return super.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onNextPageClick(View sender) {
        if (isActivityAlive())
            super.onNextPageClick(sender);
        else {
            updateValue(ReportBuilder.createNew());
            refreshText();
        }
    }

    @Override
    protected final void onStateRestored(PluginScreen pluginScreen, ReportBuilder value) {
        super.onStateRestored(pluginScreen, value);

        // The views exist only after the layout is set, so every view lookup below must come after
        // it.
        setContentLayout(LayoutIds.general_sheet);
        textField = (CsEditText) findViewInActivity(ViewIds.title_field);
        contactButton = findViewInActivity(ViewIds.contact_button);
        usageButton = findViewInActivity(ViewIds.usage_button);
        buildingButton = findViewInActivity(ViewIds.building_button);
        tappingButton = findViewInActivity(ViewIds.tapping_button);
        attachmentsButton = findViewInActivity(ViewIds.attachments_button);
        reportButton = findViewInActivity(ViewIds.report_button);

        // All seven views share onClick, which tells them apart by identity.
        ViewUtils.setClickListeners(this, new View[]{textField, contactButton, usageButton, buildingButton, tappingButton, attachmentsButton, reportButton});
        refreshText();
        // Only the top page gets the action button. It routes to onNextPageClick, which starts a
        // fresh report there.
        if (!isActivityAlive()) {
            UiSubpageLayout subpageLayout = findViewByClass(UiSubpageLayout.class);

            subpageLayout.setNextPageIcon(DrawableIds.action_icon, this);
        }
    }

    @Override
    protected final void onBeforeSave(ReportBuilder value) {
        super.onBeforeSave(value);
        // Only the title is saved here, because the other parts are written by the sub-sheets and
        // the photo result.
        value.setTitle(textField.getStringValue());
    }

    @Override
    public final void onClick(View sender) {
        ReportBuilder report;
        Context context;

        // A null sender comes from the default branch in handleActivityResult.
        if (sender == null) return;
        if (sender == contactButton)
            ContactSheet.launchContactSheet(getActivity(), 1, getParcelableValue());
        else if (sender == usageButton)
            UsageSheet.launchUsageSheet(getActivity(), 2, getParcelableValue());
        else if (sender == buildingButton)
            BuildingSheet.launchBuildingSheet(getActivity(), 3, getParcelableValue());
        else if (sender == tappingButton)
            TappingSheet.launchTappingSheet(getActivity(), 4, getParcelableValue());
        else if (sender == attachmentsButton)
            PhotoListPage.startPhotoPicker(getActivity(), 5, getParcelableValue().getPhotos());
        else if (sender == reportButton) {
            report = getParcelableValue();
            // Copies the typed title into the report first, so the export includes it.
            onBeforeSave(report);
            context = getContext();
            // The PDF is written to investigation_sheets/report2.pdf under the external files
            // location, and every export targets this same path.
            ReportConfig reportConfig = new ReportConfig(new CacheKey().set(StorageLocation.stExternalFiles, "investigation_sheets", "report2.pdf"), report, ReportFragment.reportOptions());
            reportConfig.setTitle("report2.pdf").withDefaultFileProvider().installInto(context);
        }
    }
}
