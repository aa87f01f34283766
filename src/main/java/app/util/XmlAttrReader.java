/*
 * Reads attribute values from a compiled XML resource and converts each one to an int, boolean,
 * color, text value or string. XmlAttrReaderBuilder opens the parser for a resource id and creates
 * readers, and each reader's XmlAttrValue wraps that same parser. selectAttribute records an
 * attribute index; the next conversion resolves it lazily into either literal text or a resource
 * id with a type code, and later conversions reuse that result. readValue parses into a callback
 * and rethrows any parse error unchecked, while matches returns the parse outcome as a boolean.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.res.XmlResourceParser;

import dordetia.ApiCaller;
import app.loader.ParamTask;
import app.ui.value.ColorValue;
import app.ui.value.IntValue;
import app.util2.ColorUtils;
import app.util2.MathUtils;
import app.util2.StringUtils;
import app.ui.value.TextValue;
import de.zentedor.tools.ui.ViewUtil;
import execution.Runner.Function3;
import execution.Runner.RunnableOperation;

public final class XmlAttrReader extends XmlReaderBase<XmlAttrReader, XmlResourceParser, XmlAttrReader.XmlAttrValue> {

    /**
     * These interfaces combine NodeListener with Clearable or Finishable, so one typed item can be
     * handed to the reader.
     */
    public interface ValueItem extends NodeListener<XmlAttrReader> {
    }

    public interface ValueFunction extends ValueItem, Clearable {
    }

    public interface ValueSink extends ValueItem, Finishable {
    }

    public interface ValueSource extends ValueFunction, Finishable {
    }

    public interface ReaderCallback<E> extends ElementListener<XmlAttrReader,E>{
    }

    /**
     * Defers the read: the resource is parsed only when the returned function runs, and the
     * function hands back the callback it was given.
     */
    public static final <E extends ValueItem> Function3<ApiCaller, E, AppContext> createReader(final int resId,
                                                                                               final E callback) {
        return (apiCaller, handler) -> readValue(resId, callback, apiCaller, handler);
    }

    /**
     * Wraps the deferred read in a ParamTask together with provider.
     */
    public static final <E extends ValueItem> RunnableOperation<ApiCaller,E> createSource(
            final AppContext provider, final int resId, final E item) {
        return new ParamTask<>(createReader(resId, item), provider);
    }

    private static <E extends ValueItem> E readValue(int resId,
                                                     E callback, ApiCaller caller, AppContext context) {
        // parseForError returns the failure instead of throwing; sneakyThrow rethrows it
        // unchecked, so the function type needs no throws clause.
        Exception ex = new XmlAttrReaderBuilder(context)
                .withResId(resId)
                .parseForError(callback,true);
        if (ex != null) throw sneakyThrow(ex);
        return callback;
    }

    public static final boolean matches(AppContext host, int resId, ValueItem value) {
        // Unlike readValue, a failed parse shows up only in the returned boolean.
        return new XmlAttrReaderBuilder(host).withResId(resId).parse(value);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Private, so readers are created only through XmlAttrReaderBuilder.createReader.
     */
    private XmlAttrReader(XmlResourceParser parser, int depth, XmlAttrValue value) {
        super(parser, depth, value);
    }

    public static final class XmlAttrValue extends BaseValue implements
            AttributeIndexListener {

        XmlAttrValue(AppContext host, XmlResourceParser parser) {
            this.host = host;
            this.parser = parser;
        }

        private final AppContext host;
        private final XmlResourceParser parser;

        /**
         * -1 means no attribute is waiting to be resolved.
         */
        private int index = -1;
        private String text = "";
        private int resId = 0;
        // resource type code from ContextUtils.getResourceTypeOf; 1 marks a plain text value
        private int type = 0;

        private final void resolve() {
            // Runs once per selected attribute: it reads a resource reference and falls back to
            // the literal text when the reference is 0. Clearing index lets later conversions
            // reuse resId, text and type until another attribute is selected.
            if (index >= 0) {
                resId = parser.getAttributeResourceValue(index, 0);
                if (resId == 0) {
                    type = 1;
                    text = parser.getAttributeValue(index);
                } else {
                    type = ContextUtils.getResourceTypeOf(host.getAppContext(), resId);
                }
                index = -1;
            }
        }

        @Override
        public final void selectAttribute(int index) {
            this.index = index;
        }

        @Override
        protected final void reset() {
            // Drops only a pending index; resId, text and type from the last resolved attribute
            // stay until the next resolve.
            index = -1;
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public final int getIntOr(int defaultValue) {
            resolve();
            // Literal text is parsed as a localized integer, so text that does not parse gives
            // defaultValue.
            if (resId == 0) return StringUtils.fromLocalisedStringAsInt(text, defaultValue);
            switch (type) {
                case 4:
                    return ViewUtil.getDimensionPixelSize(host.getAppContext(), resId);
                case 3:
                    return ViewUtil.getColor(host.getAppContext(), resId);
                case 2:
                    return host.isEnabled(resId) ? 1 : 0;
                case 10:
                    return StringUtils.fromLocalisedStringAsInt(host.getString(resId), defaultValue);
                case 7:
                    return host.getValue(resId, defaultValue);
                // Any other type code returns defaultValue, after reporting to Assertions when
                // they are enabled.
                default:
                    if (Assertions.ENABLED) {
                        Assertions.expectInstance(this, "invalid resource type for toInt: " + type);
                    }
                    return defaultValue;
            }
        }

        @SuppressLint("SwitchIntDef")
        public final IntValue toColorIntValue() {
            resolve();
            if (resId == 0) {
                // Literal text must start with "#", and the rest goes to ColorUtils.parseColor. A
                // type 3 resource is kept as a resource reference, not resolved now; anything else
                // gives null.
                return text.startsWith("#") ? IntValue.fromValue(ColorUtils.parseColor(text.substring(1))) : null;
            } else if (type == 3) {
                return IntValue.fromResource(resId);
            }
            return null;
        }

        @SuppressLint("SwitchIntDef")
        public final ColorValue toColorValue() {
            resolve();
            if (resId == 0) {
                return text.startsWith("#") ? ColorValue.color(ColorUtils.parseColor(text.substring(1))) : null;
            } else {
                // Types 3 and 5 both become a drawable-resource color value; any other type gives
                // null.
                switch (type) {
                    case 3:
                        return ColorValue.drawableRes(resId);
                    case 5:
                        return ColorValue.drawableRes(resId);
                    default:
                        return null;
                }
            }
        }

        @SuppressLint("SwitchIntDef")
        public final app.ui.value.TextValue toTextValue() {
            resolve();
            // Literal text is wrapped as is; only type 10 resources become a resource reference,
            // and anything else gives null.
            if (resId == 0) return app.ui.value.TextValue.ofText(text);
            switch (type) {
                case 10:
                    return app.ui.value.TextValue.ofResource(resId);
                default:
                    return null;
            }
        }

        public final int resourceOf(int type) {
            resolve();
            // Literal text has resId 0, so it yields 0 whatever type is asked for.
            return this.type == type ? resId : 0;
        }

        @SuppressLint("SwitchIntDef")
        public final boolean toBoolean() {
            resolve();
            // Literal text becomes false when StringUtils.toBooleanOr cannot read it; unhandled
            // resource types also give false.
            if (resId == 0) return StringUtils.toBooleanOr(text, false);
            switch (type) {
                case 7:
                    return host.getValue(resId, 0) == 1;
                case 2:
                    return host.isEnabled(resId);
                case 10:
                    return StringUtils.toBoolean(host.getString(resId));
                default:
                    if (Assertions.ENABLED) {
                        Assertions.expectInstance(this, "invalid resource type for toBoolean: " + type);
                    }
                    return false;
            }
        }

        public final int toColorInt() {
            resolve();
            // Returns 0 for text without "#" or for an unhandled resource type, reporting to
            // Assertions when they are enabled.
            if (resId == 0) {
                if (text.startsWith("#")) {
                    return ColorUtils.parseColor(text.substring(1));
                } else {
                    if (Assertions.ENABLED) {
                        Assertions.expectInstance(this, "invalid value for toColorInt: " + text);
                    }
                    return 0;
                }
            } else if (type == 3) {
                return ViewUtil.getColor(host.getAppContext(), resId);
            }
            if (Assertions.ENABLED) {
                Assertions.expectInstance(this, "invalid resource type for toColorInt: " + type);
            }
            return 0;
        }

        /**
         * The color the attribute names, as literal "#" text or a color resource; null for any
         * other value, so that an unset or unusable color can be told apart from black.
         */
        public final Integer getOptionalResourceId() {
            resolve();
            // Checks the same condition toColorInt accepts, so toColorInt's failure branches are
            // never reached from here.
            if (resId == 0 ? text.startsWith("#") : type == 3) return toColorInt();
            return null;
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public final String toString() {
            resolve();
            if (resId == 0) return text;
            // Unhandled types render as "@" followed by the decimal resource id.
            switch (type) {
                case 10:
                    return host.getString(resId);
                case 2:
                    return MathUtils.booleanToString(host.isEnabled(resId), false);
                case 7:
                    return MathUtils.intToString(host.getValue(resId, 0));
                default:
                    return "@" + MathUtils.intToString(resId);
            }
        }
    }

    /**
     * openParser loads the XML for resId through ContextUtils.getXmlResource and returns null
     * while no id is set. release clears the id, so the builder needs withResId again before it
     * can be reused.
     */
    public static final class XmlAttrReaderBuilder extends ReaderBuilder<XmlAttrReaderBuilder, XmlResourceParser, XmlAttrReader> {

        private XmlResourceParser cached = null;
        private int resId = 0;

        public XmlAttrReaderBuilder(AppContext context) {
            this.resolver = context;
        }

        private final AppContext resolver;

        @Override
        protected final void release() {
            cached = null;
            resId = 0;
        }

        @Override
        protected final XmlAttrReader createReader(XmlResourceParser parser, int depth) {
            // Each reader gets a new XmlAttrValue bound to the reader's own parser, so selected
            // attribute indices refer to that parser.
            return new XmlAttrReader(parser, depth, new XmlAttrValue(resolver, parser));
        }

        @Override
        protected final XmlResourceParser openParser() {
            if (cached != null) return cached;
            if (resId != 0) {
                return ContextUtils.getXmlResource(resolver.getAppContext(), resId);
            }
            return null;
        }

        public final XmlAttrReaderBuilder withResId(int resId) {
            this.resId = resId;
            return this;
        }
    }
}
