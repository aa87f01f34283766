/*
 * Encodes ASN.1 values as BER tag-length-value octets onto a caller's OutputStream. write creates
 * a NestedWriter, emits one constructed element and then releases that writer. The supplied
 * ContentWriter receives a child NestedWriter whose output is the element's body stream, so
 * nesting recurses with one child writer per depth level. Definite-length bodies are collected in
 * a LengthStream and reach the target only on close, when the length header is written ahead of
 * them; indefinite-length bodies pass through an IndefiniteStream framed by 0x80 and two zero
 * octets.
 */
package app.codec.ber;

import app.util.Assertions;
import app.util.ExposedByteArrayOutputStream;
import app.util.IoUtils;
import app.util2.ArrayUtils;
import app.util2.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Incremental BER encoder with support for both definite-length
 * (via length prefixing) and indefinite-length encoding. Values are
 * streamed where possible.
 **/
public final class Asn1Encoder {

    // private static methods

    private static final ExposedByteArrayOutputStream borrowBuffer(AtomicReference<ExposedByteArrayOutputStream> set, int defaultSize) {
        // Clamps the requested capacity to at least 1, so a zero or negative size still yields a
        // usable buffer.
        if (defaultSize < 1) {
            defaultSize = 1;
        }
        // Reuses the buffer held in the reference after clearing it, or creates one and stores it
        // there; each borrower writes its contents out before the same reference is borrowed
        // again, because the next borrow resets it.
        ExposedByteArrayOutputStream buffer = set.get();
        if (buffer != null) {
            buffer.reset();
            buffer.ensureCapacity(defaultSize);
        }
        else {
            buffer = new ExposedByteArrayOutputStream(defaultSize);
            set.set(buffer);
        }
        return buffer;
    }

    // top-level API entry

    // len_mode: 0 = definite length (short form where possible), 1 = definite length (long form), other = indefinite length
    public static final boolean tryWrite(OutputStream out, int flushLevel, int cls, int tagInt, ContentWriter cw, int len_mode) {
        // Returns true once the whole element is written; an IOException is passed to
        // Assertions.expectFlag, out is flushed at flushLevel and false is returned instead of
        // rethrowing.
        try {
            write(out, flushLevel, cls, tagInt, cw, len_mode);
            return true;
        }
        catch (IOException e) {
            Assertions.expectFlag(Asn1Encoder.class, e, true);
        } // end try/catch
        IoUtils.flushAtLevel(out, flushLevel);
        return false;
    } // end tryWrite()

    /**
     * Writes one constructed element with class cls and tag tagInt whose body comes from cw,
     * releases the writer's streams and scratch buffer, then flushes and closes out at flushLevel.
     */
    public static final void write(OutputStream out, int flushLevel, int cls, int tagInt, ContentWriter cw, int len_mode) throws IOException {
        NestedWriter wtr = new NestedWriter(out);
        wtr.writeNested(cls, tagInt, cw, len_mode);
        wtr.release();
        IoUtils.flushAndCloseAtLevel(out, flushLevel);
    } // end write()

    // buffered writer for definite-length contents

    public static final class LengthStream extends ByteArrayOutputStream {

        private final AtomicReference<ExposedByteArrayOutputStream> sharedBuffer;
        private OutputStream out;
        private boolean forceLong;

        /**
         * forceLong selects the long length form even for lengths below 128.
         */
        public LengthStream(AtomicReference<ExposedByteArrayOutputStream> sharedBuffer, OutputStream out, boolean forceLong) {
            super(32); // initial size; grows lazily
            this.sharedBuffer = sharedBuffer;
            this.out = out;
            this.forceLong = forceLong;
        } // end Constructor

        /**
         * Writes the length encoding (short or long form, depending on
         * <CODE>forceLong</CODE>) followed by the provided raw byte array. When
         * <CODE>len&lt;=0</CODE>, a single zero length octet is written and no
         * content bytes follow.
         **/
        static final void writeLengthAndBytes(OutputStream out, byte[] bytes, int offset, int len, boolean forceLong, AtomicReference<ExposedByteArrayOutputStream> sharedBuffer) throws IOException {
            if (writeLength(out, len, forceLong, sharedBuffer)) {
                out.write(bytes, offset, len);
            }
        } // end writeLengthAndBytes()

