/*
 * Lets the user edit a collage's notes, move through three editor pages and a photo picker, and
 * export the collage as a PDF report. onStateRestored inflates the page, binds the field and
 * buttons, and shows the current title. Each button starts an editor with a request code from 1 to
 * 4. handleActivityResult takes the returned collage back and, on success, opens the next page, so
 * the editors run first, second, third, then photos. onBeforeSave copies the notes field into the
 * collage title, and export calls it before building the report.
 */
package app.investigation.sheet;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.collage.Collage;
import app.ui.ExtendedIntent;
import app.util.CacheKey;
import app.util.PluginScreen;
import app.util3.StorageLocation;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.AsyncResultDialog;
import de.zentedor.tools.ui.CsBaseActivity;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.ViewUtil;

import app.res.DrawableIds;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;

import report.ReportConfig;

import java.util.ArrayList;

// Report page of the investigation sheet: edits the notes of a collage, opens the other sheet pages and exports the report as PDF.
public final class ReportFragment extends InvestigationSheetPage implements View.OnClickListener
{
    private CsEditText notesEdit;
    private View firstSheetButton,secondSheetButton,thirdSheetButton,photosButton,exportButton;

    /**
     * Dialog options titled with the report dialog string; export passes them into the
     * ReportConfig.
     */
    public static AsyncResultDialog.DialogArgs.DialogOptions reportOptions() {return new AsyncResultDialog.DialogArgs.DialogOptions().setPrimaryTextRes(StringIds.reportDialogTitle);}
    public static void launch(Context activity) {CsBaseActivity.launchWith(activity, UiReflectedSubpageActivityItem.createSubpageIntent(activity,ReportFragment.class));}

    //<editor-fold desc="Life cycle methods">
    @Override protected void onStateRestored(PluginScreen screen,Collage value)
    {
        super.onStateRestored(screen,value);
        setContentLayout(LayoutIds.reportPage);

        notesEdit=findViewInActivityChecked(ViewIds.notesEdit);

        firstSheetButton =findViewInActivityChecked(ViewIds.firstSheetButton);
        secondSheetButton=findViewInActivityChecked(ViewIds.secondSheetButton);
        thirdSheetButton =findViewInActivityChecked(ViewIds.thirdSheetButton);
        photosButton     =findViewInActivityChecked(ViewIds.photosButton);
        exportButton     =findViewInActivityChecked(ViewIds.exportButton);

        ViewUtil.setClickListeners(this,firstSheetButton,secondSheetButton,thirdSheetButton,photosButton,exportButton);
        showNotes();
        // The next-page icon is wired to this page only when isActivityAlive is false; in that
        // state onNextPageClick resets the collage instead of delegating.
        if (!isActivityAlive()) findViewByClassChecked(UiSubpageLayout.class).setNextPageIcon(DrawableIds.nextPage,this);
    }

    /**
     * Shows the collage title in the notes field; onBeforeSave writes the field back into the same
     * title, so notes and title are one value.
     */
    private void showNotes()
    {
        Collage collage=getParcelableValue();
        notesEdit.setText(collage.getTitle());
    }

    @Override protected void onBeforeSave(Collage value) {
        super.onBeforeSave(value);
        // Runs after the parent's save step, so the typed text replaces whatever title the parent
        // left in the value.
        value.setTitle(notesEdit.getStringValue());}
    //</editor-fold>

    // ActivityResult handling
    //<editor-fold desc="">
    @Override protected boolean handleActivityResult(int request,int result,ExtendedIntent data)
    {
        // The request codes are the ones onClick passes: 1 to 3 for the sheet editors and 4 for
        // the photo picker.
        switch (request)
        {
            case 4:
                ArrayList<Uri> test=PhotoListPage.readUris(result,data);
                // A null list leaves the current images untouched; the result counts as handled
                // either way.
                if (test!=null) getParcelableValue().setImages(test);
                return true;

            case 1:
            case 2:
            case 3:
                // If no collage can be restored from the result, nothing changes, but the result
                // still counts as handled.
                Collage collage=StatefulSubpageItem.restoreParcelable(this,data);
                if (collage!=null)
                {
                    updateValue(collage);
                    // Only a successful editor opens the next one: code 1 leads to the second
                    // sheet, 2 to the third and 3 to the photo picker, each through onClick with
                    // its own new code.
                    if (result==Activity.RESULT_OK)
                        onClick(request==1 ? secondSheetButton : request==2 ? thirdSheetButton : request==3 ? photosButton : null);
                }
                return true;
        }

        // Any other request code goes to the parent handler.
        return super.handleActivityResult(request,result,data);
    }
    //</editor-fold>

    // Button handling
    //<editor-fold desc="">
    @Override public void onClick(View view)
    {
        // Null comes from the ternary in handleActivityResult and means there is no page to open.
        if (view==null) return;
        if (view==firstSheetButton) ContactPersonPage.startEditor(getActivity(),1,getParcelableValue());
        else if (view==secondSheetButton) BuildingDetailsPage.startEditor(getActivity(),2,getParcelableValue());
        else if (view==thirdSheetButton) TappingElementsPage.startEditor(getActivity(),3,getParcelableValue());
        else if (view==photosButton) PhotoListPage.startPhotoPicker(getActivity(),4,getParcelableValue().getImages());
        else if (view==exportButton)
        {
            Collage collage=getParcelableValue();
            // Saving first puts the text now in the field into the collage, so the exported PDF
            // matches the screen.
            onBeforeSave(collage);
            StorageLocation location=StorageLocation.stExternalFiles;
            Context context=getContext();
            String path="investigation_sheets";
            // The cache key combines external app files, the investigation_sheets folder and
            // report.pdf as the output location.
            ReportConfig config=new ReportConfig(new CacheKey().set(location,path,"report.pdf"),collage,reportOptions());
            config.setTitle("report.pdf").withDefaultFileProvider().installInto(context);
        }
    }

    @Override public void onNextPageClick(View view)
    {
        if (isActivityAlive()) super.onNextPageClick(view);
        else
        {
            // With no live activity the page starts over on a fresh collage and then shows that
            // collage's title.
            updateValue(Collage.resetInstance());
            showNotes();
        }
    }
    //</editor-fold>

}
