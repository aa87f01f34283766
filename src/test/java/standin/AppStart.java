// Test helper: the app started as Android starts it, and the screen a started intent names.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.res.IdRes;
import app.profile.ProfileStore;
import app.push.PushManager;
import app.settings.SettingsProvider;
import app.settings.VersionedSettings;
import app.util.IntentBuilder;
import de.zentedor.syr.connect.ui.activity.MainActivity;
import de.zentedor.tools.fcm.bll.FcmMessageHandler;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class AppStart {
  private AppStart() {
  }

  /**
   * A new process: what a previous test left in memory (the stored terms version, the settings read with
   * the device's features of then, the push registration and its handler) is read again from the app's files and settings.
   */
  public static void newProcess() throws ReflectiveOperationException {
    // Each class is cleared through its static field named "instance". A class without that field
    // throws NoSuchFieldException, and only the classes listed before it are cleared by then.
    for (Class<?> type : new Class<?>[] { VersionedSettings.class, SettingsProvider.class, ProfileStore.class, PushManager.class, FcmMessageHandler.class }) {
      final Field instance = type.getDeclaredField("instance");
      instance.setAccessible(true);
      // The receiver is ignored for a static field, so null clears the class-wide value.
      instance.set(null, null);
    }
  }

  /** Launches the launcher activity through the manifest's launcher intent. */
  public static MainActivity launch() {
    final Context context = RuntimeEnvironment.getApplication();
    // This is the same intent the home screen uses, so the manifest's launcher entry is what gets
    // started.
    final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
  }

  /** Takes the activity's next started intent: the reflected screen the intent carries, else its class; null for none. */
  public static String nextScreen(Activity from) {
    Screens.idle();
    final Intent intent = shadowOf(from).getNextStartedActivity();
    if (intent == null || intent.getComponent() == null) return null;
    // The app's reflected screens share their activity classes, so the screen name in this extra
    // tells them apart. Other activities fall back to their class name.
    final String item = new IntentBuilder(from, intent).getStringById(IdRes.reflectedItem);
    return item != null ? item : intent.getComponent().getClassName();
  }
}