        /**
         * Returns whether content octets should follow, so writeLengthAndBytes can skip the copy
         * for empty bodies.
         */
        static final boolean writeLength(OutputStream out, int len, boolean forceLong, AtomicReference<ExposedByteArrayOutputStream> scratch) throws IOException {
            boolean hasBytes;
            // A zero or negative length is always the single octet 0x00, even when forceLong is
            // set.
            if (len <= 0) {
                out.write(0);
                hasBytes = false;
            }
            else {
                hasBytes = true;
                if (forceLong || (len >= 128)) {
                    // byteCount is the number of octets needed for len: 300 has 9 significant
                    // bits, so (9+7)/8 = 2 and the header is 0x82 0x01 0x2C; with forceLong and
                    // len 5 it is 1, giving 0x81 0x05.
                    int byteCount = (((32 - Integer.numberOfLeadingZeros(len)) + 7) / 8);
                    // The count octet and length octets are assembled in the scratch buffer, then
                    // copied to out in a single writeTo.
                    ByteArrayOutputStream localBuffer = borrowBuffer(scratch, byteCount + 1);
                    localBuffer.write(byteCount | 0x80);
                    for (int shift = (byteCount - 1); shift >= 0; shift--) {
                        localBuffer.write(((len >>> (shift * 8)) & 0xFF));
                    }
                    localBuffer.writeTo(out);
                }
                else {
                    // Short form: lengths 1 to 127 fit in one octet.
                    out.write(len);
                }
            }
            return hasBytes;
        }

        // instance methods

        public final void finish() throws IOException {
            // close sends the length and buffered body to out; reset then empties the buffer so
            // the stream can collect another body.
            close();
            reset();
        }

        @Override
        public final void close() throws IOException {
            // The buffered body is emitted only here, with its length header first and then
            // buf[0..count); close itself does not clear the buffer, which finish and retarget do.
            writeLengthAndBytes(out, this.buf, 0, this.count, forceLong, sharedBuffer);
            super.close();
        } // end close()

        /**
         * Switches target and length form and drops any buffered bytes, so each body starts empty.
         */
        final void retarget(OutputStream out, boolean forceLong) {
            this.out = out;
            this.forceLong = forceLong;
            reset();
        } // end retarget()

    } // end class LengthStream

    // indefinite-length sentinel writer

    private static final class IndefiniteStream extends IoUtils.FlushLevelOutputStream {

        private static final byte[] endOfContents = new byte[] { 0, 0 };
        private static final byte[] indefiniteLength = new byte[] { (byte)0x80 };

        IndefiniteStream(OutputStream out) {
            super(out, 2);
        } // end Constructor

        @Override
        protected final void flushBeforeClose() throws IOException {
            // Appends the two end-of-contents octets that terminate an indefinite-length body,
            // before the superclass's own pre-close handling.
            write(endOfContents);
            super.flushBeforeClose();
        }

        final void setOut(OutputStream out) {
            this.out = out;
        }

        /**
         * Writes the indefinite length octet 0x80; getSentinelStream calls this every time it
         * hands the stream out, right after writeNested has written the tag.
         */
        final void writeIndefiniteLength() throws IOException {
            write(indefiniteLength);
        }
    }

    // writer supporting nested emission

    public static interface ContentWriter {

        /**
         * Encodes the contents only (no tag/length). If nothing is written
         * with a definite-length encoding, a zero length is emitted by the
         * caller.
         **/
        public abstract void encodeContents(NestedWriter wtr) throws IOException;

    } // end ContentWriter

    /**
     * Writes elements to out, returning this for chaining; the child passed to a ContentWriter is
     * redirected to a different body on the next nested element at that depth.
     */
    public static final class NestedWriter {

