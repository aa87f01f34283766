package app.settings;

import app.util.XmlAttrReader;

/**
 * Base class for actions without own attributes
 */
abstract class BaseAction implements XmlAttrReader.ValueItem {
	/**
	 * Consumes no attributes, so subclasses cannot add any; the method is final.
	 */
	@Override
	public final boolean handleNode(final XmlAttrReader input, final int eventType) {
		return false;
	}
}
