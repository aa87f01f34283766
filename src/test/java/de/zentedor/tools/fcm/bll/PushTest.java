package de.zentedor.tools.fcm.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import app.util.IntentBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import de.zentedor.syr.connect.R;
import de.zentedor.syr.connect.ui.activity.MainActivity;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AppStart;
import standin.CloudLogin;
import standin.PushServer;
import standin.Screens;

/** J13: the push registration with the push server and incoming messages shown as notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new process: the app reads its push registration from its own files and attaches its handler to it. */
    @Before
    public void processStarts() throws Exception {
        AppStart.newProcess();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // granted at install on a device
    }

    @Test
    public void tokenRegisteredUserAttachedAndDetachedMessageOpensMainActivity() throws Exception {
        final PushServer server = PushServer.start();
        // the process start creates the provider; it asks for the token and enqueues the job that sends it
        Robolectric.setupContentProvider(CsFcmInitProvider.class);
        // Lets the token request and the job enqueue run.
        Screens.idle();
        // The job must be pending under id 1001 before its work is run by hand below.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1001));
        // Robolectric's JobScheduler only keeps the job; its work (the token) runs here as the system runs it
        final IntentBuilder work = new IntentBuilder(app, CsFcmJobIntentService.class);
        // The token goes to the job under the key "fcm", as the scheduled job would carry it.
        work.putString("fcm", FirebaseMessaging.getInstance().getToken().getResult());
        Robolectric.buildService(CsFcmJobIntentService.class).create().get().onHandleWork(work.build());

        final Activity projects = CloudLogin.logIn();
        final MainActivity main = AppStart.launch();
        // The handler must be attached to the main screen before the push menu item is used.
        await(() -> FcmMessageHandler.isHandled(main), 10);
        Screens.tap(main.findViewById(R.id.iv_menu));
        final Activity menu = Screens.next(main);
        Screens.tapText(menu, app.getString(R.string.fcmMenuItem));
        Screens.next(menu);
        // Confirms the dialog shown on enabling push messages.
        CloudLogin.answer(DialogInterface.BUTTON_POSITIVE);
        // the registration thread waits 30 s before it sends
        await(() -> server.clients().size() == 1 && server.clients().get(0).has("usr"), 45);
        final JSONObject client = server.clients().get(0);
        // The registration must carry the logged-in account's token as the user.
        assertEquals(CloudLogin.account().token, client.getString("usr"));
        assertEquals("[\"news\"]", client.getJSONArray("chn").toString());
        assertEquals("Android", client.getString("pf"));

        Screens.tap(projects.findViewById(R.id.filterButton));
        final Activity logout = Screens.nextForResult(projects);
        CloudLogin.answer(DialogInterface.BUTTON_POSITIVE);
        Screens.returnTo(projects, logout);
        // optString gives "" for a missing key, so a removed user and an emptied user both count
        // as detached.
        await(() -> server.clients().get(0).optString("usr").isEmpty(), 45);

        // The picture is fetched from the push server, and its width must be 128.
        final Notification shown = deliver(1, "csT", "Salt low", "csB", "Refill the salt", "csP", PushServer.URL + "/img/128x64.png").get(0);
        assertEquals("Salt low", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Refill the salt", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(128, ((Bitmap) shown.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        // Tapping the notification must start MainActivity. The intent is then actually started,
        // so the app handles it.
        shown.contentIntent.send();
        final Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        Screens.start(opened);
    }

    @Test
    public void dataKeysComeBeforeTheNotificationPartWhichStandsInForMissingOnes() throws Exception {
        // csT outranks notification.title. notification.body fills in for the missing csB. csN
        // "news" selects the channel syr_connect_news.
        Notification shown = deliver(1, "csN", "news", "csT", "Filter", "notification.title", "Ignored", "notification.body", "Change it").get(0);
        assertEquals("Filter", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Change it", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("syr_connect_news", shown.getChannelId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    }

    @Test
    public void messageWithoutTextOrMarkedHiddenOrIgnoredShowsNothing() throws Exception {
        // Each call expects no notification: two messages carry no title or text, and csF values 1
        // and 2 each suppress display.
        deliver(0, "message_id", "m1");
        deliver(0, "message_id", "m2", "csN", "news");
        deliver(0, "csT", "Hidden", "csB", "text", "csF", "1");
        deliver(0, "csT", "Ignored", "csB", "text", "csF", "2");
    }

    /** Delivers a message to the messaging service as FCM does; returns the notifications once there are as many as expected. */
    private List<Notification> deliver(int expected, String... keysAndValues) throws InterruptedException {
        final Intent message = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        // Arguments come in key and value pairs, so their count must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        final CsFcmMessagingService service = Robolectric.buildService(CsFcmMessagingService.class, message).create().startCommand(0, 1).get();
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Waits for the service to stop itself. The exact count is then asserted, so extra
        // notifications fail the test; with 0 expected only the stop is awaited.
        await(() -> shadowOf(service).isStoppedBySelf() && shadowOf(manager).size() >= expected, 10);
        assertEquals(expected, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications();
    }

    private static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Polls every 100 ms and idles the main looper between polls, so work posted to it can
        // progress. Passing the time limit raises an AssertionError.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Screens.idle();
        }
    }
}