        /**
         * Scratch for long tag numbers and long-form length headers; each writer has its own, so a
         * parent and its child do not share it.
         */
        private final AtomicReference<ExposedByteArrayOutputStream> buffer = new AtomicReference<ExposedByteArrayOutputStream>(null); // shared scratch buffer
        /**
         * Created lazily on the first OID; holds scratch for the OID arc varints.
         */
        private AtomicReference<ExposedByteArrayOutputStream> stringBuffer = null; // used for OID values
        private LengthStream lengthStream = null; // reusable definite-length stream
        private IndefiniteStream sentinelStream = null; // reusable indefinite-length stream
        private NestedWriter child = null; // nested recursion helper
        private OutputStream out; // target destination

        NestedWriter(OutputStream out) {
            this.out = out;
        }

        /**
         * One LengthStream per writer is reused, and retarget also empties it, so a previous body
         * cannot leak into the next.
         */
        private final LengthStream getLengthStream(boolean forceLong) {
            if (lengthStream == null) {
                lengthStream = new LengthStream(buffer, out, forceLong);
            }
            else {
                lengthStream.retarget(out, forceLong);
            }
            return lengthStream;
        }

        private final IndefiniteStream getSentinelStream() throws IOException {
            if (sentinelStream == null) {
                sentinelStream = new IndefiniteStream(out);
            }
            else {
                sentinelStream.setOut(out); // may have changed between recursive calls
            } // end if/else
            sentinelStream.writeIndefiniteLength();
            return sentinelStream;
        }

        private final OutputStream getStream(int len_mode) throws IOException {
            // len_mode 0 gives definite length in short form where possible, 1 forces the long
            // form, and any other value gives indefinite length.
            if ((len_mode == 0) || (len_mode == 1)) return getLengthStream(!!(len_mode == 1));
            return getSentinelStream();
        }

        private final AtomicReference<ExposedByteArrayOutputStream> getStringBuffer() {
            if (stringBuffer == null) {
                stringBuffer = new AtomicReference<ExposedByteArrayOutputStream>(null);
            }
            return stringBuffer;
        }

        /**
         * A single child per writer is redirected to each new body stream, so nesting n levels
         * deep builds a chain of n writers reused across siblings.
         */
        private final NestedWriter getChild(OutputStream out) {
            if (child == null) {
                child = new NestedWriter(out);
            }
            else {
                child.redirect(out);
            } // end if/else
            return child;
        }

        // base-128 helper for tag numbers and OID arcs

        private static final void writeVarint(OutputStream out, int n, AtomicReference<ExposedByteArrayOutputStream> sharedBuffer) throws IOException {
            // Values 0 to 127 are one octet with no continuation bit.
            if ((n >= 0) && (n < 128)) {
                out.write(n);
            }
            else {
                // groups is the bit length divided by 7, rounded up: 300 has 9 bits, so 2 groups,
                // written as 0x82 then 0x2C, since every group but the last carries 0x80. A
                // negative n counts as 32 bits, so 5 groups.
                int groups = ((32 - Integer.numberOfLeadingZeros(n) + 6) / 7);
                ByteArrayOutputStream buffer = borrowBuffer(sharedBuffer, groups);
                for (int shift = (groups - 1); shift >= 1; shift--) {
                    buffer.write((((n >>> (shift * 7)) & 0x7F) | 0x80));
                }
                buffer.write((n & 0x7F));
                buffer.writeTo(out);
            } // end if/else
        } // end writeVarint()

        private final void writeTag(int cls, int constructedFlag, int tag) throws IOException {
            // Tags 0 to 30 fit in the low five bits of the identifier octet; cls and
            // constructedFlag are ORed in unshifted, so the class must already sit in the top two
            // bits, as 0x80 does.
            if ((tag >= 0) && (tag < 31)) {
                out.write((cls | constructedFlag | tag) & 0xFF);
            }
            else {
                // 0x1F in the low bits marks the high tag number form, so primitive tag 300 with
                // class 0 becomes 0x1F 0x82 0x2C.
                out.write((cls | constructedFlag | 0x1F) & 0xFF);
                writeVarint(out, tag, buffer);
            } // end if/else
        }

