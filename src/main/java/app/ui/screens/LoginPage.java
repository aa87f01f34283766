/*
 * Base for login subpages: it shows the stored credentials in a login view and runs three flows
 * through activity results. The login button opens a dialog to edit the login name, and
 * handleCopyResult stores the result. The register button saves the entered credentials and
 * launches a search subpage; if that succeeds, the activity finishes. startConfirmation launches
 * registration, and success shows a confirmation dialog. handleActivityResult checks the login,
 * copy and confirm codes in that order and stops at the first match, so subclasses should return
 * distinct codes.
 */
package app.ui.screens;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import app.order.RequestDocument;
import app.api.UserSession;
import app.callbacks.ThreadSafeContextHost;
import app.profile.ProfileStore;
import app.subpage.RegistrationSubpage;
import app.ui.ExtendedIntent;
import app.util.PluginScreen;
import app.util2.StringUtils;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiLoginView;
import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.ContentDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ManagedDialog;

import form.EditTextField;
import form.StyledTextField;

import resources2.StringIds;

public abstract class LoginPage
   extends UiReflectedSubpageActivityItem
   implements UiLoginView.LoginClickListener {

   @Override
   protected final boolean isSubpageEnabled() {
      return false;
   }

   /**
    * The second argument is compared with RESULT_OK, so the caller passes the result code there.
    * On success it reads the first dialog field, stores it as the login name with the password set
    * to null, and runs the callback. For a non-empty name it then installs a card request. A
    * missing dialog or field ends the call without changes.
    */
   public static final void handleCopyResult(final ThreadSafeContextHost host, final int requestCode, final ExtendedIntent data, final Runnable success) {
      if(requestCode == Activity.RESULT_OK) {
         final Context context = host.getContext();
         final ContentDialog dialog = (ContentDialog) ManagedDialog.restoreFrom(context, data);
         if(dialog != null) {
            final EditTextField field = dialog.getFieldAs(0, EditTextField.class);
            if(field != null) {
               final String login = field.getText().getText(context);
               ProfileStore.getInstanceFor(host).getLoginData()
                  .setLoginName(login)
                  .setPassword(context, null);

               if(success != null) {
                  success.run();
               }

               if(StringUtils.isNotEmpty(login)) {
                  new RequestDocument.CardRequest(login).toWrapper().installInto(context);
               }
            }
         }
      }
   }

   /**
    * Opens a dialog prefilled with the current login; its only field is index 0, which
    * handleCopyResult reads back.
    */
   public static final void showEditDialog(final Activity activity, final int requestCode, final String login) {
      final AlertDialogBase<ContentDialog> dialog = new ContentDialog();
      final StyledTextField<EditText, EditTextField> field = new EditTextField();
      field.getText().setText(login);
      dialog
         .withTitleRes(StringIds.login_edit_title)
         .setMessageRes(StringIds.login_edit_message)
         .withPositiveRes(StringIds.button_ok)
         .withNegativeRes(StringIds.button_cancel)
         .addField(field)
         .showForResult(activity, requestCode, DialogResult.drPositive);
   }

   protected abstract int getLayoutResId();

   protected abstract UiLoginView createLoginView();

   protected abstract int getCopyRequestCode();

   protected abstract int getLoginRequestCode();

   protected abstract int getConfirmRequestCode();

   protected abstract int getMessageResId();

   protected abstract boolean isKeepLoggedIn();

   private UiLoginView loginView;

   @Override
   protected void onCreate2(final PluginScreen pluginScreen) {
      super.onCreate2(pluginScreen);

      // The layout must be set before createLoginView, which builds the view from it.
      this.setContentLayout(this.getLayoutResId());

      this.loginView = this.createLoginView();

      this.loginView.setOnLoginClickListener(this);

      this.refreshLoginView();
   }

   /**
    * Fills the view from the saved login data, including the saved-password flag. It is called
    * again after each flow that can change that data.
    */
   protected final void refreshLoginView() {
      final UserSession.LoginData session = this.getAppState().getLoginData();
      this.loginView.setCredentials(session.getLoginName(), session.getPassword(this.getContext()), session.isPasswordSaved());
   }

   @Override
   public final void onLoginClick(final UiLoginView loginView) {
      LoginPage.showEditDialog(this.getActivity(), this.getCopyRequestCode(), loginView.getUsername());
   }

   @Override
   public final void onRegisterClick(final UiLoginView loginView) {
      // The entered credentials are stored before launching, so a later refresh shows them.
      this.getAppState()
         .getLoginData()
         .setLoginName(loginView.getUsername())
         .setPassword(this.getContext(), loginView.getPassword())
         .setPasswordSaved(loginView.isRememberChecked());

      final SearchSubpageItem.SearchArgs args = new SearchSubpageItem.SearchArgs().setFromSearch();
      // The keep-logged-in setting adds the link flag to the search arguments.
      if(this.isKeepLoggedIn()) {
         args.setFromLink();
      }
      args.launch(this.getActivity(), this.getLoginRequestCode());
   }

   protected final void startConfirmation() {
      RegistrationSubpage.startRegistration(this.getActivity(), this.getConfirmRequestCode(), this.getMessageResId());
   }

   @Override
   protected boolean handleActivityResult(final int requestCode, final int resultCode, final ExtendedIntent data) {
      if(requestCode == this.getLoginRequestCode()) {
         // Success closes the whole activity; any other result reloads the view from the stored
         // data.
         if(resultCode == Activity.RESULT_OK) {
            this.finishActivity();
         }
         else {
            this.refreshLoginView();
         }
         return true;
      }

      if(requestCode == this.getCopyRequestCode()) {
         // refreshLoginView is the callback, so the view shows the new name right after it is
         // stored.
         LoginPage.handleCopyResult(this, resultCode, data, this::refreshLoginView);
         return true;
      }

      if(requestCode == this.getConfirmRequestCode()) {
         if(resultCode == Activity.RESULT_OK) {
            // On success the view is refreshed and a confirmation dialog is built; other results
            // are consumed without action.
            this.refreshLoginView();

            new ContentDialog()
               .withTitleRes(StringIds.confirm_done_title)
               .setMessageRes(StringIds.confirm_done_message)
               .withPositiveRes(StringIds.button_ok)
               .detachFromManager(this.getContext());
         }
         return true;
      }

      // Request codes not handled here go to the base class.
      return super.handleActivityResult(requestCode, resultCode, data);
   }
}
