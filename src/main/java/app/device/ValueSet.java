package app.device;

import org.w3c.dom.Node;

import app.util.XmlUtils;

/**
 * Counters and rates of one part of a hygiene statistic, read from the attributes of its node.
 */
public abstract class ValueSet {
	protected int topCount;
	protected int lowCount;
	protected int highCount;
	protected int centerCount;
	protected int bottomCount;
	protected double lowRate;
	protected double highRate;

	final void readXml(Node node) {
		// Missing counts and rates are read as 0, and every field is overwritten on each read.
		topCount = XmlUtils.getIntOr(node, "tc", 0);
		lowCount = XmlUtils.getIntOr(node, "lc", 0);
		highCount = XmlUtils.getIntOr(node, "hc", 0);
		centerCount = XmlUtils.getIntOr(node, "cc", 0);
		bottomCount = XmlUtils.getIntOr(node, "bc", 0);
		lowRate = XmlUtils.getDouble(node, "lr", 0);
		highRate = XmlUtils.getDouble(node, "hr", 0);
	}
}
