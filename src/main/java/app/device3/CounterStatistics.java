/*
 * Chart data for counter readings that also stores five integer header attributes, ltv, cdc, cwc,
 * cyc and lyc, each read with getInt. Any other attribute name returns false so the base parser
 * can handle it. Every item is accepted, and finish adds nothing beyond the base behaviour.
 */
package app.device3;

import app.chart.AbstractChartData;
import app.util.XmlPullReader;

public abstract class CounterStatistics<Value extends TimedReading, StatisticType extends Enum<?>>
		extends AbstractChartData<Value, StatisticType> {

	protected int lastTotalValue = 0;
	protected int cdcValue = 0;
	protected int cwcValue = 0;
	protected int cycValue = 0;
	protected int lycValue = 0;

	protected CounterStatistics(StatisticType labels) {
		super(labels);
	}

	@Override
	public final void finish() {
		super.finish();
	}

	@Override
	protected final boolean parseEntries(XmlPullReader parser) {
		if (parser.attributeNameIs("ltv"))
			lastTotalValue = parser.getAttribute().getInt();
		else if (parser.attributeNameIs("cdc"))
			cdcValue = parser.getAttribute().getInt();
		else if (parser.attributeNameIs("cwc"))
			cwcValue = parser.getAttribute().getInt();
		else if (parser.attributeNameIs("cyc"))
			cycValue = parser.getAttribute().getInt();
		else if (parser.attributeNameIs("lyc"))
			lycValue = parser.getAttribute().getInt();
		else
			return false;

		return true;
	}

	@Override
	protected final boolean acceptItem(Value item) {
		return true;
	}
}
