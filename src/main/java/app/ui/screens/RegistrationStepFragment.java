/*
 * Configures RegistrationSubpageBase for one registration step. Its layout and its user-data,
 * device, terms and confirm views all come from the register-sub-user layout in UiConfig.
 * Auto-login is off, the subpage is on, and the step reports fixed request codes and page id 3.
 * The request is a SendRequest built from the route name and account key in RegistrationStepArgs,
 * and on success a search page is installed with the resulting profile and registration data.
 */
package app.ui.screens;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.catalog.Route;
import app.chart.StringPair;
import app.device3.UiConfig;
import app.profile2.UserProfileStore;
import app.order.RequestDocument;
import account.UserAccount;
import de.zentedor.syr.connect.ui.view.UiScRegistrationAgbView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationDeviceView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationUserDataView;

public final class RegistrationStepFragment extends RegistrationSubpageBase<RegistrationStepFragment.RegistrationStepArgs> {
    @Override
    protected final boolean isAutoLogin(){
        return false;
    }

    @Override
    protected final boolean isSubpageEnabled(){
        return true;
    }

    @Override
    public final int getLoginRequestCode(){
        return 1;
    }

    @Override
    public final int getRegistryRequestCode(){
        return 2;
    }

    @Override
    protected final int getLayoutId(final UiConfig configuration){
        return configuration.getRegisterSubUserLayout().getLayout();
    }

    @Override
    protected final UiScRegistrationUserDataView createUserDataView(final UiConfig configuration, final View parent){
        return configuration.getRegisterSubUserLayout().findRegUserDataView(parent);
    }

    @Override
    protected final UiScRegistrationDeviceView createDeviceView(final UiConfig configuration, final View parent){
        return configuration.getRegisterSubUserLayout().findRegDeviceView(parent);
    }

    @Override
    protected final UiScRegistrationAgbView createAgbView(final UiConfig configuration, final View parent){
        return configuration.getRegisterSubUserLayout().findRegAgbView(parent);
    }

    @Override
    protected final View createRootView(final UiConfig configuration, final View parent){
        return configuration.getRegisterSubUserLayout().findConfirm(parent);
    }

    @Override
    final RequestDocument.BaseRequest createRequest(){
        final RegistrationStepArgs builder;

        return new RequestDocument.SendRequest((builder=getBuilder()).connection.getName(),builder.account.getKey());

    }

    @Override
    public final int getRegistrationPageId(){
        return 3;
    }

    @Override
    final void onRegistrationSucceeded(final UserProfileStore state,final StringPair regData){
        new SearchSubpageItem.SearchArgs().setFromSearch().setState(state).setResult(regData).installInto(getContext());

    }

    public static final class RegistrationStepArgs extends RegistrationSubpageBase.RegistrationBuilderBase<RegistrationStepArgs,RegistrationStepFragment>{
        private final UserAccount account;

        /**
         * Reads the base fields and then a nullable account, the order writeToParcel uses.
         */
        private RegistrationStepArgs(final Parcel source){
            super(source);

            account=UserAccount.fromNullableParcel(source);

        }

        private RegistrationStepArgs(final Route connection,final UserAccount account){
            super(connection);

            this.account=account;

        }

        @Override
        protected final Class<RegistrationStepFragment> getUiClass(){
            return RegistrationStepFragment.class;
        }

        @Override
        public final void writeToParcel(final Parcel dest,final int flags){
            super.writeToParcel(dest,flags);

            UserAccount.writeNullableObject(dest,account);
        }

        /**
         * Returns null when the base rejects the route; otherwise the args use the route that
         * checkConnection returned.
         */
        public static final RegistrationStepArgs create(final Context context,final Route connection,final UserAccount account){
            final Route checked;

            return (checked=RegistrationSubpageBase.RegistrationBuilderBase.checkConnection(context,connection))==null?null:new RegistrationStepArgs(checked,account);
        }

        public static final Creator<RegistrationStepFragment.RegistrationStepArgs> CREATOR=new Creator(){
            @Override
            public final RegistrationStepFragment.RegistrationStepArgs createFromParcel(final Parcel source){
                return new RegistrationStepFragment.RegistrationStepArgs(source);
            }
            @Override
            public final RegistrationStepFragment.RegistrationStepArgs[] newArray(int size){
                return new RegistrationStepFragment.RegistrationStepArgs[size];
            }
        };
    }
}
