/*
 * Extends Writer so that each append returns the ChainWriter itself and calls can be chained; the
 * typed appends turn booleans, floating-point numbers and ints into text through MathUtils and
 * hand it to append(CharSequence), which Writer routes to the subclass's write methods.
 */
package app.util;

import java.io.IOException;
import java.io.Writer;

import app.util2.MathUtils;

/** A writer with Chain calls. */
public abstract class ChainWriter extends Writer {

  /**
   * Lets a value type describe how it writes itself onto a ChainWriter.
   */
  public interface Encoder<Data> {
    void write(ChainWriter writer, Data data) throws IOException;
  }

  protected ChainWriter() {
    super();
  }

  protected ChainWriter(final Object lock) {
    super(lock);
  }

  @Override
  public ChainWriter append(final char value) throws IOException {
    // The cast holds because Writer.append returns the writer it was called on.
    return (ChainWriter) super.append(value);
  }

  public ChainWriter appendBooleanPair(final boolean beforeSwap, final boolean beforeToggle
  ) throws IOException {
    final String text = MathUtils.booleanToString(beforeSwap, beforeToggle);
    return append(text);
  }

  @Override
  public ChainWriter append(final CharSequence csq) throws IOException {
    return (ChainWriter) super.append(csq);
  }

  @Override
  public ChainWriter append(final CharSequence csq, final int start, final int end) throws IOException {
    return (ChainWriter) super.append(csq, start, end);
  }

  /**
   * Flushes and closes through IoUtils, yet it still declares IOException.
   */
  public final void closeQuietly() throws IOException {
    IoUtils.flushAndCloseFlushable(this);
  }

  public ChainWriter appendDouble(final double value) throws IOException {
    final String text = MathUtils.doubleToString(value);
    return append(text);
  }

  public ChainWriter appendFloat(final float value) throws IOException {
    final String text = MathUtils.floatToString(value);
    return append(text);
  }

  public ChainWriter appendInt(final int value) throws IOException {
    final String text = MathUtils.intToString(value);
    return append(text);
  }

  /**
   * Unlike Writer.write(int), which writes one character, this writes the text form from
   * appendInt.
   */
  public ChainWriter writeInt(final int value) throws IOException {
    return appendInt(value);
  }
}
