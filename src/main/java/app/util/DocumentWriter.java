/*
 * Drives the writing of one document to a character stream. openDocument wraps the target in a
 * BufferedWriter, stores it in the shared writer field and lets the subclass start the document.
 * writeContent emits the body, and finishAndClose lets the subclass close the document, then
 * flushes, closes and clears the writer. writeTo runs these three steps in order, and each stream
 * variant builds a Writer from its encoding and passes it to writeTo.
 */
package app.util;

import android.content.Context;

import app.callbacks.WriterAction;
import app.util2.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

abstract class DocumentWriter<Type extends DocumentWriter<Type, DocumentWriterInterface>, DocumentWriterInterface> implements WriterAction<Writer, DocumentWriterInterface>
{
    /**
     * A writer whose target can be swapped, so one instance can serve several documents in turn.
     * attachWriter and detachWriter skip a null instance, so callers can pass helpers that were
     * never created.
     */
    protected static abstract class WriterBase extends FlushingWriter
    {
        WriterBase(Object parent, Writer out)
        {
            // Level 2: see the flush levels in IoUtils.FlushLevelOutputStream.
            super(parent, out, 2);
        }

        /**
         * A null target leaves the writer unusable until it is attached again.
         */
        protected final void setWriter(Writer out)
        {
            super.out = out;
        }

        protected static final void attachWriter(WriterBase self, Writer out)
        {
            if (self != null)
            {
                self.setWriter(out);
            }
        }

        protected static final void detachWriter(WriterBase resource)
        {
            if (resource != null)
            {
                resource.setWriter(null);
            }
        }
    }

    /**
     * Set only between openDocument and finishAndClose, so a second finishAndClose call finds null
     * and does nothing.
     */
    protected BufferedWriter writer = null;

    protected abstract Type beginDocument(BufferedWriter writer) throws IOException;

    public final void finishAndClose() throws IOException
    {
        if (this.writer != null)
        {
            // finish runs first so that closing output written by the subclass is still buffered
            // in this writer and goes out with the flush below.
            finish();
            this.writer.flush();
            this.writer.close();
            this.writer = null;
        }
    }

    protected abstract void finish() throws IOException;

    /**
     * A caller's BufferedWriter is reused so output is not buffered twice; any other writer gets a
     * 1024-char buffer. Any writer already stored in the field is replaced without being closed.
     */
    public final Type openDocument(Writer writer) throws IOException
    {
        if (writer instanceof BufferedWriter)
        {
            this.writer = (BufferedWriter) writer;
        }
        else
        {
            this.writer = new BufferedWriter(writer, 1024);
        }
        return beginDocument(this.writer);
    }

    protected abstract void writeContent(DocumentWriterInterface input) throws IOException;

    public boolean writeUtf8(Context context, CacheKey key, boolean no_compress, boolean mime_types, DocumentWriterInterface o)
    {
        return writeWithOptions(context, key, no_compress, StringUtils.TextEncoding.ctUtf8, mime_types, o);
    }

    public final void writeTo(Writer writer, DocumentWriterInterface value) throws IOException
    {
        // If openDocument or writeContent throws, finishAndClose is skipped and the field keeps
        // the writer.
        openDocument(writer);
        writeContent(value);
        finishAndClose();
    }

    public final boolean writeWithOptions(Context context, CacheKey key, boolean no_compress, StringUtils.TextEncoding encoding, boolean mime_types, DocumentWriterInterface value)
    {
        // Passes this object to FileHelper as the WriterAction.
        return FileHelper.writeWithTransform(value, context, key, no_compress, false, encoding, mime_types, this);
    }

    public final void writeStream(OutputStream stream, int flush_level, StringUtils.TextEncoding encoding, boolean close, DocumentWriterInterface value) throws IOException
    {
        writeTo(encoding.openWriter(stream, flush_level, close), value);
    }

    public final void writeStreamUtf8(OutputStream stream, int flush_level, boolean close, DocumentWriterInterface value) throws IOException
    {
        writeStream(stream, flush_level, StringUtils.TextEncoding.ctUtf8, close, value);
    }

    /**
     * Entry point for WriterAction callers; it runs the full open, write and close sequence.
     */
    @Override
    public final void write2(Writer out, DocumentWriterInterface input) throws IOException
    {
        writeTo(out, input);
    }

    public void writeStreamDefault(OutputStream stream, boolean close, DocumentWriterInterface value) throws IOException
    {
        // Uses UTF-8 with flush level 0.
        writeStreamUtf8(stream, 0, close, value);
    }
}
