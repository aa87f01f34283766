package app.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import account.UserAccount;

import app.checksum.CipherConfig;
import app.checksum.XmlChecksumWriter;
import app.settings.SettingsProvider;
import app.util.AppContext;
import app.util.XmlNodeBase;
import app.util2.DateUtil;
import app.util2.StringUtils;
import resources2.StringIds;

/**
 * Reading and writing of the values in the device and project XML of the cloud requests. Values
 * are attributes or texts; dates are dotted ("dd.MM.yyyy HH:mm:ss"), texts are URL-encoded.
 */
public final class XmlUtils {

    /**
     * Optional sign, then digits, then an optional decimal part with point or comma, after leading
     * spaces. It is anchored at the start, so "V 12" does not match.
     */
    private static final Pattern NUMBER = Pattern.compile("^\\s*([-+]?\\d+(?:[.,]\\d+)?)");
    /**
     * Digit runs only, with no sign: "1.5" gives 1 and 5, and "-3" gives 3.
     */
    private static final Pattern INTEGER = Pattern.compile("\\d+");
    private static final CipherConfig CIPHER = new CipherConfig();

    private XmlUtils() {
    }

    /**
     * Key prefixes of the per-channel values (lower case): the channel index follows the prefix.
     */
    public static final class ParamKeys {
        /**
         * For channel 3 the address key is "getpa3"; the other prefixes work the same way.
         */
        public static final String addressKey = "getpa";
        public static final String nameKey = "getpn";
        public static final String valueKey = "getpv";
        public static final String typeKey = "getpt";
        public static final String flagsKey = "getpf";
        public static final String modeKey = "getpm";
        public static final String rangeKey = "getpr";
        public static final String biasKey = "getpb";
        public static final String widthKey = "getpw";

        private ParamKeys() {
        }
    }

    public static final String getAttribute(final Node node, final String name, final String defaultValue) {
        return app.util.XmlUtils.getAttribute(node, name, defaultValue);
    }

    /**
     * Unlike getString, an attribute that is present but empty also gives the default.
     */
    public static final String getStringOrDefault(final Node node, final String name, final String defaultValue) {
        final String value = getAttribute(node, name, null);
        return StringUtils.isNotEmpty(value) ? value : defaultValue;
    }

    public static final int getInt(final Node node, final String name, final int defaultValue) {
        // Spaces around the value are trimmed; a missing or non-numeric attribute gives the
        // default.
        final Integer value = StringUtils.toIntObj(StringUtils.trimBoth(getAttribute(node, name, null)));
        return value != null ? value : defaultValue;
    }

    public static final boolean getBoolean(final Node node, final String name, final boolean defaultValue) {
        final String value = getAttribute(node, name, null);
        // An empty attribute gives the default, as does text that toBooleanOr cannot read.
        return StringUtils.isNotEmpty(value) ? StringUtils.toBooleanOr(value, defaultValue) : defaultValue;
    }

    public static final NamedNodeMap getAttributes(final Node node) {
        return app.util.XmlUtils.getAttributes(node);
    }

    public static final String getName(final Node node) {
        return app.util.XmlUtils.getName(node);
    }

    public static final String getElementName(final Node node) {
        // Null, text, comment and other non-element nodes give null.
        return (node != null && node.getNodeType() == Node.ELEMENT_NODE) ? node.getNodeName() : null;
    }

    public static final String getTextValue(final Node node) {
        return app.util.XmlUtils.getTextValue(node);
    }

    /**
     * A URL-encoded form value; without plusAsSpace a '+' stays a plus. Null stays null.
     */
    public static final String decodeFormValue(final String value, final boolean plusAsSpace) {
        if (value == null) return null;
        // Encoding the plus as %2B keeps it through decoding. "a+b" stays "a+b", but with
        // plusAsSpace it becomes "a b".
        return StringUtils.decodeUrlDefault(plusAsSpace ? value : value.replace("+", "%2B"));
    }

    /**
     * The text of the node, URL-decoded; null when there is no node.
     */
    public static final String getDecodedText(final Node node) {
        return StringUtils.decodeUrlDefault(getTextValue(node));
    }

    /**
     * A dotted date ("dd.MM.yyyy HH:mm:ss"); empty or unreadable text gives null.
     */
    public static final Date parseDate(final String text) {
        // Only trimmed text is parsed, so spaces around the date are allowed.
        return StringUtils.isNotEmpty(text) ? DateUtil.parseDate(DateUtil.dottedFormat(), StringUtils.trimBoth(text)) : null;
    }

    public static final Date getDate(final Node node, final String name) {
        return parseDate(getAttribute(node, name, null));
    }

    public static final Date getDateFromNode(final Node node) {
        return parseDate(getDecodedText(node));
    }

    /**
     * The number at the start of a value with a unit, e.g. "12,5 V" gives 12.5; no number gives 0.
     */
    public static final double parseLeadingDouble(final String text) {
        if (text == null) return 0;
        final Matcher matcher = NUMBER.matcher(text);
        // A comma becomes a point for Double.parseDouble, e.g. "-3,25 bar" gives -3.25.
        return matcher.find() ? Double.parseDouble(matcher.group(1).replace(',', '.')) : 0;
    }

