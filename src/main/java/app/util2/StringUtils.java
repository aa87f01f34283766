/*
 * Gathers static text helpers for an Android app: charset lookup and byte conversion, HTML
 * escaping and parsing, hex encoding and decoding, emptiness and equality tests, lenient number
 * and boolean parsing, regex and literal replacement, resource string lookup, joining, splitting,
 * UUID and number formatting, and URL coding. Many helpers tolerate null input and return null, an
 * empty value or a caller default instead of throwing, passing unexpected exceptions to
 * Assertions. Static state is limited to constants: the charsets, the hex digit tables and the
 * per-encoding prefix arrays that TextEncoding reads. The nested types connect these helpers to
 * Writer, InputFilter and Reader APIs. The number parsers share one chain: an integer parse first,
 * then a float or double parse with commas read as dots, then rounding.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import app.callbacks.ContextHolder;
import app.callbacks.ParcelableInputFilter;
import app.callbacks.StreamWriter;
import app.callbacks.WriterAction;
import app.util.Assertions;
import app.util.BitFlags;
import app.util.ChainWriter;
import app.util.ContextUtils;
import app.util.IoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * Static fields initialise in textual order, so these three charsets exist before the probe
     * block below runs and before TextEncoding.charset() can read them. Each one is null if the
     * platform lacks that charset, because charsetForName swallows the failure.
     */
    public static final Charset UTF_8 = charsetForName("UTF-8");
    public static final Charset UTF_16BE = charsetForName("UTF-16BE");
    public static final Charset UTF_16LE = charsetForName("UTF-16LE");

    static {
        // only probed; an unsupported charset gets logged
        charsetForName("ASCII");
        charsetForName("ISO-8859-1");
    }

    /**
     * This field is declared after the static block, so it is assigned only after the probes for
     * "ASCII" and "ISO-8859-1" have run. TextEncoding.ctUsAscii maps to it.
     */
    public static final Charset US_ASCII = charsetForName("US-ASCII");


    /**
     * Returns null instead of throwing when Charset.forName rejects the name, for example an
     * illegal or unsupported one. The exception goes to Assertions.expectFlag first. Callers such
     * as newWriter treat a null charset as the platform default.
     */
    public static Charset charsetForName(final String charsetName) {
        Charset result = null;
        try {
            result = Charset.forName(charsetName);
        } catch (final Exception ex) {
            Assertions.expectFlag(StringUtils.class, ex, true);
        };
        return result;
    }

    /**
     * Falls back to the JVM default charset for null, which is what a failed charsetForName lookup
     * produces.
     */
    public static Charset charsetOrDefault(final Charset charset) {
        return charset != null ? charset : Charset.defaultCharset();
    }



    /**
     * Null data gives null. An unknown charset name also gives null, and its
     * UnsupportedEncodingException is reported rather than thrown.
     */
    public static byte[] getBytesNamed(final String data, final String charsetName) {
        byte[] result = null;
        if (data != null) {
            try {
                result = data.getBytes(charsetName);
            } catch (final UnsupportedEncodingException ex) {
                Assertions.expectFlag(StringUtils.class, ex, true);
            };
        };
        return result;
    }

    /**
     * There is no null check here, unlike getBytesNamed, so null data throws NullPointerException.
     * As with String.getBytes(Charset), characters the charset cannot map become its default
     * replacement bytes.
     */
    public static byte[] toBytes(final String data, final Charset charset) {
        return data.getBytes(charset);
    }



    /**
     * One handler instance is passed as both the image getter and the tag handler to
     * Html.fromHtml. Custom tags and img sources are therefore resolved by the same object, which
     * is created for this context.
     */
    public static Spanned fromHtml(final Context context, final String source) {
        final HtmlTagHandler tagHandler = HtmlTagHandler.create(context);
        return Html.fromHtml(source, tagHandler, tagHandler);
    }

    /**
     * A null source gives null rather than an empty Spanned.
     */
    public static Spanned fromHtmlNullSafe(final Context context, final String source) {
        return source != null ? fromHtml(context, source) : null;
    }

    /**
     * Only angle brackets are escaped; ampersands and quotes pass through unchanged. For example,
     * "a<b>" becomes "a&lt;b&gt;". Null stays null because replaceAllRegexNullSafe returns null
     * for null text.
     */
    public static String escapeHtml(String text) {
        return replaceAllRegexNullSafe(replaceAllRegexNullSafe(text, "<", "&lt;"), ">", "&gt;");
    }



    /**
     * Holds the encoding choice and the prefix flag that encoding helpers share. Both are fixed at
     * construction.
     */
    private static abstract class EncodingBase {

        protected EncodingBase(final TextEncoding encoding, final boolean withBom) {
            this.encoding = encoding;
            this.withBom = withBom;
        }

        protected final TextEncoding encoding;
        protected final boolean withBom;
    }

    /**
     * Lists the text encodings this code can write. Each one maps to one of the charset constants
     * and to an optional byte prefix.
     */
    public static enum TextEncoding {
        ctUtf8,
        ctUtf16BE,
        ctUtf16LE,
        ctUsAscii;

        /**
         * Returns the prefix array for this encoding, or null for ctUsAscii. The shared static
         * array itself is returned, so callers must not modify it.
         */
        public final byte[] bom() {
            byte[] bom = null;
            switch (this) {
                case ctUtf8 : {
                    bom = utf8Bom;
                    break;
                }
                case ctUtf16BE : {
                    bom = utf16beBom;
                    break;
                }
                case ctUtf16LE : {
                    bom = utf16leBom;
                    break;
                }
                case ctUsAscii : {
                    bom = null;
                    break;
                }
            };
            return bom;
        }

        /**
         * Returns null if the matching constant failed to load when the class initialised.
         * newWriter then falls back to the platform default.
         */
        public final Charset charset() {
            Charset charset = null;
            switch (this) {
                case ctUtf8 : {
                    charset = StringUtils.UTF_8;
                    break;
                }
                case ctUtf16BE : {
                    charset = StringUtils.UTF_16BE;
                    break;
                }
                case ctUtf16LE : {
                    charset = StringUtils.UTF_16LE;
                    break;
                }
                case ctUsAscii : {
                    charset = StringUtils.US_ASCII;
                    break;
                }
            };
            return charset;
        }

        public final Charset charsetOrDefault() {
            return StringUtils.charsetOrDefault(charset());
        }

        /**
         * Wraps output in IoUtils.FlushLevelOutputStream with the given buffer size and, when
         * asked, writes the prefix bytes. Only then does it layer a character writer on top, so
         * the prefix always comes before any encoded text. ctUsAscii has no prefix, so withBom has
         * no effect for it.
         */
        public final Writer openWriter(final OutputStream output, final int bufferSize, final boolean withBom) throws IOException {
            final OutputStream buffered = IoUtils.FlushLevelOutputStream.wrap(output, bufferSize);
            if (withBom) {
                final byte[] bom = bom();
                if (bom != null) buffered.write(bom);
            }
            return newWriter(buffered, charset());
        }

        /**
         * Bundles an encoding, a prefix flag, an encoder callback and its data, so the whole job
         * can be passed around as a StreamWriter and run later against any OutputStream.
         */
        public static final class EncodingConsumer<Data> extends EncodingBase implements StreamWriter<OutputStream> {

            public EncodingConsumer(final TextEncoding encoding, final boolean withBom, final WriterAction<? super Writer, Data> encoder, final Data data) {
                super(encoding, withBom);
                this.encoder = encoder;
                this.data = data;
            }

            private final WriterAction<? super Writer, Data> encoder;
            private final Data data;

            @Override
            public final void writeTo(final OutputStream stream) throws IOException {
                // Each call opens a new writer with buffer size 0 and hands it, together with the
                // stored data, to the encoder. The same consumer can therefore be run against
                // several streams.
                encoder.write2(encoding.openWriter(stream, 0, withBom), data);
            }
        }

        private final static byte[] utf8Bom = { (byte)0xEF , (byte)0xBB , (byte)0xBF };
        private final static byte[] utf16beBom = { (byte)0xFE , (byte)0xFF };
        private final static byte[] utf16leBom = { (byte)0xFF , (byte)0xFE };
    }



    /**
     * Lets text-producing code written against ChainWriter write straight into a StringBuilder.
     * The builder is also passed to the superclass constructor and stays owned by the caller.
     */
    public static final class BuilderWriter extends ChainWriter {

        public BuilderWriter(final StringBuilder builder) {
            super(builder);
            this.builder = builder;
        }

        private final StringBuilder builder;

        @Override
        public void write(final String str) {
            builder.append(str);
        }

        @Override
        public void write(final String str, final int offset, final int len) {
            // Writer takes an offset and a length, while StringBuilder.append takes a start and an
            // end, hence offset + len. A zero or negative length writes nothing instead of
            // failing.
            if (len > 0) builder.append(str, offset, offset + len);
        }

        @Override
        public void write(final char[] cbuf, final int offset, final int len) {
            builder.append(cbuf, offset, len);
        }

        @Override
        public ChainWriter appendInt(final int value) {
            builder.append(value);
            return this;
        }

        @Override
        public ChainWriter append(final char c) {
            builder.append(c);
            return this;
        }

        @Override
        public ChainWriter append(final CharSequence csq) {
            builder.append(csq);
            return this;
        }

        @Override
        public ChainWriter append(final CharSequence csq, final int start, final int end) {
            builder.append(csq, start, end);
            return this;
        }

        /**
         * Flush and close do nothing, so the builder's content stays readable after close and the
         * writer can still be used.
         */
        @Override
        public void flush() {}

        @Override
        public void close() {}
    }



    /**
     * Buffers through IoUtils.FlushLevelOutputStream before wrapping, as openWriter does, but
     * never writes prefix bytes.
     */
    public static OutputStreamWriter newBufferedWriter(final OutputStream output, final Charset charset, final int bufferSize) {
        return newWriter(IoUtils.FlushLevelOutputStream.wrap(output, bufferSize), charset);
    }

    /**
     * A null charset makes OutputStreamWriter use the platform default encoding.
     */
    public static OutputStreamWriter newWriter(final OutputStream output, final Charset charset) {
        return charset != null ? new OutputStreamWriter(output, charset) : new OutputStreamWriter(output);
    }

    /**
     * Decodes with the platform default charset. Null gives "" rather than null.
     */
    public static String bytesToString(final byte[] data) {
        return data != null ? new String(data) : "";
    }

    /**
     * Returns null when data or charset is null. Any decoding exception is passed to
     * Assertions.expectNotSame and also gives null.
     */
    public static String newString(final byte[] data, final Charset charset) {
        String result = null;
        if (data != null && charset != null) try {
            result = new String(data, charset);
        } catch (final Exception ex) {
            Assertions.expectNotSame(StringUtils.class, ex);
        };
        return result;
    }

    public static InputStream toInputStream(final String data) {
        return toInputStream(data, UTF_8);
    }

    /**
     * Encodes the whole string at once into a ByteArrayInputStream. A null string or a null
     * charset gives null.
     */
    public static InputStream toInputStream(final String data, final Charset charset) {
        return (data != null && charset != null) ? new ByteArrayInputStream(data.getBytes(charset)) : null;
    }

    /**
     * A count of zero or less returns "" before the array is allocated, so negative counts never
     * reach the allocation. For example, repeat('0', 3) gives "000", which formatNumber uses to
     * build its pattern.
     */
    public static String repeat(final char element, final int count) {
        if (count > 0) {
            final char[] chars = new char[count];
            Arrays.fill(chars, element);
            return new String(chars);
        }
        return "";
    }

    public static String repeatSafe(final char element, final int count) {
        if (count <= 0) {
            return "";
        }
        final char[] chars = new char[count];
        Arrays.fill(chars, element);
        return new String(chars);
    }



    /**
     * Digit tables indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();

    /**
     * Turns each of length bytes starting at offset into two hex chars. The chars are staged in
     * buffer, which is written to writer whenever it fills and once more for the remainder. Two
     * chars are stored before the fullness check, so buffer must have an even, nonzero length. The
     * & 0xff prevents sign extension: byte 0xA7 is -89, (0xA7 & 0xff) >>> 4 is 10, giving 'A', and
     * 0xA7 & 0xf is 7, so the output is "A7" or "a7".
     */
    private static void writeHex(final char[] hexSymbols, final byte[] data, final int offset, final int length, final Writer writer, final char[] buffer) throws IOException {
        if (length > 0) {
            final int end = offset + length;
            int bufferPos = 0;
            for (int pos = offset; pos < end; pos++) {
                final byte value = data[pos];
                buffer[bufferPos] = hexSymbols[(value & 0xff) >>> 4]; bufferPos++;
                buffer[bufferPos] = hexSymbols[value & 0xf]; bufferPos++;
                if (bufferPos >= buffer.length) {
                    writer.write(buffer, 0, buffer.length);
                    bufferPos = 0;
                };
            };
            if (bufferPos > 0) writer.write(buffer, 0, bufferPos);
        };
    }

    public static void writeHexUpper(final byte[] data, final int offset, final int length, final Writer writer, final char[] buffer) throws IOException {
        writeHex(StringUtils.HEX_UPPER, data, offset, length, writer, buffer);
    }

    public static void writeHexLower(final byte[] data, final int offset, final int length, final Writer writer, final char[] buffer) throws IOException {
        writeHex(StringUtils.HEX_LOWER, data, offset, length, writer, buffer);
    }



    public static final String nullToEmpty(final String text) {
        return text != null ? text : "";
    }

    /**
     * Returns the same object when it has text, so the caller's type is kept. A null or empty
     * sequence gives null.
     */
    public static <T extends CharSequence> T emptyToNull(final T text) {
        return isEmpty(text) ? null : text;
    }

    public static boolean bothEmpty(final CharSequence first, final CharSequence second) {
        return isEmpty(first) && isEmpty(second);
    }

    /**
     * True only when first, second and every varargs element are null or empty. A null rest array
     * counts as empty.
     */
    public static boolean allEmpty(final CharSequence first, final CharSequence second, final CharSequence... rest) {
        return bothEmpty(first, second) && allEmptyArray(rest);
    }

    /**
     * Stops at the first non-empty element. A null array and a zero-length array both give true.
     */
    public static <T extends CharSequence> boolean allEmptyArray(final T[] data) {
        boolean result;
        if (data != null) {
            int index = 0;
            result = true;
            while (result && index < data.length) {
                result = isEmpty(data[index]);
                index++;
            };
        } else {
            result = true;
        };
        return result;
    }

    /**
     * When rest is null, only first is checked. Otherwise every element of rest must also be
     * non-empty.
     */
    public static boolean isNotEmptyAll(final CharSequence first, final CharSequence... rest) {
        return isNotEmpty(first) && (rest == null || allNotEmpty(rest));
    }

    /**
     * Stops at the first empty element. A null array gives false, but a zero-length array gives
     * true because the loop never runs.
     */
    public static <T extends CharSequence> boolean allNotEmpty(final T[] data) {
        boolean result;
        if (data != null) {
            int index = 0;
            result = true;
            while (result && index < data.length) {
                result = !isEmpty(data[index]);
                index++;
            };
        } else {
            result = false;
        };
        return result;
    }



    /**
     * Null or empty text gives null without calling Uri.parse. Any exception from parsing is
     * reported and also gives null.
     */
    public static Uri parseUri(final String uriText) {
        Uri result;
        if (!isEmpty(uriText)) {
            try {
                result = Uri.parse(uriText);
            } catch (final Exception ex) {
                Assertions.expectFlag(StringUtils.class, ex, true);
                result = null;
            };
        } else {
            result = null;
        };
        return result;
    }

    /**
     * Only null is filtered out first, so an empty string still reaches URI.create. URI.create
     * reports a syntax error as IllegalArgumentException, which becomes null here.
     */
    public static URI parseJavaUri(final String uriText) {
        URI result;
        if (uriText != null) {
            try {
                result = URI.create(uriText);
            } catch (final IllegalArgumentException ex) {
                Assertions.expectFlag(StringUtils.class, ex, true);
                result = null;
            };
        } else {
            result = null;
        };
        return result;
    }

    /**
     * Converts through the string form, so an android Uri that java.net.URI cannot parse gives
     * null.
     */
    public static URI toJavaUri(final Uri value) {
        return value != null ? parseJavaUri(value.toString()) : null;
    }



    private static boolean isExtendedPrintable(final char value) {
        boolean result = false;
        if (value >= '\u00A0' && value <= '\u25A0') {
            if (value <= '\u00AC') {
                result = true;
            } else
                if (value < '\u00AE') {
                    result = false;
                } else
                    if (value <= '\u00FF') {
                        result = true;
                    } else
                        if (value < '\u2017') {
                            result = value == '\u0131' || value == '\u0192';
                        } else
                            if (value < '\u2500') {
                                result = value == '\u2017' || value == '\u2261';
                            } else
                                if (value < '\u251C') {
                                    result = value == '\u2500' || value == '\u2502' || value == '\u250C' || value == '\u2510' || value == '\u2514' || value == '\u2518';
                                } else
                                    if (value < '\u2550') {
                                        result = value == '\u251C' || value == '\u2524' || value == '\u252C' || value == '\u2534' || value == '\u253C';
                                    } else
                                        if (value <= '\u2551') {
                                            result = true;
                                        } else
                                            if (value < '\u255A') {
                                                result = value == '\u2554' || value == '\u2557';
                                            } else
                                                if (value < '\u2563') {
                                                    result = value == '\u255A' || value == '\u255D' || value == '\u2560';
                                                } else
                                                    if (value < '\u2580') {
                                                        result = value == '\u2563'
                                                            || value == '\u2566' || value == '\u2569' || value == '\u256C';
                                                    } else
                                                        if (value < '\u2591') {
                                                            result = value == '\u2580' || value == '\u2584' || value == '\u2588';
                                                        } else
                                                            if (value <= '\u2593') {
                                                                result = true;
                                                            } else result = value == '\u25A0';
        };
        return result;
    }

    public static boolean isPrintable(final char value) {
        return
            value <= '\u007F'
            || isExtendedPrintable(value);
    }

    /**
     * Input filter that replaces each char failing isPrintable with the char 0. It has no fields,
     * so parcelling writes nothing and CREATOR just builds a new instance.
     */
    public final static class PrintableFilter implements ParcelableInputFilter {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel target, final int flags) {
            // no fields
        }

        public static final Parcelable.Creator<PrintableFilter> CREATOR = new Parcelable.Creator<PrintableFilter>() {

            @Override
            public PrintableFilter createFromParcel(final Parcel source) {
                return new PrintableFilter();
            }

            @Override
            public PrintableFilter[] newArray(final int size) {
                return new PrintableFilter[size];
            }
        };

        public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
            CharSequence result = null;
            StringBuilder newText = null;
            int start_ = start, from = start;
            while (start_ < end) {
                char signChar = source.charAt(start_);
                if (!isPrintable(signChar)) {
                    signChar = 0;
                };
                if (signChar == 0) {
                    if (newText == null) {
                        newText = new StringBuilder(end - start);
                    };
                    // Copies the clean run since the last replacement, then moves from past the
                    // replaced char.
                    if (start_ > from) newText.append(source, from, start_);
                    from = start_ + 1;
                    newText.append(signChar);
                };
                start_++;
            };
            if (newText != null) {
                // Appends the clean tail after the last replaced char.
                if (from < end) newText.append(source, from, end);
                // The length is unchanged, so spans from source can be copied at their original
                // offsets relative to start, and styling survives the edit.
                if (source instanceof Spanned) {
                    final SpannableString sp = new SpannableString(newText.toString());
                    TextUtils.copySpansFrom((Spanned)source, start, end, null, sp, 0);
                    result = sp;
                } else {
                    result = newText.toString();
                };
            };
            return result;
        }
    };



    public static final class BomSkippingReader implements Closeable {

        public BomSkippingReader(final Reader reader, final int bufferSize) {
            this.reader = new BufferedReader(reader, bufferSize);
        }

        private final BufferedReader reader;

        private boolean firstRead = true;
        private final char[] charBuffer = new char[1];

        public boolean advance() throws IOException {
            boolean result;
            int rc;
            do { rc = reader.read(charBuffer, 0, 1); } while (rc == 0);
            result = rc > 0;
            if (result && firstRead) {
                firstRead = false;
                if (charBuffer[0] == (char)0xFEFF) result = advance();
            };
            return result;
        }

        /**
         * Valid only after advance returned true; otherwise it holds the last char read, or 0
         * before any read.
         */
        public char currentChar() {
            return charBuffer[0];
        }

        @Override
        public void close() throws IOException {
            reader.close();
        }
    }



    /**
     * The result is true for null or an empty string.
     */
    public static final boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Delegates to TextUtils.isEmpty, which is true for null or zero length. Whitespace counts as
     * content.
     */
    public static final boolean isEmpty(final CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static final boolean isNotEmpty(final CharSequence text) {
        return !isEmpty(text);
    }

    public static final int lengthOrZero(final String text) {
        return text != null ? text.length() : 0;
    }

    /**
     * Accepts only ASCII 0-9, A-F and a-f, checked through ascending ranges.
     */
    public static final boolean isHexDigit(final char c) {
        boolean result;
        if (c >= '0') {
            if (c <= '9') {
                result = true;
            } else
                if (c < 'A') {
                    result = false;
                } else
                    if (c <= 'F') {
                        result = true;
                    } else
                        if (c < 'a') {
                            result = false;
                        } else
                            if (c <= 'f') {
                                result = true;
                            } else {
                                result = false;
                            };
        } else {
            result = false;
        };
        return result;
    }

    /**
     * Returns 0 for any non-hex char rather than failing, so hexDecode treats such chars as '0'.
     */
    private static int hexDigitValue(final char c) {
        int result;
        if (c >= '0') {
            if (c <= '9') {
                result = c - '0';
            } else
                if (c < 'A') {
                    result = 0;
                } else
                    if (c <= 'F') {
                        result = c - 'A' + 10;
                    } else
                        if (c < 'a') {
                            result = 0;
                        } else
                            if (c <= 'f') {
                                result = c - 'a' + 10;
                            } else {
                                result = 0;
                            };
        } else {
            result = 0;
        };
        return result;
    }

    /**
     * Puts the first digit in the high nibble: 'F' and '3' give 0xF3.
     */
    private static byte hexPairToByte(final char h, final char l) {
        return (byte)((hexDigitValue(h) << 4) | hexDigitValue(l));
    }

    /**
     * Decodes srcLength hex chars into bytes at destIndex, two chars per byte. With an odd length,
     * it decodes the even prefix first and then pairs the last char with '0' as the low digit, so
     * "ABC" gives 0xAB then 0xC0. dest needs room for (srcLength + 1) / 2 bytes from destIndex. A
     * zero or negative length writes nothing.
     */
    public static void hexDecode(final char[] src, final int srcIndex, final int srcLength, final byte[] dest, final int destIndex) {
        if (srcLength > 0) {
            if (srcLength % 2 != 0) {
                hexDecode(src, srcIndex, srcLength - 1, dest, destIndex);
                dest[destIndex + srcLength / 2] = hexPairToByte(src[srcIndex + srcLength - 1], '0');
            } else {
                // count is an end position in dest, not a number of bytes.
                final int count = destIndex + srcLength / 2;
                int sp = srcIndex, dp = destIndex;
                while (dp < count) {
                    dest[dp] = hexPairToByte(src[sp], src[sp + 1]);
                    dp++;
                    sp += 2;
                };
            };
        };
    }

    /**
     * Requires at least one ASCII digit and nothing else, so "" gives false. Null throws
     * NullPointerException.
     */
    public static boolean isDigits(final String value) {
        return value.matches("^[0-9]+$");
    }

    /**
     * Null gives false. Without flags, \d matches only ASCII 0-9, so the accepted set is the same
     * as isHexDigit's.
     */
    public static boolean isHexString(final String value) {
        return value != null && value.matches("^[\\da-fA-F]+$");
    }

    public static boolean toBoolean(final String value) {
        return toBooleanOr(value, false);
    }

    /**
     * Trims the text and compares it, ignoring case, with "true", "yes", "y" and "1"; " Yes "
     * gives true. The default applies only to null or "". Any other text gives false, including
     * "no", "2" and whitespace alone.
     */
    public static boolean toBooleanOr(final String value, final boolean defaultValue) {
        if (isNotEmpty(value)) {
            final String parsedValue = value.trim();
            return parsedValue.equalsIgnoreCase("true")
                || parsedValue.equalsIgnoreCase("yes")
                || parsedValue.equalsIgnoreCase("y")
                || parsedValue.equalsIgnoreCase("1");
        } else {
            return defaultValue;
        }
    }

    /**
     * Uses the same tokens as toBooleanOr, but null or empty input gives null, so callers can tell
     * absence apart from false.
     */
    public static Boolean toBooleanObject(final String value) {
        if (isNotEmpty(value)) {
            final String parsedValue = value.trim();
            return parsedValue.equalsIgnoreCase("true")
                || parsedValue.equalsIgnoreCase("yes")
                || parsedValue.equalsIgnoreCase("y")
                || parsedValue.equalsIgnoreCase("1");
        } else {
            return null;
        }
    }

    /**
     * Accepts a comma as the decimal mark by turning every comma into a dot before trimming and
     * parsing, so "3,5" gives 3.5. Text with both separators, such as "1,234.5", becomes
     * "1.234.5", fails to parse and gives defaultValue.
     */
    public static double fromLocalisedString(final String value, final double defaultValue) {
        if (isNotEmpty(value)) try {
            return Double.parseDouble(replaceLiteralRaw(value, ",", ".").trim());
        } catch (final NumberFormatException ex) {
            Assertions.expectNotSame(StringUtils.class, ex);
            return defaultValue;
        } else {
            return defaultValue;
        }
    }

    public static double fromLocalisedString(final String value) {
        return fromLocalisedString(value, 0.0);
    }

    /**
     * Tries a plain long first, so large integers keep full precision. Only when that fails does
     * it parse as a double and round: "2,5" gives 3, and "abc" gives defaultValue.
     */
    public static long fromLocalisedStringAsLong(final String value, final long defaultValue) {
        if (isNotEmpty(value)) try {
            return Long.parseLong(value.trim());
        } catch (final NumberFormatException ex) {
            return Math.round(fromLocalisedString(value, defaultValue));
        } else return defaultValue;
    }

    /**
     * Tries a plain int first, then the float path with Math.round: "7,5" gives 7.5f and then 8.
     */
    public static int fromLocalisedStringAsInt(final String value, final int defaultValue) {
        if (isNotEmpty(value)) try {
            return Integer.parseInt(value.trim());
        } catch (final NumberFormatException ex) {
            return Math.round(fromLocalisedStringAsFloat(value, defaultValue));
        } else return defaultValue;
    }

    /**
     * Parses like fromLocalisedString, but gives null for empty or unparsable text.
     */
    public static Double fromLocalisedStringAsDoubleObject(final String value) {
        if (isNotEmpty(value)) try {
            return Double.parseDouble(replaceLiteralRaw(value, ",", ".").trim());
        } catch (final NumberFormatException ex) {
            Assertions.expectNotSame(StringUtils.class, ex);
            return null;
        } else {
            return null;
        }
    }

    /**
     * Applies the comma-to-dot rule. If the float parse fails, it falls back to
     * fromLocalisedString and narrows that result, or defaultValue, to float.
     */
    public static float fromLocalisedStringAsFloat(final String value, final float defaultValue) {
        if (isNotEmpty(value)) try {
            return Float.parseFloat(replaceLiteralRaw(value, ",", ".").trim());
        } catch (final NumberFormatException ex) {
            return (float)fromLocalisedString(value, defaultValue);
        };
        return defaultValue;
    }

    /**
     * Stops at the first element that value contains. A null value or a null iterable gives false.
     * A null element never matches, because contains rejects null.
     */
    public static boolean containsAny(final String value, final Iterable<String> elements) {
        boolean result;
        if (value != null && elements != null) {
            result = false;
            final Iterator<String> iterator = elements.iterator();
            while (iterator.hasNext() && !result) {
                result = contains(value, iterator.next());
            };
        } else {
            result = false;
        };
        return result;
    }

    /**
     * Stops at the first match. A null iterable gives false.
     */
    public static boolean equalsAnyIterable(final String text, final boolean ignoreCase, final Iterable<String> values) {
        boolean result;
        if (values != null) {
            final Iterator<String> iterator = values.iterator();
            result = false;
            while (iterator.hasNext() && !result) {
                result = equalsMaybeIgnoreCase(text, iterator.next(), ignoreCase);
            };
        } else {
            result = false;
        };
        return result;
    }

    public static boolean equalsAnyArray(final String text, final String[] values) {
        return equalsAnyVarargs(text, false, values);
    }

    /**
     * A null varargs array gives false. Otherwise elements are tested in order until one matches.
     */
    public static boolean equalsAnyVarargs(final String text, final boolean ignoreCase, final String... values) {
        boolean result;
        if (values != null) {
            result = false;
            int index = 0;
            while (index < values.length && !result) {
                result = equalsMaybeIgnoreCase(text, values[index], ignoreCase);
                index++;
            };
        } else {
            result = false;
        };
        return result;
    }

    /**
     * Two nulls are equal, and null never equals a non-null string.
     */
    public static boolean equalsNullSafe(final String c1, final String c2) {
        return (c1 != null && c1.equals(c2)) || (c1 == null && c2 == null);
    }

    public static boolean equalsIgnoreCase(final String c1, final String c2) {
        return equalsMaybeIgnoreCase(c1, c2, false);
    }

    /**
     * When ignoreCase is true, null is first turned into "", so null matches "". When it is false,
     * null matches only null, because the null check on str1_ runs before any method call.
     */
    public static boolean equalsMaybeIgnoreCase(final String str1, final String str2, final boolean ignoreCase) {
        String str1_ = str1;
        String str2_ = str2;
        if (ignoreCase) {
            str1_ = nullToEmpty(str1_);
            str2_ = nullToEmpty(str2_);
        };
        return (str1_ != null && str1_.equalsIgnoreCase(str2_)) || (str1_ == null && str2_ == null);
    }

    public static boolean equalsAnyOf(final String text, final Iterable<String> values) {
        return equalsAnyIterable(text, false, values);
    }

    /**
     * Returns the index of the first matching element, or -1, including for a null array. index
     * stays on the match because it only advances after a miss.
     */
    public static int indexOfIgnoreCase(final String[] strs, final String str, final boolean ignoreCase) {
        int result = -1;
        if (strs != null) {
            int index = 0;
            final int count = strs.length;
            boolean found = false;
            while (!found && index < count) {
                found = equalsMaybeIgnoreCase(strs[index], str, ignoreCase);
                if (!found) index++;
            };
            if (found) result = index;
        };
        return result;
    }

    /**
     * List version of the array search, reading elements by index. A null list gives -1.
     */
    public static int indexOfIgnoreCase(final List<String> strs, final String str, final boolean ignoreCase) {
        int result = -1;
        if (strs != null) {
            int index = 0;
            final int count = strs.size();
            boolean found = false;
            while (!found && index < count) {
                found = equalsMaybeIgnoreCase(strs.get(index), str, ignoreCase);
                if (!found) index++;
            };
            if (found) result = index;
        };
        return result;
    }

    /**
     * Null sorts before any string, and two nulls compare equal. Otherwise String's natural or
     * case-insensitive ordering is used.
     */
    public final static int compareStrings(final String str1, final String str2, final boolean ignoreCase) {
        int result;
        if (str1 == null && str2 == null) result = 0;
        else
            if (str1 == null) {
                result = -1;
            } else
                if (str2 == null) {
                    result = 1;
                } else result = ignoreCase ? str1.compareToIgnoreCase(str2) : str1.compareTo(str2);
        return result;
    }



    public static final String replaceAllRegex(final String text, final String matchRegex, final String replacement) {
        return replaceAllRegexNullSafe(text, matchRegex, replacement);
    }

    /**
     * Null text gives null. A null pattern or replacement is treated as "". The replacement
     * follows Matcher syntax, so $ and backslash in it are special.
     */
    public static final String replaceAllRegexNullSafe(final String text, final String matchRegex, final String replacement) {
        return text != null ? text.replaceAll(nullToEmpty(matchRegex), nullToEmpty(replacement)) : null;
    }

    public static final String replaceAllRegexUnchecked(final String text, final String matchRegex, final String replacement) {
        return text.replaceAll(matchRegex, replacement);
    }

    /**
     * Applies literal replacements pair by pair, each on the result of the previous one. So ("ab",
     * "a", "b", "b", "c") first gives "bb", then "cc". Null or empty text is returned unchanged.
     */
    public static final String replaceAllPairs(final String text, final String... replacePairs) {
        String result;
        if (isNotEmpty(text)) {
            result = text;
            final int replaceCount = ArrayUtils.objectLength(replacePairs);
            final int pairLen = 2;
            // Number of passes. With an odd number of entries, the last find string still gets a
            // pass, and its replacement is read one past the end through ArrayUtils.getOrDefault
            // with null as the fallback.
            final int count = replaceCount / pairLen + (replaceCount % pairLen);
            int index = 0;
            while (index < count) {
                  result = replaceLiteral(result, ArrayUtils.getOrDefault(replacePairs, index * pairLen, null), ArrayUtils.getOrDefault(replacePairs, index * pairLen + 1, null));
                  index++;
            };
        } else result = text;
        return result;
    }

    public static final String replaceRegex(final String subject, final String matchRegex, final String replacement) {
        return replaceAllRegexUnchecked(subject, matchRegex, replacement);
    }

    /**
     * A null subject gives null. Otherwise a null find or replacement becomes "" before
     * String.replace, which matches find literally.
     */
    public static final String replaceLiteral(final String subject, final String find, final String replacement) {
        final String find_ = subject != null ? StringUtils.nullToEmpty(find) : find;
        return subject != null ? replaceLiteralRaw(subject, find_, StringUtils.nullToEmpty(replacement)) : null;
    }

    /**
     * The find strings are quoted so they match literally, but the replacements still use Matcher
     * syntax, so $ or backslash in them must be escaped. Only the first occurrence of each is
     * replaced, and the second search runs on the output of the first. A null subject or find
     * throws.
     */
    public static final String replaceFirstBoth(final String subject, final String findFirst, final String replaceFirst, final String findSecond, final String replaceSecond) {
        return subject.replaceFirst(Pattern.quote(findFirst), replaceFirst).replaceFirst(Pattern.quote(findSecond), replaceSecond);
    }

    public static final String replaceFirstPairs(final String subject, final String findFirst, final String replaceFirst, final String findSecond, final String replaceSecond) {
        return replaceFirstBoth(subject, findFirst, replaceFirst, findSecond, replaceSecond);
    }

    /**
     * No null handling; String.replace replaces every literal occurrence.
     */
    public static final String replaceLiteralRaw(final String subject, final String find, final String replacement) {
        return subject.replace(find, replacement);
    }



    /**
     * Null or empty text gives null without compiling. When Assertions.ENABLED is set, the pattern
     * text is first reported through Assertions.expectEqual. A syntax error is reported and gives
     * null.
     */
    public static Pattern compileRegex(final String regexText, final int flags) {
        Pattern result;
        if (regexText != null && !regexText.isEmpty()) {
            try {
                if (Assertions.ENABLED) {
                  Assertions.expectEqual(StringUtils.class, "Create RegEx-Pattern: \"" + regexText + "\". It is recommended to create a static instance of a regexxed pattern (because it is slow to compile in runtime).");
                };
                result = Pattern.compile(regexText, flags);
            } catch (final Exception ex) {
                Assertions.expectFlag(StringUtils.class, ex, true);
                result = null;
            };
        } else result = null;
        return result;
    }

    public static Pattern compileRegex(final String regexText) {
        return compileRegex(regexText, 0);
    }

    /**
     * Returns the requested group of the first match, where index 0 is the whole match. No match,
     * or a null pattern or text, gives null. groupCount is fixed by the pattern, so an index above
     * it never succeeds: the loop runs through every match and then returns null. A group that did
     * not take part in the match also gives null.
     */
    public static String findGroup(final Pattern pattern, final int index, final CharSequence matchText) {
        String result = null;
        if (pattern != null && matchText != null) {
            final Matcher matcher = pattern.matcher(matchText);
            if (matcher.find()) {
                do {
                    if (index == 0 || matcher.groupCount() >= index) {
                        result = matcher.group(index);
                        break;
                    };
                } while(matcher.find());
            };
        };
        return result;
    }



    /**
     * Looks up the string, which falls back to "" when unavailable, then escapes its angle
     * brackets for HTML use.
     */
    public static String getEscapedResource(final Context context, final int id) {
        return escapeHtml(getResourceStringOrEmpty(context, id));
    }

    /**
     * Hyphens become underscores, so "my-key" becomes "my_key". Null gives "".
     */
    public static String normalizeResourceName(final String name) {
        return nullToEmpty((name != null) ? name.replaceAll("-", "_") : null);
    }

    public static String getResourceString(final Context context, final int id) {
        return getResourceStringOrEmpty(context, id);
    }

    public static String getResourceStringOrEmpty(final Context context, final int id) {
        return getResourceStringDefault(context, id, "");
    }

    public static String getResourceStringOf(final ContextHolder context, final int id) {
        return getResourceStringOrEmpty(context.getContext(), id);
    }

    public static String getResourceStringOfDefault(final ContextHolder context, final int id, final String defaultValue) {
        return getResourceStringDefault(context.getContext(), id, defaultValue);
    }

    /**
     * id 0 or a missing Resources object gives defaultValue. Otherwise Resources.getString is
     * called without a guard, so an unknown id throws Resources.NotFoundException.
     */
    public static String getResourceStringDefault(final Context context, final int id, final String defaultValue) {
        String result = null;
        if (id != 0) {
            final Resources resources = ContextUtils.getResources(context);
            if (resources != null) {
                result = resources.getString(id);
            } else result = defaultValue;
        } else result = defaultValue;
        return result;
    }

    public static String getResourceStringOr(final Context context, final int id, final String defaultValue) {
        return getResourceStringDefault(context, id, defaultValue);
    }

    /**
     * Gives null for id 0, for missing Resources or for an unknown id. The NotFoundException is
     * reported rather than thrown.
     */
    public static String[] getStringArray(final Context context, final int id) {
        String[] result = null;
        if (id != 0) {
            final Resources resources = ContextUtils.getResources(context);
            if (resources != null) {
                try {
                    result = resources.getStringArray(id);
                } catch (final Resources.NotFoundException ex) {
                    Assertions.expectFlag(StringUtils.class, ex, true);
                };
            };
        };
        return result;
    }

    /**
     * Normalises the name and looks it up as a string resource in the package from
     * ContextUtils.getPackageName2. Resources.getIdentifier returns 0 when nothing matches, and a
     * null context or an empty name also gives 0.
     */
    public static int getResourceId(final Context context, final String name) {
        int result = 0;
        if (context != null) {
            final Resources resources = context.getResources();
            if (resources != null && !isEmpty(name)) {
                result = resources.getIdentifier(StringUtils.normalizeResourceName(name), "string", ContextUtils.getPackageName2(context));
            };
        };
        return result;
    }



    /**
     * Varargs form; follows the same rules as join(String[], String).
     */
    public static String join(final String separator, final String... strs) {
        return join(strs, separator);
    }

    public static String join(final String[] strs, final String separator) {
        return joinImpl(strs, separator, false, false);
    }

    public static String join(final Collection<String> strs, final String separator) {
        return joinImpl(strs, separator, false, false);
    }

    public static String joinEscaped(final String[] strs, final String separator, final boolean allowEmptyString) {
        return joinImpl(strs, separator, false, allowEmptyString);
    }

    public static String joinEscaped(final Collection<String> strs, final String separator, final boolean allowEmptyString) {
        return joinImpl(strs, separator, false, allowEmptyString);
    }

    /**
     * A null or empty collection gives "". Each element goes through appendJoinPart in iteration
     * order.
     */
    private static String joinImpl(final Collection<String> elements, final String separator, final boolean escapeHtml, final boolean allowEmptyString) {
        String result;
        if (elements != null && !elements.isEmpty()) {
            final StringBuilder builder = new StringBuilder();
            for (final String item : elements) {
                appendJoinPart(builder, separator, escapeHtml, allowEmptyString, item);
            };
            result = builder.toString();
        } else result = "";
        return result;
    }

    /**
     * Skips null and empty parts unless allowEmptyString is set. The separator is added only once
     * the builder has content, so empty leading parts never produce a leading separator. With ","
     * and allowEmptyString, ["", "a"] gives "a", but ["a", "", "b"] gives "a,,b"; without the flag
     * the latter gives "a,b". A null part, when allowed, is appended as "null" by StringBuilder. A
     * null separator joins parts with nothing between them.
     */
    private static void appendJoinPart(final StringBuilder builder, final String separator, final boolean escapeHtml, final boolean allowEmptyString, final String processString) {
        if (allowEmptyString || (processString != null && processString.length() > 0)) {
            if (builder.length() > 0) {
                if (separator != null) builder.append(separator);
            };
            builder.append(escapeHtml ? escapeHtml(processString) : processString);
        };
    }

    /**
     * Array version of the collection join, with the same rules.
     */
    private static String joinImpl(final String[] elements, final String separator, final boolean escapeHtml, final boolean allowEmptyString) {
        String result;
        if (elements != null && elements.length != 0) {
            final StringBuilder builder = new StringBuilder();
            for (final String element : elements) {
                appendJoinPart(builder, separator, escapeHtml, allowEmptyString, element);
            };
            result = builder.toString();
        } else result = "";
        return result;
    }

    public static String joinSpace(final String[] strs) {
        return join(strs, " ");
    }



    public static int fromLocalisedStringAsInt(final String value) {
        return fromLocalisedStringAsInt(value, 0);
    }

    public static long fromLocalisedStringAsLong(final String value) {
        return fromLocalisedStringAsLong(value, 0);
    }

    /**
     * An out-of-range index or a null value gives false. lengthOrZero maps null to length 0, so
     * value.charAt is never reached for null.
     */
    public static boolean charAtEquals(final String value, final int index, final char test) {
        return (lengthOrZero(value) > index && index >= 0)
          ? equalsIgnoreCase(Character.toString(value.charAt(index)), Character.toString(test)) : false;
    }



    /**
     * Lowercases both sides with the English locale before the substring test. Either side being
     * null gives false.
     */
    public static boolean containsIgnoreCase(final String value, final String containedPart) {
        return value != null && containedPart != null && toLowerCaseSafe(value).contains(toLowerCaseSafe(containedPart));
    }

    public static boolean contains(final String value, final String containedPart) {
        return value != null && containedPart != null && value.contains(containedPart);
    }

    public static boolean containsChar(final String value, final char containedPart) {
        return contains(value, Character.toString(containedPart));
    }



    public static String toStringOrNull(final CharSequence value) {
        return value != null ? value.toString() : null;
    }

    public static String toNonNullString(final CharSequence value) {
        return nullToEmpty(toStringOrNull(value));
    }

    public static String toLowerCaseSafe(final String value) {
        return (value != null) ? toLowerEnglish(value) : "";
    }

    public static String toUpperCaseSafe(final String value) {
        return (value != null) ? toUpperEnglish(value) : "";
    }

    /**
     * Locale.ENGLISH keeps the mapping independent of the device locale, so "I" always becomes
     * "i", even under a Turkish locale.
     */
    public static String toLowerEnglish(final String value) {
        return value.toLowerCase(Locale.ENGLISH);
    }

    public static String toUpperEnglish(final String value) {
        return value.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Appends suffix only if value is non-empty and does not already end with it. ("dir", '/')
     * gives "dir/", "dir/" stays unchanged, and "" stays "". A null value throws.
     */
    public static String ensureSuffixChar(final String value, final char suffix) {
        return appendIfNotEmpty(value, Character.toString(suffix));
    }

    public static String appendIfNotEmpty(final String value, final String suffix) {
        return !value.isEmpty() ? appendIfMissing(value, suffix) : value;
    }

    /**
     * A null value or suffix gives null.
     */
    public static String appendIfAbsent(final String value, final String suffix) {
        String result;
        if (value != null && suffix != null) {
            result = value;
            if (!result.endsWith(suffix)) {
                result += suffix;
            };
        } else result = null;
        return result;
    }

    /**
     * No null checks; a null value or suffix throws.
     */
    public static String appendIfMissing(final String value, final String suffix) {
        return !value.endsWith(suffix) ? value + suffix : value;
    }

    /**
     * "a" gives "a/", "a/" stays unchanged, and null gives null.
     */
    public static String ensureTrailingSlash(final String value) {
        return appendIfAbsent(value, "/");
    }

    /**
     * Strips regex \s whitespace (space, tab, newline, vertical tab, form feed, carriage return)
     * from both ends. Unlike String.trim, other control chars below space are kept. Null gives
     * null.
     */
    public static String trimBoth(final String value) {
        return trimEnd(trimStartNullSafe(value));
    }

    public static String trimStart(final String value) {
        return value.replaceAll("^\\s+", "");
    }

    public static String trimStartNullSafe(final String value) {
        return value != null ? trimStart(value) : null;
    }

    public static String trimEnd(final String value) {
        return value != null ? value.replaceAll("\\s+$", "") : null;
    }

    /**
     * Removes one trailing copy, so ("file.txt.txt", ".txt") gives "file.txt". A null text or
     * suffix throws.
     */
    public static String removeSuffix(final String text, final String suffix) {
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    public static String removeSuffixChar(final String text, final char suffix) {
        return removeSuffix(text, Character.toString(suffix));
    }

    /**
     * Uses the first occurrence, so ("a=b=c", "=") gives "b=c". Empty text, an empty delimiter or
     * no match gives defaultValue.
     */
    public static String substringAfter(final String text, final String delimiter, final String defaultValue) {
        if (isNotEmpty(delimiter) && isNotEmpty(text)) {
            final int index = text.indexOf(delimiter);
            if (index >= 0) {
                return text.substring(index + delimiter.length());
            }
        }
        return defaultValue;
    }

    /**
     * Uses the first occurrence, so ("a=b=c", "=") gives "a". Empty text, an empty delimiter or no
     * match gives defaultValue.
     */
    public static String substringBefore(final String text, final String delimiter, final String defaultValue) {
        if (isNotEmpty(delimiter) && isNotEmpty(text)) {
            final int index = text.indexOf(delimiter);
            if (index >= 0) {
                return text.substring(0, index);
            }
        }
        return defaultValue;
    }



    /**
     * Turns \r\n and lone \n into \r before splitting, so each of the three line endings counts
     * once. \r\n is replaced first so it does not become two breaks. The split drops trailing
     * empty lines: "a\r\nb\n\n" gives ["a", "b"]. Null gives an empty array.
     */
    public static String[] splitLines(final String value) {
        return splitOrEmpty(replaceAllRegexNullSafe(replaceAllRegexNullSafe(value, "\r\n", "\r"), "\n", "\r"), "\r");
    }

    /**
     * Pattern.LITERAL makes regex metacharacters such as '.' or '|' split as plain chars. Trailing
     * empty strings are dropped, and null data gives an empty array.
     */
    public static String[] splitByChar(final String data, final char delimiter) {
        String[] result;
        if (data != null) {
            try {
                result = Pattern.compile(Character.toString(delimiter), Pattern.LITERAL).split(data);
            } catch (final Exception ex) {
                Assertions.expectFlag(StringUtils.class, ex, true);
                result = new String[0];
            };
        } else result = new String[0];
        return result;
    }

    public static String[] split2(final String data, final String delimiter) {
        return splitWithLimit(data, delimiter, 0);
    }

    /**
     * split2 returns null for null input or a failed split; this converts that null into an empty
     * array.
     */
    public static String[] splitOrEmpty(final String data, final String delimiter) {
        final String[] result = split2(data, delimiter);
        return (result == null) ? new String[0] : result;
    }

    /**
     * The delimiter is a regular expression, as in String.split. An invalid one is reported and
     * gives null, as does a null data or delimiter.
     */
    public static String[] splitWithLimit(final String data, final String delimiter, final int limit) {
        String[] result;
        if (data != null && delimiter != null) {
            try {
                result = data.split(delimiter, limit);
            } catch (final Exception ex) {
                Assertions.expectFlag(StringUtils.class, ex, true);
                result = null;
            };
        } else result = null;
        return result;
    }



    /**
     * Builds the 8-4-4-4-12 digit layout, with optional hyphens and braces. The groups are the
     * high 32, middle 16 and low 16 bits of the most significant half, then the top 16 and low 48
     * bits of the least significant half.
     */
    private static String uuidString(
        final long mostSignificantBits, final long leastSignificantBits, final boolean showDelimiters, final boolean useBraces
    ) {
        final String delimStr = (showDelimiters ? "-" : "");
        return
          (useBraces ? "{" : "")
          + hexGroup(mostSignificantBits >> 32, 8)
          + delimStr
          + hexGroup(mostSignificantBits >> 16, 4)
          + delimStr
          + hexGroup(mostSignificantBits, 4)
          + delimStr
          + hexGroup(leastSignificantBits >> 48, 4)
          + delimStr
          + hexGroup(leastSignificantBits, 12)
          + (useBraces ? "}" : "");
    }

    /**
     * Keeps the low 4 * totalDigits bits and sets the bit just above them. Long.toHexString then
     * always gives totalDigits + 1 digits with a leading '1', which substring drops, leaving a
     * zero-padded group. Value 0xAB with 4 digits gives 0x100AB, then "100ab", then "00ab". The
     * mask also makes the sign of the shifted input irrelevant, and the digits come out lowercase.
     */
    private static String hexGroup(final long value, final int totalDigits) {
        final long normalizeDivisor = 1L << (4 * totalDigits);
        return Long.toHexString((value & (normalizeDivisor - 1L)) | normalizeDivisor).substring(1);
    }

    /**
     * Flag bit 1 adds hyphens, bit 2 adds braces and bit 4 lowercases, each tested with
     * BitFlags.allBitsSet. For example, flags 3 gives hyphens and braces.
     */
    public static String formatUuid(final UUID uuid, final int flags) {
        return formatUuidFlags(uuid,
          BitFlags.allBitsSet(flags, 1),
          BitFlags.allBitsSet(flags, 2),
          BitFlags.allBitsSet(flags, 4)
        );
    }

    /**
     * A null uuid throws.
     */
    public static String formatUuidFlags(final UUID uuid, final boolean addDelimiters, final boolean addBraces, final boolean toLowerCase) {
        final String rawData = uuidString(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits(), addDelimiters, addBraces);
        return toLowerCase ? toLowerEnglish(rawData) : rawData;
    }



    public static float toFloat(final String value) {
        return fromLocalisedStringAsFloat(value, 0.0F);
    }

    /**
     * Tries a plain int first. If that fails, the text is parsed as a float with commas read as
     * dots and then rounded, so "2,5" gives 3. Empty or unparsable text gives null.
     */
    public static Integer toIntObj(final String value) {
        Integer result;
        if (isNotEmpty(value)) {
            try {
                result = Integer.parseInt(value.trim());
            } catch (final NumberFormatException ex) {
                final Float valueFloat = toFloatObj(value);
                result = (valueFloat != null) ? Math.round(valueFloat) : null;
            };
        } else result = null;
        return result;
    }

    /**
     * Same scheme as toIntObj but through a double, so fractional text rounds to the nearest long.
     */
    public static Long toLongObj(final String value) {
        Long result;
        if (isNotEmpty(value)) {
            try {
                result = Long.parseLong(value.trim());
            } catch (final NumberFormatException ex) {
                final Double valueDouble = fromLocalisedStringAsDoubleObject(value);
                result = (valueDouble != null) ? Math.round(valueDouble) : null;
            };
        } else result = null;
        return result;
    }

    /**
     * Gives null only for null or empty text, or when both the float and the double parse fail.
     */
    public static Float toFloatObj(final String value) {
        Float result = null;
        if (isNotEmpty(value)) {
            try {
                result = Float.parseFloat(replaceLiteralRaw(value, ",", ".").trim());
            } catch (final NumberFormatException ex) {
                final Double valueDouble = fromLocalisedStringAsDoubleObject(value);
                result = (valueDouble != null) ? (float)valueDouble.doubleValue() : null;
            };
        };
        return result;
    }



    public static String formatDouble(final double value, final int fractDigits) {
        return formatDouble(value, fractDigits, true);
    }

    public static String formatDouble(final double value, final int fractDigits, final boolean decimalPoint) {
        return formatNumber(value, fractDigits, decimalPoint, true);
    }

    public static String formatFloat(final float value, final int fractDigits) {
        return formatFloat(value, fractDigits, true);
    }

    public static String formatFloat(final float value, final int fractDigits, final boolean decimalPoint) {
        return formatFloatFull(value, fractDigits, decimalPoint, true);
    }

    public static String formatFloatFull(final float value, final int fractDigits, final boolean decimalPoint, final boolean separateThousands) {
        return formatNumber(value, fractDigits, decimalPoint, separateThousands);
    }

    /**
     * Takes one of two paths. With fractDigits above 0 and decimalPoint set, it builds a
     * DecimalFormat pattern with exactly fractDigits zeros after the point, so 2 gives "#0.00" and
     * trailing zeros always show; the value first goes through MathUtils.roundDecimal. Otherwise
     * the default-locale NumberFormat shows up to fractDigits decimals and drops trailing zeros.
     * Both paths use the default locale's symbols, so the decimal mark may be a comma.
     */
    public static String formatNumber(final double value, final int fractDigits, final boolean decimalPoint, final boolean separateThousands) {
        String result;
        if (fractDigits > 0 && decimalPoint) {
            final String formatString = "#0." + StringUtils.repeat('0', fractDigits);
            final DecimalFormat format = new DecimalFormat(formatString);
            format.setGroupingUsed(separateThousands);
            result = format.format(MathUtils.roundDecimal(value, fractDigits));
        } else {
            final NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(fractDigits);
            format.setMinimumFractionDigits(0);
            format.setGroupingUsed(separateThousands);
            result = format.format(value);
        };
        return result;
    }

    public static String formatInt(final int value) {
        return formatInt(value, true);
    }

    /**
     * fractDigits is 0, so this always takes the NumberFormat branch of formatNumber.
     */
    public static String formatInt(final int value, final boolean separateThousands) {
        return formatFloatFull(value, 0, true, separateThousands);
    }

    public static String formatLong(final long value) {
        return formatLong(value, true);
    }

    public static String formatLong(final long value, final boolean separateThousands) {
        return formatFloatFull(value, 0, true, separateThousands);
    }



    public static String decodeUrlDefault(final String value) {
        return decodeUrlOrNull(value, null);
    }

    /**
     * Decodes form-encoded text, turning '+' into a space, and uses UTF-8 when encoding is null.
     * Null input or an unknown encoding name gives null. URLDecoder throws
     * IllegalArgumentException for a malformed escape such as "%zz", and that is not caught here.
     */
    public static String decodeUrlOrNull(final String value, final String encoding) {
        String result;
        if (value != null) {
            try {
                result = StringUtils.decodeUrlRaw(value, encoding != null ? encoding : "UTF-8");
            } catch (final UnsupportedEncodingException ex) {
                Assertions.expectFlag(StringUtils.class, ex, true);
                result = null;
            };
        } else result = null;
        return result;
    }

    public static String decodeUrlUtf8(final String value) {
        return decodeUrlCharset(value, null);
    }

    public static String decodeUrlCharset(final String value, final String encoding) {
        String result;
        if (value != null) {
            try {
                result = StringUtils.encodeUrlCharset(value, encoding != null ? encoding : "UTF-8");
            } catch (final UnsupportedEncodingException ex) {
                Assertions.expectFlag(StringUtils.class, ex, true);
                result = null;
            };
        } else result = null;
        return result;
    }

    /**
     * No null handling; every exception propagates to the caller.
     */
    public static String decodeUrlRaw(final String value, final String charsetName) throws UnsupportedEncodingException {
        return URLDecoder.decode(value, charsetName);
    }

    public static String encodeUriRaw(final String value) {
        return Uri.encode(value);
    }

    public static String decodeUriRaw(final String value) {
        return Uri.decode(value);
    }

    /**
     * Null-safe wrapper over Uri.decode, which, unlike URLDecoder, leaves '+' as it is.
     */
    public static String decodeUri(final String value) {
        return (value != null) ? StringUtils.decodeUriRaw(value) : null;
    }

    public static String encodeUrlCharset(final String value, final String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, charset);
    }

    /**
     * Null-safe wrapper over Uri.encode, which percent-encodes text as UTF-8, leaving letters,
     * digits and a small set of unreserved marks intact.
     */
    public static String encodeUri(final String value) {
        return (value != null) ? StringUtils.encodeUriRaw(value) : null;
    }

    /**
     * Same as toInputStream(data): UTF-8 bytes in a ByteArrayInputStream, or null for null data.
     */
    public static InputStream toInputStreamUtf8(final String data) {
        return toInputStream(data, UTF_8);
    }
}
