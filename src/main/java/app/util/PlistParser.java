package app.util;

import android.util.Xml;

import app.util2.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parser for Apple's Property List files (.plist).
 */
public final class PlistParser {

	public static interface Callback {
		public void accept(Node2 node);
	}
	
	public static final class Node2 {

		// The optional key value associated with element (except the root element)
		private final String key;
		// The type of this node
		private NodeType type;
		
		// The text content of this node (valid for non-container nodes)
		private String text = null;
		// The list of child nodes, valid only if this element is a container node
		private List<Node2> children = null;

		
		/**
		 * Create a new node with the specific type
		 * @param type The type
		 */
		private Node2(NodeType type) {
			this.key = null;
			this.type = type;
		}
		
		/**
		 * Create a new node
		 * @param key The key of this node
		 */
		private Node2(String key) {
			// An empty key is stored as null, so getKey() returns "" for both absent and empty
			// keys.
			this.key = (key == null || key.length() > 0) ? key : null;
			this.type = NodeType.etUnknown;
		}
		
		private final Node2 addChild(Node2 child) {
			if (child != null) {
				if (this.children == null) {
					this.children = new ArrayList<>();
				}
				children.add(child);
				child.setParent(this);
			}
			return child;
		}
		
		private final void setParent(Node2 parent) {
			// No need to manage the parent yet
		}
		
		private final void setTypeAndText(NodeType type, String text) {
			this.type = type;
			this.text = text;
		}
		
		/**
		 * @param parent The parent node
		 * @param key The child's key
		 * @return The child node with that key, or null
		 */
		public static final Node2 getChild(Node2 parent, String key) {
			return parent != null ? parent.findChildByKey(key) : null;
		}
		
		public static final String getChildText(Node2 parent, String key) {
			final Node2 n = Node2.getChild(parent, key);
			return n != null ? n.getText() : null;
		}
		
		public static final String getChildTextOrEmpty(Node2 parent, String key) {
			// Despite the name, an empty text becomes null here.
			return StringUtils.emptyToNull(Node2.getChildText(parent, key));
		}
		
		private final boolean isContainer() {
			switch (this.type) {
				case etPlist:
				case etDict:
				case etArray:
					return true;
			}
			return false;
		}
		
		private final boolean hasIndex(int index) {
			// Negative or too-large indexes give false, so getChildAt returns null instead of
			// throwing.
			return (children != null && index < children.size() && index >= 0);
		}
		
		public static final int countOf(Node2 parent) {
			return parent != null ? parent.getCount() : 0;
		}
		
		public final String getText() {
			// Data nodes keep the raw Base64 text and are decoded on every read.
			return this.type == NodeType.etData ? StringUtils.bytesToString(Base64Codec.decode(text)) : text;
		}
		
		public final Node2 getChildAt(int index) {
			return hasIndex(index) ? this.children.get(index) : null;
		}
		
		public final Node2 findChildByKey(String key) {
			boolean exists = false;
			int index = 0;
			if (children != null && key != null) {
				while (!exists && index < children.size()) {
					// Safe on keyless children because getKey() never returns null.
					if (children.get(index).getKey().equals(key)) {
						exists = true;
					} else {
						index++;
					}
				}
			}
			return exists ? children.get(index) : null;
		}
		
		public final String getKey() {
			return key != null ? key : "";
		}
		
		public final NodeType getType() {
			return this.type;
		}
		
		/**
		 * Leaf values count as 1, unknown nodes as 0; the plist root also counts as 1, not its
		 * children.
		 */
		public final int getCount() {
			switch (this.type) {
				case etUnknown:
					return 0;
				case etDict:
				case etArray:
					return children != null ? children.size() : 0;
			}
			return 1;
		}
		
		@Override
		public final String toString() {
			return getText();
		}
	}
	
	private Node2 root = null;
	
	/**
	 * Create the parser
	 */
	private PlistParser(boolean bCreateRoot) {
		if (bCreateRoot) {
			root = new Node2(NodeType.etPlist);
		}
	}
	
	/**
	 * The known types
	 */
	private enum NodeType {
		etUnknown		(null),
		etPlist			("plist"),
		etKey			("key"),
		etInteger		("integer"),
		etString		("string"),
		etReal			("real"),
		etData			("data"),
		etDate			("date"),
		etDict			("dict"),
		etArray			("array"),
		etTrue			("true"),
		etFalse			("false");

		/** The XML tag associated with this value */
		private final String tag;
		
		private NodeType(String tag) {
			this.tag = tag;
		}
		
		/** @return The matching type for the specific tag */
		private static final NodeType fromTag(String tag) {
			// Matching ignores case; the etUnknown tag is null and matches nothing.
			if (StringUtils.isNotEmpty(tag)) {
				for (NodeType type : NodeType.values()) {
					if (tag.equalsIgnoreCase(type.tag)) {
						return type;
					}
				}
			}
			return NodeType.etUnknown;
		}
	}
	
