package app.device;

import org.w3c.dom.Node;

import app.util.XmlUtils;

/**
 * A hygiene statistic in four parts ("v1" to "v4" under the root of the answer).
 */
public abstract class ChartSettings<Values extends ValueSet> {
	protected final Values firstValues;
	protected final Values secondValues;
	protected final Values thirdValues;
	protected final Values fourthValues;

	protected ChartSettings(Values first, Values second, Values third, Values fourth) {
		this.firstValues = first;
		this.secondValues = second;
		this.thirdValues = third;
		this.fourthValues = fourth;
	}

	/**
	 * The four parts are filled in place. The Values objects passed to the constructor are reused,
	 * never replaced.
	 */
	final void readXml(Node root) {
		firstValues.readXml(XmlUtils.getChild(root, "v1"));
		secondValues.readXml(XmlUtils.getChild(root, "v2"));
		thirdValues.readXml(XmlUtils.getChild(root, "v3"));
		fourthValues.readXml(XmlUtils.getChild(root, "v4"));
	}
}
