/*
 * Static helpers for building, reading, writing and parsing DOM documents, plus factories for
 * Android pull parsers. Reads go through null-tolerant getters that fall back to defaults, and
 * typed values are parsed from their text with StringUtils. Typed setters skip zero or false
 * values unless forced, and setAttributeNode is the single point where attributes are created.
 * Output goes through transform, which writeFile, writeStream, writeTo and toXmlString all share.
 * Parsing and writing failures are reported through Assertions and turned into null or false
 * results rather than thrown.
 */
package app.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.util2.DateUtil;
import app.util2.StringUtils;

public final class XmlUtils {
	/**
	 * Key passed to the Assertions reports raised by parsing and node-editing failures.
	 */
	private static final String TAG = "l1";

	/**
	 * Runs validateChildren on the node, then returns the same checker object so a caller can keep
	 * using it in one expression.
	 */
	public static final <E extends NodeChecker> E validated(Node node, E checker) {
		validateChildren(node, checker);
		return checker;
	}

	/**
	 * Returns false if either argument is null or the stream cannot be opened. The output is
	 * written non-compact with no XML declaration, and the stream is closed in the finally block
	 * on every path.
	 */
	public static final boolean writeFile(Document doc, File dstFile) {
		FileOutputStream writer = null;
			if (doc != null && dstFile != null) {
			try {
				// An existing file is deleted first, so the new content replaces it instead of
				// adding to it.
				if (dstFile.exists()) {
					dstFile.delete();
				}
				// The absolute form is used so that a bare file name still has a parent folder.
				final File destDir = dstFile.getAbsoluteFile().getParentFile();
				destDir.mkdirs();
				writer = new FileOutputStream(dstFile);
				return writeStream(doc, writer, false, false);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					IoUtils.closeQuietly(writer);
				}
			}
		return false;
	}

	public static final String toXmlString(Node node, boolean compact) {
		return toXmlStringOpt(node, compact, false);
	}

	/**
	 * Returns null both for a null node and for a failed transform, so callers cannot tell these
	 * two cases apart.
	 */
	public static final String toXmlStringOpt(Node node, boolean compact, boolean standalone) {
		if (node == null) {
			return null;
		}
		final StringWriter writer = new StringWriter();
		return writeTo(writer, node, compact, standalone)
			? writer.toString()
			: null
		;
	}

	/**
	 * Called once per named attribute and child node; a false return marks that name as
	 * unexpected.
	 */
	public interface NodeChecker {
		boolean check(boolean isAttr, String name, Node node);
	}

	/**
	 * Pairs a document with the root element that newNamedXmlDocument created for it.
	 */
	public static final class XmlDocument {
		private final Document document;
		private final Node node;

		private XmlDocument(Document doc, Node node) {
			this.document = doc;
			this.node = node;
		}

		public final Document getDocument() {
			return this.document;
		}

		public final Node getNode() {
			return this.node;
		}
	}

	public static final NamedNodeMap getAttributes(Node node) {
		return node == null
			? null
			: node.getAttributes()
		;
	}

	/**
	 * The default is returned when the node or name is null or empty, or when no attribute has
	 * that name.
	 */
	public static final String getAttribute(Node node, String name, String defaultValue) {
		String value = defaultValue;
		if (node != null && name != null && name.length() > 0) {
			final NamedNodeMap attrs = node.getAttributes();
			final Node attr = attrs.getNamedItem(name);
			if (attr != null) {
				value = attr.getTextContent();
			}
		}
		return value;
	}

	/**
	 * Returns the first child whose name matches the tag, ignoring case, or null when none
	 * matches.
	 */
	public static final Node getChild(Node node, String tag) {
		final List<Node> children = collectChildren(node, tag, false);
		return children.size() > 0
			? children.get(0)
			: null;
	}

	public static final Node getRoot(Document doc) {
		return doc == null
			? null
			: doc.getDocumentElement();
	}

