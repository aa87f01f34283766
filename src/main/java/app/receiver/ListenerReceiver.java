/*
 * Base broadcast receiver that stores a listener on register and registers itself through
 * AppContext with the subclass's filter and worker thread. It then hands every broadcast that has
 * a non-null context and intent to handleIntent, together with that listener.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;

import app.util.AppContext;
import app.util.Assertions;

public abstract class ListenerReceiver<ListenerType> extends BroadcastReceiver {
  // Fields
  private ListenerType listener;

  // Constructor
  public ListenerReceiver() {
    super();
    listener = null;
  }

  // Static methods
  public static final void unregisterFrom(ListenerReceiver<?> receiver, AppContext activity) {
    if (receiver != null) receiver.unregister(activity);
  }

  // Abstract methods
  protected abstract IntentFilter getIntentFilter();
  protected abstract void handleIntent(Context context, Intent intent, ListenerType listener);

  // Public methods
  public final void register(AppContext activity, ListenerType listener,
      HandlerThread workerThread) {
    if (Assertions.ENABLED)
      Assertions.expectSame(this, "registerReceiverInWorkerThread");
    // Set before registering, so the first broadcast already sees it.
    this.listener = listener;
    activity.registerOn(this, getIntentFilter(), workerThread);
  }

  public final void unregister(AppContext activity) {
    if (Assertions.ENABLED)
      Assertions.expectSame(this, "unregisterReceiver");
    // Cleared first; a broadcast still arriving afterwards reaches handleIntent with a null
    // listener.
    listener = null;
    activity.unregister(this);
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (context != null && intent != null)
      handleIntent(context, intent, listener);
  }
}
