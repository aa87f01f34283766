package app.checksum;

import android.content.Context;

import app.util.ContextUtils;
import app.util.XmlUtils;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.util2.DateUtil;
import app.util2.StringUtils;

/**
 * Helper that writes values into an XML document and keeps a checksum of the
 * written values.
 */
public abstract class XmlChecksumWriter extends CodeChecksum {
    private boolean encodeValues = false;
    private Document document = null;
    private Node node = null;
    private final String rootName;
    private final String valueName;

    protected XmlChecksumWriter(String alphabet, String secret, String rootName, String valueName) {
        super(alphabet, secret);
        this.rootName = rootName;
        this.valueName = valueName;
    }

    /**
     * Skipped for a null context. It is written through setString, so the app info counts toward
     * the checksum.
     */
    private void setContextValue(Context context, String name, String property) {
        if (context != null) {
            setString(XmlUtils.createElement(document, node, name), property,
                    ContextUtils.getAppInfo(context));
        }
    }

    /**
     * Uses setAttribute directly so the checksum value does not feed into itself. The element goes
     * under the root node, where attachDocument looks for it.
     */
    private void writeChecksum(String name, String valueName) {
        Node node = XmlUtils.createElement(document, this.node, name);
        XmlUtils.setAttribute(document, node, valueName, getHexChecksum());
    }

    /**
     * Sets an int value and records it in the checksum.
     */
    public final void setInt(Node node, String valueName, int value) {
        setIntFlagged(node, valueName, value, false);
    }

    /**
     * Sets an int value with the given flag and records it in the checksum.
     */
    public final void setIntFlagged(Node node, String name, int value, boolean cdata) {
        setIntRecorded(node, name, value, cdata, true);
    }

    /**
     * Sets an int value, with the possiblity to leave it out of the checksum.
     *
     * @param recordChecksum If set record the checksum.
     */
    public final void setIntRecorded(Node node, String name, int value, boolean cdata,
            boolean recordChecksum) {
        // Only values the attribute helper reports as set are counted, which keeps the checksum in
        // step with the document.
        if (XmlUtils.setIntAttr(document, node, name, value, cdata)) {
            if (recordChecksum)
                update(value + "");
        }
    }

    /**
     * Sets a String value and records it in the checksum.
     */
    public final void setString(Node node, String valueName, String value) {
        setStringFlagged(node, valueName, value, false);
    }

    /**
     * Sets a String value with the given flag and records it in the checksum.
     */
    public final void setStringFlagged(Node node, String valueName, String value, boolean cdata) {
        setStringRecorded(node, valueName, value, cdata, true);
    }

    /**
     * Sets a String value, with the possiblity to leave it out of the checksum.
     *
     * @param recordChecksum If set record the checksum.
     */
    public final void setStringRecorded(Node node, String valueName, String value,
            boolean cdata, boolean recordChecksum) {
        // Decoding comes first so the checksum covers the same text that is written.
        if (encodeValues)
            value = StringUtils.decodeUrlUtf8(value);
        if (XmlUtils.setAttributeNode(document, node, valueName, value, cdata)) {
            if (recordChecksum)
                update(value);
        }
    }

    /**
     * Sets a formatted date value and records it in the checksum.
     */
    public final void setDate(Node node, String valueName, Date value) {
        setDateFlagged(node, valueName, value, false);
    }

    /**
     * Sets a formatted date value with the given flag and records it in the checksum.
     */
    public final void setDateFlagged(Node node, String valueName, Date value, boolean cdata) {
        // Goes through setStringFlagged, so the formatted date string is what gets checksummed.
        setStringFlagged(node, valueName, DateUtil.formatDotted(value), cdata);
    }

    /**
     * Returns a child node with the specified name.
     */
    public final Node childNode(Node node, String childName) {
        return XmlUtils.createElement(document, node, childName);
    }

    /**
     * Initializes the XML document and writes optional application metadata.
     *
     * @param context Android context or null to skip application info
     * @param rootName Root XML element name
     * @param contextName Element name for the context metadata
     * @param contextValue Attribute used to store the context metadata
     */
    protected final Node initialize(Context context, String rootName, String contextName,
            String contextValue) {
        // Cleared first so the checksum covers only this document's values.
        reset();
        XmlUtils.XmlDocument namedDocument = XmlUtils.newNamedXmlDocument(rootName);
        this.document = namedDocument.getDocument();
        this.node = namedDocument.getNode();
        // Must follow the document and node assignments, since setContextValue writes into them.
        // The rootName parameter names the document root, while the checksum element uses the
        // constructor's rootName.
        setContextValue(context, contextName, contextValue);
        return node;
    }

    /**
     * Appends the computed checksum and returns the underlying {@link Document}.
     */
    public final Document finishDocument() {
        // Call after all values are set, because only the values recorded so far are covered.
        writeChecksum(rootName, valueName);
        return document;
    }

    /**
     * Returns the current root {@link Node} of the document.
     */
    public final Node getNode() {
        return node;
    }

    /**
     * Connects an existing {@link Document} and restores the checksum from it.
     */
    protected final Node attachDocument(Document document) {
        this.document = document;
        node = XmlUtils.getRoot(document);
        Node child = XmlUtils.getChild(node, rootName);
        // A missing attribute gives "0", so checksumming starts from zero. Later updates add to
        // the restored sum.
        String checksumString = XmlUtils.getAttribute(child, valueName, "0");
        setChecksum(checksumString);
        return node;
    }
}
