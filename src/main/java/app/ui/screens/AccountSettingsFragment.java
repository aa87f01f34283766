/*
 * Edits one ReminderItem on a settings subpage and hands it back to the caller only if some edit
 * changed it. FormArgs carries the item, a title, a form name and two flag bits into the page.
 * onBuilderReady restores or creates a FormState, binds the views and calls refreshViews. Taps on
 * value rows open wheel pickers or a name dialog; their results come back through
 * handleActivityResult, which updates the item, sets the sticky changed flag and redraws. Switch
 * toggles edit the item directly, and when the activity finishes, onFinish2 publishes the item,
 * which the caller reads back with fromResult.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.callbacks.TextProvider;
import app.chart.ManagedRequest;
import app.chart.ReminderItem;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import app.picker.PickerBase;
import app.picker.PickerColumn;
import app.ui.ActivityLauncher;
import app.ui.CallbackLauncher;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.util.BitFlags;
import app.util.BundleState;
import app.util.LengthInputFilter;
import app.util.ParcelUtils;
import app.util.PluginScreen;
import app.util2.StringUtils;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;
import de.zentedor.tools.ui.ViewUtil;
import form.EditTextField;
import form.ViewField;

public final class AccountSettingsFragment extends BuilderSubpageItem<AccountSettingsFragment.FormArgs> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Key under which FormState is kept in page state; the result key below must match what
     * fromResult reads, or the caller gets null.
     */
    private static final int ARG_STATE_KEY=ViewIds.accountSettingsState;
    private static final int ARG_RESULT_KEY=ViewIds.accountSettingsResult;

    /**
     * Working copy of the item plus whether any edit reported a change; it is saved in onSaveState
     * and restored in onBuilderReady, so both survive recreation.
     */
    private FormState formState;
    /**
     * onCheckedChanged acts on switch events only while this is true; refreshViews and
     * onBuilderReady set it false so their own setChecked calls are not taken as user edits, and
     * onPostCreate2 sets it true.
     */
    private boolean ignoreChanges=true;

    private TextView titleView;
    private TextView summaryView;
    private TextView dateView,actionView,firstValueView,secondValueView,thirdValueView,fourthValueView;
    private View addButtonView;
    private SwitchCompat autoSyncSwitch,reminderSwitch;

    /**
     * Sticky OR: once any edit reports a change, later calls with false keep it set. For example,
     * true then false leaves changed true, so onFinish2 still returns RESULT_OK.
     */
    private final void markChanged(final boolean changed){
        final FormState state=formState;
        state.changed=changed||state.changed;

    }

    /**
     * Copies every item value into the views. It saves the listener gate, closes it while the
     * switches are set, and restores the saved value at the end, so calls from result handlers do
     * not record extra edits.
     */
    private final void refreshViews(){
        final boolean ignore=ignoreChanges;

        boolean editable;
        final Context context;

        ignoreChanges=false;

        final FormArgs args=getBuilder();
        ViewUtil.setText(titleView,args.titleProvider);

        autoSyncSwitch.setChecked(formState.form.isStandard());
        reminderSwitch.setChecked(formState.form.isDetailed());

        context=getContext();
        ViewUtil.setTextSafe(summaryView,getStringRes(StringIds.namePrefix)+" "+formState.form.getName());

        // The first value is formatted with this page as its argument; the other rows only get the
        // Context.
        ViewUtil.setTextSafe(firstValueView,formState.form.getFormattedValueFor(this));
        ViewUtil.setTextSafe(secondValueView,formState.form.getMinutesText(context));
        ViewUtil.setTextSafe(thirdValueView,formState.form.getDurationText(context));
        ViewUtil.setTextSafe(fourthValueView,formState.form.getDaysText(context));

        // flag bit 1: enabled, flag bit 2: editable
        editable=BitFlags.allBitsSet(args.flags,2);

        // The remove action and the add button are shown only when both flag bits are set and the
        // item has extended data. Mask 2 is set by dialogMode in the FormArgs constructor, so with
        // enabled true and dialogMode true (flags 3) and extended data, both show.
        ViewUtil.setVisible(BitFlags.allBitsSet(args.flags,1)&&editable&&formState.form.hasExtended(),actionView,addButtonView);
        // The fourth value row and the form-name row appear together, only when the item reports
        // more than one entry.
        ViewUtil.setVisible(formState.form.hasMoreThanOne(),fourthValueView,dateView);

        ignoreChanges=ignore;
    }

    /**
     * The gate is cleared first, so nothing done while building the page counts as an edit.
     */
    @Override
    protected final void onBuilderReady(final PluginScreen pageState,final FormArgs args){
        ignoreChanges=false;

        super.onBuilderReady(pageState,args);

        // Saved state wins over the args, so edits made before recreation, with their changed
        // flag, are kept. Without saved state, a fresh unchanged copy from the args is used.
        formState=pageState==null?null:(FormState)pageState.getParcelableById(ARG_STATE_KEY);
        if(formState==null) formState=new FormState(args.getValue(),false);

        setContentLayout(LayoutIds.accountSettings);

        titleView=(TextView)findViewInActivity(ViewIds.title);
        summaryView=(TextView)findViewInActivity(ViewIds.summary);
        actionView=(TextView)findViewInActivity(ViewIds.action);
        firstValueView=(TextView)findViewInActivity(ViewIds.firstValue);
        secondValueView=(TextView)findViewInActivity(ViewIds.secondValue);
        thirdValueView=(TextView)findViewInActivity(ViewIds.thirdValue);
        dateView=(TextView)findViewInActivity(ViewIds.date);
        fourthValueView=(TextView)findViewInActivity(ViewIds.fourthValue);
        addButtonView=findViewInActivity(ViewIds.addButton);

        autoSyncSwitch=(SwitchCompat)findViewInActivity(ViewIds.autoSyncSwitch);
        reminderSwitch=(SwitchCompat)findViewInActivity(ViewIds.reminderSwitch);

        // Set once here rather than in refreshViews because the form name comes from the args and
        // does not change; a null name shows as empty after the prefix.
        ViewUtil.setTextSafe(dateView,getStringRes(StringIds.formNamePrefix)+" "+StringUtils.nullToEmpty(args.formName));

        // Without bit 2 the value rows and switches are disabled, so they can neither open pickers
        // nor toggle.
        if(!BitFlags.allBitsSet(args.flags,2))
            ViewUtil.setEnabled(false,firstValueView,secondValueView,thirdValueView,fourthValueView,autoSyncSwitch,reminderSwitch);

        refreshViews();

        // Listeners are attached only after the first refresh has filled the views.
        ViewUtil.setClickListeners(this,actionView,firstValueView,secondValueView,thirdValueView,fourthValueView,addButtonView);

        reminderSwitch.setOnCheckedChangeListener(this);
        autoSyncSwitch.setOnCheckedChangeListener(this);

    }

    /**
     * Codes 1 to 4 come from the wheel pickers started in onClick, and 5 from the name dialog.
     * Each returns true even when cancelled or when no picker or field is found, so the base class
     * never sees them; any other code goes to super.
     */
    @Override
    protected final boolean handleActivityResult(final int requestCode, final int resultCode, final ExtendedIntent args){
        FormState state;
        PickerBase picker;
        ContentDialog dialog;
        ViewField field;

        boolean changed;

        switch(requestCode){
            case 1:
                if(resultCode==Activity.RESULT_OK&&(picker=CsWheelViewActivity2.findFragment(args))!=null){
                    // Reads column 0 of the picker; the setter reports whether the value differed,
                    // which feeds the sticky flag.
                    changed=(state=formState).form.setMillis(picker.getValue(0));
                    markChanged(changed);

                    refreshViews();
                }
                return true;
            case 2:
                if(resultCode==Activity.RESULT_OK&&(picker=CsWheelViewActivity2.findFragment(args))!=null){
                    changed=(state=formState).form.setMinutes(picker.getValue(0));
                    markChanged(changed);

                    refreshViews();
                }
                return true;
            case 3:
                if(resultCode==Activity.RESULT_OK&&(picker=CsWheelViewActivity2.findFragment(args))!=null){
                    changed=(state=formState).form.setStart(picker.getValue(0));
                    markChanged(changed);

                    refreshViews();
                }
                return true;
            case 4:
                if(resultCode==Activity.RESULT_OK&&(picker=CsWheelViewActivity2.findFragment(args))!=null){
                    changed=(state=formState).form.setHours(picker.getValue(0));
                    markChanged(changed);

                    refreshViews();
                }
                return true;
            case 5:
                // The dialog is rebuilt from the intent; only an EditTextField in slot 0 is read
                // as the new label.
                dialog=(ContentDialog)ManagedDialog.restoreFrom(getContext(),args);
                if(dialog!=null){
                    field=dialog.getField(0);
                    if(field instanceof EditTextField){
                        changed=(state=formState).form.setLabel(((EditTextField)field).getText().getText(getContext()));
                        markChanged(changed);

                        refreshViews();
                    }
                }
                return true;
            default:
                return super.handleActivityResult(requestCode,resultCode,args);
        }

    }

    /**
     * A result is set only when the activity is really finishing: RESULT_OK with the item under
     * the result key if anything changed, otherwise RESULT_CANCELED with no data. super runs in
     * both cases.
     */
    @Override
    protected final void onFinish2(){
        if(isActivityFinishing()){
            final int resultCode;
            final ExtendedIntent args;

            if(formState.changed){
                resultCode=Activity.RESULT_OK;
                (args=ExtendedIntent.createEmpty()).putParcelableById(ARG_RESULT_KEY,formState.form);
            }else{
                resultCode=Activity.RESULT_CANCELED;
                args=null;
            }

            setResultWithData(resultCode,args);
        }

        super.onFinish2();
    }

    @Override
    protected final void onPostCreate2(){
        // Opens the gate after creation, so switch toggles from here on are recorded.
        ignoreChanges=true;

        super.onPostCreate2();
    }

    @Override
    protected final void onSaveState(final BundleState pageState){
        super.onSaveState(pageState);

        pageState.putParcelableById(ARG_STATE_KEY,formState);
    }

    /**
     * Caller side of onFinish2: returns the item only for RESULT_OK with data, otherwise null. For
     * example, a cancelled result yields null.
     */
    public static final ReminderItem fromResult(final int resultCode,final ExtendedIntent args){
        return resultCode==Activity.RESULT_OK&&args!=null?(ReminderItem)args.getParcelableById(ARG_RESULT_KEY):null;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView,final boolean isChecked){
        boolean changed;

        if(ignoreChanges&&buttonView!=null){
            if(buttonView==reminderSwitch)
                changed=formState.form.setDetailed(isChecked);
            else if(buttonView==autoSyncSwitch)
                changed=formState.form.applyFlag(isChecked);
            else return;

            markChanged(changed);
        }

    }

    @Override
    public final void onClick(final View view){
        int requestCode,titleId;
        PickerColumn column;
        EditTextField nameField;

        if(view!=null){
            if(view==actionView){
                markChanged(formState.form.setExtended(false));

                finishActivity();

            }else{
                if(view==firstValueView){
                    requestCode=1;
                    column=formState.form.getAmountSection(this);
                    titleId=StringIds.firstValueTitle;
                }else if(view==secondValueView){
                    requestCode=2;
                    column=formState.form.getDistanceSection();
                    titleId=StringIds.secondValueTitle;
                }else if(view==thirdValueView){
                    requestCode=3;
                    column=formState.form.getDurationSection();
                    titleId=StringIds.thirdValueTitle;
                }else if(view==fourthValueView){
                    requestCode=4;
                    column=formState.form.getDaysSection();
                    titleId=StringIds.fourthValueTitle;
                }else{
                    if(view==addButtonView){
                        (nameField=new EditTextField()).getInitial().getText().setText(formState.form.getName());
                        // The IME option is applied only on Jelly Bean and later.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) nameField.setImeOptions(Integer.MIN_VALUE);
                        // Input is limited to printable characters and at most 31 of them.
                        nameField.addFilter(new StringUtils.PrintableFilter()).addFilter(new LengthInputFilter(31));

                        new ContentDialog().withTitleRes(StringIds.nameDialogTitle).addField(nameField).withNegativeRes(StringIds.cancel).
                                withPositiveRes(StringIds.ok).showForResult(getActivity(),5, DialogResult.drPositive);
                    }
                    // Returning here keeps unmatched views from reaching showWheelViewOn with no
                    // column chosen.
                    return;
                }
                showWheelViewOn(requestCode,column,titleId);

            }
        }
    }

    /**
     * Immutable launch arguments that travel across the activity start as a Parcel; the Parcel
     * constructor must read fields in the order writeToParcel writes them.
     */
    public static final class FormArgs extends BuilderSubpageItem.Builder<FormArgs> implements CallbackLauncher
    {
        private final TextProvider<? extends String> titleProvider;
        /**
         * Holds the item inside a one-entry Bundle under key "v".
         */
        private final BundleState arguments;
        private final String formName;
        private final int flags;

        final ReminderItem getValue(){
            // The class loader is set first so the Bundle can unparcel a ReminderItem.
            arguments.setClassLoader2(ReminderItem.class);

            return (ReminderItem)arguments.getParcelable("v");
        }

        private FormArgs(final Parcel source){
            super(source);

            titleProvider=(TextProvider<? extends String>)ParcelUtils.readParcelable(source);
            arguments=new BundleState(ParcelUtils.readParcelableWithCreator(source,Bundle.CREATOR));
            formName=ParcelUtils.readString(source);
            flags=ParcelUtils.readInt(source);

        }

        /**
         * Packs enabled into bit 1 and dialogMode into bit 2, so both true gives 3. sample is used
         * only for its name and must not be null.
         */
        public FormArgs(final ManagedRequest manager,final ReminderItem value,final ReminderItem sample,final boolean enabled,final boolean dialogMode){
            super(manager);

            int flags=0;
            final BundleState arguments;

            titleProvider=TextProvider.TextProviders.asProvider(manager.getAction());

            arguments=new BundleState(new Bundle(1));
            arguments.putParcelable("v",value);

            this.arguments=arguments;

            formName=sample.getName();

            if(enabled) flags|=1;

            if(dialogMode) flags|=2;

            this.flags=flags;
        }

        @Override
        protected final Class<? extends BuilderSubpageItem<AccountSettingsFragment.FormArgs>> getPageClass(){
            return AccountSettingsFragment.class;
        }

        @Override
        public final void writeToParcel(final Parcel dest,final int flags){
            super.writeToParcel(dest,flags);

            ParcelUtils.writeParcelable(dest,(Parcelable)titleProvider);
            ParcelUtils.writeNonNullParcelable(dest,arguments.getBundle());
            ParcelUtils.writeString(dest,formName);
            ParcelUtils.writeInt(dest,this.flags);
        }

        public static final Creator<AccountSettingsFragment.FormArgs> CREATOR=new Creator() {
            @Override
            public final AccountSettingsFragment.FormArgs createFromParcel(final Parcel source){
                return new AccountSettingsFragment.FormArgs(source);
            }

            @Override
            public final AccountSettingsFragment.FormArgs[] newArray(int size){
                return new AccountSettingsFragment.FormArgs[size];
            }
        };

        @Override
        public final void launch(Activity context,int requestCode){
            ActivityLauncher.launchWithDefaults(this,context,requestCode);
        }

        @Override
        public final void launchWithCallback(final Activity context,final int requestCode,final ElementIdState callback){
            ActivityLauncher.launchWithCallback(this,context,requestCode,callback);
        }

    }

    /**
     * Parcelable page state pairing the edited item with the sticky changed flag.
     */
    private static final class FormState implements Parcelable{
        private final ReminderItem form;

        private boolean changed;

        FormState(final ReminderItem form,final boolean changed){
            this.form=form;
            this.changed=changed;

        }

        @Override
        public final int describeContents(){
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel dest,final int flags){
            // Writes a nullable item and then the flag; CREATOR reads them back in the same order.
            ReminderItem.writeNullable(dest,form);
            ParcelUtils.writeBoolean(dest,changed);

        }

        public static final Creator<AccountSettingsFragment.FormState> CREATOR=new Creator(){
            @Override
            public final AccountSettingsFragment.FormState createFromParcel(final Parcel source){
                return new AccountSettingsFragment.FormState(ReminderItem.readNullable(source),ParcelUtils.readBoolean(source));
            }

            @Override
            public final AccountSettingsFragment.FormState[] newArray(int size){
                return new AccountSettingsFragment.FormState[size];
            }
        };
    }
}