    /**
     * The value without its unit, e.g. "35 s" gives "35"; a value without a number is kept.
     */
    public static final String stripUnit(final String text) {
        if (text == null) return null;
        final Matcher matcher = NUMBER.matcher(text);
        // The comma is kept, e.g. "12,5 V" gives "12,5".
        return matcher.find() ? matcher.group(1) : text;
    }

    /**
     * A pressure in mbar, e.g. "4825 mbar" gives 4825.
     */
    public static final int parsePressure(final String text) {
        // Rounds to the nearest whole number, e.g. "1012,5 mbar" gives 1013.
        return (int) Math.round(parseLeadingDouble(text));
    }

    /**
     * Up to count volumes (whole numbers) in the order they appear in the text.
     */
    public static final List<Long> parseVolumes(final String text, final int count) {
        // count is also the list's capacity, so a negative count throws IllegalArgumentException.
        final List<Long> result = new ArrayList<>(count);
        if (text != null) {
            final Matcher matcher = INTEGER.matcher(text);
            // Runs that toLongObj cannot read are skipped. For example, "10 l, 20 l" with count 1
            // gives [10].
            while (result.size() < count && matcher.find()) {
                final Long value = StringUtils.toLongObj(matcher.group());
                if (value != null) result.add(value);
            }
        }
        return result;
    }

    public static final int getYesNoLabel(final boolean yes) {
        return yes ? StringIds.yes : StringIds.no;
    }

    public static final int getYesNoLabel(final int code) {
        // Any non-zero code counts as yes.
        return getYesNoLabel(code != 0);
    }

    /**
     * Seconds as minutes and seconds, e.g. 150 gives "2 min 30 s" and 40 gives "40 s".
     */
    public static final String formatDuration(final Context context, final int seconds) {
        // For 150, seconds % 60 is 30 and seconds / 60 is 2.
        final String secondsText = (seconds % 60) + " " + context.getString(StringIds.duration_unit);
        if (seconds < 60) return secondsText;
        final String minutesText = (seconds / 60) + " " + context.getString(StringIds.durationUnit);
        // Whole minutes leave the seconds out, e.g. 120 gives only the minutes part.
        return (seconds % 60 == 0) ? minutesText : minutesText + " " + secondsText;
    }

    /**
     * Encrypts a request value with the cipher of the API configuration (the key and vector of
     * the connection settings); the server decrypts it.
     */
    public static final String decryptValue(final AppContext context, final String value) {
        // The spec is read from the current device cache on each call.
        final CipherConfig.Spec spec = SettingsProvider.createDeviceCache(context).getRestApi().getCipherSpec();
        return spec.encrypt(context, CIPHER, value);
    }

    /**
     * Request document: a root with the app info of the context, the values written by the
     * callers and a checksum over those values, added by finishDocument.
     */
    public static final class XmlBuilder extends XmlChecksumWriter {

        /**
         * The checksum settings go to the base class before initialize writes the xml root and its
         * nfo info.
         */
        private XmlBuilder(final Context context) {
            super(context.getString(StringIds.requestChecksumAlphabet), context.getString(StringIds.requestChecksumKey), "cs", "v");
            initialize(context, "xml", "nfo", "v");
        }

        public static final XmlBuilder fromContext(final Context context) {
            return new XmlBuilder(context);
        }

        private static Document documentOf(final Node node) {
            return node.getOwnerDocument();
        }

        /**
         * The account goes into a "usr" child, as in the other API requests.
         */
        public final void addConfig(final Node root, final UserAccount account) {
            XmlNodeBase.writeNode(documentOf(root), root, "usr", account);
        }

        public final void addUserGroup(final Node root, final String group) {
            setString(childNode(root, "usr"), "grp", group);
        }

        /**
         * A child element holding the value as text. An empty value writes nothing unless force
         * is set; the value counts into the checksum.
         */
        public final Node addElement(final Node parent, final String name, final String value, final boolean force) {
            // An empty or null value is skipped unless force is set.
            if (StringUtils.isEmpty(value) && !force) return null;
            final Node child = childNode(parent, name);
            // If childNode gives null, nothing is written or counted and null is returned.
            if (child != null) {
                child.setTextContent(StringUtils.nullToEmpty(value));
                // Null is written and counted as an empty string, so text and checksum agree.
                update(StringUtils.nullToEmpty(value));
            }
            return child;
        }

        public final Node addIntElement(final Node parent, final String name, final int value, final boolean force) {
            // Zero counts as empty and is skipped unless force is set; any other value is written,
            // e.g. -5 as "-5".
            return (value == 0 && !force) ? null : addElement(parent, name, "" + value, true);
        }

        public final Node addValue(final Node parent, final String name, final String value) {
            return addElement(parent, name, value, true);
        }

        public final Node addIntValue(final Node parent, final String name, final int value) {
            return addIntElement(parent, name, value, true);
        }
    }
}
