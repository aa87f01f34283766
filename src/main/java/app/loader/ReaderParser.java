/*
 * Turns a Reader into an Output by configuring an XmlPullReader.Builder and handing it to a
 * subclass's parseInto step. load wires the reader, applies strictness and, only when assertions
 * are enabled, the stored parse flags. It then returns the same output object it was given, so
 * results come from parseInto filling that object. CheckedParser is the concrete form whose
 * outputs are tag listeners; it parses for an error and turns a reported error into a thrown
 * TaskException.
 */
package app.loader;

import app.callbacks.InstanceFactory;
import app.callbacks.TaskException;
import dordetia.ApiCaller;
import app.download.MimeTypes;
import app.listener.IndexProvider;
import app.util.Assertions;
import app.util.XmlPullReader;
import execution.Operation;

import java.io.Reader;

public abstract class ReaderParser<CallerType extends ApiCaller, Output>
    extends ReaderTask.ReaderTaskBase<CallerType, Output>
    implements IndexProvider {
  private boolean relaxed;
  private int parseFlags;

  public static final class CheckedParser<CallerType extends ApiCaller, Output extends XmlPullReader.TagListener>
      extends ReaderParser<CallerType, Output> {
    public CheckedParser(final Output output) {
      this(new InstanceFactory.ClassOrInstanceFactory<>(output));
    }

    public CheckedParser(
        final InstanceFactory<? extends Output, ? super Object> outputFactory) {
      super(outputFactory);
    }

    @Override
    protected final void parseInto(final CallerType callerType,
        final XmlPullReader.Builder builder, final Output output) {
      try {
        // The output itself is the listener fed by the parse; a non-null return is a failure,
        // while null lets the method return normally.
        final Exception exc = builder.parseForError(output, true);
        if (exc != null) {
          // Thrown inside the try, so the catch below passes it on unchanged.
          throw new TaskException(exc).markRemovable();
        }
      } catch (Throwable thrown) {
        // Rethrows the TaskException or any other failure unchanged, checked ones included,
        // despite the missing throws clause.
        throw sneakyThrow(thrown);
      }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
        final Throwable thrown) throws T {
      // The cast to T is erased at runtime, so nothing is checked and the throwable leaves as it
      // is; the RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T) thrown;
    }
  }

  protected ReaderParser(
      final Operation.CloseableOperation<? super CallerType, ? super Reader, ? extends Output> loaderTask) {
    super(loaderTask);
    this.relaxed = false;
    this.parseFlags = 13;
  }

  protected ReaderParser(
      final InstanceFactory<? extends Output, ? super Object> outputFactory) {
    this(new LoaderHolderTask.SuppliedLoaderTask.ConstantLoaderTask<>(outputFactory));
  }

  @Override
  public final int[] getIndices() {
    // Returns the shared array itself, not a copy.
    return MimeTypes.commonTypeCodes;
  }

  protected abstract void parseInto(CallerType callerType, XmlPullReader.Builder builder,
      Output output);

  protected Output load(final CallerType callerType,
      final Reader reader,
      final Output output) {
    final XmlPullReader.Builder builder = new XmlPullReader.Builder();
    builder.setReader(reader);
    if (this.relaxed) {
      builder.setStrictMode(false);
    }
    if (Assertions.ENABLED) {
      builder.setOptions(this.parseFlags);
    }
    parseInto(callerType, builder, output);
    return output;
  }
}
