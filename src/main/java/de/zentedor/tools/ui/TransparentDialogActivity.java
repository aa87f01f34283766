/*
 * Hosts a ManagedDialog inside a transparent Activity. The static helpers store the dialog into a
 * launch intent, choosing the low-transparency variant for themed dialogs, and start it with or
 * without a request code. onCreate2 reads the dialog back, prepares it and restores its saved
 * fields; onStart2 shows it with this Activity as the result listener. onDialogResult records the
 * result and finishes, and onFinish2 notifies the dialog's own listener and turns the result into
 * the Activity's result code and data.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;

import theme.ThemeStyle;
import app.ui.ElementIdState;
import app.ui.ExtendedIntent;
import app.util.BundleState;
import app.util.IntentBuilder;
import app.util.PluginScreen;

public final class TransparentDialogActivity extends CsBaseActivity implements DialogResultListener {
    /**
     * Key under which the dialog's fields are saved and restored across state saves.
     */
    private static final String DIALOG_TAG = TransparentDialogActivity.class.getSimpleName() + "_d";

    static final IntentBuilder createTransitionOptions(Context context, ManagedDialog<?> dialog) {
        final IntentBuilder builder;
        if (dialog.isThemed()) {
            builder = CsReflectedActivity.SimpleActivity.OsLowTransparent.createLowTransparentIntent(context, TransparentDialogActivity.class);
        } else {
            builder = CsReflectedActivity.SimpleActivity.OsTransparent.createTransparentIntent(context, TransparentDialogActivity.class);
        }
        // The dialog is saved into the intent; onCreate2 expects to find it under "dialog".
        dialog.saveInstance(builder);
        return builder;
    }

    static final void showDialogForResult(Activity activity, int requestCode, ManagedDialog<?> dialog, ElementIdState state) {
        CsBaseActivity.launchForResultWith(activity, requestCode, createTransitionOptions(activity, dialog), state);
    }

    static final void showDialog(Context context, ManagedDialog<?> dialog) {
        BaseActivity.launchWith(context, createTransitionOptions(context, dialog));
    }

    private ManagedDialog<?> dialogFragment = null;
    /**
     * Cancel is the default, so finishing without onDialogResult, or without a dialog, reports
     * cancel.
     */
    private DialogResult dialogResult = DialogResult.drCancel;

    @Override
    protected final void onCreate2(PluginScreen screen) {
        super.onCreate2(screen);
        // Without a dialog in the host state, the Activity finishes at once.
        if ((dialogFragment = (ManagedDialog<?>) getLifecycleHost().getParcelable("dialog")) != null) {
            dialogFragment.noTheme();
            // The second argument is true only when restoring from a saved screen.
            dialogFragment.prepareDialog(getContext(), screen != null);
            if (screen != null) {
                dialogFragment.restoreFields(screen, DIALOG_TAG);
            }
        } else {
            finishActivity();
        }
    }

    @Override
    protected final void onDestroy2() {
        if (dialogFragment != null) {
            dialogFragment.onReset();
        }
        super.onDestroy2();
    }

    @Override
    protected final boolean handleBackPressed() {
        // isSavingEnabled switches off the transition animation and returns true.
        return isSavingEnabled();
    }

    @Override
    protected final void onFinish2() {
        if (dialogFragment != null) {
            // The dialog's listener is told before the Activity result is set.
            dialogFragment.notifyListener(getActivity(), dialogResult);
        }

        int code;
        final ExtendedIntent data;
        // A result is set only while the Activity is alive; without a dialog the data stays empty
        // and the code is cancel.
        if (isActivityAlive()) {
            data = ExtendedIntent.createEmpty();
            if (dialogFragment != null) {
                code = dialogResult.getCode();
                // The dialog is marked detached before it writes its result into the intent.
                dialogFragment.setDetached(true);
                dialogFragment.storeResult(data, dialogResult);
            } else {
                code = DialogResult.drCancel.getCode();
            }
            setResultWithData(code, data);
        }
        super.onFinish2();
    }

    @Override
    protected final void onSaveState(BundleState state) {
        super.onSaveState(state);
        if (dialogFragment != null) {
            dialogFragment.saveFields(state, DIALOG_TAG);
        }
    }

    @Override
    protected final void onStart2() {
        super.onStart2();
        if (dialogFragment != null) {
            dialogFragment.showInTheme(getContext(), 0, this);
        }
    }

    @Override
    protected final boolean isSavingEnabled() {
        //This removes transition animations
        getActivity().overridePendingTransition(0, 0);
        return true;
    }

    @Override
    protected final ThemeStyle createDelegate() {
        return ThemeStyle.getDefault();
    }

    @Override
    public final void onDialogResult(ManagedDialog<?> dialog, DialogResult result) {
        // onFinish2 reads this value when the Activity finishes.
        dialogResult = result;
        finishActivity();
    }
}
