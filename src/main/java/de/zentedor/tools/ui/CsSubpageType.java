/*
 * Runs a subpage's loading work on a background thread. run calls execute, which marks the
 * instance busy, checks permissions before and after the subclass's doWork, and then, unless
 * cancelled or interrupted, notifies the completion listener. Results arrive through onResult,
 * which passes uncancelled ones to handleResult and clears the busy flag through the synchronized
 * finish. When waitForResult is set, execute polls that flag every 100 ms, keeping the thread
 * alive until a result is delivered. update runs the same work again on a fresh thread.
 */
package de.zentedor.tools.ui;

import android.content.Context;

import androidx.annotation.Keep;

import app.api.ApiLoader;
import app.callbacks.ThreadSafeContextHost;
import app.callbacks.ThreadSafeContextProvider;
import app.download.ResultListener;
import app.util.AppContext;
import app.util.DebugLog;
import app.util.PermissionUtils;

import java.util.List;

public abstract class CsSubpageType extends Thread implements ResultListener, ThreadSafeContextProvider, ThreadSafeContextHost {

  /**
   * Shared between the worker thread and the thread delivering results; the polling loop reads it
   * through the synchronized isBusy and finish clears it under the same lock.
   */
  protected boolean busy = false;
  private boolean cancelled = false;
  private boolean paused = false;
  private final Object initialData = null;
  private CompletionListener listener = null;
  private boolean waitForResult = false;

  private BaseSubpage<?> context;

  @Keep
  public CsSubpageType() {

  }

  /**
   * Only acts when the subclass returns a permission list; permissions with a request code of 0
   * are logged as a warning in debug builds.
   */
  private final void checkPermissions(boolean atEnd) {
    if (getPermissions(atEnd) != null) {
      if (getPermissionsRequestCode2() != 0)
        getContextHolder();
      else if (DebugLog.ENABLED)
        DebugLog.warn(this, "Permissions needed, but getPermissionsRequestCode() return 0!");
    }
  }

  private synchronized boolean isBusy() {
    return this.busy;
  }

  private void execute(Object initialData) {
    if (isCancelled())
      return;

    // When waiting for results, a run that finds the instance still busy skips doWork and only
    // waits for the earlier run's result.
    if (!this.waitForResult || !this.busy) {
      this.busy = true;

      checkPermissions(false);

      if (!isCancelled()) {
        doWork(initialData);

        checkPermissions(true);
      }
    }

    // Wait until a result has been delivered
    if (this.waitForResult) {
      while (this.isBusy()) {
        try {
          // recheck is busy in 100ms
          Thread.sleep(100);
        } catch (InterruptedException e) {
          // Catching the exception clears the current thread's interrupt status, so polling
          // continues until a result clears busy.
          DebugLog.exception(this, e, true);
        }
      }
    }
  }

  private synchronized void finish(boolean handled) {
    busy = false;
  }

  protected final void resetContext() {
    getContextHolder();
  }

  protected BaseSubpage<?> getContextHolder() {
    return this.context;
  }

  protected List<PermissionUtils.Permission> getPermissions(boolean afterLoad) {
    return null;
  }

  protected int getPermissionsRequestCode2() {
    return 0;
  }

  @Override
  public void onResult(Object result, boolean canceled) {
    // Results are only processed while waiting for them; a cancelled result still ends the wait
    // but skips handleResult.
    if (this.waitForResult) {
      if (result != null) {
        boolean isApi = result instanceof ApiLoader;
      }

      if (!canceled)
        handleResult(result);

      finish(canceled);
    }
  }

  protected boolean handleResult(Object result) {
    return false;
  }

  @Override
  public final Context getContext() {
    return this.getContextHolder();
  }

  @Override
  public final AppContext getThreadSafeContext() {
    getContextHolder();
    throw null;
  }

  /**
   * True after cancel or when this Thread object has been interrupted.
   */
  protected final boolean isCancelled() {
    return this.cancelled || this.isInterrupted();
  }

  protected abstract void doWork(Object initialData);

  /**
   * Runs the work again on a new thread and reports completion to the listener as the first run
   * did.
   */
  public final void update() {
    new Thread(this).start();
  }

  @Override
  public void run() {
    execute(initialData);

    // The listener is not called after a cancel or an interrupt, or when it is not set.
    if (!isCancelled() && this.listener != null)
      this.listener.onFinished(this);
  }

  public interface CompletionListener {
    void onFinished(CsSubpageType subpage);
  }
}