        private static final void writeOidValue(OutputStream out, String oid, AtomicReference<ExposedByteArrayOutputStream> sharedBuffer) throws IOException {
            // Splitting "2.999.3" gives the arcs 2, 999 and 3.
            String[] parts = oid.split("\\."); // e.g. 2.999.3
            // If splitting leaves no parts, as with a string made only of dots, no content is
            // written.
            if (parts.length <= 0) return;

            String ac = ArrayUtils.getOrDefault(parts, 0, null); // e.g. n[0]; 2
            String bc = ArrayUtils.getOrDefault(parts, 1, null); // e.g. n[1]; 999
            // A null first or second arc counts as 0.
            int a = (ac == null) ? 0 : (StringUtils.fromLocalisedStringAsInt(ac, 0));
            int b = (bc == null) ? 0 : (StringUtils.fromLocalisedStringAsInt(bc, 0));
            // The first two arcs share one subidentifier a*40+b: 2.999 gives 1079, encoded as 0x88
            // 0x37, and the arc 3 then adds 0x03.
            int first = a * 40 + b;
            writeVarint(out, first, sharedBuffer);

            for (int i = 2; i < parts.length; i++) {
                String p = parts[i]; // e.g. n[2..i]
                int n = StringUtils.fromLocalisedStringAsInt(p, 0);
                writeVarint(out, n, sharedBuffer);
            }
        } // end writeOidValue()

        // element writers

        public final NestedWriter writeNested(int cls, int tag, ContentWriter cw, int len_mode) throws IOException {
            // 32 is the constructed bit 0x20. The tag goes straight to out before the body stream
            // is fetched, because getSentinelStream writes the 0x80 length octet at once.
            writeTag(cls, 32, tag); // constructed
            final OutputStream stream = getStream(len_mode);
            // The content writer writes through the child into stream; closing it then emits
            // length and body (definite) or the end-of-contents octets (indefinite).
            cw.encodeContents(getChild(stream));
            stream.close();
            return this;
        }

        public final NestedWriter writeBytes(int cls, int tag, byte[] buffer, int offset, int len, boolean forceLong) throws IOException {
            writeTag(cls, 0, tag);
            // For len of zero or less only a 0x00 length is written, and offset is not used.
            LengthStream.writeLengthAndBytes(out, buffer, offset, len, forceLong, this.buffer);
            return this;
        } // end writeBytes()

        public final NestedWriter writeBytes(int cls, int tag, byte[] buffer, boolean forceLong) throws IOException {
            return writeBytes(cls, tag, buffer, 0, buffer.length, forceLong);
        } // end writeBytes()

        public final NestedWriter writeEmpty(int cls, int tag) throws IOException {
            writeTag(cls, 0, tag);
            // Primitive element with a zero length octet and no content.
            LengthStream.writeLength(out, 0, false, buffer);
            return this;
        } // end writeEmpty()

        public final NestedWriter writeOid(int cls, int tag, String oid, boolean forceLong) throws IOException {
            // Fetching the stream before writing the tag is harmless because retarget writes
            // nothing; the OID is buffered in the stream and close puts its length and body after
            // the tag.
            LengthStream stream = getLengthStream(forceLong);
            writeTag(cls, 0, tag);
            writeOidValue(stream, oid, getStringBuffer());
            stream.close();
            return this;
        } // end writeOid()

        // reset / release

        final void release() {
            // Releases depth-first, detaching each cached stream from its target before dropping
            // it; out becomes null, so the writer cannot write again.
            if (child != null) child.release();
            child = null;
            if (lengthStream != null) {
                lengthStream.retarget(null, false);
                lengthStream = null;
            }
            if (sentinelStream != null) {
                sentinelStream.setOut(null);
                sentinelStream = null;
            }
            this.out = null;
            this.buffer.set(null);
        } // end release()

        final void redirect(OutputStream out) {

            // Called by getChild; cached streams follow the new target, and the length stream is
            // emptied and set to short form until getLengthStream sets the form it needs.
            this.out = out;
            if (lengthStream != null) {
                lengthStream.retarget(out, false);
            }
            if (sentinelStream != null) {
                sentinelStream.setOut(out);
            }
        } // end redirect()

    } // end NestedWriter

} // end class Asn1Encoder
