/*
 * Streams XML through a stack of ElementState entries indexed by depth. beginDocument reattaches
 * the helper writers to the new buffered writer and opens the root element, named "xml" by
 * default. startElement writes "<name" and leaves the start tag unterminated, so attributes can
 * follow until a child element closes it with '>'. endElement writes "/>" when no child closed the
 * start tag, and a full end tag otherwise. finish closes every element still open before detaching
 * the helpers. Attribute values go through a lazily created AttributeWriter that writes the name
 * prefix, escapes the five XML special characters and closes the quote.
 */
package app.util;

import app.util2.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class XmlWriter extends DocumentWriter<XmlWriter, XmlWriter.WriteAction>
{
	/**
	 * tagOpened is true once the start tag's '>' has been written. childCount counts child
	 * elements and decides whether the end tag goes on its own indented line.
	 */
	private static final class ElementState
	{
		private boolean tagOpened = false;
		private int childCount = 0;
		private String name;

		ElementState(String name)
		{
			this.name = name;
		}

		void reset(String name)
		{
			this.name = name;
			tagOpened = false;
			childCount = 0;
		}
	}

	private static abstract class EscapedWriterBase extends DocumentWriter.WriterBase
	{
		EscapedWriterBase(Object parent, Writer out)
		{
			super(parent, out);
		}

		public EscapedWriterBase setFlags(boolean first, boolean second) throws IOException
		{
			return (EscapedWriterBase) super.appendBooleanPair(first, second);
		}

		/**
		 * Reached only for a character that shouldEscape flagged but the subclass cannot escape.
		 */
		protected void handleUnescaped(char c, char[] cbuf, int idx, int len) throws IOException
		{
			throw new IOException("char is not escaped: " + c);
		}

		final void finishWrite() throws IOException
		{
			// Flushing first lets the value reach out before the tail is written after it.
			flush();
			writeTail(this.out);
		}

		protected abstract boolean shouldEscape(char c, char[] cbuf, int off, int end);

		abstract void writeTail(Writer writer) throws IOException;

		public EscapedWriterBase writeDouble(double value) throws IOException
		{
			return (EscapedWriterBase) super.appendDouble(value);
		}

		@Override
		public void write(char[] cbuf, int off, int len) throws IOException
		{
			// start marks where the current plain run begins and takes the value that writeChunk
			// returns. After the loop, the last plain run is written.
			if (len > 0)
			{
				final int end = len + off;
				int start = off;
				for (; off < end; off++)
				{
					char c = cbuf[off];
					if (shouldEscape(c, cbuf, off, end))
					{
						// write the plain run before the escaped char, then its escaped form
						start = FlushingWriter.writeChunk(this.out, cbuf, start, off);
						handleUnescaped(c, cbuf, off, end);
					}
				}
				FlushingWriter.writeChunk(this.out, cbuf, start, off);
			}
		}

		public EscapedWriterBase writeFloat(float value) throws IOException
		{
			return (EscapedWriterBase) super.appendFloat(value);
		}

		@Override
		public EscapedWriterBase writeInt(int value) throws IOException
		{
			return (EscapedWriterBase) super.writeInt(value);
		}

		@Override
		public EscapedWriterBase append(CharSequence value) throws IOException
		{
			return (EscapedWriterBase) super.append(value);
		}
	}

	private static abstract class EscapingWriter extends EscapedWriterBase
	{
		EscapingWriter(Object parent, Writer out)
		{
			super(parent, out);
		}

		@Override
		protected void handleUnescaped(char c, char[] cbuf, int idx, int len) throws IOException
		{
			// These five cases match shouldEscape below exactly, so the default branch is not
			// reached from write.
			switch (c)
			{
			case '<':
				this.out.write("&lt;");
				break;
			case '>':
				this.out.write("&gt;");
				break;
			case '\'':
				this.out.write("&apos;");
				break;
			case '"':
				this.out.write("&quot;");
				break;
			case '&':
				this.out.write("&amp;");
				break;
			default:
				super.handleUnescaped(c, cbuf, idx, len);
			}
		}

		protected boolean shouldEscape(char c, char[] cbuf, int off, int end)
		{
			return c == '<' || c == '>' || c == '\'' || c == '"' || c == '&';
		}
	}

	private static final class RawTextWriter extends EscapedWriterBase
	{
		protected boolean shouldEscape(char c, char[] cbuf, int off, int end)
		{
			throw new AbstractMethodError();
		}
		
		protected void writeTail(Writer writer) 
		{
			throw new AbstractMethodError();
		}

		protected RawTextWriter()
		{
			super(null, null);
		}
	}

	public interface ValueWriteAction<E>
	{
		void writeTo(XmlWriter cw, E value) throws IOException;
	}

	public interface WriteAction
	{
		void writeTo(XmlWriter cw) throws IOException;
	}

	public static class ContentWriter extends EscapingWriter
	{
		protected void writeTail(Writer writer) 
		{
			throw new AbstractMethodError();
		}

		protected ContentWriter()
		{
			super(null, null);
		}
	}

	public static final class Finisher
	{
		static final void finishDocument(XmlWriter xw, Finisher f)
		{

		}
	}

	private Finisher finisher;
	private ContentWriter contentWriter;
	private RawTextWriter rawWriter;
	private String rootName = "xml";
	private boolean indent = false;
	private final List<ElementState> elements = new ArrayList<ElementState>();
	/**
	 * Index of the innermost open element in elements, or -1 when none is open. elements may hold
	 * more entries than depth+1, because they are kept for reuse.
	 */
	private int depth = -1;
	private AttributeWriter attributeWriter = null;

	private static final class AttributeWriter extends EscapingWriter
	{
		// attribute output
		private static final char[] attrSeparator =
				new char[] {
			'=',
			'"'
		};
				private static final char[] spaceChars =
						new char[] {
					' '
				};

		private static final char[] quoteChars =
				new char[] {
			'"'
		};

		/**
		 * Set by setAttributeName and written out by flushPendingName as ` name="`.
		 */
		private String pendingName = null;

		AttributeWriter(Object parent, Writer out)
		{
			super(parent, out);
		}

		private final void flushPendingName() throws IOException
		{
			if (this.pendingName != null)
			{
				this.out.write(spaceChars);
				this.out.write(this.pendingName);
				this.out.write(attrSeparator);
				this.pendingName = null;
			}
		}

		@Override
		final void writeTail(Writer writer) throws IOException
		{
			// When finish was false and no value characters arrived, the name was never written,
			// so no quote is written either and the attribute is omitted entirely.
			if (this.pendingName == null)
			{
				// close the quote only once the attribute name was written
				writer.write(quoteChars);
			}
		}

		final EscapedWriterBase setAttributeName(String name, boolean finish) throws IOException
		{
			this.pendingName = name;
			if (finish)
			{
				flushPendingName();
			}
			return this;
		}

		@Override
		public final void write(char[] cbuf, int off, int len) throws IOException
		{
			// An empty write does not emit the pending name, so the prefix appears only alongside
			// value text.
			if (len > 0)
			{
				flushPendingName();
				super.write(cbuf, off, len);
			}
		}
	}

	/**
	 * Does nothing when no element is open. Otherwise it writes '>' at most once for each element.
	 */
	private final void closeOpenTag() throws IOException
	{
		if (this.depth < 0)
		{
			return;
		}
		ElementState elem = currentElement();
		if (!elem.tagOpened)
		{
			elem.tagOpened = true;
			writeChar('>');
		}
	}

	/**
	 * Created once and reused for later documents, because beginDocument reattaches it to each new
	 * writer. Attributes land inside the start tag only while that tag has not been closed, which
	 * means before any child element is started.
	 */
	private final EscapedWriterBase beginAttribute(String name, boolean finish) throws IOException
	{
		if (this.attributeWriter == null)
		{
			this.attributeWriter = new AttributeWriter(this, this.writer);
		}
		return this.attributeWriter.setAttributeName(name, finish);
	}

	private final void clearState()
	{
		this.depth = -1;
	}

	private final ElementState currentElement()
	{
		return this.elements.get(this.depth);
	}

	/**
	 * With always false, a zero value writes nothing. Since -0.0 != 0.0 is false, -0.0 is skipped
	 * too, while NaN is written.
	 */
	public final XmlWriter doubleAttributeIf(String name, double value, boolean always) throws IOException
	{
		if (always || value != 0.0)
		{
			beginAttribute(name, true).writeDouble(value).finishWrite();
		}
		return this;
	}

	public final XmlWriter floatAttributeIf(String name, float value, boolean always) throws IOException
	{
		if (always || value != 0.0f)
		{
			beginAttribute(name, true).writeFloat(value).finishWrite();
		}
		return this;
	}

	public final XmlWriter intAttribute(String name, int value) throws IOException
	{
		return intAttributeIf(name, value, true);
	}

	public final XmlWriter intAttributeIf(String name, int value, boolean always) throws IOException
	{
		if (always || value != 0)
		{
			beginAttribute(name, true).writeInt(value).finishWrite();
		}
		return this;
	}

	public final XmlWriter stringAttribute(String name, CharSequence value) throws IOException
	{
		return stringAttributeIf(name, value, true);
	}

	/**
	 * For example, a null value with always true gives ` id=""`: the prefix is written at once
	 * because finish is true, and finishWrite then adds the closing quote. A null value, or one
	 * that StringUtils.isNotEmpty rejects, is skipped when always is false. Non-null values are
	 * escaped on their way through append.
	 */
	public final XmlWriter stringAttributeIf(String name, CharSequence value, boolean always) throws IOException
	{
		EscapedWriterBase w;
		if (value == null)
		{
			if (!always)
			{
				return this;
			}
			w = beginAttribute(name, true);
		}
		else
		{
			if (!always && !StringUtils.isNotEmpty(value))
			{
				return this;
			}
			w = beginAttribute(name, true).append(value);
		}
		w.finishWrite();
		return this;
	}

	public final XmlWriter boolAttribute(String name, boolean value, boolean useNumbers) throws IOException
	{
		return boolAttributeIf(name, value, useNumbers, true);
	}

	public final XmlWriter boolAttributeIf(String name, boolean value, boolean useNumbers, boolean always) throws IOException
	{
		// With always false, the attribute is written only when value is true; useNumbers picks
		// "1"/"0" over "true"/"false".
		if (always || value)
		{
			beginAttribute(name, true).setFlags(value, useNumbers).finishWrite();
		}
		return this;
	}

	@Override
	protected final void finish() throws IOException
	{
		// Closes the open elements from the innermost one out, including the root that
		// beginDocument opened, so the document always ends well formed.
		while (this.depth >= 0)
		{
			endElement();
		}
		// Detaching keeps the helpers from holding the writer that finishAndClose is about to
		// close.
		WriterBase.detachWriter(this.attributeWriter);
		WriterBase.detachWriter(this.contentWriter);
		WriterBase.detachWriter(this.rawWriter);
		clearState();
	}

	@Override
	protected final XmlWriter beginDocument(BufferedWriter writer) throws IOException
	{
		// On the first document these helpers may still be null, and attachWriter skips them.
		WriterBase.attachWriter(this.attributeWriter, writer);
		WriterBase.attachWriter(this.contentWriter, writer);
		WriterBase.attachWriter(this.rawWriter, writer);
		Finisher.finishDocument(this, this.finisher);
		return startElement(this.rootName);
	}

	@Override
	protected final void writeContent(WriteAction output) throws IOException
	{
		output.writeTo(this);
	}

	/**
	 * A null action writes no element at all, not even an empty tag.
	 */
	public final XmlWriter writeElement(String name, WriteAction value) throws IOException
	{
		if (value != null)
		{
			startElement(name);
			value.writeTo(this);
			endElement();
		}
		return this;
	}

	/**
	 * A null writer skips the element, while a null value is passed through to the writer
	 * unchanged.
	 */
	public final <E> XmlWriter writeElementWith(String name, ValueWriteAction<E> writer, E value) throws IOException
	{
		if (writer != null)
		{
			startElement(name);
			writer.writeTo(this, value);
			endElement();
		}
		return this;
	}

	public final XmlWriter startElement(String name) throws IOException
	{
		// Starting a child closes the parent's start tag first, so the parent's attributes must be
		// written before this call.
		closeOpenTag();
		if (this.indent && this.depth >= 0)
		{
			writeChar('\n');
			// A child of the root, opened at depth 0, gets one tab. A grandchild gets two tabs.
			writeRaw(StringUtils.repeat('\t', this.depth + 1));
		}
		if (this.depth >= 0)
		{
			currentElement().childCount++;
		}
		// The name is written raw, without escaping.
		writeRaw("<" + name);
		this.depth++;
		// An ElementState left over from an earlier, deeper element is reset and reused instead of
		// allocated again.
		if (this.elements.size() <= this.depth)
		{
			this.elements.add(new ElementState(name));
		}
		else
		{
			currentElement().reset(name);
		}
		return this;
	}

	/**
	 * Requires an open element, because with depth at -1 currentElement fails on get(-1).
	 */
	public final XmlWriter endElement() throws IOException
	{
		ElementState elem = currentElement();
		String elementEndTag;
		if (elem.tagOpened)
		{
			elementEndTag = ("</" + elem.name + ">");
			// The end tag goes on its own line only after children. At depth 1 it is indented by
			// one tab, and the root's end tag gets no tab.
			if (this.indent && elem.childCount > 0)
			{
				writeChar('\n');
				final int depth = this.depth;
				if (depth > 0)
				{
					writeRaw(StringUtils.repeat('\t', depth));
				}
			}
		}
		else
		{
			elementEndTag = "/>";
		}
		writeRaw(elementEndTag);
		// Resetting the entry leaves it ready for the next element opened at this depth.
		elem.reset("");
		this.depth--;
		return this;
	}

	private final void writeChar(char value) throws IOException
	{
		writeRaw("" + value);
	}

	/**
	 * Writes straight to the buffered writer with no escaping, so callers must pass text that is
	 * already valid markup.
	 */
	private final void writeRaw(CharSequence char_sequence) throws IOException
	{
		this.writer.append(char_sequence);
	}
}