	public static final NodeList getChildNodes(Node node) {
		if (node == null) {
			return null;
		}
		return node.getChildNodes();
	}

	public static final int getTextInt(Node node, int defaultValue) {
		return StringUtils.fromLocalisedStringAsInt(getTextContent(node), defaultValue);
	}

	/**
	 * A missing attribute falls back to the default in text form, for example 1.5 becomes "1.5",
	 * which is then parsed like any other value.
	 */
	public static final double getDouble(Node node, String name, double defaultValue) {
		return StringUtils.fromLocalisedString(getAttribute(node, name, "" + defaultValue));
	}

	public static final String getEscapedText(Node node) {
		return StringUtils.nullToEmpty(getTextValue(node));
	}

	public static final boolean getBoolean(Node node, String name, boolean defaultValue) {
		return StringUtils.toBooleanObject(getAttribute(node, name, "" + defaultValue));
	}

	public static final int getChildCount(Node node) {
		final NodeList list = getChildNodes(node);
		return list == null
			? 0
			: list.getLength()
		;
	}
	public static final String getName(Node node) {
		return getNodeName(node);
	}

	/**
	 * The attribute holds epoch milliseconds as a number, the same form that setDate writes. A
	 * missing attribute gives null, not a zero date.
	 */
	public static final Date getDate(Node node, String name) {
		final String value = getAttribute(node, name, null);
		return value != null
			? new Date(StringUtils.fromLocalisedStringAsLong(value))
			: null
		;
	}

	public static final String getTextValue(Node node) {
		return getTextContent(node);
	}

	public static final String getString(Node node, String name) {
		return getAttribute(node, name, null);
	}

	private static final String getTextContent(Node node) {
		return getTextOr(node, null);
	}

	public static final String getNodeName(Node node) {
		return node == null
			? null
			: node.getNodeName();
	}

	public static final int getInt(Node node, String name) {
		return getIntOr(node, name, 0);
	}

	public static final String getTextOr(Node node, String defaultValue) {
		return node == null
			? defaultValue
			: node.getTextContent();
	}

	public static final int getIntOr(Node node, String name, int defaultValue) {
		return StringUtils.fromLocalisedStringAsInt(getAttribute(node, name, "" + defaultValue), defaultValue);
	}

	/**
	 * Opens the file through FileHelper and hands the stream to parse2, which also closes it.
	 */
	public static final Document parseFile(File srcFile) {
		return parse2(FileHelper.openFileInputStream(srcFile));
	}

	/**
	 * Returns null for a null stream or on any parse failure. The stream is closed after the try
	 * block, so it is closed on success and on every caught error.
	 */
	public static final Document parse2(InputStream is) {
		Document outDoc = null;
		if (is != null) {
			try {
				final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// External general and parameter entities and external DTD loading are turned off
				// before the builder is created, so parsing does not fetch outside content.
				setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-general-entities", false);
				setFeatureIfSupported(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
				setFeatureIfSupported(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				final DocumentBuilder builder = dbf.newDocumentBuilder();
				outDoc = builder.parse(is);
			} catch (final ParserConfigurationException e) {
				Assertions.expectNotSame(TAG, e);
			} catch (Throwable e) {
				Assertions.expectNotSame(TAG, "Request failed: " + e.toString());
			}
			IoUtils.closeQuietly(is);
		}
		return outDoc;
	}

	/**
	 * If the parser does not support a feature, the error is swallowed and parsing goes ahead
	 * without that setting.
	 */
	private static final void setFeatureIfSupported(DocumentBuilderFactory dbf, String feature, boolean value) {
		try {
			dbf.setFeature(feature, value);
		} catch (final ParserConfigurationException e) {
			// feature not supported by this parser implementation
		}
	}

	// Reports every attribute and child node that the checker does not accept.
	public static final void validateChildren(Node node, NodeChecker checker) {
		final NamedNodeMap attrs = getAttributes(node);
		if (attrs != null) {
			for (int i = 0, len = attrs.getLength(); i < len; i++) {
				final Node child = attrs.item(i);
				final String name = getName(child);
				if (name != null 
					&& !name.isEmpty()
					&& !checker.check(true, name, child)
					&& Assertions.ENABLED) {
					Assertions.expectSame(checker, 
						"unknown attribute: \""
						+ name
						+ "\" = \""
						+ getTextValue(node)
						+ "\"");
				}
			}
		}
		final NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0, len = nodes.getLength(); i < len; i++) {
				final Node child = nodes.item(i);
				final String name = getNodeName(child);
				if (name != null 
					&& !name.isEmpty()
					&& !checker.check(false, name, child)
					&& Assertions.ENABLED) {
					Assertions.expectSame(checker, 
						"unknown node: \""
						+ name
						+ "\" = \""
						+ getTextValue(node)
						+ "\"");
				}
			}
		}
	}

