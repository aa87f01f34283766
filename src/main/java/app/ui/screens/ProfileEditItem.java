/*
 * Runs a subpage where the user types or scans a code, submits it, and is led on to a follow-up
 * screen chosen by an EditMode. startEditor puts the mode into the launch intent under stateKey,
 * and onCreate2 reads it back, so onCreate2 must run before isSubpageEnabled or any click. The
 * mode sets the title and the removable flag, and builds the follow-up screen. Submitting
 * non-empty text starts a code request (request 3). A Route resolved from its result is turned by
 * the mode into a screen launched with request 2. An OK result from that screen is handed back to
 * this page's caller, and the page finishes. The help button opens the QR scanner (request 1), and
 * the scanned code fills the input field.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.ViewUtil;

import account.PlaceRecord;
import account.UserAccount;
import app.catalog.Catalog;
import app.catalog.Route;
import app.chart.CodeNumberCodec;
import app.chart.WifiCredential;
import app.request.PriceTagRequests;
import app.settings.SettingsProvider;
import app.util2.StringUtils;
import app.subpage.QrScannerSubpage;
import app.ui.ActivityLaunchable;
import app.ui.ExtendedIntent;
import app.device3.UiConfig;
import app.util.IntentBuilder;
import app.util.Pair3;
import app.util.ParcelUtils;
import app.util.PluginScreen;

import resources2.StringIds;
import res.ViewIds;

import java.util.List;

public final class ProfileEditItem
    extends UiReflectedSubpageActivityItem
    implements View.OnClickListener
{
    public static abstract class EditMode
        implements Parcelable
    {
        /**
         * Package-private, so only classes in this package can add further modes.
         */
        EditMode
            ()
        {
        }

        @Override
        public final int describeContents
            ()
        {
            // No file descriptors or other special objects are written by any mode, so the content
            // bitmask is 0.
            return 0;
        }

        /**
         * Called from handleActivityResult once the code request has resolved a Route; a null
         * return means nothing is launched and the page stays open.
         */
        abstract ActivityLaunchable
            createAction
                (Context context, Route data);

        abstract int
            getTitleRes
                ();

        /**
         * Its value is returned directly by isSubpageEnabled.
         */
        abstract boolean
            isRemovable
                ();
    }

    /**
     * A mode that carries no data: writeToParcel writes nothing and createFromParcel ignores the
     * parcel, so both sides stay symmetric.
     */
    public final static class NoneMode
        extends EditMode
    {
        public final static Parcelable.Creator<NoneMode>
            CREATOR
                = new Parcelable.Creator<NoneMode>() {
                    @Override
                    public NoneMode
                        createFromParcel
                            (Parcel input)
                    {
                        return new NoneMode();
                    }

                    @Override
                    public NoneMode[]
                        newArray
                            (int span)
                    {
                        return new NoneMode[span];
                    }
            };

        /**
         * Nothing is written because the matching createFromParcel reads nothing; adding a field
         * here would need a read there too.
         */
        @Override
        public final void writeToParcel
            (Parcel parcel,
                int flags)
        {
        }

        @Override
        final boolean
            isRemovable
                ()
        {
            return false;
        }

        @Override
        final int getTitleRes
            ()
        {
            return StringIds.addCodeTitle;
        }

        @Override
        final ActivityLaunchable createAction
            (final Context context,
                final Route data)
        {
            final ActivityLaunchable result
                =RegistrationSubpage.RegistrationBuilder
                    .create(context, data);
            return result;
        }
    }

    /**
     * Carries one UserAccount, written and read with the nullable helpers, so the payload may be
     * null after a round trip.
     */
    public final static class BlobMode
        extends EditMode
    {
        public final static Parcelable.Creator<BlobMode>
            CREATOR
                = new Parcelable.Creator<BlobMode>() {
                    @Override
                    public BlobMode
                        createFromParcel
                            (Parcel input)
                    {
                        return new BlobMode(input);
                    }

                    @Override
                    public BlobMode[]
                        newArray
                            (int span)
                    {
                        return new BlobMode[span];
                    }
            };

        private final UserAccount payload;

        @Override
        final int getTitleRes
            ()
        {
            return StringIds.addAccountCodeTitle;
        }

        @Override
        final boolean
            isRemovable
                ()
        {
            return true;
        }

        BlobMode
            (UserAccount record)
        {
            super();
            this.payload=record;
        }

        /**
         * Reads the account with the same nullable helper that writeToParcel uses, then delegates
         * to the account constructor.
         */
        private BlobMode
            (Parcel parcel)
        {
            this
                (UserAccount
                    .fromNullableParcel(parcel));
        }

        @Override
        public final void writeToParcel
            (Parcel parcel, int flags)
        {
            UserAccount
                .writeNullableObject
                    (parcel, payload);
        }

        @Override
        final ActivityLaunchable createAction
            (final Context context, final Route data)
        {
            // The account captured at construction is passed on to the follow-up screen together
            // with the resolved route.
            final ActivityLaunchable result
                =RegistrationStepFragment.RegistrationStepArgs
                    .create
                        (context, data, payload);
            return result;
        }
    }

    /**
     * Carries an account plus three values derived from a Catalog, all of which are forwarded to
     * the device registration screen.
     */
    public final static class ListMode
        extends EditMode
    {
        public final static Parcelable.Creator<ListMode>
            CREATOR
                = new Parcelable.Creator<ListMode>() {
                    @Override
                    public ListMode
                        createFromParcel
                            (Parcel input)
                    {
                        return new ListMode(input);
                    }

                    @Override
                    public ListMode[]
                        newArray
                            (int span)
                    {
                        return new ListMode[span];
                    }
            };

        /**
         * Unpacks the result of the screen this mode launches by delegating to
         * DeviceRegistrationSubpage. It parses the result code and intent into a String and
         * catalog entry pair.
         */
        public final static Pair3<String, Catalog.CatalogEntry>
            extractResult
                (int resultCode, ExtendedIntent data)
        {
            return DeviceRegistrationSubpage.extractDeviceResult
                (resultCode, data);
        }

        private final UserAccount payload;
        private final PlaceRecord extras;
        private final WifiCredential.WifiCredentialList limits;
        private final List<Integer> selectedIds;

        @Override
        final boolean
            isRemovable
                ()
        {
            return true;
        }

        @Override
        final int getTitleRes
            ()
        {
            return StringIds.addCodeTitle;
        }

        /**
         * Derives the settings, the credential list (from the catalog's networks) and the id list
         * from the menu, which therefore must not be null.
         */
        ListMode
            (Catalog menu, UserAccount account)
        {
            super();
            this.payload=account;
            this.extras
                =menu.getSettings();
            this.limits
                =WifiCredential.WifiCredentialList.fromNetworks(menu);
            this.selectedIds
                =menu.getIds();
        }

        /**
         * Reads in exactly the order writeToParcel writes: account, place record, credential list,
         * id list. Reordering either side without the other corrupts every later field.
         */
        private ListMode
            (Parcel parcel)
        {
            super();
            this.payload
                =UserAccount
                    .fromNullableParcel(parcel);
            this.extras
                =PlaceRecord
                    .readRecordNullable(parcel);
            this.limits
                =WifiCredential.WifiCredentialList
                    .readFrom(parcel);
            this.selectedIds
                =ParcelUtils
                    .readIntArrayListOrEmpty
                        (parcel);
        }

        /**
         * The write order here must stay in step with the parcel constructor above.
         */
        @Override
        public final void writeToParcel
            (Parcel parcel, int flags)
        {
            UserAccount
                .writeNullableObject
                    (parcel, payload);
            PlaceRecord
                .writeRecordNullable
                    (parcel, extras);
            WifiCredential.WifiCredentialList
                .saveToParcel
                    (parcel, limits);
            ParcelUtils
                .writeIntCollection
                    (parcel, selectedIds);
        }

        @Override
        final ActivityLaunchable
            createAction
                (final Context context, final Route data)
        {
            final ActivityLaunchable result
                =DeviceRegistrationSubpage.RegistrationState
                    .create
                        (context, data, payload,
                            extras, limits, selectedIds);
            return result;
        }
    }

    /**
     * The same id is used to store the mode in startEditor and to read it back in onCreate2.
     */
    private final static int stateKey
        =ViewIds.stateKey;

    /**
     * Builds a subpage intent targeting this class with the mode attached and starts it for a
     * result. When the follow-up screen ends with OK, the caller gets that screen's result data
     * back under the given requestCode.
     */
    public final static void
        startEditor
            (final Activity context,
                final int requestCode,
                final EditMode mode)
    {
        final IntentBuilder builder
            =createSubpageIntent
                (context, ProfileEditItem.class);
        builder.putParcelableById(stateKey, mode);
        de.zentedor.tools.ui.CsBaseActivity
            .launchForResultWith
                (context, requestCode, builder, null);
    }

    /**
     * Set once in onCreate2 from the intent; read by isSubpageEnabled, getTitleRes and
     * createAction.
     */
    private EditMode mode;

    private View submitButton, helpButton;
    private CsEditText inputField;

    /**
     * Depends on mode, so it is only valid after onCreate2 has run.
     */
    @Override
    protected final boolean isSubpageEnabled
        ()
    {
        return mode.isRemovable();
    }

    /**
     * Handles the three request codes this page starts itself: 1 from the help button, 3 from
     * submit and 2 from the mode's follow-up screen. Each returns true, and every other code is
     * passed to the superclass.
     */
    @Override
    protected final boolean
        handleActivityResult
            (int requestCode, int resultCode,
                ExtendedIntent data)
    {
        switch(requestCode){
        // QR scanner
        case 1:

            // A successful scan only fills the field; the user still has to press submit to send
            // the code.
            if(resultCode==Activity.RESULT_OK){
                final String code
                    =QrScannerSubpage
                        .getScanResult(data);
                inputField.setValue(code);
            }
            break;
        // follow-up screen started from the code request
        case 2:
            // Only an OK result ends this page. A cancelled follow-up screen returns the user here
            // to edit the code.
            if(resultCode==Activity.RESULT_OK){
                // The result is forwarded only while the activity is alive, but finishActivity
                // runs either way.
                if(isActivityAlive()){
                    setResultWithData
                        (resultCode, data);
                }
                finishActivity();
            }
            break;
        // code request
        case 3:
            {
                // resolveRoute turns the request's outcome into a Route. A null route, such as for
                // a failed or cancelled request, leaves the user on this page.
                final Route payload
                    =PriceTagRequests.CodeRequest
                        .resolveRoute(this, resultCode, data);
                if(payload!=null){
                    final ActivityLaunchable action
                        =mode.createAction
                            (this.getActivity(), payload);
                    if(action!=null){
                        // Uses 2 so the follow-up screen's result arrives in the OK-forwarding
                        // branch above.
                        final int requestCode2
                            =2;
                        action.launch
                            (this.getActivity(), requestCode2);
                    }
                }
            }
            break;
        default:
            return super.handleActivityResult
                (requestCode, resultCode, data);
        }
        return true;
    }

    @Override
    protected final void onCreate2
        (PluginScreen output)
    {
        super.onCreate2(output);
        // The mode is read before anything else because the title below depends on it.
        final EditMode mode
            =(EditMode)getLifecycleHost()
                .getParcelableById(stateKey);
        this.mode=mode;
        // The layout id and the view lookups come from the same config object, so each lookup
        // matches the layout that was actually set.
        final UiConfig.AddCodeNumberConfig uiConfig
            =SettingsProvider.resolveDeviceCache(this)
                .getAddCodeNumberLayout();
        final int layout=uiConfig.getLayout();
        setContentLayout(layout);
        final View body=getContentViewChecked();
        final TextView title
            =uiConfig.findTitle(body);
        inputField=uiConfig.findCsEdit(body);
        submitButton
            =uiConfig.findAddDeviceView(body);
        helpButton=uiConfig.findQrScan(body);
        // Shows a text keyboard that capitalises every character, uses the visible-password
        // variation and turns off suggestions.
        inputField.setInputType
            (InputType.TYPE_CLASS_TEXT|
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // setFilters replaces any filters set earlier, including any declared in the layout, with
        // the single alphanumeric filter.
        inputField.setFilters
            (new InputFilter[]{ new CodeNumberCodec.AlnumInputFilter() });
        ViewUtil
            .setTextResource(title, mode.getTitleRes());
        ViewUtil
            .setClickListeners
                (this, submitButton, helpButton);
    }

    @Override
    public final void onClick
        (View button)
    {
        // Null views and any view other than the two buttons are ignored.
        if(button!=null){
            if(button==submitButton){
                // Input is trimmed first, so input of only spaces trims to an empty string and
                // gets the missing-code dialog instead of a request.
                final String code
                    =ViewUtil
                        .getTrimmedText(inputField);
                if(StringUtils.isEmpty(code)){
                    new ContentDialog()
                        .withTitleRes(StringIds.error)
                        .setMessageRes(StringIds.codeMissingMessage)
                        .withPositiveRes(StringIds.confirmLabel)
                        .detachFromManager(this.getContext());
                }else{
                    // The request's dialog is launched with code 3, so its outcome comes back to
                    // the code-request branch of handleActivityResult.
                    final PriceTagRequests.CodeRequest
                        request=new PriceTagRequests.CodeRequest(code);
                    final int requestCode
                        =3;
                    request
                        .createDialogBuilder()
                        .launch(this.getActivity(),
                            requestCode);
                }
            }else if(button==helpButton){
                // Code 1 routes the scanner result into the input field in handleActivityResult.
                final int requestCode
                    =1;
                QrScannerSubpage
                    .openScannerSimple
                        (this.getActivity(),
                            requestCode);
            }
        }
    }

}
