/*
 * Holds the UI and REST settings read from an XML configuration through XmlAttrReader. Each config
 * class implements handleNode, accepts the attributes and child nodes it knows, and returns false
 * for the rest; UiConfig sends top-level attributes to its own fields and child nodes to nested
 * section configs. After parsing, screens ask the getters for layout resources and use the find
 * methods to locate views inside an inflated layout. In most of these, a zero layout or a -1 view
 * id falls back to a built-in LayoutIds or ViewIds constant. Call the getters after parsing: some
 * of them cache a value or seed default contents, and later parsing only appends to those.
 */
package app.device3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.checksum.CipherConfig;
import app.device2.HeatRecoveryType;
import app.device2.WaterHardnessUnit;
import app.formatter.IntRangeFormatter;
import app.locale.LocaleSet;
import app.picker.PickerColumn;
import app.settings.SettingsProvider;
import app.text2.LineBreakText;
import app.ui.ValidationException;
import app.util.DisplayName;
import app.util.ParcelUtils;
import app.util.Pair3;
import app.util.XmlAttrReader;
import app.util2.ListUtils;
import app.util2.StringUtils;
import app.util3.ContextInitializer;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.syr.connect.ui.view.UiLoginView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationAgbView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationDeviceView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationUserDataView;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.ViewUtil;
import form.ButtonField;
import form.StyledTextField;
import form.TextViewField;
import resources2.LayoutIds;
import resources2.StringIds;
import res.ViewIds;
import widget.range.IntRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Root config item. It owns one ApiConfig, one RolesConfig and one statistic resolver for its
 * whole lifetime. Every other section stays null until its node is parsed or, for most of them,
 * until its getter builds a default.
 */
public final class UiConfig implements XmlAttrReader.ValueItem {
  /**
   * Built in the constructor around the settings' REST provider, so restApi node attributes are
   * merged into this instance rather than replacing it.
   */
  private final ApiConfig restApi;
  private final RolesConfig roles = new RolesConfig();

  @SuppressLint("Range")
  private String loginFilename = "";

  /**
   * Zero means no devicesOvAddDeviceLayout attribute was given; getDevicesOvAddDeviceLayout then
   * returns LayoutIds.devicesOvAddDevice instead.
   */
  private int devicesOvAddDeviceLayout = 0;
  /**
   * Stays true unless a hideSearchIcon attribute sets it otherwise.
   */
  private boolean hideSearchIcon = true;
  /**
   * Icon resources from the attributes of the same names. Unlike the layouts these have no
   * fallback, so a getter returns 0 when its attribute is absent.
   */
  private int alertImage = 0, treeIcon = 0, editIcon = 0, arrowLeftIcon = 0, dvcStatusIcon = 0, dvcSettingsIcon = 0,
      dvcStatisticsIcon = 0, dvcPairingIcon = 0, infoIcon = 0, arrowRightIcon = 0;
  /**
   * Parsed in place from the statistic node; its default locale and its filter list answer
   * resolveStatistic.
   */
  private final LocaleConfig.LocaleResolver statistic = new LocaleConfig.LocaleResolver();
  /**
   * safeT and wiFlow are created on demand by their getters and parsed into in place, so repeated
   * nodes add to one object.
   */
  private RegistrationOptionConfig safeT = null;
  private WaterHardnessConfig wiFlow = null;
  /**
   * Stays null when no devicePoweredByLogos node exists, which makes getLogoForVersion return 0
   * for every version.
   */
  private DeviceLogosConfig devicePoweredByLogos = null;
  /**
   * Has no lazy default, so getTermsOfUse returns null until a termsOfUse node is parsed.
   */
  private TermsOfUseConfig termsOfUse = null;
  /**
   * Each of these sections is replaced by a fresh object whenever its node is parsed. For classes
   * that take a flag, a parsed node builds the object with false and the getter builds it with
   * true. As a result, flag-dependent ids start at -1 in a parsed section but at the built-in
   * ViewIds in a default one.
   */
  private LoginLayoutConfig loginLayout = null;
  private ProjectsOverviewConfig projectsOvLayout = null;
  private AddCodeNumberConfig addCodeNumberLayout = null;
  private RegisterUserConfig registerUserLayout = null;
  private RegisterUserConfig registerSubUserLayout = null;
  private RegisterDeviceConfig registerDeviceLayout = null;

  private LoginViewConfig loginView = null;
  private RegistrationDeviceConfig registrationDeviceView = null;
  private UserDataFormConfig registrationUserDataView = null;
  private AgbReadViewConfig registrationAgbView = null;

  /**
   * Only restApi depends on the settings; every other field starts from its declared default and
   * waits for handleNode.
   */
  public UiConfig(final SettingsProvider.ConnectConfig.ConnectSettings settings) {
    restApi = new ApiConfig(settings.getRestApi());
  }

  /**
   * Delegates to the resolver, which returns a filter entry matching the name or else the locale
   * parsed from the statistic node's own attributes. It never returns null, because that default
   * locale is a final field.
   */
  public final LocaleConfig resolveStatistic(final DisplayName statistics) {
    return statistic.resolve(statistics);
  }

  public final TermsOfUseConfig getTermsOfUse() {
    return termsOfUse;
  }

  public final int getTreeIcon() {
    return treeIcon;
  }

  /**
   * Created on first access, here or when a wiFlow node arrives. Calling this before parsing
   * therefore still lets the parsed attributes land in the same object callers hold.
   */
  public final WaterHardnessConfig getWiFlow() {
    if (wiFlow == null) wiFlow = new WaterHardnessConfig();
    return wiFlow;
  }

  public final boolean isHideSearchIcon() {
    return hideSearchIcon;
  }

  /**
   * True only when a roles node set a non-empty craftsman attribute, since the field starts null.
   */
  public final boolean hasCraftsman() {
    return StringUtils.isNotEmpty(roles.getCraftsman());
  }

