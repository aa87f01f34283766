package de.zentedor.syr.connect.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.zentedor.syr.connect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AppStart;
import standin.Screens;

/** J1: every configured main page button and menu item opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MainpageMenuTest {

    @Before
    public void firstStart() throws Exception {
        // Each test starts from a fresh process, so no state from an earlier test carries over.
        AppStart.newProcess();
    }

    @Test
    public void buttonsAndMenuItemsOpenTheirScreens() throws Exception {
        // With a camera present, the QR button and menu item are shown. The second test covers
        // their absence.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = AppStart.launch();
        List<String> opened = new ArrayList<>();
        for (int button : new int[] { R.id.mainpage_button0_info, R.id.mainpage_button1_info, R.id.mainpage_button2_info }) {
            Screens.tap(main.findViewById(button));
            opened.add(AppStart.nextScreen(main));
        }
        // Expected in the order of the three buttons tapped above.
        assertEquals(Arrays.asList("de.zentedor.tools.ui.TransparentDialogActivity", "de.zentedor.tools.ui.IntentPermissionActivity",
                "app.connect.subpage.ConnectSubpageItem"), opened);

        Screens.tap(main.findViewById(R.id.iv_menu));
        Activity menu = Screens.next(main);
        RecyclerView items = menu.findViewById(R.id.rv_menu);
        opened.clear();
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            // Tapping an item leaves the menu, so from the second item on the menu is opened again
            // from its own intent.
            if (i > 0) {
                menu = Screens.start(menu.getIntent());
                items = menu.findViewById(R.id.rv_menu);
            }
            // findViewByPosition gives null for items not laid out. The h800dp qualifier keeps
            // every item on screen.
            View item = items.getLayoutManager().findViewByPosition(i);
            Screens.tap(item);
            opened.add(((TextView) item).getText() + ": " + AppStart.nextScreen(menu));
        }
        // The first item opens no new screen, so it is recorded as null.
        assertEquals(Arrays.asList("Main page: null", "Connect: de.zentedor.tools.ui.TransparentDialogActivity",
                "QR code scanner: de.zentedor.tools.ui.IntentPermissionActivity", "Bonus programme: app.connect.subpage.ConnectSubpageItem",
                "Website: app.ads.UrlOpener$WebPage", "Dealer map: app.subpage.ItemListSubpage", "Contacts: app.subpage.ContactsSubpage",
                "Investigation sheets: app.subpage.ButtonsSubpage", "Privacy and terms: de.zentedor.tools.ui.TransparentDialogActivity"), opened);
    }

    @Test
    public void withoutCameraTheQrButtonAndMenuItemAreHidden() throws Exception {
        MainActivity main = AppStart.launch();
        assertTrue(main.findViewById(R.id.mainpage_button1).getVisibility() != View.VISIBLE);
        Screens.tap(main.findViewById(R.id.iv_menu));
        Activity menu = Screens.next(main);
        assertNull(Screens.withText(menu.getWindow().getDecorView(), "QR code scanner"));
        // Eight items, one fewer than the nine listed with a camera.
        assertEquals(8, ((RecyclerView) menu.findViewById(R.id.rv_menu)).getAdapter().getItemCount());
    }
}
