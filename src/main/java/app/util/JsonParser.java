/*
 * Parses JSON-like text in one streaming pass. Builder supplies a Tokenizer over a Reader or
 * InputStream, and the Tokenizer turns characters into begin, end, key and text tokens, with
 * StringScanner collecting each literal. The parser tracks nesting depth, the last key and the
 * last token. Callers pass a Visitor, or a Handler2 with a target; readInto and readTo call it for
 * each container start or text value until the container that was open on entry closes, and
 * handlers recurse into child containers by calling readInto or readTo themselves. Values are
 * decoded lazily into one shared Value, and parse and parseWith close the builder's input once
 * reading ends or throws an Exception.
 */
package app.util;

import android.annotation.SuppressLint;

import app.util2.MathUtils;
import app.util2.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Streaming reader for JSON-like text that feeds tokens to visitors and handlers. */
public final class JsonParser {
    private final Tokenizer tokenizer;
    /**
     * True only when assertions are enabled and flags is not 3, so the Builder default of 3 turns
     * off the handler-failure logging in readInto and readTo.
     */
    private final boolean debug;
    /**
     * Bit 0 set also suppresses that logging while debug is true; e.g. flags 2 logs a false
     * handler result, flags 1 does not.
     */
    private final int flags;
    /**
     * Set only when the tokenizer throws IOException; it stops every read loop and makes parse and
     * parseWith return false.
     */
    private boolean failed = false;
    /**
     * One Slot per nesting level, indexed by depth, holding the key that preceded that container;
     * entries are overwritten, never removed, when depth shrinks.
     */
    private final List<Slot> slots = new ArrayList<>();
    /**
     * -1 outside any container. Each begin token raises it before handlers run, so text inside a
     * container is seen at that container's depth and a child's begin token at depth + 1.
     */
    private int depth = -1;
    /**
     * Most recent key text; containers and values leave it unchanged, so it still names the key
     * while its value is handled.
     */
    private String text = "";
    private final Value value = new Value();
    private int lastToken = Tokenizer.T_BOF;
    /**
     * Cleared on each text token, so getValue decodes the scanner buffer at most once per value.
     */
    private boolean valueRead = false;

    private JsonParser(Tokenizer tokenizer, int flags) {
        this.tokenizer = tokenizer;
        this.debug = Assertions.ENABLED && (flags != 3);
        this.flags = flags;
    }

    /**
     * Pads the list when depth runs past its end; e.g. with size 0 and depth 2 it adds two empty
     * slots and then the new one at index 2. Otherwise the slot at depth is overwritten.
     */
    private final void setSlot(boolean object, String text) {
        int count = this.slots.size();
        if (this.depth >= count) {
            for (int i = count; i < this.depth; i++) {
                this.slots.add(new Slot(false, ""));
            }
            this.slots.add(new Slot(object, text));
        } else {
            Slot slot = this.slots.get(this.depth);
            slot.set(object, text);
        }
    }

