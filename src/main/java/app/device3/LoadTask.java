/*
 * Runs a list of named commands one after another against a network source, feeds each response
 * into one JSON visitor, and returns a result built from it. getCommandNames supplies the
 * commands. Each command becomes a request whose URL is the source name followed by the command,
 * and isComplete decides whether the visitor's data counts as done. Failed or incomplete commands
 * are retried with a delay; the first command that runs out of tries ends the task with its
 * exception. produce takes the context and reader once and clears both fields, and release also
 * drops the reader.
 */
package app.device3;

import java.util.List;

import checks.Checks;
import app.callbacks.InstanceFactory;
import app.callbacks.TaskException;
import app.loader.CloseableStreamTask;
import app.loader.TextLoader;
import app.loader.ValueTask;
import app.util.Assertions;
import app.util.AppContext;
import app.util.JsonParser;
import app.util2.TaskThread;
import io.request.StreamRequest;
import lombok.SneakyThrows;

abstract class LoadTask<Reader extends JsonParser.Visitor, ResultType> extends ValueTask<TaskThread, ResultType>
{
  private AppContext loader;
  private Reader reader;
  private final NamedValue source;
  private final int retries;
  private final long delayMs;
  private final long maxDelayMs;
  private final boolean delayFirst;

  /**
   * maxDelayMs is raised to minDelayMs when smaller, so a retry wait is never shorter than the
   * first wait. Example: min 500 and max 200 give 500 for both.
   */
  LoadTask(AppContext context, NamedValue name, Reader reader, int retries, long minDelayMs, long maxDelayMs, boolean initial)
  {
    this.loader = context;
    this.source = name;
    this.retries = retries;
    this.delayMs = minDelayMs;
    this.maxDelayMs = Math.max(maxDelayMs, minDelayMs);
    this.delayFirst = initial;
    this.reader = reader;
  }

  /**
   * Builds a fresh stream request for each command; configure lets subclasses adjust it before the
   * URL is set and the handle bound. The embedded task is cleared in finally, so a failed run does
   * not leave it set.
   */
  private final void executeCommand(TaskThread thread, AppContext loader, Reader reader, String command) throws InterruptedException, TaskException
  {
    StreamRequest.StreamTask task = new StreamRequest.StreamTask(loader);
    this.configure(task);
    task.setUrl(this.source.getName() + command);
    this.source.getValue().bindTo(task);

    CloseableStreamTask streamTask = this.setEmbedded(StreamRequest.createUtf8(new TextLoader.DefaultTextLoader(new InstanceFactory.ClassOrInstanceFactory(reader)), task));
    try
    {
      streamTask.run2(thread);
    }
    finally
    {
      this.clearEmbedded();
    }
  }

  protected abstract List<String> getCommandNames(Reader reader);

  abstract ResultType getResult(Reader reader) ;

  /**
   * By default, any run without an exception counts as complete; subclasses override this to
   * demand more data.
   */
  boolean isComplete(Reader reader)
  {
    return true;
  }

  @Override
  protected final void release()
  {
    this.reader = null;
    super.release();
  }

  void configure(StreamRequest.StreamTask task)
  {
  }

  @Override
  @SneakyThrows
  protected final ResultType produce(TaskThread thread)
  {
    AppContext loader = this.loader;
    this.loader = null;
    Checks.requireNotNull(loader);
    Reader reader = this.reader;
    this.reader = null;
    Checks.requireNotNull(reader);

    // The list is consumed with remove(0), so getCommandNames must return a modifiable, non-empty
    // list.
    List<String> commands = this.getCommandNames(reader);
    thread.checkInterrupted();
    Checks.requireNotEmpty(commands);

    // When delayFirst is false, only the very first attempt runs at once; every later attempt,
    // including the first attempts of later commands, waits.
    boolean delayFirst = this.delayFirst;
    while (!commands.isEmpty() && !thread.isInterrupted())
    {
      boolean accepted = false;
      String command = commands.remove(0);
      Exception exception = null;

      // each command is retried until it succeeds or the retry limit is reached
      int attempt = 0;
      while (!accepted && !thread.isInterrupted())
      {
        if (delayFirst)
        {
          // The first attempt of a command waits delayMs and retries wait maxDelayMs. Example: 200
          // and 1000 give waits of 200, 1000, 1000.
          long delay = attempt > 0 ? this.maxDelayMs : this.delayMs;
          if (0 < delay)
          {
            if (Assertions.ENABLED)
              Assertions.expectSame(this, "sleep: " + delay + " ms");
            thread.sleepChunked(delay, 100L);
          }
          thread.checkInterrupted();
        }
        else
        {
          delayFirst = true;
        }

        try
        {
          this.executeCommand(thread, loader, reader, command);
          exception = null;
        }
        catch (Exception e)
        {
          exception = e;
        }

        // A command counts as done only if it raised nothing and the reader's data passes isComplete.
        if (exception == null && this.isComplete(reader))
        {
          accepted = true;
        }
        else
        {
          ++attempt;
          // With retries set to 3, a command is tried at most three times before the last
          // exception, or a TaskException for invalid data, is thrown.
          if (!(attempt < this.retries && !thread.isInterrupted()))
          {
            if (Assertions.ENABLED && attempt >= this.retries)
            {
              Assertions.expectNotSame(this, "request failed. try to reload data. (trial " + (attempt + 1) + "/" + this.retries + ")");
            }

            if (exception != null)
            {
              throw exception;
            }

            throw new TaskException("Invalid data for command: " + command);
          }
        }
      }
    }

    // An interrupt that stopped the loop is checked here before getResult is called.
    thread.checkInterrupted();
    return this.getResult(reader);
  }
}
