package app.briterex.res;

import de.zentedor.syr.connect.R;

/**
 * Styleable arrays and indices of the BriteRex registration views.
 */
public final class Styleables {
    /**
     * The array goes to obtainStyledAttributes; each index below reads one attribute from the
     * resulting TypedArray.
     */
    public static final int[] confirmView = R.styleable.UiBriteRexRegistrationConfirmView;
    /**
     * The confirmView indices are positions in confirmView only and must not be used with
     * dataView.
     */
    public static final int confirmViewConfirmText = R.styleable.UiBriteRexRegistrationConfirmView_confirmText;
    public static final int confirmViewDetailText = R.styleable.UiBriteRexRegistrationConfirmView_detailText;
    public static final int confirmViewSuccessAction = R.styleable.UiBriteRexRegistrationConfirmView_successAction;
    /**
     * The dataView indices below are valid only with this array.
     */
    public static final int[] dataView = R.styleable.UiBriteRexRegistrationDataView;
    public static final int dataViewChoice1 = R.styleable.UiBriteRexRegistrationDataView_choice1;
    public static final int dataViewChoice2 = R.styleable.UiBriteRexRegistrationDataView_choice2;
    public static final int dataViewCompanyHint = R.styleable.UiBriteRexRegistrationDataView_companyHint;
    public static final int dataViewEmailHint = R.styleable.UiBriteRexRegistrationDataView_emailHint;
    public static final int dataViewEmailRepeatHint = R.styleable.UiBriteRexRegistrationDataView_emailRepeatHint;
    public static final int dataViewFaxHint = R.styleable.UiBriteRexRegistrationDataView_faxHint;
    public static final int dataViewFirstNameHint = R.styleable.UiBriteRexRegistrationDataView_firstNameHint;
    public static final int dataViewLoginNameHint = R.styleable.UiBriteRexRegistrationDataView_loginNameHint;
    public static final int dataViewPasswordHint = R.styleable.UiBriteRexRegistrationDataView_passwordHint;
    public static final int dataViewPasswordRepeatHint = R.styleable.UiBriteRexRegistrationDataView_passwordRepeatHint;
    public static final int dataViewPhoneHint = R.styleable.UiBriteRexRegistrationDataView_phoneHint;
    public static final int dataViewPrimaryAction = R.styleable.UiBriteRexRegistrationDataView_primaryAction;
    public static final int dataViewSecondaryAction = R.styleable.UiBriteRexRegistrationDataView_secondaryAction;
    public static final int dataViewSurnameHint = R.styleable.UiBriteRexRegistrationDataView_surnameHint;
    public static final int dataViewTertiaryAction = R.styleable.UiBriteRexRegistrationDataView_tertiaryAction;
    public static final int dataViewTitle = R.styleable.UiBriteRexRegistrationDataView_title;
}
