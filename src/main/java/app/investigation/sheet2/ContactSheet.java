/*
 * Edits three contact blocks of a ReportBuilder. On restore it sets the layout, looks up the three
 * contact views and fills them from the header, contact and vehicle parts; onBeforeSave then
 * collects each view back into the same part. The pairing is fixed: primary goes with the header,
 * secondary with the contact and tertiary with the vehicle, and populate and collect must keep
 * that same pairing.
 */
package app.investigation.sheet2;

import android.app.Activity;
import app.util.IntentBuilder;

import app.investigation.sheet.StatefulSubpageItem;
import app.pagesetup.ReportBuilder;
import app.util.PluginScreen;
import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShContactPersonView;
import de.zentedor.tools.ui.CsBaseActivity;
import resources2.LayoutIds;
import res.ViewIds;

public class ContactSheet extends BaseSheet {

    private UiInvShContactPersonView contactPrimary;
    private UiInvShContactPersonView contactSecondary;
    private UiInvShContactPersonView contactTertiary;

    /**
     * GeneralSheet starts this sheet with request code 1 and the report packed into the intent.
     */
    public static final void launchContactSheet(Activity activity, int requestCode, ReportBuilder report) {
        IntentBuilder intent;

        intent = StatefulSubpageItem.newIntent(activity, ContactSheet.class, report);
        CsBaseActivity.launchForResult(activity, requestCode, intent);
    }

    @Override
    protected final void onStateRestored(PluginScreen pluginScreen, ReportBuilder value) {
        super.onStateRestored(pluginScreen, value);
        setContentLayout(LayoutIds.contact_sheet);
        contactPrimary = (UiInvShContactPersonView) findViewInActivity(ViewIds.contact_primary);
        contactSecondary = (UiInvShContactPersonView) findViewInActivity(ViewIds.contact_secondary);
        contactTertiary = (UiInvShContactPersonView) findViewInActivity(ViewIds.contact_tertiary);

        contactPrimary.populateDetails(value.getHeader());
        contactSecondary.populateEntity(value.getContact());
        contactTertiary.populateContact(value.getVehicle());
    }

    @Override
    protected final void onBeforeSave(ReportBuilder value) {
        super.onBeforeSave(value);
        // Each view writes back into the same part it was filled from in onStateRestored.
        contactPrimary.collectDetails(value.getHeader());
        contactSecondary.collectEntity(value.getContact());
        contactTertiary.collectContact(value.getVehicle());
    }

}
