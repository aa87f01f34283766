package app.investigation.sheet;

import android.app.Activity;

import app.collage.Collage;
import app.util.PluginScreen;
import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShContactPersonView;
import de.zentedor.tools.ui.CsBaseActivity;
import resources2.LayoutIds;
import res.ViewIds;

/**
 * Edits the three text blocks of the collage: header, subheader and footer, in the column order
 * of the report.
 */
public final class ContactPersonPage extends InvestigationSheetPage {
    private UiInvShContactPersonView headerPerson, subheaderPerson, footerPerson;

    static void startEditor(Activity activity, int requestCode, Collage collage) {
        CsBaseActivity.launchForResult(activity, requestCode, newIntent(activity, ContactPersonPage.class, collage));
    }

    @Override
    protected void onStateRestored(PluginScreen state, Collage value) {
        super.onStateRestored(state, value);
        setContentLayout(LayoutIds.contactPersonPage);
        // Primary, secondary and tertiary views hold the header, subheader and footer.
        // onBeforeSave must use the same pairing.
        headerPerson = findViewInActivity(ViewIds.contact_primary);
        subheaderPerson = findViewInActivity(ViewIds.contact_secondary);
        footerPerson = findViewInActivity(ViewIds.contact_tertiary);
        headerPerson.populateEntity(value.getHeader());
        subheaderPerson.populateEntity(value.getSubheader());
        footerPerson.populateEntity(value.getFooter());
    }

    @Override
    protected void onBeforeSave(Collage value) {
        super.onBeforeSave(value);
        headerPerson.collectEntity(value.getHeader());
        subheaderPerson.collectEntity(value.getSubheader());
        footerPerson.collectEntity(value.getFooter());
    }
}
