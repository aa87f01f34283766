/*
 * Reads a font-family XML resource into one of two results: a downloadable-font request when the
 * family element carries an authority, package and query, or otherwise an array of local font
 * entries built from its font children. parse advances to the first start tag and hands off to
 * parseFamily. parseFamily reads the family attributes through FontStyleable indices, then either
 * skips every child or calls parseFont for each font child, while skipElement discards any other
 * subtree. loadCertificateArrays turns the certificate resource into Base64-decoded byte arrays
 * for the FontRequest. Each TypedArray obtained here is recycled before parsing continues.
 */
package app.fonts;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;

import androidx.core.provider.FontRequest;
import app.res.FontStyleable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FontParser {

    /**
     * Has no members, so a result must be tested with instanceof against ProviderFontFamily or
     * FontFamilyFiles before anything can be read from it.
     */
    public interface FontResult {
    }

    /**
     * From API 21 TypedArray.getType answers directly; older releases copy the entry into a fresh
     * TypedValue and read its type field instead.
     */
    private static int getResourceType(TypedArray array, int index) {
        if (Build.VERSION.SDK_INT >= 21) {
            return array.getType(index);
        }

        TypedValue value = new TypedValue();
        array.getValue(index, value);
        return value.type;
    }

    /**
     * One font child of a local family: a file name and resource id taken from the same font
     * attribute, plus weight, italic flag, variation settings and collection index.
     */
    public static final class FontFile {
        private final String fileName;
        private int weight;
        private boolean italic;
        private String variationSettings;
        private int ttcIndex;
        private int resourceId;

        public FontFile(String fileName, int weight, boolean isItalic, String variationSettings,
                        int ttcIndex, int resourceId) {
            this.fileName = fileName;
            this.weight = weight;
            this.italic = isItalic;
            this.variationSettings = variationSettings;
            this.ttcIndex = ttcIndex;
            this.resourceId = resourceId;
        }

        public String getFileName() {
            return fileName;
        }

        public int getWeight() {
            return weight;
        }

        public boolean isItalic() {
            return italic;
        }

        public int getTtcIndex() {
            return ttcIndex;
        }

        public int getResourceId() {
            return resourceId;
        }

        public String getVariationSettings() {
            return variationSettings;
        }
    }

    /**
     * The field named style holds the FontRequest and is returned by getRequest, while getStyle
     * returns fallbackStyle, which parseFamily reads from the family style attribute with default
     * 1.
     */
    public static final class ProviderFontFamily implements FontResult {
        private final FontRequest style;
        private final int fallbackStyle;
        private final int timeoutMs;
        private final String fallbackName;

        public ProviderFontFamily(FontRequest request,
                                  int fallbackStyle, int timeoutMs, String fallbackName) {
            this.style = request;
            this.fallbackStyle = fallbackStyle;
            this.timeoutMs = timeoutMs;
            this.fallbackName = fallbackName;
        }

        public int getStyle() {
            return fallbackStyle;
        }

        public FontRequest getRequest() {
            return style;
        }

        public String getFallbackName() {
            return fallbackName;
        }

        public int getTimeoutMs() {
            return timeoutMs;
        }
    }

    /**
     * parseFamily never builds this with an empty array, because it returns null when no font
     * child was found.
     */
    public static final class FontFamilyFiles implements FontResult {
        private final FontFile[] fonts;

        public FontFamilyFiles(FontFile[] fonts) {
            this.fonts = fonts;
        }

        public FontFile[] getFonts() {
            return fonts;
        }

    }

    public static FontResult parse(XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        int type;
        // Skips text, comments and other events until the first start tag; if END_DOCUMENT comes
        // first the loop ends with type set to it, and the check below turns that into an
        // exception.
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        return parseFontFamily(parser, resources);
    }

    /**
     * certificates is an array resource id, with 0 meaning none. The first entry decides the
     * shape: a list of references to string arrays, each becoming one inner list, or a plain
     * string array, which becomes the only inner list. Example: an array holding two references
     * yields two lists, and an array of three Base64 strings yields one list of three byte arrays.
     * Zero ids in the reference form are skipped.
     */
    public static List<List<byte[]>> loadCertificateArrays(Resources resources, int certificates) {
        if (certificates == 0) {
            return Collections.emptyList();
        }
        final TypedArray array = resources.obtainTypedArray(certificates);
        try {
            if (array.length() == 0) {
                return Collections.emptyList();
            }
            final List<List<byte[]>> result = new ArrayList<>();
            if (getResourceType(array, 0) == TypedValue.TYPE_REFERENCE) {
                for (int i = 0; i < array.length(); i++) {
                    final int id = array.getResourceId(i, 0);
                    if (id != 0) {
                        result.add(decodeBase64Array(resources.getStringArray(id)));
                    }
                }
            } else {
                result.add(decodeBase64Array(resources.getStringArray(certificates)));
            }
            return result;
        } finally {
            // Recycled in finally, so the TypedArray is released even when a lookup or a decode
            // throws.
            array.recycle();
        }
    }

    private static FontResult parseFontFamily(
            XmlPullParser parser, Resources resources)
            throws XmlPullParserException, IOException {
        final String tag = "font-family";
        // require throws unless the current event is a start tag named font-family, so any other
        // root element fails here.
        parser.require(XmlPullParser.START_TAG, null, tag);

        final String tagName = parser.getName();
        if (tagName.equals(tag)) {
            return parseFamily(parser, resources);
        } else {
            skipElement(parser);
            return null;
        }
    }

    private static FontResult parseFamily(XmlPullParser parser, Resources resources) throws IOException,
            XmlPullParserException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        // When an attribute is absent the lookups below fall back to their defaults: style 1,
        // timeout 500 ms, and certificates 0, which loadCertificateArrays treats as none.
        final TypedArray array = resources.obtainAttributes(attrs, FontStyleable.FONT_FAMILY);
        final String authority = array.getString(FontStyleable.FONT_FAMILY_AUTHORITY);
        final String providerPackage = array.getString(FontStyleable.FONT_FAMILY_PACKAGE);
        final String query = array.getString(FontStyleable.FONT_FAMILY_QUERY);
        final int certificates = array.getResourceId(FontStyleable.FONT_FAMILY_CERTIFICATES, 0);
        final int style = array.getInteger(FontStyleable.FONT_FAMILY_STYLE, 1);
        final int timeout = array.getInteger(FontStyleable.FONT_FAMILY_TIMEOUT, 500 /* DEFAULT_TIMEOUT_MS */);
        final String fallbackName = array.getString(FontStyleable.FONT_FAMILY_FALLBACK_NAME);
        // Recycled before any child is read; every value needed later has already been copied into
        // locals.
        array.recycle();
        // All three of authority, package and query must be present for the provider path; if any
        // one is missing, the children are read as font entries instead. On this path every child
        // is consumed by skipElement, so the parser ends on the family's end tag.
        if (authority != null && providerPackage != null && query != null) {
            while (parser.next() != XmlPullParser.END_TAG) {
                skipElement(parser);
            }
            return new ProviderFontFamily(
                    new FontRequest(authority, providerPackage, query,
                            loadCertificateArrays(resources, certificates)),
                    style, timeout, fallbackName);
        }

        final List<FontFile> fonts = new ArrayList();
        // Stops at the family's own end tag, because parseFont and skipElement each consume their
        // whole element, so a nested END_TAG never reaches this check.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            final String tagName = parser.getName();
            if (tagName.equals("font")) {
                fonts.add(parseFont(parser, resources));
            } else {
                skipElement(parser);
            }
        }
        // A local family with no font child yields null rather than an empty FontFamilyFiles.
        if (fonts.isEmpty()) {
            return null;
        }
        return new FontFamilyFiles(fonts.toArray(new FontFile[fonts.size()]));
    }

    /**
     * Each attribute comes from its primary index when present and otherwise from its
     * FontStyleable fallback index. The defaults are weight 400, italic 0 and collection index 0.
     * Italic is true only when the integer equals 1, so a value of 2 reads as not italic.
     */
    private static FontFile parseFont(XmlPullParser parser,
                                                                         Resources resources) throws IOException, XmlPullParserException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        final TypedArray array = resources.obtainAttributes(attrs, FontStyleable.FAMILY_FONT);

        int weightId = FontStyleable.FONT_WEIGHT_FALLBACK;
        int weight = array.getInt(array.hasValue(FontStyleable.FONT_WEIGHT) ? FontStyleable.FONT_WEIGHT : weightId, 400 /* NORMAL */);

        int isItalicId = FontStyleable.FONT_ITALIC_FALLBACK;
        boolean isItalic = 1 == array.getInt(array.hasValue(FontStyleable.FONT_ITALIC) ? FontStyleable.FONT_ITALIC : isItalicId, 0 /* NORMAL */);

        int ttcIndexId = FontStyleable.FONT_TTC_INDEX_FALLBACK;
        // Unlike the lines around it, this only picks the index; the value itself is read by the
        // getInt call further down.
        int ttcIndex = array.hasValue(FontStyleable.FONT_TTC_INDEX) ? FontStyleable.FONT_TTC_INDEX : ttcIndexId;

        int variationSettingId = FontStyleable.FONT_VARIATION_SETTINGS_FALLBACK;
        String variationSettings =  array.getString(array.hasValue(FontStyleable.FONT_VARIATION_SETTINGS) ? FontStyleable.FONT_VARIATION_SETTINGS : variationSettingId);

        final int ttcIndexVal = array.getInt(ttcIndex, 0);

        int resIdId = FontStyleable.FONT_RESOURCE_FALLBACK;
        int resIdAttrId = FontStyleable.FONT_RESOURCE;
        if (!array.hasValue(resIdAttrId)) {
            resIdAttrId = resIdId;
        }
        // The id and the file name both come from the same font attribute: the name is its string
        // form, and the id is 0 when the value is not a reference.
        int resIdVal = array.getResourceId(resIdAttrId, 0);
        String filename = array.getString(resIdAttrId);
        array.recycle();

        // Skip remaining tags under font.
        while (parser.next() != XmlPullParser.END_TAG) {
            skipElement(parser);
        }
        return new FontFile(filename, weight, isItalic, variationSettings, ttcIndexVal,
                resIdVal);
    }

    /**
     * Expects the current event to be the start tag of the subtree. It counts nested start and end
     * tags until depth reaches zero, leaving the parser on the matching end tag. Example: with <a>
     * current on <a><b/></a>, depth goes 1, 2, 1, 0 and stops on </a>.
     */
    private static void skipElement(XmlPullParser parser) throws IOException,
            XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;

                case XmlPullParser.END_TAG:
                    depth--;
                    break;
            }
        }
    }

    /**
     * Convert an array of Base64 encoded strings into an easier to handle format.
     * @param array String array where each string is Base64 encoded.
     * @return List of byte arrays, one per decoded string.
     */
    private static List<byte[]> decodeBase64Array(String[] array) {
        List<byte []> result = new ArrayList<>();
        for (String str : array) {
            // Malformed input makes Base64.decode throw IllegalArgumentException, which leaves
            // loadCertificateArrays only after its finally has recycled the array.
            result.add(Base64.decode(str, Base64.DEFAULT));
        }
        return result;
    }
}
