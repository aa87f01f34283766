/*
 * Builds an XML API request of type "sc", version 1.0, whose body carries optional cno, prs and
 * dcs children. One of several handler methods chooses its endpoint and user settings. Each nested
 * ApiCallState class creates a fresh RequestDocument, applies its handler, attaches its own data
 * and wraps the document in an ApiCall. Each also writes its state to a Parcel and reads it back
 * in the same field order. BaseRequest subclasses pass their result back to the caller inside an
 * ExtendedIntent under a shared key.
 */
package app.order;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import account.ApplicationIdElement;
import account.PlaceRecord;
import account.TypedValue;

import app.api.ApiCall;
import app.api.ApiRequest;
import app.api.ApiResponse;
import app.api.UserProfile;
import app.api.XmlRecordList;

import app.checksum.Checksum;

import app.device3.UiConfig;

import app.profile2.NoOpLoader;
import app.profile2.NoOpStore;
import app.profile2.UserProfileStore;

import resources2.StringIds;

import app.settings.SettingsProvider;

import app.ui.ExtendedIntent;

import app.util.AppContext;
import app.util.ParcelUtils;
import app.util.XmlNodeBase;
import app.util.XmlPullReader;

import app.util2.StringUtils;

import app.xml.CodeCountType;

import de.zentedor.tools.ui.AsyncResultDialog;
import de.zentedor.tools.ui.BaseActivity;