	/**
	 * Recursive descent over one nesting level: returns the node built at this level, or the given
	 * parent, and stops at END_DOCUMENT or once this level's value or closing refTag is reached.
	 */
	private static final Node2 parseNodes(XmlPullParser parser, Node2 parent, String refTag) throws IOException, XmlPullParserException {
		
		boolean endNodesFound = false;
		int eventType = XmlPullParser.START_DOCUMENT;
		
		try {
			eventType = parser.getEventType();
			while ((eventType != XmlPullParser.END_DOCUMENT) && !endNodesFound) {

				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
					case XmlPullParser.CDSECT:
					case XmlPullParser.COMMENT:
					case XmlPullParser.DOCDECL:
					case XmlPullParser.ENTITY_REF:
					case XmlPullParser.IGNORABLE_WHITESPACE:
					case XmlPullParser.PROCESSING_INSTRUCTION:
						parser.next();
						break;
					case XmlPullParser.START_TAG: {
						final NodeType type = NodeType.fromTag(parser.getName());
						switch (type) {
							case etKey: {
								// nextText() leaves the parser on the key's END_TAG; next() moves
								// on to the value that follows.
								final String key = XmlUtils.unescapeXml(parser.nextText());
								parser.next();
								
								if (parent != null) {
									// A KEY can only exists on containers
									parseNodes(parser, parent.addChild(new Node2(key)), null);
								} else {
									// With no parent, the key node returned from the recursion
									// becomes this level's result.
									parent = parseNodes(parser, new Node2(key), null);
								}
							} break;
							// Text nodes
							case etInteger:
							case etReal:
							case etData:
							case etDate:
							case etString:
							case etTrue:
							case etFalse: {
								final String value = XmlUtils.unescapeXml(parser.nextText());
								if (parent.isContainer()) {
									// Add text nodes inside containers
									parent.addChild(new Node2("")).setTypeAndText(type, value);
								} else {
									// Simply set a plain text node
									parent.setTypeAndText(type, value);
								}
								parser.next();
								
								// Checked after parser.next() so the parser already sits past the
								// value's end tag when this level returns.
								if (!parent.isContainer()) {
									// Not inside a container, so this
									// value ends the current level
									endNodesFound = true;
								}
							} break;
							// Root node
							case etPlist: {
								if (parent == null) {
									parent = new Node2(type);
								}
								parser.next();
								// The tag passed here is the name at the current event after
								// next(), which is null for text or whitespace events, so the root
								// level ends only at END_DOCUMENT.
								parseNodes(parser, parent, parser.getName());
							} break;
							// Simple containers
							case etDict:
							case etArray: {
								final String tag = parser.getName();
								if (parent == null) {
									parent = new Node2(type);
								}
								// A container bound to a key ends the current level once parsed
								endNodesFound = !parent.isContainer();
								parser.next();
								// A key node or the plist root takes the container's type itself,
								// so nested dicts under a key do not gain an extra wrapper level.
								if (parent.getType() == NodeType.etUnknown || parent.getType() == NodeType.etPlist) {
									parent.setTypeAndText(type, null);
									parseNodes(parser, parent, tag);
								} else {
									final Node2 child = new Node2(type);
									parseNodes(parser, parent.addChild(child), tag);
								}
							} break;
							// Some other XML tag that we don't handle
							default:
								parser.next();
						}
					} break;
					case XmlPullParser.END_TAG:
						final String tag = parser.getName();
						// Only the container that opened this level, matched by refTag, ends it;
						// other end tags are skipped.
						if (tag != null && parent != null && parent.isContainer()
						        && refTag != null && refTag.equalsIgnoreCase(tag)) {
							// Reached the end of a container node or reached
							// the end of the reference tag
							endNodesFound = true;
						}
						parser.next();
						break;
					default:
						parser.next();
                }
				eventType = parser.getEventType();
			}
			
		} catch (Throwable t) {
			throw t;
		}
		
		return parent;
	}
	
	public static final Node2 parse(InputStream istream, boolean closeAfterEOF) throws IOException, XmlPullParserException {
		// Create the node parser
		final XmlPullParser parser = Xml.newPullParser();
		parser.setInput(istream, null);
		
		// Start parsing
		final PlistParser instance = new PlistParser(false);
		instance.root = parseNodes(parser, null, null);
		
		// Free up resources
		if (closeAfterEOF) {
			istream.close();
		}
		
		// If no root node has been set, this is not a valid plist file.
		if (instance.root == null) { 
			throw new InvalidObjectException("Invalid content");
		}
		
		return instance.root;
	}
	
}
