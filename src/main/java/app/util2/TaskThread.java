/*
 * Base thread that keeps a list of interrupt handlers and calls each one once when the thread is
 * first interrupted. After that, a stopped flag makes isInterrupted report true for good, and
 * addTask refuses new handlers. Sleeps can be split into short chunks so an interrupted thread
 * wakes within one chunk.
 */
package app.util2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.callbacks.ThreadInterruptHandler;

import app.util.Assertions;

import dordetia.ApiCaller;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskThread extends Thread implements ApiCaller
{
  private boolean stopped = false;
  private List<ThreadInterruptHandler> pendingTasks;

  /**
   * Handlers run outside the lock, so they may call addTask or removeTask. The second pass sets
   * stopped and collects handlers added during the first pass. After it, addTask adds nothing
   * more, and a later call does nothing.
   */
  private final void drainPending()
  {
    List<ThreadInterruptHandler> tasksToRemove;
    synchronized (this)
    {
      if(stopped)
        tasksToRemove = null;
      else
      {
        tasksToRemove = pendingTasks;
        pendingTasks = null;
      }
    }
    if(tasksToRemove != null)
      while(tasksToRemove.size() > 0)
        tasksToRemove.remove(0).interruptThread(this);
    synchronized (this)
    {
      if(stopped)
        tasksToRemove = null;
      else
      {
        stopped = true;
        tasksToRemove = pendingTasks;
        pendingTasks = null;
      }
    }
    if(tasksToRemove != null)
      while(tasksToRemove.size() > 0)
        tasksToRemove.remove(0).interruptThread(this);
  }

  /**
   * For example, 1000 ms in 300 ms chunks leaves a rest of 100 and 3 loops, so the thread sleeps
   * 300 three times, checking for interruption after each, and then 100. With an interval of zero
   * or less, or one at least as long as the total, it sleeps once.
   */
  public static final void sleepInChunks(Thread thread, long sleepTimeMs, long sleepIntervalMs)
  {
    if((sleepTimeMs > 0) && (!thread.isInterrupted()))
    {
      if((sleepTimeMs > sleepIntervalMs) && (sleepIntervalMs > 0))
      {
        long rest = sleepTimeMs % sleepIntervalMs;
        long loop = (sleepTimeMs - rest) / sleepIntervalMs;
        while(loop > 0)
        {
          sleepMillis(sleepIntervalMs);
          loop--;
          if(thread.isInterrupted())
            return;
        }
        if(rest > 0)
          sleepMillis(rest);
      }
      else
        sleepMillis(sleepTimeMs);
    }
  }

  /**
   * The InterruptedException is reported, not rethrown. Thread.sleep clears the interrupt status
   * when it throws, so callers rely on isInterrupted, which for a TaskThread stays true through
   * the stopped flag.
   */
  protected static final void sleepMillis(long millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
      Assertions.expectFlag(TaskThread.class, e, false);
    }
  }

  /**
   * Returns null when the HandlerThread gives no looper, for example before it is started.
   */
  public static final Handler createHandler(HandlerThread thread)
  {
    Looper looper = thread.getLooper();
    return looper == null ? null : new Handler(looper);
  }

  public final synchronized void removeTask(ThreadInterruptHandler handler)
  {
    if(pendingTasks != null)
      pendingTasks.remove(handler);
  }

  public final void sleepFor(long millis)
  {
    sleepChunked(millis, 300L);
  }

  public final void sleepChunked(long millis, long intervalMs)
  {
    sleepInChunks(this, millis, intervalMs);
  }

  /**
   * Exceptions from interrupt are reported to Assertions instead of being thrown to the caller.
   */
  public final void stopThread()
  {
    try
    {
      interrupt();
    }
    catch(Exception e)
    {
      Assertions.expectFlag(this, e, true);
    }
  }

  /**
   * Runs before a thread starts its work; the work does not start on a thread that is already
   * interrupted.
   */
  protected void beforeRun() throws InterruptedException
  {
    checkInterrupted();
  }

  @Override
  public final void checkInterrupted() throws InterruptedException
  {
    ApiCaller.DefaultImpls.checkInterrupted(this);
  }

  /**
   * Points in long work where an interrupted caller stops with InterruptedException.
   */
  public static final class Checkpoint
  {
    public static final void check(ApiCaller caller) throws InterruptedException
    {
      ApiCaller.Guard.check(caller);
    }
  }

  @Override
  public void interrupt()
  {
    // Only the first interrupt runs the handlers. Afterwards stopped is true, so isInterrupted
    // already answers true.
    if(!isInterrupted())
    {
      drainPending();
      super.interrupt();
    }
  }

  @Override
  public boolean isInterrupted()
  {
    return super.isInterrupted() || stopped;
  }

  /**
   * Duplicates are ignored, and a task added after the thread was stopped is dropped without
   * running.
   */
  public final synchronized void addTask(ThreadInterruptHandler task)
  {
    if(!stopped)
    {
      if(this.pendingTasks == null)
        this.pendingTasks = new ArrayList<>();
      if(!this.pendingTasks.contains(task))
        this.pendingTasks.add(task);
    }
  }

  @Override
  public final Thread getCurrentThread()
  {
    return this;
  }
}
