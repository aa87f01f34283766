/*
 * Specializes XmlReaderBase for XmlPullParser. The Builder holds one input, a ready parser, a
 * Reader or an InputStream, opens a parser from it in openParser, and createReader wraps that
 * parser and the flags in an XmlPullReader whose ParserHolder forwards attribute selection.
 */
package app.util;

import android.content.Context;

import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

public final class XmlPullReader extends //
    XmlReaderBase<
        XmlPullReader,
        XmlPullParser,
        XmlPullReader.ParserHolder> {

  public interface TagListener extends NodeListener<XmlPullReader> {

  }

  public interface ElementListener<E> extends XmlReaderBase.ElementListener<XmlPullReader, E> {

  }

  /**
   * Internal object for wrapping a {@link XmlPullParser}:
   */
  public static final class ParserHolder
      extends AbstractValue<AttributeSource<XmlPullParser>>
      implements AttributeIndexListener {

    /**
     * Wraps the parser in an AttributeSource; selectAttribute passes the index straight to it.
     */
    ParserHolder(final XmlPullParser pParser) {
      super(new AttributeSource<XmlPullParser>(pParser));
    }

    @Override
    public final void selectAttribute(final int pIndex) {
      getInner().selectAttribute(pIndex);
    }
  }

  public static final class Builder extends ReaderBuilder //
      <
          Builder,
          XmlPullParser,
          XmlPullReader> {

    private XmlPullParser parser = null;
    private InputStream stream = null;
    private Reader reader = null;

    @Override
    protected final void release() {
      // The parser is only dropped, not closed, while stream and reader are closed and then nulled
      // so a closed input is not handed out again.
      parser = null;
      IoUtils.closeQuietly(stream);
      IoUtils.closeQuietly(reader);
      stream = null;
      reader = null;
    }

    @Override
    protected final XmlPullParser openParser() {
      final XmlPullParser result;
      // Priority is parser, then reader, then stream; with nothing set, createPullParser gets a
      // null stream.
      if (parser != null) {
        result = parser;
      } else if (reader != null) {
        result = XmlUtils.createPullParserFromReader(reader);
      } else {
        result = XmlUtils.createPullParser(stream);
      }
      return result;
    }

    @Override
    protected final XmlPullReader createReader(final XmlPullParser pParser, //
        final int pFlags) {
      // The constructor is private, so instances come only through this builder.
      return new XmlPullReader(pParser, pFlags);
    }

    /**
     * Sets the {@link InputStream} of the input data opened for the given key.
     *
     * @return This for command chaining.
     */
    public final Builder openAsset(final Context pContext, final CacheKey pKey, //
        final boolean pExternal) {
      // Routed through setStream, so a Reader set on the same builder still takes priority.
      final InputStream pStream = FileHelper.openDecompressed(pContext, pKey, pExternal);
      return setStream(pStream);
    }

    public final Builder setStream(final InputStream pStream) {
      stream = pStream;
      return this;
    }

    /**
     * Sets the {@link Reader} as an alternative to the
     * {@link #setStream(InputStream)} input.
     *
     * @param pReader The {@code Reader}.
     * @return This for command chaining.
     */
    public final Builder setReader(final Reader pReader) {
      reader = pReader;
      return this;
    }
  }

  private XmlPullReader(final XmlPullParser pParser, final int pFlags) {
    // The same parser goes both to the base class and into a new ParserHolder.
    super(
        pParser,
        pFlags,
        new ParserHolder(pParser));
  }
}
