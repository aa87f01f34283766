package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util3.StorageLocation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/** XML documents written and read back the ways the app does it. */
@RunWith(RobolectricTestRunner.class)
public class XmlDocumentTest {
    /**
     * Holds &, <, " and >, so every attribute escape is exercised in both directions.
     */
    private static final String NAME = "A & B <\"c\">";

    /** The stored settings file: XmlWriter into a gzipped file, XmlPullReader out of it. */
    @Test
    public void writerAndPullReaderRoundTripAStoredFile() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final CacheKey key = new CacheKey().setGzipped(StorageLocation.stInternalSd_NoAutoBackup, "syrlib/", "doc.xml", true);
        assertTrue(new XmlWriter().writeUtf8(context, key, true, true, cw -> cw.stringAttribute("n", NAME)
                .intAttributeIf("eav", 0, false).writeElement("dev", dev -> dev.intAttribute("sn", 42))));

        // a byte order mark, escapes, the zero left out, the empty element closed short
        assertEquals("\ufeff<xml n=\"A &amp; B &lt;&quot;c&quot;&gt;\"><dev sn=\"42\"/></xml>",
                IoUtils.readString(FileHelper.openDecompressed(context, key, true)));

        final Map<String, String> read = new LinkedHashMap<>();
        final XmlPullReader.TagListener listener = new XmlPullReader.TagListener() {
            @Override
            public boolean handleNode(final XmlPullReader reader, final int level) {
                // Each attribute is recorded under its element's name, which gives keys xml and
                // dev. The LinkedHashMap keeps them in document order.
                if (reader.isAtAttribute(level)) {
                    read.put(reader.getNodeName(), reader.getAttribute().toString());
                    return true;
                }
                // Returning false for anything but an element start leaves that node to the
                // reader. Otherwise the reader descends with this same listener.
                if (!reader.isAtNodeStart(level)) return false;
                reader.parseElement(this);
                return true;
            }
        };
        assertTrue(new XmlPullReader.Builder().openAsset(context, key, true).parse(listener));
        // The escaped name must come back unescaped, and the int attribute must come back as text.
        assertEquals("{xml=" + NAME + ", dev=42}", read.toString());
    }

    /** A request document as the API loader builds, sends and parses it (DOM). */
    @Test
    public void domDocumentRoundTripsAndBrokenInputGivesNull() {
        final XmlUtils.XmlDocument request = XmlUtils.newNamedXmlDocument("xml");
        final Document doc = request.getDocument();
        final Node usr = XmlUtils.createElement(doc, XmlUtils.createElement(doc, request.getNode(), "api"), "usr");
        XmlUtils.setAttribute(doc, usr, "n", NAME);
        XmlUtils.setInt(doc, usr, "cnt", 0);
        XmlUtils.setDate(doc, usr, "t", new Date(1234567890123L));
        XmlUtils.setText(usr, "J\u00fcrgen");

        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(XmlUtils.writeStream(doc, out, false, true));
        // The element is created as "api" but looked up as "API", so this relies on getChild
        // matching regardless of case.
        final Node back = XmlUtils.getChild(XmlUtils.getChild(XmlUtils.getRoot(XmlUtils.parse2(new ByteArrayInputStream(out.toByteArray()))), "API"), "usr");
        assertEquals(NAME, XmlUtils.getAttr(back, "n"));
        // Expects the default -1 rather than 0: the zero count written above must not come back as
        // an attribute.
        assertEquals(-1, XmlUtils.getIntOr(back, "cnt", -1));
        // The date must survive to the millisecond.
        assertEquals(new Date(1234567890123L), XmlUtils.getDate(back, "t"));
        assertEquals("J\u00fcrgen", XmlUtils.getTextOr(back, null));

        // the api node's children as a string, parsed again inside a wrapper root
        final String inner = XmlUtils.toXmlString(usr, false);
        assertEquals(NAME, XmlUtils.getAttr(XmlUtils.getChild(XmlUtils.getRoot(XmlUtils.parseString("<xml>" + inner + "</xml>")), "usr"), "n"));

        // Input with unclosed elements must give null, not throw.
        assertNull(XmlUtils.parse2(new ByteArrayInputStream("<xml><api>".getBytes(StandardCharsets.UTF_8))));
    }
}
