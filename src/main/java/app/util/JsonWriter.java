package app.util;

import app.pool.AtomicBooleanPool;
import app.util2.MathUtils;
import app.util2.StringUtils;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class JsonWriter extends DocumentWriter<JsonWriter,
		                             JsonWriter.ObjectBody>
{
	/**
	 * Defines one method for writing an object.
	 *
	 */
	public interface ObjectBody
	{

		/**
		 * Writes the body of an object to the given
		 * ObjectWriter.
		 *
		 * @param writer the ObjectWriter with which to write the body of the
		 * object.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the object.
		 */
		void writeTo(ObjectWriter writer)
		         throws IOException;
	}

	/**
	 * Defines one method for writing a typed object.
	 *
	 * @param <Data> the type of the object to be written.
	 */
	public interface DataObjectBody<Data>
	{

		/**
		 * Writes the given data to the given ObjectWriter.
		 *
		 * @param writer the ObjectWriter with which to write the data.
		 * @param source the source of the data to write.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the object.
		 */
		void writeTo(ObjectWriter writer,
				     Data source)
		         throws IOException;
	}

	/**
	 * Holds the opening and closing characters of objects (index 0) and
	 * arrays (index 1).
	 */
	@Documented
	@Inherited
	@Retention(RetentionPolicy.SOURCE)
	private @interface Delimiters
	{
		/**
		 * The array which specifies, for each object/array container type,
		 * which character begins the container.
		 */
		static final char[][] openers = {{'{'}, {'['}};

		/**
		 * The array which specifies, for each object/array container type,
		 * which character ends the container.
		 */
		static final char[][] closers = {{'}'}, {']'}};
	}

	/**
	 * Returned once an array has been written.
	 */
	public static final class ArrayEnd
	{
		/**
		 * Creates an ArrayEnd; only code in this package can do so.
		 */
		ArrayEnd() {}
	}

	/**
	 * Replaces upper-case 'E' characters in numeric text with lower-case
	 * ones.
	 *
	 */
	private static final class UpperEscapeWriter extends DocumentWriter.WriterBase
	{
		/**
		 * The escaping replacement for an upper-case 'E' character.
		 */
		private static final char[] lowerE = {'e'};

		/**
		 * Creates and returns an UpperEscapeWriter to write to the given
		 * Writer, using the given owner.
		 *
		 * @param owner  the object to which this out belongs.
		 * @param out the Writer to which to send the escaped text.
		 */
		UpperEscapeWriter(Object owner,
		                  Writer out)
		{
			super (owner, out);
		}

		@Override
		public final void write(char[] chars,
		                        int offset,
		                        int count)
		               throws IOException
		{
			if (count > 0)
			{
				int mark, end;
				mark = offset;
				end = (offset + count) - 1;
				while (offset <= end)
				{
					if (chars[offset] == 'E')
					{
						mark = FlushingWriter.writeChunk(out, chars, mark,
						       offset);
						out.write(lowerE);
					}
					++offset;
				}
				FlushingWriter.writeChunk(out, chars, mark, end + 1);
			}
		}
	}

	/**
	 * Escapes characters in a Java string as necessary so that the resulting
	 * string becomes a valid JSON string.
	 *
	 */
	private static final class JsonEscapingWriter extends DocumentWriter.WriterBase
	{
		/**
		 * A means of separately accessing the two bytes of a UTF-16 character.
		 */
		private byte[] utf16Bytes;

		/**
		 * The array of characters for encoding UTF-16 characters.
		 */
		private char[] hexChars;

		/**
		 * Whether a carriage return at the end of the last chunk is still to
		 * be written.
		 */
		private boolean pendingCr = false;

		/**
		 * The owning JsonWriter to which to refer for configuration options.
		 */
		private final JsonWriter owner;

		/**
		 * Creates and returns a JsonEscapingWriter to write to the given
		 * Writer, using the given JsonWriter as its owner.
		 *
		 * @param owner  the JsonWriter to which this object belongs.
		 * @param out the Writer to which to send the escaped text.
		 */
		JsonEscapingWriter(JsonWriter owner,
		                   Writer out)
		{
			super (owner, out);
			this.owner = owner;
		}

		/**
		 * Writes a Unicode escape for the character with the given code,
		 * converted to hexadecimal, using the preferred case for the digits.
		 *
		 * @param code the code of the character to escape.
		 * @throws IOException if such an exception is thrown.
		 */
		private final void writeUnicodeEscape(char code)
		                   throws IOException
		{
			out.write("\\u");
			if (utf16Bytes == null)
			{
				// only supports UTF-16
				utf16Bytes = new byte[2];
			}
			if (hexChars == null)
			{
				// two hex digits per byte
				hexChars = new char[utf16Bytes.length * 2];
			}
			utf16Bytes[0] = (byte)((code >>> 0x8) & 0xFFL);
			utf16Bytes[1] = (byte)(code & 0xFFL);
			if (owner.upperHex)
			{
				StringUtils.writeHexUpper(utf16Bytes, 0, utf16Bytes.length,
				                         out, hexChars);
			}
			else
			{
				StringUtils.writeHexLower(utf16Bytes, 0, utf16Bytes.length,
				                         out, hexChars);
			}
		}

		@Override
		public final void flush()
		       throws IOException
		{
			if (pendingCr)
			{
				pendingCr = false;
				// no further chunk can pair with the held-back \r
				out.write("\\r");
			}
			super.flush();
		}

		@Override
		public final void write(char[] chars,
		                        int offset,
		                        int count)
		       throws IOException
		{
			if (count > 0)
			{
				char character;
				int mark, end;

				if (pendingCr)
				{
					pendingCr = false;
					// in case the last char in the previous chunk was \r
					if (chars[offset] != '\n')
					{
						out.write("\\r");
					}
				}
				mark = offset;
				end = (offset + count) - 1;
				while (offset <= end)
				{
					character = chars[offset];
					switch (character)
					{
						case '\"':
						case '\\':
						case '/':
							mark = FlushingWriter.writeChunk(out, chars,
							       mark, offset);
							out.write('\\');
							out.write(chars, offset, 1);
							break;

						case '\b':
							mark = FlushingWriter.writeChunk(out, chars,
							       mark, offset);
							out.write("\\b");
							break;

						case '\f':
							mark = FlushingWriter.writeChunk(out, chars,
							       mark, offset);
							out.write("\\f");
							break;

						case '\n':
							mark = FlushingWriter.writeChunk(out, chars,
							       mark, offset);
							out.write("\\n");
							break;

						case '\r':
							// drops a \r that directly precedes a \n when
							// escapeLineBreaks is set
							mark = FlushingWriter.writeChunk(out, chars,
							       mark, offset);
							if (owner.escapeLineBreaks)
							{
								if (offset >= end)
								{
									// preserve possible \r\n in next chunk
									pendingCr = true;
									break;
								}
								else if (chars[offset + 1] == '\n')
								{
									// an overall \r\n pair
									break;
								}
							}
							out.write("\\r");
							break;

						case '\t':
							mark = FlushingWriter.writeChunk(out, chars,
							       mark, offset);
							out.write("\\t");
							break;

						default:
							if (((character >= '\u0000') &&
							     (character <= '\u0007')) |
							    (character == '\u000b') |
							    ((character >= '\u000e') &&
							     (character <= '\u001f')) |
							    ((character >= '\u007f') &&
							     (character <= '\u009f')))
							{
								mark = FlushingWriter.writeChunk(out, chars,
								       mark, offset);
								writeUnicodeEscape(character);
							}
							break;
					}
					++offset;
				}
				FlushingWriter.writeChunk(out, chars, mark, end + 1);
			}
		}
	}

	/**
	 * Writes values to a JSON array.
	 *
	 */
	public static final class ArrayWriter extends WriterBase
	{
		/**
		 * A reusable token which ends an array.
		 */
		private static final ArrayEnd END = new ArrayEnd();

		/**
		 * The pool of AtomicBooleans used for indicating whether the current
		 * array item is a leading item when writing multiple items at once.
		 * When necessary, it is created lazily.
		 */
		private AtomicBooleanPool flagPool = null;

		/**
		 * Creates and returns a new ArrayWriter owned by the given
		 * JsonWriter.
		 */
		ArrayWriter(JsonWriter owner)
		{
			super (owner);
		}

		/**
		 * Writes a comma to the output stream if the given flag shows that an
		 * item has already been written; otherwise sets the flag to true.
		 * Then writes a newline if the writer is set up to pretty-print.
		 *
		 * @param flag the AtomicBoolean indicating whether an item has been
		 * written.
		 */
		private final void writeSeparatorOnce(AtomicBoolean flag)
		                   throws IOException
		{
			if (flag.get())
			{
				writer.writer.write(comma);
			}
			else
			{
				flag.set(true);
			}
			if (writer.prettyPrint)
			{
				writer.newLine();
			}
		}

		/**
		 * Writes the given String with the given author to the array, also
		 * writing a null value for it if it is null and the author allows null
		 * strings to be written.
		 *
		 * @param string the String to write.
		 * @param author the option that decides how null and empty items are
		 * written.
		 * @param flag   the AtomicBoolean indicating whether an item has been
		 * written.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final void writeItem(String string, int author,
		                             AtomicBoolean flag)
		                   throws IOException
		{
			if (prepareItem(string, author, flag))
			{
				switch (author)
				{
					case 1:
						writeSeparatorOnce(flag);
						if (string.isEmpty())
						{
							// empty strings are written as null
							writeNull();
							return;
						}
						break;

					case 4:
						if (string.isEmpty())
						{
							return;
						}
						// fall through
					default:
						writeSeparatorOnce(flag);
						break;
				}
				writeQuotedString(string);
			}
		}

		/**
		 * Indicates whether this object is present, and if not, writes a null
		 * value or an empty array.
		 *
		 * @param object the Collection of items to write, or null to indicate
		 * absence.
		 * @param author the option to use in case absence is detected; 2
		 * writes an empty array instead of null.
		 * @return true if and only if this object is present (not null).
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final boolean isPresent(Object object,
		                                int author)
		                      throws IOException
		{
			if (object == null)
			{
				if (author == 2)
				{
					writeEmptyArray();
				}
				else
				{
					writeNull();
				}
				return false;
			}
			return true;
		}

		/**
		 * Performs preparatory work for the given array item, first indicating
		 * whether the item is absent, and if so writing a null value as
		 * necessary. If it isn't absent, this method returns true.
		 *
		 * @param item   the item to write.
		 * @param author the option whose variant should be used.
		 * @param flag   the AtomicBoolean indicating whether an item has been
		 * written.
		 * @return true if and only if there is a new value to be written.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final boolean prepareItem(Object item, int author,
		                                  AtomicBoolean flag)
		                      throws IOException
		{
			if (item == null)
			{
				// nulls are skipped for options 3 and 4
				if ((author != 3) && (author != 4))
				{
					writeSeparatorOnce(flag);
					writeNull();
				}
				return false;
			}
			return true;
		}

		/**
		 * Returns the AtomicBooleanPool to use for acquiring temporary flags.
		 *
		 * @return an AtomicBooleanPool.
		 */
		private final AtomicBooleanPool getFlagPool()
		{
			if (flagPool == null)
			{
				flagPool = new AtomicBooleanPool();
			}
			return flagPool;
		}

		/**
		 * Begins a JSON array.
		 *
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final void beginArray()
		                   throws IOException
		{
			writer.openLevel(1);
		}

		/**
		 * Writes the given collection of strings, acting according to the given
		 * Variants.
		 *
		 * @param collection the Collection of strings to write.
		 * @param option     the byte that specifies the rules to follow when
		 * writing the strings.
		 * @param presence   the byte that specifies the presence variant to
		 * follow.
		 * @return an ArrayEnd object that indicates the end of the array.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		public final ArrayEnd writeStrings(Iterable<? extends String> collection,
		                                   int option, int presence)
		                      throws IOException
		{
			if (isPresent(collection, presence))
			{
				beginArray();
				AtomicBooleanPool pool = getFlagPool();
				AtomicBoolean present = pool.acquire(false);
				for (String string : collection)
				{
					writeItem(string, option, present);
				}
				pool.release(present);
				endScope();
			}
			return END;
		}

		/**
		 * Writes the given array of Strings, acting according to the given
		 * Variants.
		 *
		 * @param <ObjectType> the type of object to write.
		 * @param array        the array of strings to write.
		 * @param option       the byte that specifies the rules to follow when
		 * writing the strings.
		 * @param presence     the byte that specifies the presence variant to
		 * follow.
		 * @return an ArrayEnd object that indicates the end of the array.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		public final <ObjectType extends String>
				       ArrayEnd writeStringArray(ObjectType[] array,
		                                         int option, int presence)
		                throws IOException
		{
			if (isPresent(array, presence))
			{
				beginArray();
				AtomicBooleanPool pool = getFlagPool();
				AtomicBoolean present = pool.acquire(false);
				for (ObjectType string : array)
				{
					writeItem(string, option, present);
				}
				pool.release(present);
				endScope();
			}
			return END;
		}

		/**
		 * Links this writer to the given ObjectWriter; no state is kept.
		 *
		 * @param objects the linked ObjectWriter.
		 */
		void setObjectWriter(ObjectWriter objects)
		{
		}
	}

	/**
	 * Combines the base functionality of the different JSON inner classes into
	 * one common parent.
	 *
	 */
	private static abstract class WriterBase
	{
		/**
		 * Contains the characters representing a comma.
		 */
		static final char[] comma = {','};

		/**
		 * Contains the characters representing the word "null".
		 */
		private static final char[] nullChars = "null".toCharArray();

		/**
		 * The JsonWriter to which this class refers.
		 */
		protected final JsonWriter writer;

		/**
		 * Creates and returns a new WriterBase based on the specified owning
		 * JsonWriter.
		 *
		 * @param owner the JsonWriter that owns this object.
		 */
		WriterBase(JsonWriter owner)
		{
			writer = owner;
		}

		/**
		 * Writes the given value text to the character stream.
		 *
		 * @param value   a String representing the value.
		 * @param quote   whether the value should be quoted.
		 * @param exposed whether the value is passed through the number
		 * writer, which turns 'E' into 'e'.
		 */
		private final void writeTextValue(String value, boolean quote,
		                                  boolean exposed)
		                   throws IOException
		{
			if (quote)
			{
				writer.writer.write('\"');
			}
			if (exposed)
			{
				ChainWriter number = writer.getNumberWriter();
				number.write(value);
				number.flush();
			}
			else
			{
				writer.writer.write(value);
			}
			if (quote)
			{
				writer.writer.write('\"');
			}
		}

		/**
		 * Ends the current object or array scope.
		 *
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		final void endScope()
		           throws IOException
		{
			writer.closeLevel();
		}

		/**
		 * Opens a scope for a key-value object.
		 *
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		final void beginScope()
		           throws IOException
		{
			writer.openLevel(0);
		}

		/**
		 * Writes an empty array (e.g. "[]").
		 *
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		final void writeEmptyArray()
		           throws IOException
		{
			writer.writer.write(Delimiters.openers[1]);
			writer.writer.write(Delimiters.closers[1]);
		}

		/**
		 * Writes the given String to the output stream as a quoted JSON
		 * string.
		 *
		 * @param string the String to write.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		final void writeQuotedString(String string)
		           throws IOException
		{
			writer.writer.write('\"');
			ChainWriter json = writer.getStringWriter();
			json.write(string);
			json.flush();
			writer.writer.write('\"');
		}

		/**
		 * Writes the word "null".
		 *
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		final void writeNull()
		           throws IOException
		{
			writer.writer.write(nullChars);
		}

		/**
		 * Writes the given boolean value, as a non-empty literal.
		 *
		 * @param value the boolean value to write.
		 * @param initial a formatting flag passed on to
		 * MathUtils.booleanToString.
		 * @param quote whether to quote the boolean.
		 * @throws IOException if such an exception is thrown during the
		 *                     writing of the value.
		 */
		final void writeBooleanValue(boolean value, boolean initial, boolean quote)
		           throws IOException
		{
			writeTextValue(MathUtils.booleanToString(value, initial), quote,
					       false);
		}

		/**
		 * Writes the given long value.
		 *
		 * @param value   the long integral value to write.
		 * @param quote   whether to quote the integer.
		 * @param exposed whether the value is passed through the number
		 * writer.
		 * @throws IOException if such an exception is thrown during the
		 *                     writing of the value.
		 */
		final void writeLongValue(long value, boolean quote, boolean exposed)
		           throws IOException
		{
			writeTextValue(MathUtils.longToString(value), quote, exposed);
		}

		/**
		 * Writes the given integer value.
		 *
		 * @param value   the integral value to write.
		 * @param quote   whether to quote the integer.
		 * @param exposed whether the value is passed through the number
		 * writer.
		 * @throws IOException if such an exception is thrown during the
		 *                     writing of the value.
		 */
		final void writeIntValue(int value, boolean quote, boolean exposed)
		           throws IOException
		{
			writeTextValue(MathUtils.intToString(value), quote, exposed);
		}
	}

	/**
	 * Accepts field names and their corresponding values to write them to
	 * objects.
	 *
	 */
	public static final class ObjectWriter extends WriterBase
	{
		/**
		 * Contains the character representing a colon.
		 */
		private static final char[] colon = {':'};

		/**
		 * The ArrayWriter that is accessible through this ObjectWriter.
		 */
		private ArrayWriter arrayWriter = null;

		/**
		 * Creates and returns a new ObjectWriter owned by the given
		 * JsonWriter.
		 */
		ObjectWriter(JsonWriter owner)
		{
			super (owner);
		}

		/**
		 * Indicates whether this object is a valid and present value, and if
		 * not, writes a null value as necessary.
		 *
		 * @param <ObjectType> the type of object to write.
		 * @param name         the name of the field.
		 * @param objects      the Object array to write, or null to indicate
		 * absence.
		 * @param present      the byte that specifies the presence variant to
		 * follow.
		 * @return true if and only if this object is present (not null).
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final <ObjectType> boolean prepareArrayField(String name,
		                                                     ObjectType[] objects,
		                                                     int present)
		                                   throws IOException
		{
			if (objects != null)
			{
				// decide by the array's length
				return prepareIntField(name, objects.length, present);
			}
			// absent array
			return prepareNullField(name, present);
		}

		/**
		 * Indicates whether the given value is present and writes a null value
		 * as necessary.
		 *
		 * @param name     the name of the field.
		 * @param value    the value whose presence to possibly indicate.
		 * @param presence the Presence whose variant should be used, if the
		 * value is null.
		 * @return whether the value is present (true) or null (false).
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 */
		private final boolean prepareObjectField(String name, Object value,
		                                         int presence)
		                      throws IOException
		{
			if (value == null)
			{
				if ((presence == 3) ||
				    (presence == 4))
				{
					// skip this field
					return false;
				}
				writeFieldName(name);
				writeNull();
				return false;
			}
			return true;
		}

		/**
		 * Writes the field for an absent value as null or as an empty array,
		 * or skips it, depending on the given presence.
		 *
		 * @param name     the name of the field.
		 * @param presence the Presence whose variant should be used.
		 * @return always false.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final boolean prepareNullField(String name, int presence)
		                      throws IOException
		{
			// explicitly write null by default
			if ((presence == 0) ||
			    (presence == 1))
			{
				writeFieldName(name);
				writeNull();
			}
			else if (presence == 2)
			{
				writeFieldName(name);
				writeEmptyArray();
			}
			/*
			 * Otherwise the absent field is skipped.
			 */
			return false;
		}

		/**
		 * Writes the given field name followed by a colon, preceded by a comma
		 * when another field was already written.
		 *
		 * @param field the field's name.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final void writeFieldName(String field)
		                   throws IOException
		{
			if (writer.consumeFirst())
			{
				// another field already written
				writer.writer.write(comma);
			}
			/*
			 * Starts each field on its own line when pretty-printing.
			 */
			if (writer.prettyPrint)
			{
				writer.newLine();
			}
			writeQuotedString(field);
			writer.writer.write(colon);
			if (writer.prettyPrint)
			{
				writer.writer.write(' ');
			}
		}

		/**
		 * Writes the field name if the given value is not null; for a null
		 * value, writes the field with null only if the presence is 0.
		 *
		 * @param name     the name of the field.
		 * @param value    the field's value.
		 * @param presence the presence variant to follow.
		 * @return whether a present value exists so that the body still
		 * needs to be written.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final boolean prepareValueField(String name, Object value,
		                                 int presence)
		                      throws IOException
		{
			if (value == null)
			{
				if (presence == 0)
				{
					writeFieldName(name);
					writeNull();
				}
				return false;
			}
			writeFieldName(name);
			return true;
		}

		/**
		 * Indicates whether a value with the given count is present and
		 * prepares its field for writing; if this returns true, the value
		 * should then be written to the stream as needed. Otherwise, no value
		 * needs to be written.
		 *
		 * @param name     the key name for the appropriate field.
		 * @param value    the count that decides whether the value is empty.
		 * @param presence the Presence whose variant should be used.
		 * @return true if and only if a value needs to be written, false if it
		 * has already been written or is skipped.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 */
		private final boolean prepareIntField(String name, int value,
		                                      int presence)
		                      throws IOException
		{
			switch (presence)
			{
				case 1:
					writeFieldName(name);
					if (value == 0)
					{
						writeNull();
						return false;
					}
					return true;

				case 4:
					if (value == 0)
					{
						return false;
					}
					// fall through
				default:
					writeFieldName(name);
					return true;
			}
		}

		/**
		 * Indicates whether this object is a valid and present value, and if
		 * not, writes a null value as necessary.
		 *
		 * @param name       the name of the field.
		 * @param collection the Collection to write, or null to indicate
		 * absence.
		 * @param presence   the byte that specifies the presence variant to
		 * follow.
		 * @return true if and only if the items still need to be written.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		private final boolean prepareCollectionField(String name,
		                                             Collection<?> collection,
		                                             int presence)
		                      throws IOException
		{
			if (collection != null)
			{
				switch (presence)
				{
					case 4:
						if (collection.isEmpty())
						{
							// skip empty collections
							return false;
						}
						// fall through
					default:
						writeFieldName(name);
						return true;

					case 1:
						writeFieldName(name);
						if (collection.isEmpty())
						{
							writeNull();
							return false;
						}
						return true;
				}
			}
			return prepareNullField(name, presence);
		}

		/**
		 * Sets the ArrayWriter so that this object can refer to it.
		 *
		 * @param array the ArrayWriter to set.
		 */
		void setArrayWriter(ArrayWriter array)
		{
			arrayWriter = array;
		}

		/**
		 * Writes the given boxed boolean value, or handles its absence
		 * according to the given presence.
		 *
		 * @param name     the key name for the appropriate field.
		 * @param value    the boolean value to write.
		 * @param initial  a formatting flag passed on when writing the value.
		 * @param presence the presence variant to follow.
		 * @param option   an OR-ed set of constants that specify rules to
		 * follow when writing the boolean value with the specified name.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 * @return this Object.
		 */
		public final ObjectWriter writeBoxedBoolean(String name, Boolean value,
		                                            boolean initial,
		                                            int presence, int option)
		                          throws IOException
		{
			if (prepareObjectField(name, value, presence))
			{
				writeBoolean(name, value, initial, presence, option);
			}
			return this;
		}

		/**
		 * Writes the given boolean value to the current object under the
		 * given field name.
		 *
		 * @param name     the field name.
		 * @param value    the new boolean value itself.
		 * @param initial  a formatting flag passed on when writing the value.
		 * @param presence the presence variant to follow.
		 * @param option   an OR-ed set of constants that specify rules to
		 * follow when writing the boolean value with the specified name.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 * @return this Object.
		 */
		public final ObjectWriter writeBoolean(String name, boolean value,
		                                       boolean initial,
		                                       int presence, int option)
		                          throws IOException
		{
			switch (presence)
			{
				case 1:
					writeFieldName(name);
					if (!value)
					{
						writeNull();
						return this;
					}
					break;

				case 4:
					if (!value)
					{
						return this;
					}
					// fall through
				default:
					writeFieldName(name);
					break;
			}
			writeBooleanValue(value, initial,
			                  BitFlags.allBitsSet(option, 1));
			return this;
		}

		/**
		 * Writes the given Date to the output stream under the given key name.
		 *
		 * @param name  the key name for the appropriate field.
		 * @param value the Date to write.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 * @return this Object.
		 */
		public final ObjectWriter writeDate(String name, Date value,
		                                    int presence, int option)
		                          throws IOException
		{
			if (prepareObjectField(name, value, presence))
			{
				writeLongOption(name, value.getTime(), presence, option);
			}
			return this;
		}

		/**
		 * Writes the given integer to the output stream under the given key
		 * name, in normal numeric format without quotes.
		 *
		 * @param name  the key name for the appropriate field.
		 * @param value the integer to write.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 * @return this Object.
		 */
		public final ObjectWriter writeInt(String name, int value)
		                          throws IOException
		{
			return (writeIntOption(name, value, 3,
			                       0));
		}

		/**
		 * Writes the given integer to the output stream under the given key
		 * name, using the settings represented by the given bytes.
		 *
		 * @param name     the key name for the appropriate field.
		 * @param value    the integer to write.
		 * @param presence the variant representing whether the value may be
		 * absent.
		 * @param option   an OR-ed set of constants that specify rules to
		 * follow when writing the integer value with the specified name.
		 * @return this Object.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		public final ObjectWriter writeIntOption(String name, int value,
		                                         int presence, int option)
		                          throws IOException
		{
			switch (presence)
			{
				case 1:
					writeFieldName(name);
					if (value == 0)
					{
						writeNull();
						return this;
					}
					break;

				case 4:
					if (value == 0)
					{
						return this;
					}
					// fall through
				default:
					writeFieldName(name);
					break;
			}
			writeIntValue(value, BitFlags.allBitsSet(option,
			              1),
			              BitFlags.allBitsSet(option, 2));
			return this;
		}

		/**
		 * Writes the given long to the output stream under the given key name,
		 * using the settings represented by the given options.
		 *
		 * @param name     the key name for the group of items.
		 * @param value    the long to write.
		 * @param presence the variant representing whether the value may be
		 * absent.
		 * @param option   an OR-ed set of constants that specify rules to
		 * follow when writing the long value with the specified name.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 * @return this Object.
		 */
		public final ObjectWriter writeLongOption(String name, long value,
		                                          int presence, int option)
		                          throws IOException
		{
			switch (presence)
			{
				case 1:
					writeFieldName(name);
					if (value == 0L)
					{
						writeNull();
						return this;
					}
					break;

				case 4:
					if (value == 0L)
					{
						return this;
					}
					// fall through
				default:
					writeFieldName(name);
					break;
			}
			writeLongValue(value, BitFlags.allBitsSet(option,
					       1),
					       BitFlags.allBitsSet(option, 2));
			return this;
		}

		/**
		 * Writes the given boxed int values to the output stream under the
		 * given key name (or null), using the settings represented by the given
		 * bytes.
		 *
		 * @param name     the key name for the appropriate field.
		 * @param value    the Integer value to write.
		 * @param presence the variant representing whether the value may be
		 * excluded.
		 * @param option   an OR-ed set of constants that specify rules to
		 * follow when writing the integer value with the specified name.
		 * @return this Object.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		public final ObjectWriter writeBoxedInt(String name, Integer value,
		                                        int presence, int option)
		                          throws IOException
		{
			if (prepareObjectField(name, value, presence))
			{
				writeIntOption(name, value, presence, option);
			}
			return this;
		}

		/**
		 * Writes the given boxed Long values to the output stream under the
		 * given key name (or null), using the settings represented by the given
		 * bytes.
		 *
		 * @param name     the key name for the appropriate field.
		 * @param value    the Long value to write.
		 * @param presence the variant representing whether the value may be
		 * excluded.
		 * @param option   an OR-ed set of constants that specify rules to
		 * follow when writing the long value with the specified name.
		 * @return this Object.
		 * @throws IOException if such an exception is thrown during the
		 * writing of the item.
		 */
		public final ObjectWriter writeBoxedLong(String name, Long value,
		                                         int presence, int option)
		                          throws IOException
		{
			if (prepareObjectField(name, value, presence))
			{
				writeLongOption(name, value, presence, option);
			}
			return this;
		}

		/**
		 * Writes the given object field with the given name to the character
		 * stream, using the given ObjectBody to write the interior object.
		 *
		 * @param name     the name of the object field to write.
		 * @param body     the ObjectBody object that will generate the object.
		 * @param presence the presence variant to follow if the body is null.
		 * @throws IOException if an I/O error occurs.
		 * @return this Object.
		 */
		public final ObjectWriter writeObjectField(String name, ObjectBody body,
		                                           int presence)
		                          throws IOException
		{
			if (prepareValueField(name, body, presence))
			{
				beginScope();
				body.writeTo(this);
				endScope();
			}
			return this;
		}

		/**
		 * Writes the given String to the output stream under the given key
		 * name.
		 *
		 * @param name  the key name for the appropriate field.
		 * @param value the String value to write.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 * @return this Object.
		 */
		public final ObjectWriter writeString(String name, String value)
		                          throws IOException
		{
			return (writeStringOption(name, value, 3));
		}

		/**
		 * Writes the given String to the output stream under the given key
		 * name, using the settings represented by the given bytes.
		 *
		 * @param name     the key name for the appropriate field.
		 * @param value    the String value to write.
		 * @param presence the variant representing whether the value may be
		 * excluded.
		 * @return this Object.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 */
		public final ObjectWriter writeStringOption(String name, String value,
		                                            int presence)
		                          throws IOException
		{
			if (prepareObjectField(name, value, presence))
			{
				switch (presence)
				{
					case 1:
						writeFieldName(name);
						if (value.isEmpty())
						{
							writeNull();
							return this;
						}
						break;

					case 4:
						if (value.isEmpty())
						{
							return this;
						}
						// fall through
					default:
						writeFieldName(name);
						break;
				}
				writeQuotedString(value);
			}
			return this;
		}

		/**
		 * Writes the given collection of Strings to the output stream under the
		 * given key name, using the settings represented by the given bytes.
		 *
		 * @param name       the key name for the appropriate field.
		 * @param collection the Collection of String values to write.
		 * @param option     the byte that specifies the rules to follow when
		 * writing the values.
		 * @param presence   the variant representing whether the value may be
		 * excluded.
		 * @return this Object.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 */
		public final ObjectWriter writeStringCollection(String name,
		                                                Collection<? extends String> collection,
		                                                int option, int presence)
		                          throws IOException
		{
			if (prepareCollectionField(name, collection, presence))
			{
				arrayWriter.writeStrings(collection, option, 2);
			}
			return this;
		}

		/**
		 * Writes the given array of Strings to the output stream under the
		 * given key name, using the settings represented by the given bytes.
		 *
		 * @param <ObjectType> the type of object to write.
		 * @param name         the key name for the appropriate field.
		 * @param array        the array of String values to write.
		 * @param option       the byte that specifies the rules to follow when
		 * writing the values.
		 * @param presence     the variant representing whether the value may be
		 * excluded.
		 * @return this Object.
		 * @throws IOException if such an exception is thrown while writing this
		 * Object's value.
		 */
		public final <ObjectType extends String> ObjectWriter writeStringArray(String name,
		                                                                       ObjectType[] array,
		                                                                       int option,
		                                                                       int presence)
		                                             throws IOException
		{
			if (prepareArrayField(name, array, presence))
			{
				arrayWriter.writeStringArray(array, option, 2);
			}
			return this;
		}

		/**
		 * Quotes and writes the given value by using the given Encoder object,
		 * whose output is JSON-escaped.
		 *
		 * @param <Data>  the type of object to write.
		 * @param object  the object to write.
		 * @param name    the key name for the object field.
		 * @param encoder the Encoder that will write the object.
		 * @throws IOException if an I/O error occurs.
		 * @return this Object.
		 */
		public final <Data> ObjectWriter writeWithWriter(Data object, String name,
		                                                 ChainWriter.Encoder<Data> encoder)
		                          throws IOException
		{
			return (writeQuotedWith(object, name, encoder, 3));
		}

		/**
		 * Quotes and writes the given value by using the given Encoder object,
		 * whose output is JSON-escaped.
		 *
		 * @param <Data>    the type of object to write.
		 * @param object    the object to write.
		 * @param name      the key name for the object field.
		 * @param encoder   the Encoder that will write the object.
		 * @param presence the variant representing whether the value may be
		 * excluded.
		 * @throws IOException if an I/O error occurs.
		 * @return this Object.
		 */
		public final <Data> ObjectWriter writeQuotedWith(Data object, String name,
		                                                 ChainWriter.Encoder<Data> encoder,
		                                                 int presence)
	                      throws IOException
		{
			if (prepareValueField(name, object, presence))
			{
				writer.writer.write('\"');
				ChainWriter json = writer.getStringWriter();
				encoder.write(json, object);
				json.flush();
				writer.writer.write('\"');
			}
			return this;
		}
	}

	/**
	 * Contains the information for an array or object scope.
	 *
	 */
	private static final class Level
	{
		/**
		 * The kind of scope that is extended by this instance.
		 */
		int kind = 0;

		/**
		 * Whether the scope contains any written fields/items.
		 */
		boolean written = false;

		/**
		 * Sets the "written" field of this scope to true, returning its prior
		 * value.
		 *
		 * @return the prior "written" value.
		 */
		final boolean markWritten()
		{
			if (written)
			{
				return true;
			}
			written = true;
			return false;
		}

		/**
		 * Resets the information for this scope, after assigning the given
		 * kind for the scope.
		 *
		 * @param kind the new kind of scope.
		 */
		final void reset(int kind)
		{
			this.kind = kind;
			written = false;
		}
	}

	/**
	 * The open scopes, indexed by depth; entries are reused.
	 */
	private final List<Level> levels;

	/**
	 * Allows character escaping of JSON strings. Do not use this writer for
	 * numbers; instead, use numberWriter.
	 *
	 */
	private DocumentWriter.WriterBase stringEscaper = null;

	/**
	 * Replaces E characters in numeric JSON literals.
	 *
	 */
	private DocumentWriter.WriterBase numberWriter = null;

	/**
	 * The current depth of the generation tree. This is incremented for any
	 * open bracket ({ or [).
	 */
	private int depth = -1;

	/**
	 * Writes key-value pairs to a JSON object.
	 *
	 */
	private final ObjectWriter objects;

	/**
	 * Writes values to a JSON array.
	 *
	 */
	private final ArrayWriter arrays;

	/**
	 * Specifies whether to write JSON data with newlines and extra spaces, to
	 * make it more easily readable.
	 */
	private boolean prettyPrint = false;

	/**
	 * Specifies whether a carriage return directly followed by a line feed
	 * is dropped from escaped strings.
	 */

	private boolean escapeLineBreaks = false;

	/**
	 * Specifies whether to write hex digits in the escaped Unicode using upper-
	 * case or lower-case.
	 */
	private boolean upperHex = false;

	static
	{
		ParserConfig.TrailingMode mode = ParserConfig.TrailingMode.IGNORE_TRAILING_STATE;
	}

	/**
	 * Creates a JsonWriter with linked object and array writers.
	 */
	public JsonWriter()
	{
		super ();
		levels = new ArrayList<Level>();
		objects = new ObjectWriter(this);
		arrays = new ArrayWriter(this);
		objects.setArrayWriter(arrays);
		arrays.setObjectWriter(objects);
	}

	/**
	 * Marks the current scope as written, then returns whether it already
	 * was.
	 *
	 * @return whether the current scope was already written to.
	 */
	private final boolean consumeFirst()
	{
		return (levels.get(depth).markWritten());
	}

	/**
	 * Writes the end of the current object or array scope.
	 *
	 * @throws IOException if such an exception is thrown during the writing of
	 * the item.
	 */
	private final void closeLevel()
	                   throws IOException
	{
		writeClosing(levels.get(depth));
		--depth;
	}

	/**
	 * Writes the ending bracket for the given scope.
	 *
	 * @param level the scope to end.
	 * @throws IOException if such an exception is thrown during the writing of
	 * the item.
	 */
	private final void writeClosing(Level level)
		                 throws IOException
	{
		if (prettyPrint && level.written)
		{
			indent(depth - 1);
		}
		writer.write(Delimiters.closers[level.kind]);
	}

	/**
	 * Starts an object (0) or array (1) scope of the given kind.
	 *
	 * @param kind the kind of scope to start.
	 * @throws IOException if such an exception is thrown during the writing of
	 * the item.
	 */
	private final void openLevel(int kind)
	                   throws IOException
	{
		Level level;

		++depth;
		for (int count = levels.size(); count <= depth; ++count)
		{
			levels.add(new Level());
		}
		level = levels.get(depth);
		level.reset(kind);
		writer.write(Delimiters.openers[kind]);
	}

	/**
	 * Writes a newline followed by one more tab than the current depth.
	 *
	 * @throws IOException if such an exception is thrown while indenting.
	 */
	private final void newLine()
	                   throws IOException
	{
		indent(depth);
	}

	/**
	 * Writes a newline followed by one more tab than the given number, if
	 * that number is not negative.
	 *
	 * @param indent the indentation to use for the current line.
	 * @throws IOException if such an exception is thrown while indenting.
	 */
	private final void indent(int indent)
	                   throws IOException
	{
		writer.write('\n');
		if (indent >= 0)
		{
			writer.write(StringUtils.repeat('\t', indent + 1));
		}
	}

	/**
	 * Returns the ChainWriter that operates on numbers.
	 *
	 * @return a ChainWriter to which numeric text can be written.
	 */
	private final ChainWriter getNumberWriter()
	{
		if (numberWriter == null)
		{
			numberWriter = new UpperEscapeWriter(this, writer);
		}
		return numberWriter;
	}

	/**
	 * Returns the ChainWriter that operates on JSON string values.
	 *
	 * @return a ChainWriter to which string text can be written.
	 */
	private final ChainWriter getStringWriter()
	{
		if (stringEscaper == null)
		{
			stringEscaper = new JsonEscapingWriter(this, writer);
		}
		return stringEscaper;
	}

	/**
	 * Prepares to write a document to the given BufferedWriter.
	 *
	 * @param writer the BufferedWriter to which to write the document.
	 */
	@Override
	final protected JsonWriter beginDocument(BufferedWriter writer)
	{
		DocumentWriter.WriterBase.attachWriter(stringEscaper, writer);
		DocumentWriter.WriterBase.attachWriter(numberWriter, writer);
		return (this);
	}

	/**
	 * Writes a JSON object to the current output stream using the given object
	 * as the body.
	 *
	 * @param body the object body to write.
	 * @throws IOException if such an exception is thrown during the writing of
	 * the item.
	 */
	@Override
	final protected void writeContent(ObjectBody body)
	                     throws IOException
	{
		openLevel(0);
		body.writeTo(objects);
		closeLevel();
	}

	/**
	 * <p>Writes a data object to a JSON document using the given Writer and
	 * DataObjectBody.</p>
	 *
	 * @param <Data>   the type of objects to write.
	 * @param data     the object to write.
	 * @param writer   the Writer to which to write the structure.
	 * @param body     the DataObjectBody implementation that will write the
	 * object.
	 * @throws IOException if an I/O error occurs.
	 */
	public final <Data> void writeValue(Data data, Writer writer,
	                                    DataObjectBody<Data> body)
	                         throws IOException
	{
		openDocument(writer);
		openLevel(0);
		body.writeTo(objects, data);
		closeLevel();
		finishAndClose();
	}

	/**
	 * <p>Clears the references to the current output streams.</p>
	 */
	@Override
	final protected void finish()
	{
		DocumentWriter.WriterBase.detachWriter(stringEscaper);
		DocumentWriter.WriterBase.detachWriter(numberWriter);
	}
}