    /**
     * Builds the element handler for readCollection. A child object opening directly under the
     * collection's depth becomes a new factory instance filled by readInto; a null literal at that
     * depth is accepted in every mode but only modes 1 and 2 add a null entry. Anything else
     * returns false, which only affects debug logging.
     */
    private static final <E extends Visitor> Handler2<Collection<? super E>> collectionListener(final Factory<E> factory, final int mode) {
        return new Handler2<Collection<? super E>>() {
            @Override
            public final boolean handle(JsonParser parser, int depth, Collection<? super E> collection) {
                if (parser.isObjectBeginAt(depth)) {
                    E newInstance = factory.create();
                    // readInto consumes the object through its closing brace, so the outer readTo
                    // loop resumes after it.
                    parser.readInto(newInstance);
                    collection.add(newInstance);
                    return true;
                }
                if (parser.isStringAt(depth) && parser.getValue().getType() == 3) {
                    if (mode == 1 || mode == 2) {
                        collection.add(null);
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Labels a token code for failure logs; the skip code 2 and unknown codes read as N/A.
     */
    private static final String tokenName(int token) {
        switch (token) {
            case Tokenizer.T_BOF:
                return "BOF";
            case 2:
            default:
                return "N/A";
            case Tokenizer.T_OBJECT_BEGIN:
                return "ObjectBegin";
            case Tokenizer.T_OBJECT_END:
                return "ObjectEnd";
            case Tokenizer.T_ARRAY_BEGIN:
                return "ArrayBegin";
            case Tokenizer.T_ARRAY_END:
                return "ArrayEnd";
            case Tokenizer.T_IDENTIFIER:
                return "Identifier";
            case Tokenizer.T_ANY_TEXT:
                return "AnyText";
            case Tokenizer.T_EOF:
                return "EOF";
        }
    }

    /**
     * Skips key and text tokens until a begin, end, BOF or EOF token or a failure. Because
     * nextToken turns an I/O failure into EOF, the loop ends at the latest when input runs out or
     * fails.
     */
    private final int nextSignificant() {
        while (true) {
            int token = this.nextToken();
            if (token == Tokenizer.T_BOF ||
                    token == Tokenizer.T_OBJECT_BEGIN ||
                    token == Tokenizer.T_ARRAY_BEGIN ||
                    token == Tokenizer.T_OBJECT_END ||
                    token == Tokenizer.T_ARRAY_END ||
                    token == Tokenizer.T_EOF ||
                    this.failed) {
                return token;
            }
        }
    }

    /**
     * Applies a token to parser state: BOF and EOF reset depth to -1, begins raise depth and store
     * the current key in that level's slot, ends lower depth, keys copy their text and text tokens
     * mark the cached value stale. lastToken is updated in each case.
     */
    private final void transition(int tokenType) {
        switch (tokenType) {
            case Tokenizer.T_BOF:
            case Tokenizer.T_EOF:
                this.depth = -1;
                this.lastToken = tokenType;
                return;
            case Tokenizer.T_OBJECT_BEGIN:
            case Tokenizer.T_ARRAY_BEGIN:
                this.depth++;
                this.lastToken = tokenType;
                boolean array = tokenType == Tokenizer.T_ARRAY_BEGIN;
                this.setSlot(array, this.text);
                return;
            case Tokenizer.T_OBJECT_END:
            case Tokenizer.T_ARRAY_END:
                this.depth--;
                this.lastToken = tokenType;
                return;
            case Tokenizer.T_IDENTIFIER:
                this.lastToken = tokenType;
                // The key must be copied now because the scanner buffer is emptied when the next
                // literal starts.
                this.text = this.tokenizer.currentString();
                return;
            case Tokenizer.T_ANY_TEXT:
                this.lastToken = tokenType;
                // The value is not decoded here; ensureValue does it on first demand.
                this.valueRead = false;
                return;
            default:
                this.lastToken = tokenType;
                return;
        }
    }

    /**
     * Loads from the scanner buffer only if this text token has not been decoded yet. If another
     * literal has started since, the buffer holds that literal instead, so getValue must be called
     * while the text token is current.
     */
    private final void ensureValue() {
        if (this.valueRead) return;
        this.value.load(this.tokenizer);
        this.valueRead = true;
    }

    /**
     * Reports a handler that returned false, with depth relative to the read's root; e.g.
     * rootDepth 0 and depth 1 logs Depth: 1.
     */
    private static final void logFailure(Class<?> clazz, int token, String message, int rootDepth, int depth) {
        if (Assertions.ENABLED) {
            int relative = depth - rootDepth;
            Assertions.expectNotSame(clazz, "listener-result is false: " + "Depth: " + relative + ", " + tokenName(token) + "; value: " + message);
        }
    }

    /**
     * An IOException is reported, sets failed and is turned into EOF, so callers' loops end
     * without having to catch anything.
     */
    private final int nextToken() {
        try {
            int tokenType = this.tokenizer.nextTokenType();
            this.transition(tokenType);
        } catch (IOException error) {
            Assertions.expectFlag(this, error, true);
            this.failed = true;
            this.transition(Tokenizer.T_EOF);
        }
        return this.lastToken;
    }

    /**
     * Placeholder for a null or skipped entry: mode 1 adds null, mode 2 adds the empty string, any
     * other mode adds nothing.
     */
    private static final void addNullOrEmpty(Collection<String> list, int mode) {
        String value;
        if (mode == 1) {
            value = null;
        } else if (mode == 2) {
            value = "";
        } else {
            return;
        }
        list.add(value);
    }

    /**
     * Runs a top-level parse from depth -1. Each container that opens is handed to readInto, so
     * several top-level containers each reach the visitor. In lenient mode the opened container is
     * stepped over and readInto starts only if the next begin, end or EOF token is another begin,
     * e.g. the inner object of {"data":{...}}, read with rootDepth 1.
     */
    @SuppressLint("SwitchIntDef")
    private final void readObject(Visitor visitor, boolean lenient) {
        boolean handled = false;
        int rootDepth = this.depth;
        int token = this.nextToken();
        while (token != Tokenizer.T_EOF && rootDepth <= this.depth && !this.failed) {
            boolean handle = false;
            switch (token) {
                case Tokenizer.T_OBJECT_BEGIN:
                case Tokenizer.T_ARRAY_BEGIN:
                    if (lenient) {
                        int next = this.nextSignificant();
                        if (next == Tokenizer.T_OBJECT_BEGIN || next == Tokenizer.T_ARRAY_BEGIN)
                            handle = true;
                    } else {
                        handle = true;
                    }
                    if (handle) {
                        this.readInto(visitor);
                        handled = true;
                    }
                    break;
            }
            token = this.nextToken();
        }
        // When no container was handed over (empty input, only bare values, or lenient mode found
        // no nested container), the visitor still receives clear and then finish, as readInto
        // would have called them.
        if (!handled) {
            if (visitor instanceof Clearable) {
                Clearable clearable = (Clearable) visitor;
                clearable.clear();
            }
            if (visitor instanceof Finishable) {
                Finishable finishable = (Finishable) visitor;
                finishable.finish();
            }
        }
    }

    /**
     * Same traversal as readObject, but each container goes to readTo with the target and handler,
     * and start and end are called when none was handled.
     */
    @SuppressLint("SwitchIntDef")
    private final <E> void readWith(E target, Handler2<E> handler, boolean lenient) {
        boolean handled = false;
        int rootDepth = this.depth;
        int token = this.nextToken();
        while (token != Tokenizer.T_EOF && rootDepth <= this.depth && !this.failed) {
            boolean handle = false;
            switch (token) {
                case Tokenizer.T_OBJECT_BEGIN:
                case Tokenizer.T_ARRAY_BEGIN:
                    if (lenient) {
                        int next = this.nextSignificant();
                        if (next == Tokenizer.T_OBJECT_BEGIN || next == Tokenizer.T_ARRAY_BEGIN)
                            handle = true;
                    } else {
                        handle = true;
                    }
                    if (handle) {
                        this.readTo(target, handler);
                        handled = true;
                    }
                    break;
            }
            token = this.nextToken();
        }
        if (!handled) {
            if (handler instanceof StartHandler<?>) {
                StartHandler<E> startHandler = (StartHandler<E>) handler;
                startHandler.start(target);
            }
            if (handler instanceof EndHandler<?>) {
                EndHandler<E> endHandler = (EndHandler<E>) handler;
                endHandler.end(target);
            }
        }
    }

    /**
     * Reads the builder's input into the visitor. True means no IOException occurred and nothing
     * threw an Exception; the visitor's handle results do not affect it.
     */
    public static final boolean parse(Builder builder, Visitor visitor) {
        Tokenizer tokenizer = builder.createTokenizer();
        JsonParser parser = new JsonParser(tokenizer, builder.getFlags());
        boolean result;
        try {
            parser.readObject(visitor, builder.isLenient());
            result = !parser.failed;
        } catch (Exception error) {
            if (Assertions.ENABLED) {
                Assertions.log(JsonParser.class, "an error occurred!");
            }
            Assertions.expectFlag(JsonParser.class, error, true);
            result = false;
        }
        if (Assertions.ENABLED) {
            Assertions.log(JsonParser.class, "Close Input. Result: " + result);
        }
        // Reached both after success and after a caught exception, so the stream and reader are
        // closed and cleared either way.
        builder.close();
        return result;
    }

    /**
     * Target-and-handler form of parse with the same result and closing rules.
     */
    public static final <E> boolean parseWith(Builder builder, E target, Handler2<E> handler) {
        Tokenizer tokenizer = builder.createTokenizer();
        JsonParser parser = new JsonParser(tokenizer, builder.getFlags());
        boolean result;
        try {
            parser.readWith(target, handler, builder.isLenient());
            result = !parser.failed;
        } catch (Exception error) {
            if (Assertions.ENABLED) {
                Assertions.log(JsonParser.class, "an error occurred!");
            }
            Assertions.expectFlag(JsonParser.class, error, true);
            result = false;
        }
        if (Assertions.ENABLED) {
            Assertions.log(JsonParser.class, "Close Input. Result: " + result);
        }
        builder.close();
        return result;
    }

    /**
     * Returns the filled document, or null when parse reports failure; the document may have
     * received values either way.
     */
    public static final <Document extends Visitor> Document parseDocument(Builder builder, Document document) {
        if (parse(builder, document)) {
            return document;
        }
        return null;
    }

    /**
     * Reads the current container's elements into collection. allowNulls is the mode given to
     * collectionListener, so 1 or 2 keep null literals as null entries.
     */
    public final <E extends Visitor, T extends Collection<? super E>> T readCollection(T collection, Factory<E> factory, int allowNulls) {
        Handler2<Collection<? super E>> listener = collectionListener(factory, allowNulls);
        this.readTo(collection, listener);
        return collection;
    }

    public final <E extends Collection<String>> E readStrings(E collection, int allowNulls) {
        return this.readStringList(collection, allowNulls, false);
    }

    /**
     * Collects text values at the container's depth. Null literals, and empty strings when
     * skipEmpty is set, go through addNullOrEmpty; e.g. ["a","",null] gives a, "", "" with mode 2
     * and skipEmpty true, but only a with mode 0.
     */
    public final <E extends Collection<String>> E readStringList(final E target, final int allowNulls, final boolean skipEmpty) {
        this.readTo(target, new Handler2<Collection<String>>() {
            @Override
            public final boolean handle(final JsonParser parser, final int depth, final Collection<String> collection) {
                if (parser.isStringAt(depth)) {
                    Value value = parser.getValue();
                    // Type 3 marks a null literal, whose text was emptied by classifyLiteral, so
                    // it goes to the mode placeholder instead.
                    if (value.getType() != 3) {
                        String text = value.toString();
                        if (!skipEmpty || !text.isEmpty()) {
                            collection.add(text);
                            return true;
                        }
                    }
                    addNullOrEmpty(target, allowNulls);
                    return true;
                }
                return false;
            }
        });
        return target;
    }

    /**
     * The returned Value is shared and is overwritten by the next value that gets decoded.
     */
    public final Value getValue() {
        this.ensureValue();
        return this.value;
    }

    /**
     * Last key seen, not the text of the current value.
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Matches text directly inside the container at the given depth; text in deeper containers has
     * a larger parser depth and does not match.
     */
    public final boolean isStringAt(int depth) {
        return (this.lastToken == Tokenizer.T_ANY_TEXT) && (depth == this.depth);
    }

    /**
     * A begin token has already raised depth, so a child array of the container at depth d is seen
     * when this.depth is d + 1.
     */
    public final boolean isArrayBeginAt(int depth) {
        return (this.lastToken == Tokenizer.T_ARRAY_BEGIN) && (depth == this.depth - 1);
    }

    /**
     * Compares against the last key ignoring case; e.g. key Name matches name.
     */
    public final boolean textEquals(String other) {
        return this.text.equalsIgnoreCase(other);
    }

    public final boolean textEqualsAny(String first, String second) {
        return this.textEquals(first) || this.textEquals(second);
    }

    public final boolean isObjectBeginAt(int depth) {
        return (this.lastToken == Tokenizer.T_OBJECT_BEGIN) && (depth == this.depth - 1);
    }

    /**
     * Feeds the visitor every begin and text token until the container open on entry closes:
     * rootDepth is the depth at entry, and the loop stops once an end token drops depth below it,
     * at EOF or on failure. Both branches pass rootDepth, so tokens inside nested containers the
     * visitor did not consume still reach it, and it tells its own children apart with isStringAt
     * and the begin checks.
     */
    @SuppressLint("SwitchIntDef")
    public final void readInto(Visitor visitor) {
        if (visitor instanceof Clearable) {
            Clearable clearable = (Clearable) visitor;
            clearable.clear();
        }
        int rootDepth = this.depth;
        int token = this.nextToken();
        while (token != Tokenizer.T_EOF && rootDepth <= this.depth && !this.failed) {
            switch (token) {
                case Tokenizer.T_OBJECT_BEGIN:
                case Tokenizer.T_ARRAY_BEGIN:
                case Tokenizer.T_ANY_TEXT:
                    // Debug path: a false result is logged with the key and, for text tokens, the
                    // decoded value.
                    if (this.debug && ((this.flags & 1) == 0)) {
                        String logMessage = this.text;
                        if (!visitor.handle(this, rootDepth)) {
                            Class<? extends Visitor> cls = visitor.getClass();
                            if (token == Tokenizer.T_ANY_TEXT) {
                                logMessage = logMessage + ": " + this.getValue().toString();
                            }
                            logFailure(cls, token, logMessage, rootDepth, this.depth);
                        }
                    } else {
                        visitor.handle(this, rootDepth);
                    }
                    break;
            }
            token = this.nextToken();
        }
        // finish also runs when the loop stopped on EOF or failure.
        if (visitor instanceof Finishable) {
            Finishable finishable = (Finishable) visitor;
            finishable.finish();
        }
    }

    /**
     * Handler form of readInto: start before the first token, handle for each begin and text token
     * with the same rootDepth and stopping rules, and end after the loop.
     */
    @SuppressLint("SwitchIntDef")
    public final <E> void readTo(E target, Handler2<E> handler) {
        if (handler instanceof StartHandler<?>) {
            StartHandler<E> startHandler = (StartHandler<E>) handler;
            startHandler.start(target);
        }
        int rootDepth = this.depth;
        int token = this.nextToken();
        while (token != Tokenizer.T_EOF && rootDepth <= this.depth && !this.failed) {
            switch (token) {
                case Tokenizer.T_OBJECT_BEGIN:
                case Tokenizer.T_ARRAY_BEGIN:
                case Tokenizer.T_ANY_TEXT:
                    if (this.debug && ((this.flags & 1) == 0)) {
                        String logMessage = this.text;
                        if (!handler.handle(this, rootDepth, target)) {
                            Class<? extends Handler2> cls = handler.getClass();
                            if (token == Tokenizer.T_ANY_TEXT) {
                                logMessage = logMessage + ": " + this.getValue().toString();
                            }
                            logFailure(cls, token, logMessage, rootDepth, this.depth);
                        }
                    } else {
                        handler.handle(this, rootDepth, target);
                    }
                    break;
            }
            token = this.nextToken();
        }
        if (handler instanceof EndHandler<?>) {
            EndHandler<E> endHandler = (EndHandler<E>) handler;
            endHandler.end(target);
        }
    }

    public final <Listener extends Visitor> Listener read(Listener listener) {
        this.readInto(listener);
        return listener;
    }

    /**
     * Uses mode 0, so null literals are accepted but add no entry.
     */
    public final <E extends Visitor, T extends Collection<? super E>> T readList(T collection, Factory<E> factory) {
        return this.readCollection(collection, factory, 0);
    }

    /**
     * Keeps only the key text of one nesting level.
     */
    private static final class Slot {
        private String text;

        Slot(boolean array, String text) {
            this.text = text;
        }

        final void set(boolean array, String text) {
            this.text = text;
        }

        @Override
        public final String toString() {
            return this.text;
        }
    }

    /**
     * Collects one literal a character at a time. A leading quote selects quoted mode with
     * escapes; anything else selects plain mode, which runs until a delimiter. accept returns
     * false for a character it did not consume, and the tokenizer then dispatches that character
     * again.
     */
    private static final class StringScanner {
        private static final int STATE_START = 0;
        private static final int STATE_QUOTED_TEXT = 1;
        private static final int STATE_QUOTED_ESCAPE = 2;
        private static final int STATE_UNICODE = 3;
        private static final int STATE_PLAIN_START = 4;
        private static final int STATE_QUOTED_COMPLETE = 5;
        private static final int STATE_PLAIN_COMPLETE = 6;

        private final StringBuilder buffer;
        private int state;
        private UnicodeEscape unicode;
        /**
         * When true, an escaped n replaces an immediately preceding carriage return, so an escaped
         * r followed by an escaped n yields one line feed.
         */
        private boolean keepCr;

        private StringScanner() {
            this.buffer = new StringBuilder();
            this.state = 1;
            this.unicode = null;
            this.keepCr = true;
        }

        /** Returns 0 for quoted text, 1 for other plain text, 2 for a boolean literal and 3 for null. */
        private final int classifyLiteral() {
            // Only a finished plain literal can be a keyword; quoted text, even "true", stays type
            // 0.
            if (this.state != 6) return 0;
            int length = this.buffer.length();
            if (length == 4) {
                char first = this.buffer.charAt(0);
                if (first == 't' || first == 'T') {
                    String rest = this.buffer.substring(1, 4);
                    return rest.equalsIgnoreCase("rue") ? 2 : 1;
                }
                if (first == 'n' || first == 'N') {
                    String rest = this.buffer.substring(1, 4);
                    if (rest.equalsIgnoreCase("ull")) {
                        // Emptying the buffer gives a null literal empty text; e.g. NULL yields
                        // type 3 and "".
                        this.buffer.setLength(0);
                        return 3;
                    }
                }
                return 1;
            } else if (length == 5) {
                char first = this.buffer.charAt(0);
                if (first != 'f' && first != 'F')
                    return 1;
                String rest = this.buffer.substring(1, 5);
                return rest.equalsIgnoreCase("alse") ? 2 : 1;
            } else {
                return 1;
            }
        }

        /**
         * Delegates to StringUtils.isHexDigit; this test decides which characters the unicode
         * state collects as escape digits.
         */
        private static final boolean isWhitespace(char c) {
            return StringUtils.isHexDigit(c);
        }

        /**
         * Any character above space except a comma can start a literal.
         */
        static final boolean isValueChar(char c) {
            return (c > 0x20) && (c != ',');
        }

        /**
         * Closing brackets and braces also end a plain literal, so 12] yields 12 and leaves ] for
         * the tokenizer.
         */
        private static final boolean isLiteralChar(char c) {
            return isValueChar(c) && (c != ']') && (c != '}');
        }

        /**
         * Writes out escape digits still pending if the buffer is read while an escape is open.
         */
        private final void flushUnicode() {
            if (this.state == STATE_UNICODE && this.unicode != null) {
                UnicodeEscape escape = this.unicode;
                escape.decodeInto(this.buffer);
            }
        }

        final String getString() {
            this.flushUnicode();
            return this.buffer.toString();
        }

        /**
         * Classification runs before the text is copied because a null literal empties the buffer.
         */
        final int readInto(AtomicReference<String> target) {
            this.flushUnicode();
            int type = this.classifyLiteral();
            target.set(this.buffer.toString());
            return type;
        }

        final boolean isComplete() {
            int s = this.state;
            return ((s == STATE_QUOTED_COMPLETE) || (s == STATE_PLAIN_COMPLETE));
        }

        /**
         * Must run before each literal; it empties the buffer and restores STATE_START.
         */
        final void reset() {
            this.buffer.setLength(0);
            this.state = 0;
        }

        /**
         * Quoted mode consumes everything up to the closing quote, commas and brackets included.
         * Plain mode returns false on its first delimiter, leaving that character unconsumed.
         */
        final boolean accept(char c) {
            switch (this.state) {
                case STATE_QUOTED_TEXT:
                    if (c == '"') this.state = STATE_QUOTED_COMPLETE;
                    else if (c == '\\') this.state = STATE_QUOTED_ESCAPE;
                    else buffer.append(c);
                    return true;
                case STATE_QUOTED_ESCAPE:
                    switch (c) {
                        case '"':
                        case '/':
                        case '\\':
                            buffer.append(c);
                            break;
                        case 'b': buffer.append((char) 0x08); break;
                        case 'f': buffer.append((char) 0x0C); break;
                        case 'n': {
                            // Trace a, escaped r, escaped n: the buffer becomes a and CR, then the
                            // CR is deleted and LF appended.
                            if (this.keepCr) {
                                int length = buffer.length();
                                if ((length > 0) && (buffer.charAt(length - 1) == '\r'))
                                    buffer.deleteCharAt(length - 1);
                            }
                            buffer.append((char) 0x0A);
                            break;
                        }
                        case 'r': buffer.append((char) 0x0D); break;
                        case 't': buffer.append((char) 0x09); break;
                        case 'u':
                            // The escape holder is created once and reused, cleared, for later
                            // escapes.
                            if (this.unicode == null) this.unicode = new UnicodeEscape();
                            else this.unicode.clear2();
                            this.state = STATE_UNICODE;
                            return true;
                        default:
                            // Unknown escapes keep the backslash and character as written, e.g.
                            // backslash q stays backslash q.
                            buffer.append('\\');
                            buffer.append(c);
                    }
                    this.state = STATE_QUOTED_TEXT;
                    return true;
                case STATE_UNICODE:
                    if (StringScanner.isWhitespace(c)) {
                        this.unicode.add2(c);
                        if (this.unicode.isFull()) {
                            this.unicode.decodeInto(this.buffer);
                            this.state = STATE_QUOTED_TEXT;
                        }
                        return true;
                    }
                    // A non-digit ends the escape early: the digits so far are decoded and the
                    // character is then handled as quoted text, so a closing quote still ends the
                    // string.
                    this.unicode.decodeInto(this.buffer);
                    this.state = STATE_QUOTED_TEXT;
                    return this.accept(c);
                case STATE_START:
                    if (c == '"') {
                        this.state = STATE_QUOTED_TEXT;
                        return true;
                    }
                    // Not quoted: switch to plain mode and handle c there.
                    this.state = STATE_PLAIN_START;
                    return this.accept(c);
                case STATE_PLAIN_START:
                    if (isLiteralChar(c)) {
                        buffer.append(c);
                        return true;
                    }
                    // The delimiter is left unconsumed; the tokenizer keeps it as the pending
                    // character.
                    this.state = STATE_PLAIN_COMPLETE;
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Accumulates up to four hex digits of a u escape and appends the decoded character.
     */
    private static final class UnicodeEscape {
        private final char[] hexDigits = new char[4];
        private final byte[] bytes;
        private int count;

        private UnicodeEscape() {
            this.bytes = new byte[2];
            this.count = 0;
        }

        final boolean isFull() {
            return this.count >= 4;
        }

        final void clear2() {
            this.count = 0;
        }

        final void add2(char c) {
            this.hexDigits[this.count] = c;
            this.count++;
        }

        /**
         * Does nothing without digits. Fewer than four are padded with '0' on the right, e.g. 4
         * and 1 become 4100; the digits are then hex-decoded into the two-byte array, which is
         * decoded as UTF-16BE and appended unless that yields null.
         */
        final void decodeInto(StringBuilder target) {
            if (this.count <= 0) return;
            while (this.count < 4) {
                this.add2('0');
            }
            StringUtils.hexDecode(this.hexDigits, 0, 4, this.bytes, 0);
            String decoded = StringUtils.newString(this.bytes, StringUtils.UTF_16BE);
            if (decoded != null) {
                target.append(decoded);
            }
            // Cleared so the holder can take the next escape.
            this.clear2();
        }
    }

    /**
     * end is called after readTo's loop, and by readWith when nothing was read.
     */
    public interface EndHandler<E> extends Handler2<E> {
        void end(E source);
    }

    /**
     * start is called before readTo reads any token, and by readWith when nothing was read.
     */
    public interface StartHandler<E> extends Handler2<E> {
        void start(E source);
    }

    /**
     * Receives the parser, the root depth of the current read and the target; returning false only
     * triggers debug logging and never stops reading.
     */
    public interface Handler2<E> {
        boolean handle(JsonParser parser, int depth, E target);
    }

    /**
     * Supplies a fresh element for each child object in collectionListener.
     */
    public interface Factory<E extends Visitor> {
        E create();
    }

    /**
     * finish is called after readInto's loop, and by readObject when nothing was read.
     */
    public interface Finishable extends Visitor {
        void finish();
    }

    /**
     * clear is called before readInto reads any token, and by readObject when nothing was read.
     */
    public interface Clearable extends Visitor {
        void clear();
    }

    /**
     * Same contract as Handler2 without a target.
     */
    public interface Visitor {
        boolean handle(JsonParser parser, int depth);
    }

    /**
     * Holds input and options for one parse; parse and parseWith create the tokenizer from it and
     * close its input afterwards. A reader takes precedence over a stream.
     */
    public static final class Builder {
        private Tokenizer tokenizer;
        private InputStream stream;
        private Reader reader;
        private boolean lenient;
        private int flags;
        private AtomicReference<Charset> charset;

        public Builder() {
            this.tokenizer = null;
            this.stream = null;
            this.reader = null;
            this.lenient = false;
            // Flags 3 leaves handler-failure logging off.
            this.flags = 3;
            this.charset = null;
        }

        /**
         * Closes the stream and reader and drops them and the tokenizer, so a later parse with
         * this builder sees no input and reports EOF at once.
         */
        final void close() {
            this.tokenizer = null;
            IoUtils.closeLogged(this.stream, false);
            IoUtils.closeLogged(this.reader, false);
            this.stream = null;
            this.reader = null;
        }

        /**
         * A reader is used as given; otherwise the stream is decoded with the referenced charset,
         * or UTF-8 when no reference is set. With neither, the tokenizer has no input.
         */
        final Tokenizer createTokenizer() {
            if (this.tokenizer == null) {
                this.tokenizer = new Tokenizer();
            }
            if (this.reader != null) {
                this.tokenizer.setReader(this.reader);
            } else {
                AtomicReference<Charset> charsetRef = this.charset;
                Charset charset = (charsetRef == null) ? StringUtils.UTF_8 : charsetRef.get();
                this.tokenizer.setInput(this.stream, charset);
            }
            return this.tokenizer;
        }

        final int getFlags() {
            return this.flags;
        }

        final boolean isLenient() {
            return this.lenient;
        }

        public final Builder withStream(InputStream stream) {
            this.stream = stream;
            return this;
        }

        public final Builder withReader(Reader reader) {
            this.reader = reader;
            return this;
        }

        /**
         * Makes readObject and readWith step over each container they see and start reading only
         * at a nested one.
         */
        public final Builder lenientMode() {
            this.lenient = true;
            return this;
        }

        public final Builder withFlags(int flags) {
            this.flags = flags;
            return this;
        }
    }

    /**
     * Shared holder for the current text value: text is filled by the scanner, and type is the
     * code from StringScanner.classifyLiteral.
     */
    public static final class Value {
        private final AtomicReference<String> text;
        // 3 marks a null literal
        private int type;

        Value() {
            // Before any load the value reads as a null literal with empty text.
            this.text = new AtomicReference<>("");
            this.type = 3;
        }

        public final int getType() {
            return this.type;
        }

        final void load(Tokenizer tokenizer) {
            // readStringInto writes the text into the shared reference and returns the type code.
            this.type = tokenizer.readStringInto(this.text);
        }

        public final boolean isTrue() {
            return this.asBoolean(false);
        }

        public final boolean asBoolean(boolean other) {
            return MathUtils.unboxBooleanOr(this.asBooleanObject(), other);
        }

        /**
         * Null for a null literal; other text is converted by StringUtils.toBooleanObject.
         */
        public final Boolean asBooleanObject() {
            if (this.type != 3) {
                return StringUtils.toBooleanObject(this.text.get());
            }
            return null;
        }

        /**
         * Treats asLong as milliseconds since the epoch.
         */
        public final Date asDate() {
            return new Date(this.asLong());
        }

        public final int asInt() {
            return this.asIntOr(0);
        }

        public final int asIntOr(int defaultValue) {
            Integer value = this.asIntegerObject();
            return MathUtils.unboxIntOr(value, defaultValue);
        }

        public final Integer asIntegerObject() {
            if (this.type != 3) {
                return StringUtils.toIntObj(this.text.get());
            }
            return null;
        }

        /**
         * Parses the text whatever the type; for a null literal that text is empty.
         */
        public final long asLong() {
            String value = this.text.get();
            return StringUtils.fromLocalisedStringAsLong(value, 0L);
        }

        public final String asStringOrNull() {
            if (this.type != 3) {
                return this.toString();
            }
            return null;
        }

        @Override
        public final String toString() {
            return this.text.get();
        }
    }

    /**
     * Turns characters into token codes. Container and literal state numbers double as token
     * codes: opening an object returns STATE_OBJECT_KEY (3, T_OBJECT_BEGIN), an array
     * STATE_ARRAY_ELEMENT (5, T_ARRAY_BEGIN), a finished key STATE_KEY_VALUE (7, T_IDENTIFIER), a
     * finished value STATE_VALUE_TEXT (8, T_ANY_TEXT), and STATE_END equals T_EOF. A stack of
     * states records open containers and literals, so a closing bracket or finished literal
     * returns to the enclosing state.
     */
    public static final class Tokenizer {
        private static final int T_BOF = 1;
        /**
         * Returned for characters that produce no token; nextTokenType keeps scanning past it.
         */
        private static final int T_SKIP = 2;
        private static final int T_OBJECT_BEGIN = 3;
        private static final int T_OBJECT_END = 4;
        private static final int T_ARRAY_BEGIN = 5;
        private static final int T_ARRAY_END = 6;
        private static final int T_IDENTIFIER = 7;
        private static final int T_ANY_TEXT = 8;
        private static final int T_EOF = 9;

        private static final int STATE_TOP = 0;
        private static final int STATE_INITIAL = 1;
        private static final int STATE_OBJECT_KEY = 3;
        private static final int STATE_ARRAY_ELEMENT = 5;
        private static final int STATE_KEY_VALUE = 7;
        private static final int STATE_VALUE_TEXT = 8;
        private static final int STATE_END = 9;

        private int state;
        /**
         * Never shrinks; stackTop marks the live top and is -1 when empty.
         */
        private final List<Integer> stack;
        private int stackTop;
        private final StringScanner literal;
        /**
         * True while the next literal in an object is a key; a colon or the key itself clears it,
         * and popping back to an object state sets it again.
         */
        private boolean inKey;
        /**
         * Delimiter that ended a plain literal, dispatched before more input is read.
         */
        private char pendingChar;
        private boolean hasPendingChar;
        private StringUtils.BomSkippingReader input;

        public Tokenizer() {
            this.state = STATE_INITIAL;
            this.stack = new ArrayList<>();
            this.stackTop = -1;
            this.literal = new StringScanner();
            this.inKey = false;
            this.pendingChar = 0;
            this.hasPendingChar = false;
            this.input = null;
        }

        /**
         * Excludes T_SKIP and STATE_TOP (0), which scanNext returns right after input is attached.
         */
        private static final boolean isTokenType(int type) {
            switch (type) {
                case T_BOF:
                case T_OBJECT_BEGIN:
                case T_OBJECT_END:
                case T_ARRAY_BEGIN:
                case T_ARRAY_END:
                case T_IDENTIFIER:
                case T_ANY_TEXT:
                case T_EOF:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Overwrites entries above stackTop instead of adding, since pop only moves the index.
         */
        private final void push(int token) {
            this.stackTop++;
            if (this.stackTop >= this.stack.size()) {
                this.stack.add(token);
            } else {
                this.stack.set(this.stackTop, token);
            }
        }

        /**
         * Returning into an object makes the next literal a key; popping the last state returns to
         * STATE_TOP.
         */
        private final void pop() {
            this.stackTop--;
            if (this.stackTop >= 0) {
                this.state = this.stack.get(this.stackTop);
                if (this.state == STATE_OBJECT_KEY) {
                    this.inKey = true;
                }
            } else {
                this.state = STATE_TOP;
            }
        }

        private final int setState(int newState) {
            this.state = newState;
            this.push(newState);
            return newState;
        }

        /**
         * Returns the state being left, which for a finished literal is its token code, e.g. 7 for
         * a key.
         */
        private final int continueState() {
            int current = this.state;
            this.pop();
            return current;
        }

        private final int beginObject() {
            this.inKey = true;
            return this.setState(STATE_OBJECT_KEY);
        }

        private final int endObject() {
            this.pop();
            return T_OBJECT_END;
        }

        private final int beginArray() {
            return this.setState(STATE_ARRAY_ELEMENT);
        }

        private final int endArray() {
            this.pop();
            return T_ARRAY_END;
        }

        /**
         * After a colon the next literal is a value, even inside an object.
         */
        private final int colon() {
            this.inKey = false;
            return T_SKIP;
        }

        private final void reset() {
            this.stackTop = -1;
            this.inKey = false;
        }

        /**
         * Starts a literal with its first character: the state is STATE_KEY_VALUE in key position,
         * otherwise STATE_VALUE_TEXT, and it is pushed so continueState can return to the
         * container. No token comes out until the literal completes.
         */
        private final int scanText(char c) {
            if (this.inKey) {
                this.state = STATE_KEY_VALUE;
                this.inKey = false;
            } else {
                this.state = STATE_VALUE_TEXT;
            }
            this.push(this.state);
            this.literal.reset();
            this.literal.accept(c);
            return T_SKIP;
        }

        /**
         * A pending delimiter is handled first, in the state restored by the finished literal. On
         * the first call, attached input moves to STATE_TOP and returns 0, which nextTokenType
         * skips; without input STATE_END is returned, which equals T_EOF.
         */
        private final int scanNext() throws IOException {
            if (this.hasPendingChar) {
                this.hasPendingChar = false;
                char c = this.pendingChar;
                return dispatch(c);
            } else if (this.state == STATE_END) {
                return T_EOF;
            } else if (this.state == STATE_INITIAL) {
                if (this.input != null) {
                    this.reset();
                    this.state = STATE_TOP;
                } else {
                    this.state = STATE_END;
                }
                return this.state;
            } else if (this.input.advance()) {
                char c = this.input.currentChar();
                return dispatch(c);
            } else {
                // End of input closes the reader; a plain literal still open here produces no
                // token.
                this.input.close();
                this.state = STATE_END;
                return T_EOF;
            }
        }

        /**
         * Routes a character by state. Trace {"a":1}: { returns 3; the quoted key ends on its
         * closing quote and returns 7; the colon clears inKey; 1 starts a value; } is rejected by
         * accept and kept pending, the value returns 8, and the pending } then closes the object
         * with 4.
         */
        private final int dispatch(char c) {
            switch (this.state) {
                case STATE_TOP:
                case STATE_INITIAL:
                    if (c == ',') {
                        return T_SKIP;
                    }
                    if (c == ':') {
                        return this.colon();
                    }
                    if (c == '[') {
                        return this.beginArray();
                    }
                    if (c == '{') {
                        return this.beginObject();
                    }
                    if (StringScanner.isValueChar(c)) {
                        return this.scanText(c);
                    }
                    return T_SKIP;
                case STATE_OBJECT_KEY:
                    if (c == ',') {
                        return T_SKIP;
                    }
                    if (c == ':') {
                        return this.colon();
                    }
                    if (c == '[') {
                        return this.beginArray();
                    }
                    if (c == '{') {
                        return this.beginObject();
                    }
                    if (c == '}') {
                        return this.endObject();
                    }
                    if (StringScanner.isValueChar(c)) {
                        return this.scanText(c);
                    }
                    return T_SKIP;
                case STATE_ARRAY_ELEMENT:
                    if (c == ',') {
                        return T_SKIP;
                    }
                    if (c == ':') {
                        return this.colon();
                    }
                    if (c == '[') {
                        return this.beginArray();
                    }
                    if (c == ']') {
                        return this.endArray();
                    }
                    if (c == '{') {
                        return this.beginObject();
                    }
                    if (StringScanner.isValueChar(c)) {
                        return this.scanText(c);
                    }
                    return T_SKIP;
                case STATE_KEY_VALUE:
                case STATE_VALUE_TEXT:
                    if (!this.literal.accept(c)) {
                        // Kept so a closing bracket or comma right after a bare value is still
                        // processed.
                        this.pendingChar = c;
                        this.hasPendingChar = true;
                    }
                    if (this.literal.isComplete()) {
                        return this.continueState();
                    }
                    return T_SKIP;
                case STATE_END:
                    return T_EOF;
                default:
                    return T_SKIP;
            }
        }

        final int readStringInto(AtomicReference<String> target) {
            return this.literal.readInto(target);
        }

        final String currentString() {
            return this.literal.getString();
        }

        /**
         * Loops past T_SKIP and state 0 until a real token code; once input has ended it keeps
         * returning T_EOF.
         */
        public final int nextTokenType() throws IOException {
            while (true) {
                int tokenType = this.scanNext();
                if (isTokenType(tokenType))
                    return tokenType;
            }
        }

        /**
         * Closes the previous input only if it has not reached the end, where scanNext already
         * closed it. The tokenizer restarts in STATE_INITIAL, and a null reader leaves it without
         * input.
         */
        public final void setReader(Reader reader) {
            if ((this.input != null) && (this.state != STATE_END)) {
                IoUtils.closeQuietly(this.input);
            }
            this.state = STATE_INITIAL;
            if (reader == null) {
                this.input = null;
            } else {
                this.input = new StringUtils.BomSkippingReader(reader, 0x400);
            }
        }

        /**
         * A null stream or charset leaves the tokenizer without input.
         */
        public final void setInput(InputStream stream, Charset charset) {
            Reader reader = null;
            if ((stream != null) && (charset != null)) {
                reader = new InputStreamReader(stream, charset);
            }
            this.setReader(reader);
        }
    }

}
