/*
 * Holds the registration form: text fields for company, names, phone, fax, e-mail, login name and
 * password, with a repeat field for e-mail and password, plus an optional two-item choice list.
 * Layout attributes read once in the constructor supply the title, the choices, the field hints
 * and three texts for error dialogs, all applied through setValues, where a missing hint hides its
 * field. While the user types, the e-mail and password pairs are recoloured. validateForm checks
 * the whole form and may show a dialog on failure, and fillRegistration copies the trimmed values
 * into a UserProfile request and hands back the login name and password.
 */
package de.zentedor.briterex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import app.api.UserProfile;
import app.download.UrlUtils;
import app.briterex.res.Layouts;
import app.briterex.res.Styleables;
import res.ViewIds;
import app.text.StringOrResText;
import app.util.CountryCode;
import app.util.Language;
import app.util2.StringUtils;

import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.InflatingLayout;
import de.zentedor.tools.ui.ViewUtil;

import app.util.Assertions;

import java.util.concurrent.atomic.AtomicReference;

public final class UiBriteRexRegistrationDataView extends InflatingLayout
    implements CsEditText.TextChangeListener {
  private static final int[] styleAttrs3 =
      Styleables.dataView;
  private static final String TAG =
      UiBriteRexRegistrationDataView.class.getSimpleName();
  private TextView titleView;
  private CsActionListSimple choiceList;
  private CsEditText companyEdit;
  private CsEditText firstNameEdit;
  private CsEditText surnameEdit;
  private CsEditText phoneEdit;
  private CsEditText faxEdit;
  private CsEditText emailEdit;
  private CsEditText emailRepeatEdit;
  private CsEditText loginNameEdit;
  private CsEditText passwordEdit;
  private CsEditText passwordRepeatEdit;
  /**
   * Dialog texts for validateForm: the primary one is the title of both error dialogs, the
   * secondary one the message for a short password, the tertiary one the message for any other
   * failure.
   */
  private StringOrResText primaryActionList;
  private StringOrResText secondaryActionList;
  private StringOrResText tertiaryActionList;

  // Field keys are built but not kept.
  static {
    new StringBuilder().append(TAG).append("edtCompany");
    new StringBuilder().append(TAG).append("edtFirstname");
    new StringBuilder().append(TAG).append("edtSurname");
    new StringBuilder().append(TAG).append("edtPhone");
    new StringBuilder().append(TAG).append("edtFax");
    new StringBuilder().append(TAG).append("edtEmail");
    new StringBuilder().append(TAG).append("edtEmailRepeat");
    new StringBuilder().append(TAG).append("edtLoginName");
    new StringBuilder().append(TAG).append("edtPassword");
    new StringBuilder().append(TAG).append("edtPasswordRepeat");
  }

  public UiBriteRexRegistrationDataView(Context context, AttributeSet attrs) {
    super(context, attrs);
    final TypedArray a = obtainOwnStyledArray(attrs, styleAttrs3);
    this.readLayoutAttributes(a);
  }

  /**
   * Collects the attributes into locals and applies them only after the child views are found,
   * because setValues writes to those views.
   */
  private final void readLayoutAttributes(final TypedArray a) {
    String titleText = null;
    String choicesChoice1 = null;
    String choicesChoice2 = null;
    String company = null;
    String firstName = null;
    String surname = null;
    String phone = null;
    String fax = null;
    String email = null;
    String emailRepeat = null;
    String loginName = null;
    String password = null;
    String passwordRepeat = null;
    StringOrResText primaryActionList = null;
    StringOrResText secondaryActionList = null;
    StringOrResText tertiaryActionList = null;
    try {
      if (a != null) {
        int aCount = a.getIndexCount();
        for (int i = 0; i < aCount; i++) {
          int attr = a.getIndex(i);
          if (attr == Styleables.dataViewTitle) {
            titleText = a.getString(attr);
          } else if (attr == Styleables.dataViewChoice1) {
            choicesChoice1 = a.getString(attr);
          } else if (attr == Styleables.dataViewChoice2) {
            choicesChoice2 = a.getString(attr);
          } else if (attr == Styleables.dataViewCompanyHint) {
            company = a.getString(attr);
          } else if (attr == Styleables.dataViewFirstNameHint) {
            firstName = a.getString(attr);
          } else if (attr == Styleables.dataViewSurnameHint) {
            surname = a.getString(attr);
          } else if (attr == Styleables.dataViewPhoneHint) {
            phone = a.getString(attr);
          } else if (attr == Styleables.dataViewFaxHint) {
            fax = a.getString(attr);
          } else if (attr == Styleables.dataViewEmailHint) {
            email = a.getString(attr);
          } else if (attr == Styleables.dataViewEmailRepeatHint) {
            emailRepeat = a.getString(attr);
          } else if (attr == Styleables.dataViewLoginNameHint) {
            loginName = a.getString(attr);
          } else if (attr == Styleables.dataViewPasswordHint) {
            password = a.getString(attr);
          } else if (attr == Styleables.dataViewPasswordRepeatHint) {
            passwordRepeat = a.getString(attr);
          } else if (attr == Styleables.dataViewPrimaryAction) {
            primaryActionList = StringOrResText
                .fromTypedArray(a, attr);
          } else if (attr == Styleables.dataViewSecondaryAction) {
            secondaryActionList = StringOrResText
                .fromTypedArray(a, attr);
          } else if (attr == Styleables.dataViewTertiaryAction) {
            tertiaryActionList = StringOrResText
                .fromTypedArray(a, attr);
          } else if (Assertions.ENABLED) {
            Assertions.expectNotSame(this, "Unhandled Index: " + attr);
          }
        }
      }

    } finally {
      // Recycled in finally so the array is released even if a read throws; afterwards only the
      // copied locals are used.
      if (a != null) {
        a.recycle();
      }
    }
    this.titleView = (TextView) findViewInternal(ViewIds.titleText);
    this.choiceList = (CsActionListSimple) findViewInternal(ViewIds.choiceList);
    this.companyEdit = (CsEditText) findViewInternal(ViewIds.companyEdit);
    this.firstNameEdit = (CsEditText) findViewInternal(ViewIds.firstNameEdit);
    this.surnameEdit = (CsEditText) findViewInternal(ViewIds.surnameEdit);
    this.phoneEdit = (CsEditText) findViewInternal(ViewIds.phoneEdit);
    this.faxEdit = (CsEditText) findViewInternal(ViewIds.faxEdit);
    this.emailEdit = (CsEditText) findViewInternal(ViewIds.emailEdit);
    this.emailRepeatEdit = (CsEditText) findViewInternal(ViewIds.emailRepeatEdit);
    this.loginNameEdit = (CsEditText) findViewInternal(ViewIds.loginNameEdit);
    this.passwordEdit = (CsEditText) findViewInternal(ViewIds.passwordEdit);
    this.passwordRepeatEdit = (CsEditText) findViewInternal(ViewIds.passwordRepeatEdit);
    this.setValues(titleText, choicesChoice1, choicesChoice2,
        company, firstName, surname,
        phone, fax, email, emailRepeat, loginName, password, passwordRepeat,
        primaryActionList, secondaryActionList, tertiaryActionList);
    // Only the e-mail and password pairs get change callbacks; edits to other fields are never
    // highlighted.
    CsEditText.setTextChangeListeners(this, this.emailEdit,
        this.emailRepeatEdit, this.passwordEdit,
        this.passwordRepeatEdit);
  }

  /**
   * Colours the repeat field red unless its text equals the first field's (null-safe), then judges
   * the first field on its own. An e-mail must pass isValidEmail, and a password needs at least 5
   * characters, so 'abcd' turns red and 'abcde' black. For any other first field only the repeat
   * is coloured, and nothing happens if either field is missing.
   */
  private final void highlightInvalid(final CsEditText editField,
      final CsEditText editRepeat) {
    if (editField != null && editRepeat != null) {
      String initValue = editField.getStringValue();
      boolean valid = StringUtils.equalsNullSafe(initValue,
          editRepeat.getStringValue());
      int color = valid ? Color.BLACK : Color.RED;
      editRepeat.setTextColor(color);
      if (editField == this.emailEdit) {
        color = UrlUtils.isValidEmail(initValue) ? Color.BLACK :
            Color.RED;
        editField.setTextColor(color);
      } else if (editField == this.passwordEdit) {
        color = StringUtils.lengthOrZero(initValue) >= 5 ? Color.BLACK :
            Color.RED;
        editField.setTextColor(color);
      }
    }
  }

  /**
   * A null hint hides the field and sets its hint to empty text instead of passing null.
   */
  private static final void setHintOrHide(EditText view, String hint) {
    ViewUtil.setVisible(view, hint != null);
    if (view != null) {
      view.setHint(hint == null ? "" : hint);
    }
  }

  /**
   * Visibility follows whether the text is non-null; the text is set through setTextSafe either
   * way.
   */
  private static final void setTextOrHide(final TextView view,
      final String text) {
    ViewUtil.setVisible(view, text != null);
    ViewUtil.setTextSafe(view, text);
  }

  /**
   * No work before a change; checks run in notifyAfterChange once the new text is in place.
   */
  public void notifyBeforeChange(final CsEditText edited,
      final CharSequence newText,
      final int start, final int offset,
      final int length) {
  }

  @Override
  protected final int getLayoutId() {
    return Layouts.registrationDataView;
  }

  /**
   * Maps whichever field of a pair was edited to the whole pair, so editing either field re-checks
   * both. The editEmail variables hold the password pair when a password field changed, and
   * changes in any other field return at once.
   */
  @Override
  public final void notifyAfterChange(final CsEditText edited,
      final Editable editText) {
    CsEditText editEmail;
    CsEditText editEmailRepeat;
    if (edited != this.emailEdit &&
        edited != this.emailRepeatEdit) {
      if (edited != this.passwordEdit &&
          edited != this.passwordRepeatEdit) {
        return;
      }

      editEmail = this.passwordEdit;
      editEmailRepeat = this.passwordRepeatEdit;
    } else {
      editEmail = this.emailEdit;
      editEmailRepeat = this.emailRepeatEdit;
    }

    this.highlightInvalid(editEmail, editEmailRepeat);
  }

  /**
   * Checks in two stages. A trimmed password shorter than 5 characters fails at once and shows the
   * secondary message without looking at other fields; for example, '  abc ' trims to 'abc' with
   * length 3. Otherwise the remaining checks run: matching passwords, a valid e-mail equal to its
   * repeat, and a non-empty first name, surname and login name. Company, phone and fax are not
   * checked here.
   */
  public final boolean validateForm() {
    String password = ViewUtil.getTrimmedText(this.passwordEdit);
    int epCount = StringUtils.lengthOrZero(password);
    ContentDialog dialog;
    if (epCount < 5) {
      // The dialog is shown only if at least one of its texts exists; otherwise the failure is
      // silent, though false is still returned.
      if (this.primaryActionList != null ||
          this.secondaryActionList != null) {
        dialog = new ContentDialog();
        if (this.primaryActionList != null) {
          dialog.titleText().set(this.primaryActionList);
        }
        if (this.secondaryActionList != null) {
          dialog.getMessageText().set(this.secondaryActionList);
        }
        dialog.withPositive().showIn(this.getContext(),
            null);
      }

      return false;
    } else {
      // Each check runs even after an earlier one fails, since &= does not short-circuit; only the
      // combined result is returned.
      boolean valid = true;
      boolean valid2 = StringUtils.equalsNullSafe(password,
          ViewUtil.getTrimmedText(this.passwordRepeatEdit));
      valid &= valid2;
      String email = ViewUtil.getTrimmedText(this.emailEdit);
      String emailRepeat = ViewUtil.getTrimmedText(this.emailRepeatEdit);
      // An invalid address fails even when both fields agree, and a valid one fails when the
      // repeat differs.
      boolean vEmail = UrlUtils.isValidEmail(email) &&
          StringUtils.equalsNullSafe(email,
              emailRepeat);
      valid &= vEmail;
      String firstName = ViewUtil.getTrimmedText(this.firstNameEdit);
      valid &= !StringUtils.isEmpty(firstName);
      String lastname = ViewUtil.getTrimmedText(this.surnameEdit);
      valid &= !StringUtils.isEmpty(lastname);
      String loginname = ViewUtil.getTrimmedText(this.loginNameEdit);
      valid &= !StringUtils.isEmpty(loginname);
      if (!valid) {
        // A dialog is built on any failure but shown only when a title or a tertiary message
        // exists.
        dialog = new ContentDialog();
        if (this.primaryActionList != null ||
            this.tertiaryActionList != null) {
          if (this.primaryActionList != null) {
            dialog.titleText().set(this.primaryActionList);
          }

          if (this.tertiaryActionList != null) {
            dialog.getMessageText().set(this.tertiaryActionList);
          }

          dialog.withPositive().showIn(this.getContext(),
              null);
        }
      }

      return valid;
    }
  }

  /**
   * Every argument is written on each call, so calling again replaces all display values and
   * dialog texts; a null argument hides the matching view.
   */
  public final void setValues(final String title, final String choice1,
                              final String choice2, final String companyHint,
                              String firstNameHint, String lastnameHint,
                              String phoneHint, String faxHint,
                              String emailHint, final String emailRepeatHint,
                              final String loginNameHint,
                              final String passwordHint,
                              final String passwordRepeatHint,
                              final StringOrResText primaryActionList,
                              final StringOrResText secondaryActionList,
                              final StringOrResText tertiaryActionList) {
    CsActionListSimple choiceList = this.choiceList;
    boolean haveChoices;
    // The choice list is filled and shown only when both choices are given; with either one
    // missing it is hidden and keeps its previous items.
    if (choiceList != null) {
      haveChoices = choice1 != null && choice2 != null;
      if (haveChoices) {
        choiceList.setItems(
            new String[] { choice1, choice2 });
      }

      ViewUtil.setVisible(this.choiceList, haveChoices);
    }
    setTextOrHide(this.titleView, title);
    setHintOrHide(this.companyEdit, companyHint);
    setHintOrHide(this.firstNameEdit, firstNameHint);
    setHintOrHide(this.surnameEdit, lastnameHint);
    setHintOrHide(this.phoneEdit, phoneHint);
    setHintOrHide(this.faxEdit, faxHint);
    setHintOrHide(this.emailEdit, emailHint);
    setHintOrHide(this.emailRepeatEdit, emailRepeatHint);
    setHintOrHide(this.loginNameEdit, loginNameHint);
    setHintOrHide(this.passwordEdit, passwordHint);
    setHintOrHide(this.passwordRepeatEdit,
        passwordRepeatHint);
    this.primaryActionList = primaryActionList;
    this.secondaryActionList = secondaryActionList;
    this.tertiaryActionList = tertiaryActionList;
  }

  /**
   * Copies the trimmed field values into the request: the login name as name, the password as
   * value, and the rest into its profile together with Language.current() and
   * CountryCode.current(). The mail flag is true only when the choice list exists and getSelected
   * returns 1. The request must not be null; either out-reference may be null and is then skipped.
   */
  public final void fillRegistration(UserProfile request, AtomicReference<String> nameRef,
      AtomicReference<String> passwordRef) {
    String loginname = ViewUtil.getTrimmedText(this.loginNameEdit);
    String password = ViewUtil.getTrimmedText(this.passwordEdit);
    request.setEmail(ViewUtil.getTrimmedText(this.emailEdit)).setName(loginname).setValue(password).getOrCreateProfile().setCompany(
            ViewUtil.getTrimmedText(this.companyEdit)).setFax(ViewUtil.getTrimmedText(this.faxEdit)).setMailFlag(
        this.choiceList != null && this.choiceList.getSelected() == 1).setFirstName(
            ViewUtil.getTrimmedText(this.firstNameEdit)).setLanguage(Language.current()).setPhone(ViewUtil.getTrimmedText(this.phoneEdit)).setRegion(
                CountryCode.current()).setSurname(ViewUtil.getTrimmedText(this.surnameEdit));
    if (nameRef != null) {
      nameRef.set(loginname);
    }

    if (passwordRef != null) {
      passwordRef.set(password);
    }
  }
}