import store.ConfigStore;
import store.DeviceStore;
import store.PresetStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class RequestDocument extends ApiRequest {
    /**
     * Body child written as the cno node; it is filled by parsing or created on the first
     * getCnoInfo call.
     */
    private TypedValue cnoInfo = null;
    /**
     * Endpoint path returned by getEndpoint; it stays null until a handler sets it.
     */
    private String value;
    private PresetStore prsInfo = null;
    private ConfigStore dcsInfo = null;

    /**
     * The checksum source supplies the user id and token, and the API config supplies the app
     * name.
     */
    private RequestDocument(Context context, Checksum.Source source, UiConfig.ApiConfig config) {
        super(context, "sc", "1.0", source.getUserId(context), source.getUserToken(context), config.getApiAppName());
    }

    /**
     * Chains through the REST API config and then its cipher spec, which serves as the checksum
     * source.
     */
    public RequestDocument(AppContext appContext) {
        this(appContext.getAppContext(), SettingsProvider.createDeviceCache(appContext).getRestApi());
    }

    private RequestDocument(Context context, UiConfig.ApiConfig config) {
        this(context, config.getCipherSpec(), config);
    }

    /**
     * Sets the endpoint, app id and role only when the customer role is non-empty. Otherwise the
     * request keeps no endpoint and its user is left untouched.
     */
    private final void handleStartAction(AppContext appContext) {
        UiConfig uiConfig = SettingsProvider.createDeviceCache(appContext);
        String roleValue = uiConfig.getRoles().getCustomer();

        if (StringUtils.isNotEmpty(roleValue)) {
            UiConfig.ApiConfig apiConfig = uiConfig.getRestApi();
            setValue(apiConfig.buildRootedPath(0));
            getOrCreateAppInfo().setAppId(apiConfig.getAppId());
            // The user gets exactly one role and a timeout of 5.
            getUser().setRoleArray(new String[]{roleValue}).setTimeout(5);
        }
    }

    /**
     * Unlike the other handlers, this needs no role: it always targets rooted path 1 with a user
     * timeout of 12.
     */
    private final void handleRefresh(AppContext appContext) {
        UiConfig.ApiConfig apiConfig = SettingsProvider.createDeviceCache(appContext).getRestApi();
        setValue(apiConfig.buildRootedPath(1));
        getUser().setTimeout(12);
    }

    private final void setValue(String value) {
        this.value = value;
    }

    /**
     * Uses the same guard as handleStartAction, but on the craftsman role and with a timeout of 6.
     */
    private final void handleMemberRequest(AppContext context, boolean withQr) {
        UiConfig uiConfig = SettingsProvider.createDeviceCache(context);
        String roleValue = uiConfig.getRoles().getCraftsman();

        if (StringUtils.isNotEmpty(roleValue)) {
            UiConfig.ApiConfig apiConfig = uiConfig.getRestApi();
            setValue(apiConfig.buildRootedPath(0));
            getOrCreateAppInfo().setAppId(apiConfig.getAppId());

            // Capacity matches the final size: one role, or two when withQr adds the member entry.
            // For example, withQr true yields [craftsman role, "Qr-Member"].
            Collection<String> list = new ArrayList<>(withQr ? 2 : 1);
            list.add(roleValue);

            if (withQr)
                list.add("Qr-" + "Member");

            getUser().setRoles(list).setTimeout(6);
        }
    }

    /**
     * Customer-role variant that also stores the given number as the user's external id, with a
     * timeout of 10.
     */
    private final void handleRequestWithNumber(AppContext appContext, String number) {
        UiConfig uiConfig = SettingsProvider.createDeviceCache(appContext);
        String roleValue = uiConfig.getRoles().getCustomer();

        if (StringUtils.isNotEmpty(roleValue)) {
            UiConfig.ApiConfig apiConfig = uiConfig.getRestApi();
            setValue(apiConfig.buildRootedPath(0));
            getOrCreateAppInfo().setAppId(apiConfig.getAppId());
            getUser().setRoleArray(new String[]{roleValue}).setTimeout(10).setExternalId(number);
        }
    }

    /**
     * Public and unguarded, it only switches the endpoint to rooted path 2 and leaves the app id,
     * roles and body alone.
     */
    public final void handleLoadSecond(AppContext appContext) {
        setValue(SettingsProvider.createDeviceCache(appContext).getRestApi().buildRootedPath(2));
    }

    @Override // app.api.ApiRequest
    protected final void resetSubclass() {
        this.cnoInfo = null;
        this.prsInfo = null;
        this.dcsInfo = null;
    }

    @Override // app.api.ApiRequest
    protected final String getEndpoint() {
        return this.value;
    }

    @Override // app.api.ApiRequest
    protected final boolean parseSubclassChild(XmlPullReader parse) {
        if (parse.nodeNameIs("cno")) {
            TypedValue cnoElement = new TypedValue();
            this.cnoInfo = cnoElement;
            parse.parseElement(cnoElement);
            return true;
        } else if (parse.nodeNameIs("prs")) {
            PresetStore store = new PresetStore();
            this.prsInfo = store;
            return store.handleChildren(parse);
        } else if (!parse.nodeNameIs("dcs")) {
            return false;
        } else {
            ConfigStore configStore = new ConfigStore();
            this.dcsInfo = configStore;
            return configStore.handleChildren(parse);
        }
    }

    @Override // app.api.ApiRequest
    protected final void writeSubclassXml(Document document, Node node) {
        // Children are emitted in the order cno, prs, dcs, and prs and dcs are skipped when null.
        XmlNodeBase.writeNode(document, node, "cno", this.cnoInfo);
        XmlRecordList presets = this.prsInfo;
        if (presets != null) {
            presets.appendNode(document, node);
        }
        XmlRecordList configs = this.dcsInfo;
        if (configs != null) {
            configs.appendNode(document, node);
        }
    }

    /**
     * Creating the child on first access lets callers such as createRequest chain setters without
     * a null check; the two getters below work the same way.
     */
    public final TypedValue getCnoInfo() {
        if (this.cnoInfo == null) {
            this.cnoInfo = new TypedValue();
        }
        return this.cnoInfo;
    }

    public final ConfigStore getDcsInfo() {
        if (this.dcsInfo == null) {
            this.dcsInfo = new ConfigStore();
        }
        return this.dcsInfo;
    }

    public final PresetStore getPrsInfo() {
        if (this.prsInfo == null) {
            this.prsInfo = new PresetStore();
        }
        return this.prsInfo;
    }

    /**
     * Holds the shared state of requests that return a UserProfileStore. Subclasses choose the
     * endpoint in fillRequest, while this class adds the session id, an optional record and an
     * optional application id, then passes the result back under RESULT_KEY.
     */
    public static abstract class BaseRequest extends ApiCall.ApiCallState<UserProfileStore> {
        private static final String TAG = BaseActivity.tagFor(BaseRequest.class);
        /**
         * Intent extra key shared by processResult, which writes the result, and getResult, which
         * reads it.
         */
        private static final String RESULT_KEY = (TAG + "r");
        /**
         * User header handed to every request this state creates; the field is final, so callers
         * adjust it through getHeader.
         */
        private final UserProfile header;
        private PlaceRecord customer;
        private ApplicationIdElement payment;
        private final String sessionId;

        /**
         * Called from createRequest after the header is set and before the cno, prs and dcs
         * children are added.
         */
        protected abstract void fillRequest(AppContext appContext, RequestDocument requestDocument);

        protected BaseRequest(String sessionId) {
            this(new UserProfile(), sessionId);
        }

        private BaseRequest(UserProfile header, String sessionId) {
            this.header = header;
            this.sessionId = sessionId;
            this.customer = null;
            this.payment = null;
        }

        /**
         * -1 is Android's RESULT_OK; any other code, or a null intent, returns null without
         * reading the extra.
         */
        public static final UserProfileStore getResult(int resulCode, ExtendedIntent data) {
            if (!(resulCode == -1) || data == null)
                return null;
            return (UserProfileStore) data.getParcelable(RESULT_KEY);
        }

        @Override // app.api.ApiCall.ApiCallState
        public final AsyncResultDialog.DialogArgs getDialogArgs() {
            return super.getDialogArgs().setPrimaryTextRes(StringIds.progressTitle).setSecondaryTextRes(StringIds.progressMessage);
        }

        @Override // app.api.ApiCall.ApiCallState
        protected final ApiCall<? extends ApiRequest, UserProfileStore> createRequest(AppContext appContext) {
            RequestDocument orderRequest = new RequestDocument(appContext);
            orderRequest.setUser(this.header);
            fillRequest(appContext, orderRequest);
            orderRequest.getCnoInfo().setValue(this.sessionId).setType(CodeCountType.cntCodeAtRegistration);
            PlaceRecord customerDetail = this.customer;

            if (customerDetail != null)
                orderRequest.getPrsInfo().addChild(customerDetail);

            // The DeviceStore is added even when no application id is set, so dcs always holds at
            // least this child.
            DeviceStore deviceStore = new DeviceStore();
            ApplicationIdElement paymentAid = this.payment;
            if (paymentAid != null)
                deviceStore.addChild(paymentAid);

            orderRequest.getDcsInfo().addChild(deviceStore);
            return new ApiCall<>(orderRequest, new UserProfileStore().disablePersistence()).setTimeout(StringIds.requestTimeout);
        }

        public final UserProfile getHeader() {
            return this.header;
        }

        @Override // app.api.ApiCall.ApiCallState
        protected final int processResult(BaseActivity context, UserProfileStore result, AtomicReference<ExtendedIntent> dataRef) {
            int res = super.processResult(context, result, dataRef);
            if (res == -1 && dataRef != null) {
                ExtendedIntent data = dataRef.get();
                if (data == null) {
                    data = ExtendedIntent.createEmpty();
                    dataRef.set(data);
                }
                data.putParcelable(RESULT_KEY, result);
            }
            return res;
        }

        public final void setApplicationId(ApplicationIdElement paymentAid) {
            this.payment = paymentAid;
        }

        /**
         * Holds a single record; a second call replaces the first.
         */
        public final void addRecord(PlaceRecord customerDetail) {
            this.customer = customerDetail;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them: superclass state,
         * header, session id, record, then application id. Any change to one side needs the same
         * change on the other.
         */
        protected BaseRequest(Parcel in) {
            super(in);
            this.header = new UserProfile();
            this.header.readFromParcel(in);
            this.sessionId = ParcelUtils.readStringValue(in);
            this.customer = PlaceRecord.readRecord(in);
            this.payment = ApplicationIdElement.readAid(in);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            this.header.writeParcel(dest);
            ParcelUtils.writeString(dest, this.sessionId);
            PlaceRecord.writeRecord(dest, this.customer);
            ApplicationIdElement.writeAid(dest, this.payment);
        }
    }

    /**
     * Chooses its endpoint with the customer-role start handler.
     */
    public static final class StartRequest extends BaseRequest {
        /**
         * Required by Parcelable; it rebuilds instances through the private Parcel constructor.
         */
        public static final Parcelable.Creator<StartRequest> CREATOR = new Parcelable.Creator<StartRequest>() {
            @Override
            public StartRequest createFromParcel(Parcel in) {
                return new StartRequest(in);
            }

            @Override
            public StartRequest[] newArray(int size) {
                return new StartRequest[size];
            }
        };

        public StartRequest(String sessionId) {
            super(sessionId);
        }

        @Override // app.order.RequestDocument.BaseRequest
        protected final void fillRequest(AppContext context, RequestDocument request) {
            request.handleStartAction(context);
        }

        private StartRequest(Parcel in) {
            super(in);
        }
    }

    /**
     * Customer-role request that also sends a number as the external id; the number is parceled
     * after all BaseRequest fields.
     */
    public static final class SendRequest extends BaseRequest {
        public static final Parcelable.Creator<SendRequest> CREATOR = new Parcelable.Creator<SendRequest>() {
            @Override
            public SendRequest createFromParcel(Parcel in) {
                return new SendRequest(in);
            }

            @Override
            public SendRequest[] newArray(int size) {
                return new SendRequest[size];
            }
        };
        private final String value;

        public SendRequest(String sessionId, String value) {
            super(sessionId);
            this.value = value;
        }

        @Override // app.order.RequestDocument.BaseRequest
        protected final void fillRequest(AppContext context, RequestDocument request) {
            request.handleRequestWithNumber(context, this.value);
        }

        @Override // app.order.RequestDocument.BaseRequest
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtils.writeStringOrNull(dest, this.value);
        }

        private SendRequest(Parcel in) {
            super(in);
            this.value = ParcelUtils.readString(in);
        }
    }

    /**
     * Stands apart from BaseRequest: it has no session id or body children, the craftsman handler
     * always gets the QR role, and the response goes to NoOpStore.
     */
    public static final class MemberRequest extends ApiCall.ApiCallState<ApiResponse> {
        public static final Parcelable.Creator<MemberRequest> CREATOR = new Parcelable.Creator<MemberRequest>() {
            @Override
            public MemberRequest createFromParcel(Parcel in) {
                return new MemberRequest(in);
            }

            @Override
            public MemberRequest[] newArray(int size) {
                return new MemberRequest[size];
            }
        };
        /**
         * Header set on each created request and parceled right after the superclass state.
         */
        private final UserProfile header;

        public MemberRequest() {
            this(new UserProfile());
        }

        private MemberRequest(UserProfile header) {
            this.header = header;
        }

        @Override // app.api.ApiCall.ApiCallState
        public final AsyncResultDialog.DialogArgs getDialogArgs() {
            return super.getDialogArgs().setPrimaryTextRes(StringIds.progressTitle).setSecondaryTextRes(StringIds.memberProgressMessage);
        }

        @Override // app.api.ApiCall.ApiCallState
        protected final ApiCall<? extends ApiRequest, ? extends ApiResponse> createRequest(AppContext appContext) {
            RequestDocument request = new RequestDocument(appContext);
            request.setUser(this.header);
            request.handleMemberRequest(appContext, true);
            return new ApiCall<>(request, NoOpStore.class).setTimeout(StringIds.requestTimeout);
        }

        public final UserProfile getHeader() {
            return this.header;
        }

        @Override // app.api.ApiCall.ApiCallState
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            this.header.writeParcel(dest);
        }

        /**
         * Mirrors writeToParcel: superclass state first, then the header.
         */
        private MemberRequest(Parcel in) {
            super(in);
            this.header = new UserProfile();
            this.header.readFromParcel(in);
        }
    }

    /**
     * Uses the unguarded refresh handler and puts the given value into the user's name. It never
     * calls setUser, and the value is its only parceled field beyond the superclass state.
     */
    public static final class CardRequest extends ApiCall.ApiCallState<ApiResponse> {
        public static final Parcelable.Creator<CardRequest> CREATOR = new Parcelable.Creator<CardRequest>() {
            @Override
            public CardRequest createFromParcel(Parcel in) {
                return new CardRequest(in);
            }

            @Override
            public CardRequest[] newArray(int size) {
                return new CardRequest[size];
            }
        };
        private final String value;

        public CardRequest(String newValue) {
            this.value = newValue;
        }

        @Override // app.api.ApiCall.ApiCallState
        public final AsyncResultDialog.DialogArgs getDialogArgs() {
            return super.getDialogArgs().setPrimaryTextRes(StringIds.progressTitle).setSecondaryTextRes(StringIds.progressMessage);
        }

        @Override // app.api.ApiCall.ApiCallState
        protected final ApiCall<? extends ApiRequest, ? extends ApiResponse> createRequest(AppContext appContext) {
            RequestDocument request = new RequestDocument(appContext);
            request.handleRefresh(appContext);
            request.getUser().setName(this.value);
            return new ApiCall<>(request, NoOpLoader.class);
        }

        @Override // app.api.ApiCall.ApiCallState
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtils.writeString(dest, this.value);
        }

        private CardRequest(Parcel in) {
            super(in);
            this.value = ParcelUtils.readStringValue(in);
        }
    }
}
