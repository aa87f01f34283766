package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import de.zentedor.syr.connect.R;
import de.zentedor.syr.connect.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AppStart;
import standin.Screens;

/** J2: the terms of use are asked on the first connect; the accepted version is stored and not asked again. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseTest {
    /**
     * The screen expected once the terms are accepted, compared by class name.
     */
    private static final String LOGIN = "app.ui.screens.ReflectedSubpageFragment";

    @Before
    public void firstStart() throws Exception {
        // Resets process state. Stored settings survive it, as the second half of the accept test
        // relies on.
        AppStart.newProcess();
    }

    /** Taps connect on the main page and answers the terms dialog; returns the dialog's screen. */
    private static Activity answerTerms(MainActivity main, int button) throws Exception {
        Screens.tap(main.findViewById(R.id.mainpage_button0_info));
        Activity host = Screens.next(main);
        // The terms dialog is the latest one shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        return host;
    }

    @Test
    public void acceptedVersionIsStoredAndNotAskedAgain() throws Exception {
        Activity terms = answerTerms(AppStart.launch(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LOGIN, AppStart.nextScreen(terms));

        AppStart.newProcess();
        MainActivity main = AppStart.launch();
        Screens.tap(main.findViewById(R.id.mainpage_button0_info));
        // No dialog is answered here: the login follows directly because the accepted version was
        // stored.
        assertEquals(LOGIN, AppStart.nextScreen(main));
    }

    @Test
    public void declinedTermsAreAskedAgain() throws Exception {
        MainActivity main = AppStart.launch();
        // Declining opens nothing, and the next connect must show the dialog again, which
        // answerTerms asserts.
        assertNull(AppStart.nextScreen(answerTerms(main, AlertDialog.BUTTON_NEGATIVE)));
        answerTerms(main, AlertDialog.BUTTON_POSITIVE);
    }
}
