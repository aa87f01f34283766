/*
 * Adapts an XmlPullParser into callbacks. The parse loops pull raw events, turn each into a
 * ParseEvent, and pass start tags, a synthetic attribute step and text to NodeListener or
 * ElementListener callbacks, together with the level they belong to. Depth, a counter kept in step
 * with it, the current event and a per-depth name list are shared mutable state, so a listener
 * that calls parseChildren from a callback consumes that subtree, and the outer loop resumes after
 * it. One attribute object and one lazily created TextValue are reused and reset on events, so
 * their values must be read inside the callback. ReaderBuilder opens a raw parser, creates the
 * concrete reader, runs the top-level parse, reports success or an exception, and then calls
 * release.
 */
package app.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util2.ListUtils;
import app.util2.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import static app.util.Assertions.ENABLED;
import static app.util.Assertions.expectFlag;
import static app.util.Assertions.expectNotEqual;
import static app.util.Assertions.expectNotSame;
import static app.util.Assertions.expectSame;

/**
 * AttributeType must be both a BaseValue, so callers can read typed values, and an
 * AttributeIndexListener, so the reader can point it at attribute index i. ThisType is the
 * concrete subclass that listeners receive through the unchecked (ThisType) this casts.
 */
public abstract class XmlReaderBase<ThisType extends XmlReaderBase,
        RawParser extends XmlPullParser,
        AttributeType extends XmlReaderBase.BaseValue & XmlReaderBase.AttributeIndexListener>
{
    /**
     * False when Assertions.ENABLED is false or when parserOptions is exactly 15, meaning all four
     * option bits are set. It gates all logging and every listener-result check.
     */
    private final boolean debugEnabled;

    private final RawParser parser;
    /**
     * A single value object shared by every attribute. Its selected index changes on each
     * selectAttribute and is cleared on each handled event, so listeners must read it during their
     * callback.
     */
    private final AttributeType attribute;
    /**
     * Decides whether attribute callbacks are logged and have their results checked, or simply
     * run.
     */
    private final boolean strictAttributes;

    /**
     * Holds the name of the last element started at each depth, indexed by depth. Entries are not
     * removed on end tags, so a deeper slot keeps the last name seen there until a new element
     * overwrites it.
     */
    private final ArrayList<String> nodeNames = new ArrayList<>();

    /**
     * Created on the first getTextValue call and then reused. handleEvent resets it on each TEXT
     * event, so its text is read again lazily.
     */
    private TextValue textValue = null;

    private Exception error = null;
    /**
     * The parse loops check this flag, not error. error may be null if recordError was given null,
     * and takeError then supplies a generic exception.
     */
    private boolean hasError = false;
    /**
     * Starts at peInit so the first nextEvent reads the parser's current event with getEventType
     * instead of advancing past it.
     */
    private ParseEvent event = ParseEvent.peInit;
    /**
     * Always one below depth. They start at -2 and -1, and every start or end tag moves both
     * together, so inside the root depth is 0 and nodeCount is -1. isAtNodeStart compares against
     * this value, which lets a listener's own level match its direct children.
     */
    private int nodeCount = -2;
    /**
     * -1 outside any element, 0 inside the root element.
     */
    private int depth = -1;
    /**
     * Name of the most recent start tag. End tags do not change it, so after </b> it still holds b
     * until nodeNameAt reloads it or another tag starts.
     */
    private String nodeName = "";
    private String attributeName = "";

    private final int options;
    /**
     * The depth whose name nodeName currently holds. nodeNameAt compares it with depth to know
     * when nodeName must be reloaded from nodeNames.
     */
    private int cachedNameDepth = -1;

    protected interface AttributeIndexListener
    {
        /**
         * Receives a zero-based index into the attributes of the current start tag.
         */
        void selectAttribute(int i);
    }

    protected XmlReaderBase(RawParser xmlParser, int parserOptions, AttributeType xmlAttribute)
    {
        parser = xmlParser;
        // option bits: 1 = no attribute value logging, 2 = no listener result checks,
        // 4 = no attribute search logging, 8 = no node name logging
        debugEnabled = ENABLED && (parserOptions != 15);
        options = parserOptions;
        attribute = xmlAttribute;
        // Example: options 12 leaves bits 1 and 2 clear, so debugEnabled and strictAttributes are
        // both true. Options 3 keeps debugEnabled true, so name and search logging stay on, but
        // makes strictAttributes false, so attribute callbacks run without logging or result
        // checks.
        strictAttributes = debugEnabled &&
                (((options & 2) == 0)
                        || ((options & 1) == 0));
    }

    private void storeNodeName(String name)
    {
        while (nodeNames.size() <= depth) nodeNames.add("");

        // Goes through nullToEmpty so the later equalsIgnoreCase calls on nodeName always have a
        // receiver.
        nodeName = StringUtils.nullToEmpty(name);
        nodeNames.set(depth, nodeName);
        cachedNameDepth = depth;
        if (debugEnabled && ((options & 8) == 0))
            expectSame(this, "nodeName " + depth + ": " + nodeName);
    }

    /**
     * Returns null when no error was recorded. Otherwise it returns the recorded exception, or a
     * new generic XmlPullParserException when the recorded exception is null.
     */
    private Exception takeError()
    {
        return hasError
                ? (error != null
                ? error
                : new XmlPullParserException("An unknown XML parse error occurred!"))
                : null;
    }

    /**
     * For the current depth, it reloads the cached nodeName when the cache belongs to another
     * depth, as happens after an end tag, and returns it. Any other level is read straight from
     * nodeNames, and a null lookup becomes an empty string.
     */
    private String nodeNameAt(int level)
    {
        if (depth == level)
        {
            if (depth != cachedNameDepth)
            {
                nodeName = StringUtils.nullToEmpty(ListUtils.getOrNull(nodeNames, depth));
                cachedNameDepth = depth;
            }
            return nodeName;
        }
        else
        {
            return StringUtils.nullToEmpty(ListUtils.getOrNull(nodeNames, level));
        }
    }

    /**
     * Pulls events, skipping text, unhandled events and the synthetic attribute step after a start
     * tag. It stops at a document start, a start tag, an end tag, or once an error has been
     * recorded.
     */
    private ParseEvent advanceToNode()
    {
        ParseEvent ev;
        do { ev = nextEvent(); }
        while (ev != ParseEvent.peDocStart &&
                ev != ParseEvent.peNodeStart &&
                ev != ParseEvent.peNodeEnd &&
                !hasError);
        return ev;
    }

    /**
     * Maps a raw XmlPullParser event code to a ParseEvent and keeps depth, nodeCount and the name
     * list in step. Document start and end both reset the counters to their values outside any
     * element.
     */
    private void handleEvent(int ev)
    {
        switch (ev)
        {
            case XmlPullParser.START_TAG:
                // Depth rises before the name is stored, so storeNodeName writes into the new
                // element's slot.
                ++depth;
                ++nodeCount;
                event = ParseEvent.peNodeStart;
                storeNodeName(parser.getName());
                break;
            case XmlPullParser.END_TAG:
                // End tags only lower the counters. The name list and nodeName keep the closed
                // element's name.
                --depth;
                --nodeCount;
                event = ParseEvent.peNodeEnd;
                break;
            case XmlPullParser.START_DOCUMENT:
                depth = -1;
                nodeCount = -2;
                event = ParseEvent.peDocStart;
                break;
            case XmlPullParser.END_DOCUMENT:
                depth = -1;
                nodeCount = -2;
                event = ParseEvent.peEof;
                break;
            case XmlPullParser.TEXT:
                event = ParseEvent.peText;
                // Marks the cached text as stale, so the next read through getTextValue asks the
                // parser for this event's text.
                if (textValue != null) textValue.reset();
                break;
            default:
                event = ParseEvent.peUnhandled;
                // Returns before attribute.reset, so any other event code leaves the attribute
                // selection unchanged.
                return;
        }

        // Every handled event clears the attribute's selected index.
        attribute.reset();
    }

    private static boolean isBlank(String s)
    {
        // Returns true when s still has characters after all newlines and whitespace are removed,
        // meaning it has real content. For example, "  \n" gives false and " x " gives true.
        return !(s.replaceAll("\n", "").replaceAll("\\s", "").isEmpty());
    }

    private static void reportListenerFailure(Class<?> listener, ParseEvent state, String info)
    {
        // Builds a message from the event, the value and the listener's class name, and reports it
        // through expectNotEqual under XmlReaderBase.
        String s_state = state.toString(), s_info = info, s_listener = ContextUtils.getClassName
                (listener);
        expectNotEqual(XmlReaderBase.class, "listener-result is false: " +
                s_state + "; value: " + s_info + "; class: " + s_listener);
    }

    /**
     * Steps the state machine. Once at peEof it stays there without touching the parser. Right
     * after a start tag it returns a synthetic peAttribute without advancing, so attributes are
     * offered before any child content. Otherwise it reads the next raw event.
     */
    private ParseEvent nextEvent()
    {
        if (event != ParseEvent.peEof)
        {
            if (event == ParseEvent.peNodeStart)
                event = ParseEvent.peAttribute;
            else
            {
                try
                {
                    // At peInit, getEventType is used so the event the parser already sits on,
                    // usually START_DOCUMENT, is not skipped.
                    handleEvent
                            (event == ParseEvent.peInit ? parser.getEventType() : parser.next());
                }
                catch (XmlPullParserException | IOException ex)
                {
                    // The error is recorded first and the state is then forced to peEof, so every
                    // loop sees both hasError and end of input and stops.
                    recordError(ex);
                    handleEvent(XmlPullParser.END_DOCUMENT);
                }
            }
        }
        return event;
    }

    /**
     * Offers each attribute of the current start tag to cb in index order, with attributeName set
     * and the attribute object pointed at index i. The loop stops early if an error was recorded,
     * if depth fell below expLevel, or if the event is no longer peAttribute because a callback
     * moved the parser on.
     */
    private void parseAttributes(int expLevel, NodeListener<ThisType> cb)
    {
        ParseEvent state;
        int count = parser.getAttributeCount();
        for (int i = 0; i < count && expLevel <= depth && !hasError; ++i)
        {
            if (event != ParseEvent.peAttribute)
                break;

            attributeName = parser.getAttributeName(i);
            attribute.selectAttribute(i);
            // Saved so that a failure report names the event the callback saw.
            state = event;

            // Both flags are needed, because strictAttributes is false when bits 1 and 2 are both
            // set, and then callbacks run unchecked.
            if (debugEnabled && strictAttributes)
            {
                if ((options & 1) == 0)
                    expectSame(this, "attr " + i + ": " +
                            attributeName + " = " + getAttribute().toString());

                // A false result is reported unless option bit 2 is set.
                if (!cb.handleNode((ThisType) this, expLevel) &&
                        (options & 2) == 0)
                    reportListenerFailure(cb.getClass(), state, attributeName + ": " + attribute);
            }
            else
            {
                cb.handleNode((ThisType) this, expLevel);
            }
        }
        // Clears the selection so a later read of the attribute object does not fetch a stale
        // index.
        attribute.reset();
    }

    /**
     * Works the same way as parseAttributes, but calls handleNodeWith with the caller's argument.
     */
    private <E> void parseAttributesWith(int expLevel, E arg, ElementListener<ThisType, E> cb)
    {
        ParseEvent state;
        int count = parser.getAttributeCount();
        for (int i = 0; i < count && expLevel <= depth && !hasError; ++i)
        {
            if (event != ParseEvent.peAttribute)
                break;

            attributeName = parser.getAttributeName(i);
            attribute.selectAttribute(i);
            state = event;

            if (debugEnabled && strictAttributes)
            {
                if ((options & 1) == 0)
                    expectSame(this, "attr " + i + ": " +
                            attributeName + " = " + getAttribute().toString());

                if (!cb.handleNodeWith((ThisType) this, expLevel, arg) &&
                        (options & 2) == 0)
                    reportListenerFailure(cb.getClass(), state, attributeName + ": " + attribute);
            }
            else
            {
                cb.handleNodeWith((ThisType) this, expLevel, arg);
            }
        }
        attribute.reset();
    }

    /**
     * The top-level driver used by ReaderBuilder. It captures the starting depth, then runs
     * parseChildren for each start tag it reaches, and parseChildren consumes that element's
     * attributes and contents. When explicit is set, advanceToNode moves on first, and
     * parseChildren runs only if it lands on another start tag.
     */
    private void parseDirectChildren
            (NodeListener<ThisType> cb, boolean explicit)
    {
        boolean called = false;
        // For a fresh reader this is -1, so the loop runs until end of input or an error.
        int expLevel = depth;
        ParseEvent state;
        for (state = nextEvent();
             state != ParseEvent.peEof && (expLevel <= depth) && !hasError;
             state = nextEvent())
        {
            switch (state)
            {
                default: continue;
                case peNodeStart:
                {
                    if (!explicit || advanceToNode() == ParseEvent.peNodeStart)
                    {
                        parseChildren(cb);
                        called = true;
                    }
                    continue;
                }
            }
        }
        // When cb was never run through parseChildren, for example when there is no element, its
        // clear and finish hooks still run, so it ends in the same settled state.
        if (!called)
        {
            if (cb instanceof Clearable) ((Clearable) cb).clear();
            if (cb instanceof Finishable) ((Finishable) cb).finish();
        }
    }

    /**
     * Follows the same flow as parseDirectChildren, using onElementStart and onElementEnd as the
     * hooks when no element was parsed.
     */
    private <E> void parseDirectChildrenWith
            (E arg, ElementListener<ThisType, E> cb, boolean explicit)
    {
        boolean called = false;
        int expLevel = depth;
        ParseEvent state;
        for (state = nextEvent();
             state != ParseEvent.peEof && (expLevel <= depth) && !hasError;
             state = nextEvent())
        {
            switch (state)
            {
                default: continue;
                case peNodeStart:
                {
                    if (!explicit || advanceToNode() == ParseEvent.peNodeStart)
                    {
                        parseChildrenWith(arg, cb);
                        called = true;
                    }
                    continue;
                }
            }
        }
        if (!called)
        {
            if (cb instanceof ElementStartListener)
                ((ElementStartListener<E>) cb).onElementStart(arg);
            if (cb instanceof ElementEndListener)
                ((ElementEndListener<E>) cb).onElementEnd(arg);
        }
    }

    /**
     * Runs parseChildren on cb at the current depth and returns cb, so a caller can create, parse
     * and use a listener in one expression.
     */
    public final <Listener extends NodeListener<ThisType>> Listener parseElement
            (Listener cb)
    {
        parseChildren(cb);
        return cb;
    }

    /**
     * Collects one item for each direct child whose name equals name, ignoring case. The wrapped
     * listener creates an item through the factory, appends it to items, and lets the item parse
     * that child's attributes and contents. Children with other names, attributes and text make it
     * return false, which is reported when debug checks are on.
     */
    public final <E extends NodeListener<ThisType>> void parseList
            (final List<E> items, final String name, final ItemFactory<ThisType, E> factory)
    {
        parseChildrenWith(items, new ElementListener<ThisType, List<E>>()
        {
            @Override
            public boolean handleNodeWith(ThisType parser, int exp, List<E> result)
            {
                // isAtNodeStart(exp) matches only direct children, because at a child's start tag
                // nodeCount equals the listener's level. For example, exp 1 and a child at depth 2
                // give nodeCount 1.
                if (parser.isAtNodeStart(exp) && parser.nodeNameIs(name))
                {
                    E item = factory.create();
                    result.add(item);
                    // The nested call consumes the child through its end tag, so the outer loop
                    // resumes after it.
                    XmlReaderBase.this.parseChildren(item);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Finds the first attribute of the current start tag whose name equals name, ignoring case,
     * points the shared attribute object at it and returns that object, or null when none matches.
     * parseAttributes repoints the same object, so its value must be read before the next event or
     * selection.
     */
    public final AttributeType findAttribute(String name)
    {
        boolean found = false;
        final int count = parser.getAttributeCount();

        if (debugEnabled && (options & 4) == 0)
            expectSame(this, "searchAttribute: " + name);

        for (int i = 0; !found && i < count; ++i)
        {
            String attrname = parser.getAttributeName(i);
            if (attrname.equalsIgnoreCase(name))
            {
                attribute.selectAttribute(i);
                found = true;

                if (debugEnabled && (options & 4) == 0)
                    expectSame(this, "found: " + attrname);
            }
        }

        return found ? attribute : null;
    }

    /**
     * Marks the reader as failed. hasError makes every parse loop stop at its next check.
     */
    public final void recordError(Exception ex)
    {
        if (ENABLED) expectSame(this, "an error occurred!");
        expectFlag(this, ex, true);
        hasError = true;
        error = ex;
    }

    public final AttributeType getAttribute() { return attribute; }

    public final String getNodeName() { return nodeName; }

    /**
     * Reads slot 0 of the name list, which holds the root element's name once that element has
     * started.
     */
    public final String getRootName() { return ListUtils.getOrNull(nodeNames, 0); }

    public final TextValue getTextValue()
    {
        // Created on first use and shared for the rest of the parse.
        if (textValue == null) textValue = new TextValue(new TextSource(parser));
        return textValue;
    }

    /**
     * A listener that parses an element's children through parseChildren sees that element's
     * attributes with nodeLevel equal to the element's depth, so this is true for them.
     */
    public final boolean isAtAttribute(int level) { return event == ParseEvent.peAttribute && level == depth; }

    public final boolean attributeNameIs(String s) { return attributeName.equalsIgnoreCase(s); }

    /**
     * Compares against nodeCount, one below depth, so a listener's own level matches the start of
     * its direct children.
     */
    public final boolean isAtNodeStart(int nc) { return event == ParseEvent.peNodeStart && nc == nodeCount; }

    public final boolean nodeNameIs(String s) { return nodeName.equalsIgnoreCase(s); }

    /**
     * Passes nodeCount, which is depth minus one, as the level, so this checks the parent of the
     * current element. For example, at depth 2 it reads slot 1.
     */
    public final boolean nodeNameAtIs(String s) { return nodeNameAt(nodeCount).equalsIgnoreCase(s); }

    /**
     * offset moves further up the list. For example, offset 1 at depth 2 reads slot 0.
     */
    public final boolean nodeNameAtOffsetIs(String s, int offset) { return nodeNameAt(nodeCount - offset).equalsIgnoreCase(s); }

    /**
     * Text events are handed to the listener at the level of the element that holds the text.
     */
    public final boolean isAtText(int level) { return event == ParseEvent.peText && level == depth; }

    /**
     * Consumes the current element. clear runs first. Then every event up to the element's end tag
     * is handled: the attribute step goes to parseAttributes, and start tags and text go to
     * cb.handleNode with expLevel. finish runs last, even when the loop ends by error or end of
     * input. A listener that wants a child's contents calls parseChildren again from handleNode,
     * and the depth captured here makes each call stop at its own element's end tag.
     */
    public final void parseChildren(NodeListener<ThisType> cb)
    {
        if (cb instanceof Clearable) ((Clearable) cb).clear();
        // Depth of the element being consumed. For example, if this is called at depth 1 for <a>,
        // the end tag </a> drops depth to 0 and ends the loop.
        int expLevel = depth;
        ParseEvent state;
        do
        {
            state = nextEvent();
            // Checked before the switch so the event that closes this element is consumed here and
            // never passed to cb.
            if (state == ParseEvent.peEof || expLevel > depth || hasError)
                break;
            switch (state)
            {
                case peUnhandled: continue; // not supported
                case peAttribute:
                {
                    parseAttributes(expLevel, cb);
                    continue;
                }
                case peNodeEnd: continue; // not supported
                case peDocStart: continue; // not supported
                case peEof: break; // already handled above
                case peNodeStart:
                {
                    if (debugEnabled && ((options & 2) == 0))
                    {
                        // the listener may move the parser on, so keep the current name
                        final String s_nodeName = nodeName;

                        if (!cb.handleNode((ThisType) this, expLevel))
                            reportListenerFailure(cb.getClass(), state, s_nodeName);
                    }
                    else
                    {
                        cb.handleNode((ThisType) this, expLevel);
                    }
                    continue;
                }
                case peText:
                {
                    if (debugEnabled && ((options & 2) == 0))
                    {
                        // the listener may move the parser on, so keep the current name
                        final String s_nodeName = nodeName;

                        if (!cb.handleNode((ThisType) this, expLevel))
                        {
                            // unhandled text is only reported if it is not just whitespace
                            String s_textval = getTextValue().toString();
                            if (isBlank(s_textval)) reportListenerFailure(cb.getClass(), state,
                                    s_nodeName + ": " + s_textval);
                        }
                    }
                    else
                    {
                        cb.handleNode((ThisType) this, expLevel);
                    }
                    continue;
                }
            }
        }
        while (true);
        if (cb instanceof Finishable) ((Finishable) cb).finish();
    }

    /**
     * Runs the same loop as parseChildren, but calls onElementStart before and onElementEnd after,
     * and gives arg to each callback.
     */
    public final <E> void parseChildrenWith(E arg, ElementListener<ThisType, E> cb)
    {
        if (cb instanceof ElementStartListener) ((ElementStartListener<E>) cb).onElementStart(arg);
        int expLevel = depth;
        ParseEvent state;
        do
        {
            state = nextEvent();
            if (state == ParseEvent.peEof || expLevel > depth || hasError)
                break;
            switch (state)
            {
                case peUnhandled: continue; // not supported
                case peAttribute:
                {
                    parseAttributesWith(expLevel, arg, cb);
                    continue;
                }
                case peNodeEnd: continue; // not supported
                case peDocStart: continue; // not supported
                case peEof: break; // already handled above
                case peNodeStart:
                {
                    if (debugEnabled && ((options & 2) == 0))
                    {
                        // the listener may move the parser on, so keep the current name
                        final String s_nodeName = nodeName;

                        if (!cb.handleNodeWith((ThisType) this, expLevel, arg))
                            reportListenerFailure(cb.getClass(), state, s_nodeName);
                    }
                    else
                    {
                        cb.handleNodeWith((ThisType) this, expLevel, arg);
                    }
                    continue;
                }
                case peText:
                {
                    if (debugEnabled && ((options & 2) == 0))
                    {
                        // the listener may move the parser on, so keep the current name
                        final String s_nodeName = nodeName;

                        if (!cb.handleNodeWith((ThisType) this, expLevel, arg))
                        {
                            // unhandled text is only reported if it is not just whitespace
                            String s_textval = getTextValue().toString();
                            if (isBlank(s_textval)) reportListenerFailure(cb.getClass(), state,
                                    s_nodeName + ": " + s_textval);
                        }
                    }
                    else
                    {
                        cb.handleNodeWith((ThisType) this, expLevel, arg);
                    }
                    continue;
                }
            }
        }
        while (true);
        if (cb instanceof ElementEndListener) ((ElementEndListener<E>) cb).onElementEnd(arg);
    }

    /**
     * The source behind a value object: reset marks cached content stale, and toString yields the
     * current text.
     */
    protected static abstract class ValueSource
    {
        protected abstract void reset();
    }

    public static abstract class BaseValue
    {
        protected BaseValue() {}

        protected abstract void reset();

        public abstract int getIntOr(int defaultValue);

        /**
         * Parses with 0 as the fallback.
         */
        public final int getInt() { return getIntOr(0); }

        public final String getString() { return StringUtils.emptyToNull(toString()); }
    }

    /**
     * Each typed getter parses the source's string on every call through the StringUtils localised
     * parsers, falling back to 0, 0.0, 0.0f or false.
     */
    public static abstract class AbstractValue<Inner extends ValueSource> extends BaseValue
    {
        private final Inner inner;

        protected AbstractValue(Inner inner) { this.inner = inner; }

        @Override protected final void reset() { inner.reset(); }

        protected final Inner getInner() { return inner; }

        @Override public final int getIntOr(int defaultValue)
        {
            return StringUtils.fromLocalisedStringAsInt(inner.toString(), defaultValue);
        }

        public final boolean getBoolean()
        {
            return StringUtils.toBooleanOr(inner.toString(), false);
        }

        public final double getDouble()
        {
            return StringUtils.fromLocalisedString(inner.toString(), 0.0);
        }

        public final float getFloat()
        {
            return StringUtils.fromLocalisedStringAsFloat(inner.toString(), 0.0f);
        }

        @Override public final String toString() { return inner.toString(); }
    }

    public static final class TextValue extends AbstractValue<TextSource>
    {
        TextValue(TextSource textSource) { super(textSource); }
    }

    /**
     * Reads parser.getText lazily, at most once per TEXT event. reset sets needs_get, and a null
     * text is cached as an empty string.
     */
    private static final class TextSource
            extends ValueSource
    {
        private final XmlPullParser parser;

        private String textval = "";
        private boolean needs_get = true;

        TextSource(XmlPullParser xmlParser) { parser = xmlParser; }

        @Override protected final void reset() { needs_get = true; }
        @Override public final String toString()
        {
            if (needs_get)
            {
                String _textval = parser.getText();
                textval = (_textval != null ? _textval : "");
                needs_get = false;
            }
            return textval;
        }
    }

    /**
     * Holds a pending index set by selectAttribute. toString fetches that attribute's value once,
     * clears the index and caches the value, so later calls return the cached value, even after
     * reset, until another index is selected.
     */
    protected static final class AttributeSource<RawParser extends XmlPullParser>
            extends ValueSource
            implements AttributeIndexListener
    {
        private final RawParser parser;

        private String attrval = "";
        private int target = -1;

        protected AttributeSource(RawParser xmlParser) { parser = xmlParser; }

        @Override public final void selectAttribute(int i) { target = i; }

        @Override protected final void reset() { target = -1; }
        @Override public final String toString()
        {
            if (target >= 0)
            {
                attrval = parser.getAttributeValue(target);
                target = -1;
            }
            return attrval;
        }
    }

    public interface Clearable
    {
        void clear();
    }

    public interface Finishable
    {
        void finish();
    }

    /**
     * Returns false when the event was not handled. With debug checks on, the parse loops report
     * that, except for whitespace-only text.
     */
    public interface NodeListener<ParserType extends XmlReaderBase>
    {
        boolean handleNode(ParserType parser, int nodeLevel);
    }

    public interface ElementListener<ParserType extends XmlReaderBase, E>
    {
        boolean handleNodeWith(ParserType parser, int nodeLevel, E arg);
    }

    public interface ElementStartListener<E // arbitrary typed element
            >
    {
        void onElementStart(E arg);
    }

    protected interface ElementEndListener<E // arbitrary typed element
            >
    {
        void onElementEnd(E arg);
    }

    /**
     * peAttribute is synthetic: nextEvent issues it once after each start tag without advancing
     * the parser.
     */
    private enum ParseEvent
    {
        peInit,
        peUnhandled,
        peDocStart,
        peAttribute,
        peNodeStart,
        peNodeEnd,
        peText,
        peEof,
    }

    /**
     * Supplies a fresh item for each matching child in parseList.
     */
    public interface ItemFactory<ParserType extends XmlReaderBase,
            E extends NodeListener<ParserType>>
    {
        E create();
    }

    /**
     * Subclasses supply openParser, createReader and release. Each parse method opens a parser,
     * runs parseDirectChildren on a new reader, and calls release whether or not parsing
     * succeeded. Options default to 15, which turns all debug logging and checks off, and strict
     * mode defaults to off.
     */
    public static abstract class ReaderBuilder<ThisType extends ReaderBuilder<ThisType,
            RawParser,
            ParserType>,
            RawParser extends XmlPullParser,
            ParserType extends XmlReaderBase<?, ?, ?>>
    {
        private boolean strictMode = false;
        private int options = 15;

        protected abstract ParserType createReader
                (RawParser xmlParser, int parserOption);

        protected abstract RawParser openParser();

        protected abstract void release();

        /**
         * Returns the error recorded through takeError, or any exception thrown while parsing, so
         * the caller gets one exception or null.
         */
        private Exception runParse
                (RawParser xmlParser, NodeListener<ParserType> cb)
        {
            Exception ex;
            ParserType pl = createReader(xmlParser, options);
            try
            {
                ((XmlReaderBase) pl).parseDirectChildren(cb, strictMode);
                ex = ((XmlReaderBase) pl).takeError();
            }
            catch (Exception _ex)
            {
                ex = _ex;
                if (ENABLED) expectSame(XmlReaderBase.class, "an error occurred!");
                expectFlag(XmlReaderBase.class, ex, true);
            }
            return ex;
        }

        private <E> Exception runParseWith
                (RawParser xmlParser,
                 E arg, ElementListener<ParserType, E> cb)
        {
            Exception ex;
            ParserType pl = createReader(xmlParser, options);
            try
            {
                ((XmlReaderBase) pl).parseDirectChildrenWith(arg, cb, strictMode);
                ex = ((XmlReaderBase) pl).takeError();
            }
            catch (Exception _ex)
            {
                ex = _ex;
                if (ENABLED) expectSame(XmlReaderBase.class, "an error occurred!");
                expectFlag(XmlReaderBase.class, ex, true);
            }
            return ex;
        }

        /**
         * Used when openParser returns null. It runs cb's clear and finish hooks so cb is left as
         * if it had seen an empty document.
         */
        private void closeWithoutParser(NodeListener<ParserType> cb)
        {
            if (ENABLED) expectNotSame(XmlReaderBase.class, "XmlPullParser is null!");
            if (cb instanceof Clearable) ((Clearable) cb).clear();
            if (cb instanceof Finishable) ((Finishable) cb).finish();
        }

        private <E> void closeWithoutParserWith(E arg, ElementListener<ParserType, E> cb)
        {
            if (ENABLED) expectNotSame(XmlReaderBase.class, "XmlPullParser is null!");
            if (cb instanceof ElementStartListener) ((ElementStartListener<E>) cb).onElementStart(arg);
            if (cb instanceof ElementEndListener) ((ElementEndListener<E>) cb).onElementEnd(arg);
        }

        /**
         * Returns true only when a parser was opened and parsing produced no exception. A missing
         * parser gives false after the listener hooks run, and any exception from those hooks is
         * caught. release is called after either path.
         */
        public final boolean parse(NodeListener<ParserType> cb)
        {
            boolean result = false;
            RawParser xmlParser = openParser();
            if (xmlParser == null)
            {
                try { closeWithoutParser(cb); }
                catch (Exception ex) { expectFlag(this, ex, false); }
            }
            else
            {
                Exception ex = runParse(xmlParser, cb);
                result = ex == null;
            }
            if (ENABLED) expectSame(XmlReaderBase.class, "Close Input. Result: " + result);
            release();
            return result;
        }

        public final <E> boolean parseWith(E arg, ElementListener<ParserType, E> cb)
        {
            boolean result = false;
            RawParser xmlParser = openParser();
            if (xmlParser == null)
            {
                try { closeWithoutParserWith(arg, cb); }
                catch (Exception ex) { expectFlag(this, ex, false); }
            }
            else
            {
                Exception ex = runParseWith(xmlParser, arg, cb);
                result = ex == null;
            }
            if (ENABLED) expectSame(XmlReaderBase.class, "Close Input. Result: " + result);
            release();
            return result;
        }

        /**
         * Returns null on success, or the exception otherwise. A missing parser yields null unless
         * required is true, in which case a FileNotFoundException is returned.
         */
        public final Exception parseForError
                (NodeListener<ParserType> cb, boolean required)
        {
            Exception ex;
            RawParser xmlParser = openParser();
            if (xmlParser == null)
            {
                try { closeWithoutParser(cb); ex = null; }
                catch (Exception _ex) { ex = _ex; expectFlag(this, ex, false); }
                if (ex == null && required) ex = new FileNotFoundException
                        ("XmlPullParser is null!");
            }
            else
            {
                ex = runParse(xmlParser, cb);
            }
            if (ENABLED) expectSame(XmlReaderBase.class, "Close Input. Result: " + ex);
            release();
            return ex;
        }

        public final <E> Exception parseWithForError
                (E arg, ElementListener<ParserType, E> cb, boolean required)
        {
            Exception ex;
            RawParser xmlParser = openParser();
            if (xmlParser == null)
            {
                try { closeWithoutParserWith(arg, cb); ex = null; }
                catch (Exception _ex) { ex = _ex; expectFlag(this, ex, false); }
                if (ex == null && required) ex = new FileNotFoundException
                        ("XmlPullParser is null!");
            }
            else
            {
                ex = runParseWith(xmlParser, arg, cb);
            }
            if (ENABLED) expectSame(XmlReaderBase.class, "Close Input. Result: " + ex);
            release();
            return ex;
        }

        /**
         * Selects the explicit mode of parseDirectChildren for later parses, and returns this for
         * chaining.
         */
        @SuppressWarnings({"unchecked", "unused"})
        public final ThisType setStrictMode(boolean strictMode)
        {
            this.strictMode = strictMode;
            return (ThisType) this;
        }

        /**
         * Passed unchanged to createReader as the reader's option bits.
         */
        @SuppressWarnings({"unchecked", "unused"})
        public final ThisType setOptions(int options)
        {
            this.options = options;
            return (ThisType) this;
        }
    }
}