  /**
   * Attributes at this depth set the scalar fields, and child node starts are routed to section
   * configs. Unknown attributes and nodes return false, telling the caller the item was not
   * consumed. A repeated attribute overwrites the earlier value.
   */
  @Override
  public final boolean handleNode(final XmlAttrReader reader, final int depth) {
    if (reader.isAtAttribute(depth)) {
      // Stored as the attribute's string form; it stays an empty string when the attribute is
      // absent.
      if (reader.attributeNameIs("loginFilename")) loginFilename = reader.getAttribute().toString();
      else if (reader.attributeNameIs("devicesOvAddDeviceLayout"))
        devicesOvAddDeviceLayout = reader.getAttribute().resourceOf(8);
      else if (reader.attributeNameIs("hideSearchIcon")) hideSearchIcon = reader.getAttribute().toBoolean();
      else if (reader.attributeNameIs("alertImage")) alertImage = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("treeIcon")) treeIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("editIcon")) editIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("infoIcon")) infoIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("arrowLeftIcon")) arrowLeftIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("arrowRightIcon")) arrowRightIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("dvcStatusIcon")) dvcStatusIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("dvcSettingsIcon")) dvcSettingsIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("dvcStatisticsIcon")) dvcStatisticsIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("dvcPairingIcon")) dvcPairingIcon = reader.getAttribute().resourceOf(5);
      else if (reader.attributeNameIs("devProjectSearchInitialFilter")) reader.getAttribute().resourceOf(10);
      else return false;
      return true;
    } else if (reader.isAtNodeStart(depth)) {
      // restApi, roles and statistic are final instances filled with parseChildren, and safeT and
      // wiFlow go through their lazy getters, so all of these merge repeated nodes. The remaining
      // branches call parseElement on a new object and replace any earlier one, including a
      // default a getter built before.
      if (reader.nodeNameIs("restApi")) reader.parseChildren(restApi);
      else if (reader.nodeNameIs("roles")) reader.parseChildren(roles);
      else if (reader.nodeNameIs("statistic")) reader.parseChildren(statistic);
      else if (reader.nodeNameIs("safeT")) reader.parseChildren(getSafeT());
      else if (reader.nodeNameIs("wiFlow")) reader.parseChildren(getWiFlow());
      else if (reader.nodeNameIs("devicePoweredByLogos")) devicePoweredByLogos = reader.parseElement(new DeviceLogosConfig());
      else if (reader.nodeNameIs("termsOfUse")) termsOfUse = reader.parseElement(new TermsOfUseConfig());
      else if (reader.nodeNameIs("loginLayout")) loginLayout = reader.parseElement(new LoginLayoutConfig(false));
      else if (reader.nodeNameIs("projectsOvLayout")) projectsOvLayout = reader.parseElement(new ProjectsOverviewConfig());
      else if (reader.nodeNameIs("addCodeNumberLayout")) addCodeNumberLayout = reader.parseElement(new AddCodeNumberConfig());
      else if (reader.nodeNameIs("registerUserLayout")) registerUserLayout = reader.parseElement(new RegisterUserConfig(false));
      else if (reader.nodeNameIs("registerSubUserLayout"))
        registerSubUserLayout = reader.parseElement(new RegisterUserConfig(true));
      else if (reader.nodeNameIs("registerDeviceLayout"))
        registerDeviceLayout = reader.parseElement(new RegisterDeviceConfig());
      else if (reader.nodeNameIs("loginView")) loginView = reader.parseElement(new LoginViewConfig(false));
      else if (reader.nodeNameIs("registrationDeviceView"))
        registrationDeviceView = reader.parseElement(new RegistrationDeviceConfig(false));
      else if (reader.nodeNameIs("registrationUserDataView"))
        registrationUserDataView = reader.parseElement(new UserDataFormConfig(false));
      else if (reader.nodeNameIs("registrationAgbView"))
        registrationAgbView = reader.parseElement(new AgbReadViewConfig());
      else return false;
      return true;
    } else return false;
  }

  /**
   * Builds a default section lazily when no addCodeNumberLayout node was parsed; a node parsed
   * later still replaces it.
   */
  public final AddCodeNumberConfig getAddCodeNumberLayout() {
    if (addCodeNumberLayout == null) addCodeNumberLayout = new AddCodeNumberConfig();
    return addCodeNumberLayout;
  }

  public final int getAlertImage() {
    return alertImage;
  }

  public final int getArrowLeftIcon() {
    return arrowLeftIcon;
  }

  public final int getArrowRightIcon() {
    return arrowRightIcon;
  }

  /**
   * Looks the version up in the parsed logo kinds. The result is 0 when there is no logos node or
   * no kind lists this version.
   */
  public final int getLogoForVersion(final int drufiVersion) {
    return devicePoweredByLogos == null ? 0 : devicePoweredByLogos.logoFor(drufiVersion);
  }

  public final int getDevicesOvAddDeviceLayout() {
    return devicesOvAddDeviceLayout == 0 ? LayoutIds.devicesOvAddDevice : devicesOvAddDeviceLayout;
  }

  public final int getDvcPairingIcon() {
    return dvcPairingIcon;
  }

  public final int getDvcSettingsIcon() {
    return dvcSettingsIcon;
  }

  public final int getDvcStatisticsIcon() {
    return dvcStatisticsIcon;
  }

  public final int getDvcStatusIcon() {
    return dvcStatusIcon;
  }

  public final int getEditIcon() {
    return editIcon;
  }

  public final int getInfoIcon() {
    return infoIcon;
  }

  public final String getLoginFilename() {
    return loginFilename;
  }

  /**
   * Without a loginLayout node this default uses the flag true, so its info buttons and remote
   * view resolve to built-in ViewIds. A parsed section would leave those ids at -1 unless the
   * attributes supply them.
   */
  public final LoginLayoutConfig getLoginLayout() {
    if (loginLayout == null) loginLayout = new LoginLayoutConfig(true);
    return loginLayout;
  }

  /**
   * The default is built with the flag true, so findTitle uses ViewIds.textViewLoginTitle.
   */
  public final LoginViewConfig getLoginView() {
    if (loginView == null) loginView = new LoginViewConfig(true);
    return loginView;
  }

  public final ProjectsOverviewConfig getProjectsOvLayout() {
    if (projectsOvLayout == null) projectsOvLayout = new ProjectsOverviewConfig();
    return projectsOvLayout;
  }

  public final RegisterDeviceConfig getRegisterDeviceLayout() {
    if (registerDeviceLayout == null) registerDeviceLayout = new RegisterDeviceConfig();
    return registerDeviceLayout;
  }

  /**
   * The sub-user and user sections differ only in the flag, which picks the sub-user or user set
   * of default layout and view ids.
   */
  public final RegisterUserConfig getRegisterSubUserLayout() {
    if (registerSubUserLayout == null) registerSubUserLayout = new RegisterUserConfig(true);
    return registerSubUserLayout;
  }

  public final RegisterUserConfig getRegisterUserLayout() {
    if (registerUserLayout == null) registerUserLayout = new RegisterUserConfig(false);
    return registerUserLayout;
  }

  public final AgbReadViewConfig getRegistrationAgbView() {
    if (registrationAgbView == null) registrationAgbView = new AgbReadViewConfig();
    return registrationAgbView;
  }

  /**
   * The default uses the flag true, giving findHeadline and findSubline the built-in ids.
   */
  public final RegistrationDeviceConfig getRegistrationDeviceView() {
    if (registrationDeviceView == null) registrationDeviceView = new RegistrationDeviceConfig(true);
    return registrationDeviceView;
  }

  /**
   * The default uses the flag true, so the mobile field and its holder resolve to built-in ids.
   */
  public final UserDataFormConfig getRegistrationUserDataView() {
    if (registrationUserDataView == null) registrationUserDataView = new UserDataFormConfig(true);
    return registrationUserDataView;
  }

  /**
   * Always the instance built in the constructor; the field is final.
   */
  public final ApiConfig getRestApi() {
    return restApi;
  }

  public final RolesConfig getRoles() {
    return roles;
  }

  /**
   * Shared with the safeT branch of handleNode, so a registrationWithDrufiOption attribute lands
   * in the object callers already hold.
   */
  public final RegistrationOptionConfig getSafeT() {
    if (safeT == null) safeT = new RegistrationOptionConfig();
    return safeT;
  }

  /**
   * Config for the terms-acceptance view. Layout 0 means LayoutIds.registrationAgbView and each
   * view id of -1 means its ViewIds default. Every finder applies this rule at call time, not at
   * parse time.
   */
  public static final class AgbReadViewConfig implements XmlAttrReader.ValueItem {
    private int layout = 0, textViewOpenAgbId = -1, compoundAgbReadId = -1;

    public final CompoundButton findCompoundAgbRead(final View layoutView) {
      return ViewUtil.findView(layoutView, compoundAgbReadId == -1 ? ViewIds.compoundAgbRead : compoundAgbReadId);
    }

    public final int getLayout() {
      return layout == 0 ? LayoutIds.registrationAgbView : layout;
    }

    public final TextView findTextViewOpenAgb(final View layoutView) {
      return ViewUtil.findView(layoutView, textViewOpenAgbId == -1 ? ViewIds.textViewOpenAgb : textViewOpenAgbId);
    }

    /**
     * Only attributes of this node are accepted; child nodes return false.
     */
    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("textViewOpenAgbId")) textViewOpenAgbId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("compoundAgbReadId")) compoundAgbReadId = reader.getAttribute().resourceOf(6);
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * Config for the registration user-data form. Most ids use the -1 fallback at lookup. The mobile
   * field and its holder instead take their ids from the constructor flag and have no fallback in
   * their finders.
   */
  public final static class UserDataFormConfig implements XmlAttrReader.ValueItem {
    private int layout = 0, actionListFormOfAddressId = -1, csEditTextCompanyId = -1, csEditTextPrenameId = -1,
        csEditTextSurnameId = -1, csEditTextStreetId = -1, csEditTextZipId = -1, csEditTextCityId = -1,
        csEditTextPhoneId = -1, csEditTextLoginId = -1, csEditTextMailId = -1, csEditTextPwId = -1,
        csEditTextPwRepeatId = -1, viewPasswordHintId = -1;

    /**
     * Set only by the constructor or by the csEditTextMobileId and viewMobileHolderId attributes.
     * The holder's attribute is named viewMobileHolderId, yet it fills defaultHolderId.
     */
    private int csEditTextMobileId, defaultHolderId;

    UserDataFormConfig(final boolean default_) {
      if (default_) {
        csEditTextMobileId = ViewIds.csEditTextMobile;
        defaultHolderId = ViewIds.viewMobileHolder;
      } else {
        csEditTextMobileId = -1;
        defaultHolderId = -1;
      }
    }

    public final CsEditText findCity(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextCityId == -1 ? ViewIds.csEditTextCity : csEditTextCityId);
    }

    public final CsEditText findCompany(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextCompanyId == -1 ? ViewIds.csEditTextCompany : csEditTextCompanyId);
    }

    public final CsEditText findLogin(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextLoginId == -1 ? ViewIds.csEditTextLogin : csEditTextLoginId);
    }

    public final CsEditText findMail(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextMailId == -1 ? ViewIds.csEditTextMail : csEditTextMailId);
    }

    /**
     * Returns the mobile edit text, looked up with csEditTextMobileId exactly as stored. In a
     * parsed section without that attribute the id is -1.
     */
    public final CsEditText findDefaultEditText(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextMobileId);
    }

    public final CsEditText findPw(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextPwId == -1 ? ViewIds.csEditTextPw : csEditTextPwId);
    }

    public final CsEditText findPwRepeat(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextPwRepeatId == -1 ? ViewIds.csEditTextPwRepeat : csEditTextPwRepeatId);
    }

    public final CsEditText findPhone(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextPhoneId == -1 ? ViewIds.csEditTextPhone : csEditTextPhoneId);
    }

    public final CsEditText findPrename(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextPrenameId == -1 ? ViewIds.csEditTextPrename : csEditTextPrenameId);
    }

    public final CsEditText findStreet(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextStreetId == -1 ? ViewIds.csEditTextStreet : csEditTextStreetId);
    }

    public final CsEditText findSurname(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextSurnameId == -1 ? ViewIds.csEditTextSurname : csEditTextSurnameId);
    }

    public final CsEditText findZip(final View layoutView) {
      return ViewUtil.findView(layoutView, csEditTextZipId == -1 ? ViewIds.csEditTextZip : csEditTextZipId);
    }

    public final CsActionListSimple findActionListFormOfAddress(final View layoutView) {
      return ViewUtil.findView(layoutView,
          actionListFormOfAddressId == -1 ? ViewIds.actionListFormOfAddress : actionListFormOfAddressId);
    }

    public final int getLayout() {
      return layout == 0 ? LayoutIds.registrationUserDataView : layout;
    }

    /**
     * Looks up the mobile holder with defaultHolderId as stored, with no ViewIds fallback.
     */
    public final View findMobileHolder(final View layoutView) {
      return ViewUtil.findView(layoutView, defaultHolderId);
    }

    public final View findPasswordHint(final View layoutView) {
      return ViewUtil.findView(layoutView, viewPasswordHintId == -1 ? ViewIds.viewPasswordHint : viewPasswordHintId);
    }

    /**
     * A repeated attribute overwrites the previous id, and any attribute not listed returns false.
     */
    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("actionListFormOfAddressId"))
          actionListFormOfAddressId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextCompanyId")) csEditTextCompanyId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextPrenameId")) csEditTextPrenameId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextSurnameId")) csEditTextSurnameId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextStreetId")) csEditTextStreetId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextZipId")) csEditTextZipId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextCityId")) csEditTextCityId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextPhoneId")) csEditTextPhoneId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextMobileId")) csEditTextMobileId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("viewMobileHolderId")) defaultHolderId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextMailId")) csEditTextMailId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextLoginId")) csEditTextLoginId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextPwId")) csEditTextPwId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextPwRepeatId")) csEditTextPwRepeatId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("viewPasswordHintId")) viewPasswordHintId = reader.getAttribute().resourceOf(6);
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * Config for the device registration view. Headline and subline ids come from the constructor
   * flag or from the textViewHeadlineId and textViewSublineId attributes. The other ids fall back
   * to ViewIds when -1.
   */
  public final static class RegistrationDeviceConfig implements XmlAttrReader.ValueItem {
    private int layout = 0, imgViewDevice = -1, compoundWithFilterId = -1, csEditTextProjectNameId = -1,
        textViewSelectAreaId = -1, csEditTextDeviceNameId = -1;

    private int defaultHeadlineId, defaultSublineId;

    RegistrationDeviceConfig(final boolean default_) {
      if (default_) {
        defaultHeadlineId = ViewIds.textViewRegDeviceHeadline;
        defaultSublineId = ViewIds.textViewRegDeviceSubline;
      } else {
        defaultHeadlineId = -1;
        defaultSublineId = -1;
      }
    }

    public final CompoundButton findCompoundWithFilter(final View layoutView) {
      return ViewUtil.findView(layoutView, compoundWithFilterId == -1 ? ViewIds.compoundWithFilter : compoundWithFilterId);
    }

    public final CsEditText findDeviceName(final View layoutView) {
      return ViewUtil.findView(layoutView,
          csEditTextDeviceNameId == -1 ? ViewIds.csEditTextDeviceName : csEditTextDeviceNameId);
    }

    public final CsEditText findProjectName(final View layoutView) {
      return ViewUtil.findView(layoutView,
          csEditTextProjectNameId == -1 ? ViewIds.csEditTextProjectName : csEditTextProjectNameId);
    }

    /**
     * The image id field and its attribute are both named imgViewDevice, without the Id suffix the
     * other attributes use.
     */
    public final ImageView findDeviceImage(final View layoutView) {
      return ViewUtil.findView(layoutView, imgViewDevice == -1 ? ViewIds.imgViewDevice : imgViewDevice);
    }

    public final int getLayout() {
      return layout == 0 ? LayoutIds.registrationDeviceView : layout;
    }

    /**
     * No fallback here: the id is whatever the constructor flag or an attribute set.
     */
    public final TextView findHeadline(final View layoutView) {
      return ViewUtil.findView(layoutView, defaultHeadlineId);
    }

    public final TextView findSelectArea(final View layoutView) {
      return ViewUtil.findView(layoutView, textViewSelectAreaId == -1 ? ViewIds.textViewSelectArea : textViewSelectAreaId);
    }

    public final TextView findSubline(final View layoutView) {
      return ViewUtil.findView(layoutView, defaultSublineId);
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("textViewHeadlineId")) defaultHeadlineId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("textViewSublineId")) defaultSublineId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("imgViewDevice")) imgViewDevice = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("compoundWithFilterId"))
          compoundWithFilterId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextProjectNameId"))
          csEditTextProjectNameId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("textViewSelectAreaId")) textViewSelectAreaId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextDeviceNameId"))
          csEditTextDeviceNameId = reader.getAttribute().resourceOf(6);
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * Config for the login form view. Only the title id depends on the constructor flag; every other
   * id falls back to ViewIds when -1.
   */
  public final static class LoginViewConfig implements XmlAttrReader.ValueItem {
    private int layout = 0, editTextUserId = -1, editTextPwId = -1, compoundRemainId = -1, viewForgotPwId = -1,
        viewLoginId = -1;

    private int textViewTitleId;

    /**
     * With the flag false the title id is -1, and findTitle looks up that value unless a
     * textViewTitleId attribute replaces it.
     */
    LoginViewConfig(final boolean default_) {
      textViewTitleId = default_ ? ViewIds.textViewLoginTitle : -1;
    }

    public final CompoundButton findCompoundRemain(final View layoutView) {
      return ViewUtil.findView(layoutView, compoundRemainId == -1 ? ViewIds.compoundRemain : compoundRemainId);
    }

    public final EditText findPwEdit(final View layoutView) {
      return ViewUtil.findView(layoutView, editTextPwId == -1 ? ViewIds.editTextLoginPw : editTextPwId);
    }

    public final EditText findUserEdit(final View layoutView) {
      return ViewUtil.findView(layoutView, editTextUserId == -1 ? ViewIds.editTextLoginUser : editTextUserId);
    }

    public final int getLayout() {
      return layout == 0 ? LayoutIds.loginView : layout;
    }

    public final TextView findTitle(final View layoutView) {
      return ViewUtil.findView(layoutView, textViewTitleId);
    }

    public final View findForgotPw(final View layoutView) {
      return ViewUtil.findView(layoutView, viewForgotPwId == -1 ? ViewIds.viewForgotPw : viewForgotPwId);
    }

    public final View findLogin(final View layoutView) {
      return ViewUtil.findView(layoutView, viewLoginId == -1 ? ViewIds.viewLogin : viewLoginId);
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("textViewTitleId")) textViewTitleId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("editTextUserId")) editTextUserId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("editTextPwId")) editTextPwId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("compoundRemainId")) compoundRemainId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("viewForgotPwId")) viewForgotPwId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("viewLoginId")) viewLoginId = reader.getAttribute().resourceOf(6);
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * Config for the device registration screen. Both finders pass the found view through
   * ValidationException.requireNonNullValue, unlike the plain finders of the view configs above.
   */
  public final static class RegisterDeviceConfig implements XmlAttrReader.ValueItem {
    private int layout = 0, regDeviceViewId = -1, viewConfirmId = -1;

    public final UiScRegistrationDeviceView findRegDeviceView(final View layoutView) {
      return ValidationException.requireNonNullValue(
          ViewUtil.findView(layoutView, (regDeviceViewId == -1 ? ViewIds.regDeviceViewRegisterDevice : regDeviceViewId)));
    }

    public final int getLayout() {
      return layout == 0 ? LayoutIds.registerDevice : layout;
    }

    public final View findConfirm(final View layoutView) {
      return ValidationException.requireNonNullValue(
          ViewUtil.findView(layoutView, viewConfirmId == -1 ? ViewIds.viewConfirmRegisterDevice : viewConfirmId));
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("regDeviceViewId")) regDeviceViewId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("viewConfirmId")) viewConfirmId = reader.getAttribute().resourceOf(6);
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * One class serves both user and sub-user registration. The final subUser flag picks which
   * built-in layout and view ids the fallbacks use, and an explicit attribute overrides both cases
   * alike.
   */
  public final static class RegisterUserConfig implements XmlAttrReader.ValueItem {
    private final boolean subUser;
    /**
     * Layout 0 and each id of -1 are resolved at call time against the subUser flag.
     */
    private int layout = 0, regDeviceViewId = -1, regUserDataViewId = -1, regAgbViewId = -1, viewConfirmId = -1;

    /**
     * Private, yet UiConfig creates it directly, which Java allows between a class and its nested
     * classes.
     */
    private RegisterUserConfig(final boolean subUser) {
      this.subUser = subUser;
    }

    public final UiScRegistrationAgbView findRegAgbView(final View layoutView) {
      // Example: with subUser true and no regAgbViewId attribute, the id is
      // ViewIds.regAgbViewSubUser; with the attribute, its id is used whatever subUser is.
      final int id = regAgbViewId == -1 ? (subUser ? ViewIds.regAgbViewSubUser : ViewIds.regAgbViewUser) : regAgbViewId;
      return ValidationException.requireNonNullValue(ViewUtil.findView(layoutView, id));
    }

    public final UiScRegistrationDeviceView findRegDeviceView(final View layoutView) {
      final int id = regDeviceViewId == -1 ? (subUser ? ViewIds.regDeviceViewSubUser : ViewIds.regDeviceViewUser)
          : regDeviceViewId;
      return ValidationException.requireNonNullValue(ViewUtil.findView(layoutView, id));
    }

    public final int getLayout() {
      // Layout 0 resolves to LayoutIds.registerSubUser or LayoutIds.registerUser according to the
      // flag.
      return layout == 0 ? (subUser ? LayoutIds.registerSubUser : LayoutIds.registerUser) : layout;
    }

    public final UiScRegistrationUserDataView findRegUserDataView(final View layoutView) {
      final int id = regUserDataViewId == -1
          ? (subUser ? ViewIds.regUserDataViewSubUser : ViewIds.regUserDataViewUser) : regUserDataViewId;
      return ValidationException.requireNonNullValue(ViewUtil.findView(layoutView, id));
    }

    public final View findConfirm(final View layoutView) {
      final int id = viewConfirmId == -1 ? (subUser ? ViewIds.viewConfirmSubUser : ViewIds.viewConfirmUser)
          : viewConfirmId;
      return ValidationException.requireNonNullValue(ViewUtil.findView(layoutView, id));
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("regDeviceViewId")) regDeviceViewId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("regUserDataViewId")) regUserDataViewId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("regAgbViewId")) regAgbViewId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("viewConfirmId")) viewConfirmId = reader.getAttribute().resourceOf(6);
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * Config for the code-number entry screen: title, edit text, QR scan view and add-device view.
   * Each has a -1 fallback id and each is returned through requireNonNullValue.
   */
  public final static class AddCodeNumberConfig implements XmlAttrReader.ValueItem {
    private int layout = 0, titleTextViewId = -1, csEditTextId = -1, qrScanViewId = -1, addDeviceViewId = -1;

    public final View findAddDeviceView(final View layoutView) {
      return ValidationException.requireNonNullValue(
          ViewUtil.findView(layoutView, addDeviceViewId == -1 ? ViewIds.addDeviceView : addDeviceViewId));
    }

    public final CsEditText findCsEdit(final View layoutView) {
      return ValidationException.requireNonNullValue(
          ViewUtil.findView(layoutView, csEditTextId == -1 ? ViewIds.csEditTextCodeNumber : csEditTextId));
    }

    public final int getLayout() {
      return layout == 0 ? LayoutIds.addCodeNumber : layout;
    }

    public final View findQrScan(final View layoutView) {
      return ValidationException.requireNonNullValue(
          ViewUtil.findView(layoutView, qrScanViewId == -1 ? ViewIds.qrScanView : qrScanViewId));
    }

    public final TextView findTitle(final View layoutView) {
      return ValidationException.requireNonNullValue(
          ViewUtil.findView(layoutView, titleTextViewId == -1 ? ViewIds.titleTextViewCodeNumber : titleTextViewId));
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("titleTextViewId")) titleTextViewId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("csEditTextId")) csEditTextId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("qrScanViewId")) qrScanViewId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("addDeviceViewId")) addDeviceViewId = reader.getAttribute().resourceOf(6);
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * Config for the projects overview: two layout resources with zero fallbacks, plus an optional
   * search section.
   */
  public final static class ProjectsOverviewConfig implements XmlAttrReader.ValueItem {
    /**
     * Zero selects LayoutIds.projectsOvAddProject or LayoutIds.projectsOvAdapterRow respectively.
     */
    private int addProject = 0, adapterRow = 0;
    private SearchConfig search = null;

    public final int getAdapterRow() {
      return adapterRow == 0 ? LayoutIds.projectsOvAdapterRow : adapterRow;
    }

    public final int getAddProject() {
      return addProject == 0 ? LayoutIds.projectsOvAddProject : addProject;
    }

    /**
     * Builds a default search section when no search node was parsed.
     */
    public final SearchConfig getSearch() {
      if (search == null) search = new SearchConfig();
      return search;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("addProject")) addProject = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("adapterRow")) adapterRow = reader.getAttribute().resourceOf(8);
        else return false;
        return true;
      } else if (reader.isAtNodeStart(depth)) {
        if (reader.nodeNameIs("search")) {
          // parseElement on a fresh object replaces any existing search section, including a
          // default that getSearch built earlier.
          search = reader.parseElement(new SearchConfig());
          return true;
        } else return false;
      } else return false;
    }

    /**
     * Config for the search bar layout and its three views, using the same 0 and -1 fallback
     * rules.
     */
    public final static class SearchConfig implements XmlAttrReader.ValueItem {
      private int layout = 0, editTextId = -1, searchIconViewId = -1, searchCloseViewId = -1;

      public final EditText findEditText(final View layoutView) {
        return ValidationException.requireNonNullValue(
            ViewUtil.findView(layoutView, editTextId == -1 ? ViewIds.editTextSearch : editTextId));
      }

      public final int getLayout() {
        return layout == 0 ? LayoutIds.projectsOvSearch : layout;
      }

      public final View findSearchClose(final View layoutView) {
        return ValidationException.requireNonNullValue(
            ViewUtil.findView(layoutView, searchCloseViewId == -1 ? ViewIds.searchCloseView : searchCloseViewId));
      }

      public final View findSearchIcon(final View layoutView) {
        return ValidationException.requireNonNullValue(
            ViewUtil.findView(layoutView, searchIconViewId == -1 ? ViewIds.searchIconView : searchIconViewId));
      }

      @Override
      public final boolean handleNode(final XmlAttrReader reader, final int depth) {
        if (reader.isAtAttribute(depth)) {
          if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
          else if (reader.attributeNameIs("editTextId")) editTextId = reader.getAttribute().resourceOf(6);
          else if (reader.attributeNameIs("searchIconViewId")) searchIconViewId = reader.getAttribute().resourceOf(6);
          else if (reader.attributeNameIs("searchCloseViewId")) searchCloseViewId = reader.getAttribute().resourceOf(6);
          else return false;
          return true;
        } else return false;
      }
    }
  }

  /**
   * Config for the login screen. The login view uses the -1 fallback, while the two info buttons
   * and the remote view take their ids from the constructor flag and are looked up as stored.
   */
  public final static class LoginLayoutConfig implements XmlAttrReader.ValueItem {
    private int layout = 0, loginViewId = -1;

    /**
     * These have no -1 fallback: the constructor flag sets them to built-in ids or to -1, and
     * attributes overwrite them.
     */
    private int infoBtnRegisterDvcId, infoBtnRegisterCraftsmanId, viewRemoteId;

    private LoginLayoutConfig(final boolean default_) {
      if (default_) {
        infoBtnRegisterDvcId = ViewIds.infoBtnRegisterDvc;
        infoBtnRegisterCraftsmanId = ViewIds.infoBtnRegisterCraftsman;
        viewRemoteId = ViewIds.viewRemote;
      } else {
        infoBtnRegisterDvcId = -1;
        infoBtnRegisterCraftsmanId = -1;
        viewRemoteId = -1;
      }
    }

    public final UiInfoableButtonView findInfoBtnCraftsman(final View layoutView) {
      return ViewUtil.findView(layoutView, infoBtnRegisterCraftsmanId);
    }

    public final UiInfoableButtonView findInfoBtnDvc(final View layoutView) {
      return ViewUtil.findView(layoutView, infoBtnRegisterDvcId);
    }

    public final int getLayout() {
      return layout == 0 ? LayoutIds.login : layout;
    }

    /**
     * Only this finder checks its result through requireNonNullValue; the info buttons and the
     * remote view are returned exactly as findView gives them.
     */
    public final UiLoginView findLoginView(final View layoutView) {
      return ValidationException.requireNonNullValue(
          ViewUtil.findView(layoutView, loginViewId == -1 ? ViewIds.loginView : loginViewId));
    }

    public final View findRemote(final View layoutView) {
      return ViewUtil.findView(layoutView, viewRemoteId);
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("layout")) layout = reader.getAttribute().resourceOf(8);
        else if (reader.attributeNameIs("loginViewId")) loginViewId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("infoBtnRegisterDvcId")) infoBtnRegisterDvcId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("infoBtnRegisterCraftsmanId"))
          infoBtnRegisterCraftsmanId = reader.getAttribute().resourceOf(6);
        else if (reader.attributeNameIs("viewRemoteId")) viewRemoteId = reader.getAttribute().resourceOf(6);
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * Terms-of-use section: a text resource and a version number parsed from the text and ver
   * attributes, plus a dialog factory.
   */
  public final static class TermsOfUseConfig implements XmlAttrReader.ValueItem {
    private int termsText = 0;

    @SuppressLint("Range")
    private int version = 0;

    /**
     * Builds a fresh dialog on each call. It has an HTML message, negative and positive buttons, a
     * bold primary-coloured text field showing the terms resource through LineBreakText, and a
     * button-bar button whose action is a TermsAction.
     */
    public final ContentDialog createTermsDialog() {
      final ContentDialog dialog_ = new ContentDialog().setHtmlMessage().withNegativeRes(StringIds.termsDialogNegative)
          .withPositiveRes(StringIds.termsDialogPositive);

      final StyledTextField text_ = new TextViewField().asBold().usePrimaryColor();
      // termsText stays 0 when the text attribute is missing, and that 0 is passed on as the
      // resource id.
      text_.getText().set(new LineBreakText().withResId(termsText));
      dialog_.addField(text_);

      // The action is a Parcelable TermsAction, so it can pass through a parcel and be rebuilt by
      // its CREATOR.
      dialog_.addField(new ButtonField().setTextRes(StringIds.termsDialogButton).useButtonBarStyle()
          .setAction(new TermsAction()));
      return dialog_;
    }

    /**
     * Returns 0 when no ver attribute was parsed.
     */
    public final int getVersion() {
      return version;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("text")) termsText = reader.getAttribute().resourceOf(10);
        else if (reader.attributeNameIs("ver")) version = reader.getAttribute().getIntOr(0);
        else return false;
        return true;
      } else return false;
    }

    /**
     * Stateless action: writeToParcel writes nothing and CREATOR returns a new instance, so a
     * parcel round trip yields an equivalent action. Any field added later must be written in
     * writeToParcel and read back in createFromParcel in the same order.
     */
    public final static class TermsAction implements Parcelable, ContextInitializer {
      @Override
      public final int describeContents() {
        return 0;
      }

      @Override
      public final void writeToParcel(final Parcel dest, final int flags) {
      }

      /**
       * Builds the terms information dialog with its text resource and positive button, then hands
       * it to detachFromManager with the given context.
       */
      @Override
      public final void initialize(final Context context) {
        final ContentDialog dialog = new ContentDialog().setHtmlMessage().withPositiveRes(StringIds.termsInfoDialogPositive);
        dialog.getMessageText().set(new LineBreakText().withResId(StringIds.termsInfoDialogText));

        dialog.detachFromManager(context);
      }

      public static final Parcelable.Creator<TermsAction> CREATOR = new Parcelable.Creator<>() {
        @Override
        public final TermsAction createFromParcel(final Parcel source) {
          return new TermsAction();
        }

        @Override
        public final TermsAction[] newArray(final int size) {
          return new TermsAction[size];
        }
      };
    }
  }

  /**
   * Maps device versions to logo resources. Each item node adds one LogoKindConfig, and logoFor
   * returns the logo of the first kind that lists the version.
   */
  private final static class DeviceLogosConfig implements XmlAttrReader.ValueItem {
    /**
     * Filled in document order, which sets the lookup priority.
     */
    private final List<LogoKindConfig> kinds = new ArrayList<>();
    /**
     * Remembers only the last version asked for and its logo, so alternating between two versions
     * rescans the kinds on every call.
     */
    private Pair3<Integer, Integer> versionCache = null;

    DeviceLogosConfig() {
    }

    /**
     * Scans in parse order, so when two items list the same version the earlier one wins; returns
     * null when no kind lists it.
     */
    private final LogoKindConfig findKind(final int version) {
      for (final LogoKindConfig l : kinds) if (l.supportsVersion(version)) return l;
      return null;
    }

    final int logoFor(final int version) {
      Pair3<Integer, Integer> vc = versionCache;
      // vc.first is unboxed for the != comparison, so equal versions hit the cache even though the
      // pair holds Integer objects.
      if (vc == null || vc.first != version) {
        final LogoKindConfig l = findKind(version);
        // A miss is cached too, with logo 0. Example: for kinds [versions 2 and 3 with logo A],
        // logoFor(3) scans, stores (3, A) and returns A. A second logoFor(3) returns A without
        // scanning, and logoFor(5) stores and returns (5, 0).
        vc = versionCache = new Pair3<>(version, l == null ? 0 : l.getLogo());
      }
      return vc.second;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtNodeStart(depth)) {
        if (reader.nodeNameIs("item")) kinds.add(reader.parseElement(new LogoKindConfig()));
        else return false;
        return true;
      } else return false;
    }

    /**
     * One logo resource with the list of versions it serves.
     */
    private final static class LogoKindConfig implements XmlAttrReader.ValueItem {
      private final List<Integer> kindVersions = new ArrayList<>();
      private int logo = 0;

      final int getLogo() {
        return logo;
      }

      /**
       * Linear contains on boxed Integers, matched by equals.
       */
      final boolean supportsVersion(final int version) {
        return kindVersions.contains(version);
      }

      /**
       * Handles three cases: the logo attribute, the start of a kindVersion child that appends a 0
       * placeholder, and that child's type attribute seen at depth + 1, which overwrites the
       * placeholder. Everything else returns false.
       */
      @Override
      public final boolean handleNode(final XmlAttrReader reader, final int depth) {
        if (reader.isAtAttribute(depth)) {
          if (reader.attributeNameIs("logo")) logo = reader.getAttribute().resourceOf(5);
          else return false;
          return true;
        } else if (reader.isAtNodeStart(depth)) {
          // Example: a kindVersion node with type 4 first adds 0 here, then the branch below turns
          // it into 4. A kindVersion without a type attribute keeps 0.
          if (reader.nodeNameIs("kindVersion")) kindVersions.add(0);
          else return false;
          return true;
        } else if (!reader.isAtAttribute(depth + 1) || !reader.nodeNameIs("kindVersion") || !reader
            .attributeNameIs("type")) return false;
        else {
          // the type attribute fills in the entry added for the current kindVersion node
          kindVersions.set(kindVersions.size() - 1, reader.getAttribute().getInt());
          return true;
        }
      }
    }
  }

  /**
   * Water hardness settings: a display unit, a list of hardness ranges that feed a picker column,
   * and a list of reagent types chosen by index. Each list falls back to built-in contents only
   * while it is still null.
   */
  public final static class WaterHardnessConfig implements XmlAttrReader.ValueItem {
    private WaterHardnessUnit unit = WaterHardnessUnit.whDh;
    /**
     * Null until getRanges seeds the default or a waterHardnessRanges node creates it. An empty
     * parsed node leaves the list empty, with no default.
     */
    private List<IntRangeFormatter> ranges = null;
    private List<HeatRecoveryType> reagentTypes = null;

    WaterHardnessConfig() {
    }

    /**
     * Seeds one range built from 1, 40 and 1 when nothing was parsed. If this runs before parsing,
     * the default stays first and parsed ranges are appended after it.
     */
    private final List<IntRangeFormatter> getRanges() {
      if (ranges == null) (ranges = new ArrayList<>(1))
          .add(IntRangeFormatter.createRangeAscendingFlagged(1, 40, 1, true));
      return ranges;
    }

    /**
     * Maps each child node name through HeatRecoveryType.fromName. A name that maps to rtUnknown
     * is rejected with false and not added.
     */
    private final static XmlAttrReader.ReaderCallback<List<HeatRecoveryType>> reagentTypeReader() {
      return (reader, depth, list) -> {
        if (reader.isAtNodeStart(depth)) {
          final HeatRecoveryType rt = HeatRecoveryType.fromName(reader.getNodeName());
          if (rt == HeatRecoveryType.rtUnknown) return false;
          list.add(rt);
          return true;
        } else return false;
      };
    }

    /**
     * Accepts only range children. Each is parsed into an IntRangeState, and the result of its
     * create() is appended in document order.
     */
    private final static XmlAttrReader.ReaderCallback<List<IntRangeFormatter>> hardnessRangeReader() {
      return (reader, depth, list) -> {
        if (reader.isAtNodeStart(depth) && reader.nodeNameIs("range")) {
          list.add(reader.parseElement(new IntRangeFormatter.IntRangeState()).create());
          return true;
        } else return false;
      };
    }

    /**
     * Builds a picker column from copies of every range, formatted for the given unit, and sets
     * its offset to the entry for hardness. The offset is the position inside the first segment
     * whose compareValue is 0. Failing that, it is the start of the first segment that compared
     * negative, and failing that, the last entry.
     */
    public final PickerColumn calculateRanges(final WaterHardnessUnit wu, final int hardness) {
      final PickerColumn result = new PickerColumn();
      Integer offset = null;
      Integer l = null;
      Parcel parcel = null;
      int pos = 0;
      for (final IntRangeFormatter rangeFormatter : getRanges()) {
        IntRangeFormatter seg = rangeFormatter;
        // One parcel is obtained lazily and reused for every copy, so an empty range list obtains
        // none.
        if (parcel == null) parcel = Parcel.obtain();
        // copy current segment
        parcel.setDataPosition(0);
        // Clearing position and size before each write keeps the previous segment's bytes out of
        // this copy.
        parcel.setDataSize(0);
        seg.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reads the segment back through CREATOR, so the suffix change below is made on the
        // instance returned here rather than on the stored range object.
        seg = IntRangeFormatter.CREATOR.createFromParcel(parcel);

        // set correct printing
        seg.getSuffix().setResId(wu.getPrecision());

        // append segment into result
        result.addSegment(seg);

        // remember position for specified hardness
        if (offset == null) {
          // Checked only until an offset is found. l keeps the start of the first segment that
          // compared negative and is not moved by later ones.
          final int cmp = seg.compareValue(hardness);
          if (cmp < 0) {
            if (l == null) l = pos;
          } else if (cmp == 0) offset = pos + seg.indexOf(hardness, 2);
        }
        // pos counts entries across all segments so far, so offset, l and pos - 1 are all
        // column-wide.
        pos += seg.getCount();
      }
      // Recycled once after the loop, and only if one was obtained.
      if (parcel != null) parcel.recycle();
      // Example with segments of 10 and 5 entries. If the second compares 0 at index 3, the offset
      // is 13. If none compares 0 but the first compares negative, the offset is 0. If neither
      // happens, it is 15 - 1 = 14. With no ranges at all pos stays 0, so the offset becomes -1.
      result.setOffset(offset == null ? (l == null ? pos - 1 : l) : offset);
      return result;
    }

    /**
     * Picks the reagent type at index rt. When nothing comes back for a nonzero rt it falls back
     * to index 0, and when that also yields nothing it returns rtUnknown. Example with the default
     * list: rt 1 gives rtHve; when getOrNull yields null for rt 7, index 0 supplies rtHwe; an
     * empty parsed list gives rtUnknown.
     */
    public final HeatRecoveryType getReagentType(final int rt) {
      List<HeatRecoveryType> rts = getReagentTypes();
      HeatRecoveryType ret = ListUtils.getOrNull(rts, rt);
      if (ret == null && rt != 0) ret = ListUtils.getOrNull(rts, 0);
      return ret == null ? HeatRecoveryType.rtUnknown : ret;
    }

    /**
     * Seeds rtHwe, rtHve and rtHvePlus only while the list is null; a reagentTypes node parsed
     * afterwards appends to these three.
     */
    public final List<HeatRecoveryType> getReagentTypes() {
      if (reagentTypes == null) {
        (reagentTypes = new ArrayList<>(3)).add(HeatRecoveryType.rtHwe);
        reagentTypes.add(HeatRecoveryType.rtHve);
        reagentTypes.add(HeatRecoveryType.rtHvePlus);
      }
      return reagentTypes;
    }

    /**
     * Goes through getRanges, so the default range applies when none were parsed.
     */
    public final int findRangeIndex(final int hardness) {
      return IntRange.valueInList(getRanges(), hardness, 0);
    }

    public final WaterHardnessUnit getUnit() {
      return unit;
    }

    /**
     * The unit comes from the waterHardnessUnit attribute. The two list nodes share one code path
     * that picks the target list and its child callback, then parses the children into that list.
     */
    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("waterHardnessUnit")) unit = WaterHardnessUnit.parseUnit(
            reader.getAttribute().toString());
        else return false;
        return true;
      } else if (reader.isAtNodeStart(depth)) {
        // Raw types let one call serve both the range list and the reagent list. Each list is
        // paired with the callback for its own element type, which keeps the unchecked adds
        // consistent.
        final List list;
        final XmlAttrReader.ReaderCallback callback;

        if (reader.nodeNameIs("waterHardnessRanges")) {
          // An existing list is reused, so entries from repeated nodes, or defaults seeded by an
          // earlier getter call, are kept and the new entries appended.
          if (ranges == null) ranges = new ArrayList<>();
          list = ranges;
          callback = hardnessRangeReader();
        } else if (reader.nodeNameIs("reagentTypes")) {
          if (reagentTypes == null) reagentTypes = new ArrayList<>();
          list = reagentTypes;
          callback = reagentTypeReader();
        } else return false;

        reader.parseChildrenWith(list, callback);
        return true;
      } else return false;
    }
  }

  /**
   * Holds one boolean from the registrationWithDrufiOption attribute; it is true when the
   * attribute is absent.
   */
  public final static class RegistrationOptionConfig implements XmlAttrReader.ValueItem {
    private boolean registrationWithDrufi = true;

    RegistrationOptionConfig() {
    }

    public final boolean isRegistrationWithDrufi() {
      return registrationWithDrufi;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      // Child nodes are never handled here.
      if (!reader.isAtAttribute(depth)) return false;
      else if (reader.attributeNameIs("registrationWithDrufiOption"))
        registrationWithDrufi = reader.getAttribute().toBoolean();
      else return false;
      return true;
    }
  }

  /**
   * A language and region pair read from the wsLanguage and wsRegion attributes. Both strings are
   * empty by default, and the class is Parcelable so it can travel in a Parcel.
   */
  public final static class LocaleConfig implements XmlAttrReader.ValueItem, Parcelable {
    @SuppressLint("Range")
    private String language = "", region = "";

    LocaleConfig() {
    }

    public final String getLanguage() {
      return language;
    }

    @Override
    public final int describeContents() {
      return 0;
    }

    public final String getRegion() {
      return region;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("wsLanguage")) language = reader.getAttribute().toString();
        else if (reader.attributeNameIs("wsRegion")) region = reader.getAttribute().toString();
        else return false;
        return true;
      } else return false;
    }

    /**
     * Writes language then region; the parcel constructor must read them in this same order.
     */
    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
      ParcelUtils.writeString(dest, language);
      ParcelUtils.writeString(dest, region);
    }

    /**
     * Reads in the order writeToParcel wrote: language first, then region.
     */
    private LocaleConfig(final Parcel source) {
      language = ParcelUtils.readStringValue(source);
      region = ParcelUtils.readStringValue(source);
    }

    public final static Parcelable.Creator<LocaleConfig> CREATOR = new Parcelable.Creator<LocaleConfig>() {
      @Override
      public final LocaleConfig createFromParcel(final Parcel source) {
        return new LocaleConfig(source);
      }

      @Override
      public final LocaleConfig[] newArray(final int size) {
        return new LocaleConfig[size];
      }
    };

    /**
     * Writes a LocaleConfig through ParcelUtils; readLocale reads back what this wrote.
     */
    public final static void writeLocale(final Parcel dest, final LocaleConfig localeConfig) {
      ParcelUtils.writeParcelableValue(dest, localeConfig);
    }

    public final static LocaleConfig readLocale(final Parcel source) {
      return ParcelUtils.readParcelableByClass(source, LocaleConfig.class);
    }

    /**
     * Resolves a locale for a DisplayName. The statistic node's own attributes form the default,
     * and its filter children form a list that is checked first.
     */
    private static final class LocaleResolver implements XmlAttrReader.ValueItem {
      /**
       * Receives the statistic node's wsLanguage and wsRegion attributes, and is returned whenever
       * the filter has no match.
       */
      private final LocaleConfig defaultLocale = new LocaleConfig();
      private LocaleFilterList filter = null;

      LocaleResolver() {
      }

      /**
       * Example: with no filter node, filter is null and every name gets the default. With a
       * filter that has no match, findLocale returns null and the default is returned too.
       */
      final LocaleConfig resolve(final DisplayName neededName) {
        final LocaleConfig temp = filter == null ? null : filter.findLocale(neededName);
        return temp == null ? defaultLocale : temp;
      }

      @Override
      public final boolean handleNode(final XmlAttrReader reader, final int depth) {
        // Attributes are offered to the default locale first; only what it rejects is tested as
        // the start of a filter node.
        if (defaultLocale.handleNode(reader, depth)) return true;
        if (reader.isAtNodeStart(depth) && reader.nodeNameIs("filter")) {
          // Several filter nodes add to the same list.
          if (filter == null) filter = new LocaleFilterList();
          reader.parseChildren(filter);
        } else return false;
        return true;
      }
    }

    /**
     * A list of locale entries, each wrapping a LocaleConfig in a RegionHandlerWrapper and found
     * by name through findByName.
     */
    private final static class LocaleFilterList
        extends LocaleSet.LocaleList<LocaleSet.RegionHandlerWrapper<LocaleConfig>>
        implements XmlAttrReader.ValueItem {
      final LocaleConfig findLocale(final DisplayName name) {
        final LocaleSet.RegionHandlerWrapper<LocaleConfig> temp = findByName(name);
        return temp == null ? null : temp.getHandler();
      }

      @Override
      public final boolean handleNode(final XmlAttrReader reader, final int depth) {
        // Each item node becomes a new wrapper around a fresh LocaleConfig, parsed by parseElement
        // and appended; other nodes return false.
        if (reader.isAtNodeStart(depth) && reader.nodeNameIs("item")) add(
            reader.parseElement(new LocaleSet.RegionHandlerWrapper<>(new LocaleConfig())));
        else return false;
        return true;
      }
    }
  }

  /**
   * Role names from the roles node. customer defaults to an empty string and the other three to
   * null until set.
   */
  public final static class RolesConfig implements XmlAttrReader.ValueItem {
    @SuppressLint("Range")
    private String customer = "";
    private String craftsman = null, supervisor = null, basicCustomer = null;

    RolesConfig() {
    }

    public final String getBasicCustomer() {
      return basicCustomer;
    }

    public final String getCraftsman() {
      return craftsman;
    }

    public final String getCustomer() {
      return customer;
    }

    public final String getSupervisor() {
      return supervisor;
    }

    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("customer")) customer = reader.getAttribute().toString();
        else if (reader.attributeNameIs("craftsman")) craftsman = reader.getAttribute().toString();
        else if (reader.attributeNameIs("supervisor")) supervisor = reader.getAttribute().toString();
        else if (reader.attributeNameIs("basicCustomer")) basicCustomer = reader.getAttribute().toString();
        else return false;
        return true;
      } else return false;
    }
  }

  /**
   * REST settings that combine values parsed from the restApi node (root prefix, app name, app id
   * and cipher strings) with paths and secure values taken from the settings provider.
   */
  public final static class ApiConfig implements XmlAttrReader.ValueItem {
    private final SettingsProvider.ConnectConfig.ConnectSettings.RestApiConfig provider;
    /**
     * Both default to empty strings and feed getCipherSpec.
     */
    private String cryptKey = "", cryptVector = "";
    private CipherConfig.Spec cipherSpec = null;

    @SuppressLint("Range")
    private String root = "";

    @SuppressLint("Range")
    private String apiAppName = "";

    @SuppressLint("Range")
    private int appId = 0;

    ApiConfig(final SettingsProvider.ConnectConfig.ConnectSettings.RestApiConfig provider) {
      this.provider = provider;
    }

    public final String getApiAppName() {
      return apiAppName;
    }

    public final int getAppId() {
      return appId;
    }

    /**
     * Built once from CBC, 256-bit and PKCS7 modes, the provider's secure key and vector, and the
     * parsed cryptKey and cryptVector, then cached. Call it only after the restApi node is parsed,
     * because later changes to those strings do not reach the cached spec.
     */
    public final CipherConfig.Spec getCipherSpec() {
      if (cipherSpec == null) cipherSpec = new CipherConfig.Spec(CipherConfig.ChainMode.cmCBC, CipherConfig.KeySize.ks256,
          CipherConfig.PaddingMode.pmPKCS7, provider.getSecureKey(), provider.getSecureVector(), cryptKey, cryptVector);
      return cipherSpec;
    }

    /**
     * Each builder prefixes root to a path from the provider. With no root attribute the root is
     * empty and the provider path is returned unchanged. Example: root api/ and a method name
     * users give api/users.
     */
    public final String buildRootedPath(final int path) {
      return root + provider.getMethodName(path);
    }

    public final String buildRootedDataPath(final int id) {
      return root + provider.getDevice().getDeviceMethod(id);
    }

    /**
     * filter and isLocal go to provider.resolveFilterPath unchanged; only root is added here.
     */
    public final String buildRootedPathFor(final SettingsProvider.ConnectConfig.ConnectSettings.ItemBase filter,
        final boolean isLocal) {
      return root + provider.resolveFilterPath(filter, isLocal);
    }

    public final String buildRootedEndpoint(final int limexPath) {
      return root + provider.getLimex().getStatisticPath(limexPath);
    }

    /**
     * appId is read with getInt, unlike the terms section's ver attribute, which is read through
     * getIntOr with a default of 0.
     */
    @Override
    public final boolean handleNode(final XmlAttrReader reader, final int depth) {
      if (reader.isAtAttribute(depth)) {
        if (reader.attributeNameIs("cryptKey")) cryptKey = reader.getAttribute().toString();
        else if (reader.attributeNameIs("cryptVector")) cryptVector = reader.getAttribute().toString();
        else if (reader.attributeNameIs("root")) root = reader.getAttribute().toString();
        else if (reader.attributeNameIs("apiAppName")) apiAppName = reader.getAttribute().toString();
        else if (reader.attributeNameIs("appId")) appId = reader.getAttribute().getInt();
        else return false;
        return true;
      } else return false;
    }
  }
}
