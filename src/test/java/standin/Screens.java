// Test helper: starts the activities the app asks for, as Android would, taps and types in them and hands results back.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public final class Screens {
  private Screens() {
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Creates, starts and shows the activity the intent names; a caller makes it a started-for-result one. */
  public static Activity start(Intent intent, Activity caller) throws ClassNotFoundException {
    final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
    if (caller != null) shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
    final Activity activity = controller.setup().visible().get();
    idle();
    return activity;
  }

  public static Activity start(Intent intent) throws ClassNotFoundException {
    return start(intent, null);
  }

  /** A copy of the intent that went through a parcel, as Android hands intents over. */
  public static Intent viaParcel(final Intent intent) {
    final Parcel parcel = Parcel.obtain();
    try {
      intent.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      return Intent.CREATOR.createFromParcel(parcel);
    } finally {
      parcel.recycle();
    }
  }

  /** The activity that the given one started last. */
  public static Activity next(Activity from) throws ClassNotFoundException {
    return start(nextIntent(from), null);
  }

  /** Like next; an activity started for a result also gets its caller, as Android gives it. */
  public static Activity nextForResult(Activity from) throws ClassNotFoundException {
    final boolean waits = waitsForResult(from);
    final int requestCode = waits ? shadowOf(from).peekNextStartedActivityForResult().requestCode : -1;
    final Activity next = start(nextIntent(from), waits ? from : null);
    if (waits) requestCodes.put(next, requestCode);
    return next;
  }

  /** The request codes of the activities started by nextForResult for a result. */
  private static final Map<Activity, Integer> requestCodes = new WeakHashMap<>();

  private static boolean waitsForResult(Activity from) {
    final ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
    return (forResult != null) && (forResult.intent == shadowOf(from).peekNextStartedActivity());
  }

  /** The intent of the activity started last (taken off the list of started activities). */
  public static Intent nextIntent(Activity from) {
    if (waitsForResult(from)) shadowOf(from).getNextStartedActivityForResult();
    final Intent intent = shadowOf(from).getNextStartedActivity();
    if (intent == null) throw new AssertionError(from.getLocalClassName() + " started nothing");
    return intent;
  }

  /** The first shown view whose text is the given one. */
  public static View withText(View root, CharSequence text) {
    if (root.getVisibility() != View.VISIBLE) return null;
    if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) return root;
    if (root instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        final View found = withText(((ViewGroup) root).getChildAt(i), text);
        if (found != null) return found;
      }
    return null;
  }

  /** Taps the view, or the nearest parent that reacts to taps; in a list, taps the list entry. */
  public static void tap(View view) {
    View target = view;
    while (target != null && !target.isClickable()) {
      final ViewParent parent = target.getParent();
      if (parent instanceof AdapterView) {
        final AdapterView<?> list = (AdapterView<?>) parent;
        final int position = list.getPositionForView(target);
        list.performItemClick(target, position, list.getItemIdAtPosition(position));
        idle();
        return;
      }
      target = (parent instanceof View) ? (View) parent : null;
    }
    if (target == null) throw new AssertionError("nothing to tap at " + view);
    target.performClick();
    idle();
  }

  public static void tapText(Activity activity, CharSequence text) {
    final View view = withText(activity.getWindow().getDecorView(), text);
    if (view == null) throw new AssertionError("no \"" + text + "\" on " + activity.getLocalClassName());
    tap(view);
  }

  /** Types into a field and leaves it, which commits the value. */
  public static void type(View field, String text) {
    field.requestFocus();
    ((TextView) field).setText(text);
    field.clearFocus();
    idle();
  }

  /** Lets the main looper and the app's worker threads run until the condition holds (at most 10 s). */
  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      Thread.sleep(25);
      idle();
    }
    if (!condition.getAsBoolean()) throw new AssertionError("timed out");
  }

  /** Hands the result of a finished activity back to the one that started it. */
  public static void returnTo(Activity parent, Activity child) {
    if (!child.isFinishing()) throw new AssertionError(child.getLocalClassName() + " did not finish");
    // receiveResult finds the request code by the intent, which the app's reflected screens share
    final Integer requestCode = requestCodes.remove(child);
    if (requestCode != null) shadowOf(parent).internalCallDispatchActivityResult(null, requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    else shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    idle();
  }
}