	/**
	 * Not forced, so a value of 0 writes nothing and returns false. Readers such as getIntOr then
	 * give back their default.
	 */
	public static final boolean setDouble(Document doc, Node node, String name, double value) {
		return setDoubleAttr(doc, node, name, value, false);
	}

	public static final boolean setInt(Document doc, Node node, String name, int value) {
		return setIntAttr(doc, node, name, value, false);
	}

	/**
	 * Any TransformerException is reported and turns into false. When standalone is set, the
	 * output also carries an XML declaration stating version 1.0 and utf-8.
	 */
	public static final boolean transform(Node node, StreamResult out, boolean compact, boolean standalone) {
		final DOMSource source = new DOMSource(node);
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, standalone ? "no" : "yes");
			if (standalone) {
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			}
			transformer.setOutputProperty(OutputKeys.INDENT, compact ? "yes" : "no");
			transformer.transform(source, out);
			return true;
		} catch (final TransformerException exc) {
			Assertions.expectFlag(XmlUtils.class, exc, true);
		}
		return false;
	}

	public static final boolean setLong(Document doc, Node node, String name, long value) {
		return setLongAttr(doc, node, name, value, false);
	}

	/**
	 * A null text is stored as an empty string; a null node is ignored.
	 */
	public static final void setText(Node node, String text) {
		if (node != null) {
			node.setTextContent(StringUtils.nullToEmpty(text));
		}
	}

	public static final boolean writeStream(Node node, OutputStream out, boolean compact, boolean standalone) {
		return transform(node, new StreamResult(out), compact, standalone);
	}

	public static final boolean setAttribute(Document doc, Node target, String name, String value) {
		return setAttributeNode(doc, target, name, value, false);
	}

	/**
	 * A null node gives false without calling the transformer.
	 */
	public static final boolean writeTo(Writer writer, Node node, boolean compact, boolean standalone) {
		return node != null 
			&& transform(node, new StreamResult(writer), compact, standalone);
	}

	/**
	 * Not forced, so false is never written and the call returns false for it.
	 */
	public static final boolean setBoolean(Document doc, Node node, String name, boolean value) {
		return setBooleanAttr(doc, node, name, value, false);
	}

	/**
	 * Replaces &amp; last, so "&amp;lt;" ends up as "&lt;" and is not turned into "<". Null or
	 * empty input gives "", never null. Other entities, such as &apos;, are left as they are.
	 */
	public static final String unescapeXml(String str) {
		if (StringUtils.isNotEmpty(str)) {
			str = StringUtils.replaceLiteral(str, "&gt;", ">");
			str = StringUtils.replaceLiteral(str, "&lt;", "<");
			str = StringUtils.replaceLiteral(str, "&quot;", "\"");
			str = StringUtils.replaceLiteral(str, "&amp;", "&");
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * Forced, so the epoch date (0 ms) is still written. A null date returns false and leaves the
	 * node unchanged.
	 */
	public static final boolean setDate(Document doc, Node node, String name, Date value) {
		return value != null
			? setLongAttr(doc, node, name, DateUtil.toMillis(value), true)
			: false;
	}

	/**
	 * With no parent, the element is appended to the document itself and becomes its root element.
	 * Returns null when the document or tag name is null.
	 */
	public static final Node createElement(Document doc, Node parent, String tagName) {
		if (doc != null && tagName != null) {
			final Element child = doc.createElement(tagName);
			if (parent != null) {
				parent.appendChild(child);
			} else {
				doc.appendChild(child);
			}
			return child;
		}
		return null;
	}

	/**
	 * The value is written as Java's string form, for example 2.5 becomes "2.5". That text is
	 * never empty, so once past the zero check it is written whenever the document and name are
	 * non-null.
	 */
	public static final boolean setDoubleAttr(Document doc, Node node, String name, double value, boolean force) {
		if (value == 0 && !force) {
			return false;
		}
		return setAttribute(doc, node, name, "" + value);
	}

	public static final boolean setIntAttr(Document doc, Node node, String name, int value, boolean force) {
		if (value == 0 && !force) {
			return false;
		}
		return setAttribute(doc, node, name, "" + value);
	}

	public static final boolean setBooleanAttr(Document doc, Node node, String name, boolean value, boolean force) {
		if (!value && !force) {
			return false;
		}
		return setAttribute(doc, node, name, "" + value);
	}

	public static final boolean setLongAttr(Document doc, Node node, String name, long value, boolean force) {
		if (value == 0 && !force) {
			return false;
		}
		return setAttribute(doc, node, name, "" + value);
	}

	public static final XmlPullParser createPullParser(InputStream is) {
		return createPullParserEncoded(is, null);
	}

	/**
	 * Returns null for a null stream or when setInput fails. Under the XmlPullParser contract, a
	 * null encoding leaves the parser to detect it.
	 */
	public static final XmlPullParser createPullParserEncoded(InputStream is, String encoding) {
		if (is == null) {
			return null;
		}
		final XmlPullParser parser = android.util.Xml.newPullParser();
		try {
			parser.setInput(is, encoding);
			return parser;
		} catch (XmlPullParserException e) {
			Assertions.expectFlag(XmlUtils.class, e, true);
		}
		return null;
	}

	/**
	 * A null or empty string gives null; otherwise the text is encoded as UTF-8 and parsed by
	 * parse2.
	 */
	public static final Document parseString(String data) {
		return StringUtils.isNotEmpty(data)
			? parse2(StringUtils.toInputStreamUtf8(data))
			: null;
	}

	/**
	 * The first argument is the parent and the second is the node appended to it. A DOMException,
	 * such as one raised by a node from another document, is reported and gives false.
	 */
	public static final boolean appendChild(Node src, Node dst) {
		if (dst != null && src != null) {
			try {
				src.appendChild(dst);
				return true;
			} catch (final DOMException exc) {
				Assertions.expectNotSame(TAG, exc);
			}
		}
		return false;
	}

	/**
	 * Any exception from removal, including the node not being a child of that parent, is reported
	 * and gives false.
	 */
	public static final boolean removeChild(Node parent, Node dst) {
		if (parent != null && dst != null) {
			try {
				parent.removeChild(dst);
				return true;
			} catch (final Exception exc) {
				Assertions.expectFlag(TAG, exc, true);
			}
		}
		return false;
	}

	public static final XmlDocument newXmlDocument() {
		return newNamedXmlDocument("xml");
	}

	/**
	 * The node is adopted into doc first, so a node created by another document can then be
	 * appended under src.
	 */
	public static final boolean adoptAndAppend(Document doc, Node src, Node dst) {
		if (doc != null && src != null && dst != null) {
			try {
				doc.adoptNode(dst);
				return appendChild(src, dst);
			} catch (final DOMException exc) {
				Assertions.expectNotSame(TAG, exc);
			}
		}
		return false;
	}

	/**
	 * If the builder cannot be configured, the document stays null, createElement returns null,
	 * and the returned XmlDocument holds two nulls.
	 */
	public static final XmlDocument newNamedXmlDocument(String name) {
		Document doc = null;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.newDocument();
		} catch (final ParserConfigurationException e) {
			Assertions.expectFlag(XmlUtils.class, e, true);
		}
		final Node root = createElement(doc, null, name);
		return new XmlDocument(doc, root);
	}

	/**
	 * An empty or null value is skipped unless force is set; a forced null is stored as "". A null
	 * target puts the attribute on the document's root element, and a target that is not an Element throws
	 * ClassCastException.
	 */
	public static final boolean setAttributeNode(Document doc, Node target, String name, String value, boolean force) {
		if (doc != null && name != null && (!StringUtils.isEmpty(value) || force)) {
			final Attr attr = doc.createAttribute(name);
			attr.setNodeValue(value == null ? "" : value);
			if (target != null) {
				((Element) target).setAttributeNode(attr);
			} else {
				doc.getDocumentElement().setAttributeNode(attr);
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns null for a null reader or when setInput fails.
	 */
	public static final XmlPullParser createPullParserFromReader(Reader data) {
		if (data == null) {
			return null;
		}
		final XmlPullParser parser = android.util.Xml.newPullParser();
		try {
			parser.setInput(data);
			return parser;
		} catch (XmlPullParserException e) {
			Assertions.expectFlag(XmlUtils.class, e, true);
		}
		return null;
	}

	/**
	 * Takes the first child named child, then all of its children named name. If no such child
	 * exists, the result is an empty list.
	 */
	public static final List<Node> getGrandchildren(Node parent, String child, String name) {
		return collectChildren(getChild(parent, child), name, true);
	}

	public static final List<Node> getChildren(Node parent, String tag) {
		return collectChildren(parent, tag, true);
	}

	// Children whose name matches the tag, ignoring case; only the first one unless listAll is set.
	private static final List<Node> collectChildren(Node parent, String tag, boolean listAll) {
		final List<Node> children = new ArrayList<>();
		while (true) {
			if (parent != null && tag != null && tag.length() > 0) {
				final NodeList nodes = parent.getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					final Node node = nodes.item(i);
					if (node.getNodeName().equalsIgnoreCase(tag)) {
						if (listAll || children.size() < 1) {
							children.add(node);
						}
					}
				}
			}
			break;
		}
		return children;
	}

	/**
	 * A missing attribute parses the default's text. Unlike getIntOr, no default is passed to the
	 * parser, so badly formed text is left to StringUtils to handle.
	 */
	public static final double getDoubleAttr(Node node, String name, double defaultValue) {
		final String value = getAttrOr(node, name, defaultValue + "");
		return StringUtils.fromLocalisedString(value);
	}

	public static final int getIntAttr(Node node, String name, int defaultValue) {
		final String value = getAttrOr(node, name, defaultValue + "");
		return StringUtils.fromLocalisedStringAsInt(value);
	}

	public static final long getLongAttr(Node node, String name, long defaultValue) {
		final String value = getAttrOr(node, name, defaultValue + "");
		return StringUtils.fromLocalisedStringAsLong(value);
	}

	public static final String getAttr(Node node, String name) {
		return getAttrOr(node, name, null);
	}

	/**
	 * Follows the same lookup and fallback rules as getAttribute.
	 */
	public static final String getAttrOr(Node node, String name, String defaultValue) {
		String value = defaultValue;
		if (node != null && name != null && name.length() > 0) {
			final NamedNodeMap attrs = node.getAttributes();
			final Node attr = attrs.getNamedItem(name);
			if (attr != null) {
				value = attr.getTextContent();
			}
		}
		return value;
	}
}
