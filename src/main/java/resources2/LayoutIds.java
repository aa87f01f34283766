package resources2;

/**
 * Layout resource identifiers, under the names the screens use.
 */
public final class LayoutIds {
    public static final int settingsFormLayout = R.layout.fragment_settings_smarttrader_form;
    public static final int consultantSelectionTopBar = R.layout.top_bar_dankege_select_consultant;
    public static final int alternateConsultantSelectionTopBar = R.layout.top_bar_dkg_ukg_select_consultant;
}
