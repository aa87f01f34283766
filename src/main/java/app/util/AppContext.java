/*
 * Wraps the application context taken from whatever context is passed in, and serves boolean,
 * integer and string resources through ContextUtils and StringUtils with fallback values. It also
 * registers and unregisters broadcast receivers whose callbacks run on a given HandlerThread, and
 * it returns itself as its own thread-safe context.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;

import app.callbacks.ThreadSafeContextHost;
import app.util2.StringUtils;
import app.util2.TaskThread;

public final class AppContext implements ThreadSafeContextHost {

  public AppContext(final Context context) {
    this.appContext = context.getApplicationContext();
  }
  private final Context appContext;
  public final Context getAppContext() {
    return appContext;
  }
  public final boolean isEnabled(final int id) {
    return this.isEnabled(id, false);
  }
  public final boolean isEnabled(final int id, final boolean which) {
    return ContextUtils.getBooleanResourceOr(appContext, id, which);
  }
  public final int getValue(final int id, final int which) {
    return ContextUtils.getIntegerResourceOr(appContext, id, which);
  }
  public final String getString(final int id) {
    return StringUtils.getResourceStringOrEmpty(appContext, id);
  }
  public final Intent registerOn(
    final BroadcastReceiver r, final IntentFilter filter, final HandlerThread hThread) {
    // Registration happens only when TaskThread gives back a handler; otherwise nothing is
    // registered and null is returned. The null permission argument means senders need no
    // permission, and onReceive runs on the handler's thread.
    final Handler handler = TaskThread.createHandler(hThread);
    return handler != null ?
      appContext.registerReceiver(r, filter, null, handler) :
        null;
  }

  @Override
  public final Context getContext() {
    return this.getAppContext();
  }

  @Override
  public final AppContext getThreadSafeContext() {
    return this;
  }

  public final void unregister(final BroadcastReceiver receiver) {
    appContext.unregisterReceiver(receiver);
  }
}
