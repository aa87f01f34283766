/*
 * Chart data for timed values that, after parsing, trims flagged entries from both ends and fills
 * interior gaps by linear interpolation. finish runs this only when acceptItem has let in a
 * flagged item. The min, max and avg header attributes are read as floats.
 */
package app.device3;

import app.chart.AbstractChartData;
import app.util.XmlPullReader;
import app.util2.MathUtils;

public abstract class ValueHistory<Value extends TimedValue, StatisticType extends Enum<?>>
		extends AbstractChartData<Value, StatisticType> {

	protected float minValue = 0;
	protected float maxValue = 0;
	protected float avgValue = 0;

	protected ValueHistory(StatisticType labels) {
		super(labels);
	}

	private boolean dirty = false;

	/**
	 * Removing leading entries renumbers x from 0. For the values 2, unset, unset, 8 the step is
	 * (8 − 2) / 3 = 2, which gives 4 and 6. setY clears the flag on each filled entry, so the loop
	 * then passes over it.
	 */
	private final void normalizeValues() {
		if (dirty) {
			dirty = false;

			int i = 0, size = size();

			for (; i < size; i++) {
				if (!get(i).isTimestampUnset())
					break;
			}

			int j = 0;

			if (i > 0) {
				removeRange(0, i);

				for (Value value : this)
					value.setX(j++);
			}

			size = size();
			i = size - 1;

			for (; i >= 0; i--) {
				if (!get(i).isTimestampUnset())
					break;
			}

			if (i + 1 < size)
				removeRange(i + 1, size);

			i = 1;
			size = size();

			int lastUnsetIndex = size - 1;

			while (i < lastUnsetIndex) {
				if (get(i).isTimestampUnset()) {
					float lastValue = get(i - 1).getY();

					for (j = i + 1; j < size; j++) {
						if (!get(j).isTimestampUnset())
							break;
					}

					if (j >= size) { // could not find a set value after the unset range
						while (i < size) {
							get(i).setY(lastValue);
							i++;
						}

						i = size;
						continue;
					}

					float valueStep = MathUtils.safeDivideFloat(get(j).getY() - lastValue, j - i + 1);

					for (int k = i; k < j; k++)
						get(k).setY(lastValue + valueStep * (k - i + 1));
				}

				i++;
			}
		}
	}

	@Override
	public final void finish() {
		super.finish();
		normalizeValues();
	}

	@Override
	protected final boolean parseEntries(XmlPullReader parser) {
		if (parser.attributeNameIs("min"))
			minValue = parser.getAttribute().getFloat();
		else if (parser.attributeNameIs("max"))
			maxValue = parser.getAttribute().getFloat();
		else if (parser.attributeNameIs("avg"))
			avgValue = parser.getAttribute().getFloat();
		else
			return false;
		return true;
	}

	@Override
	protected final boolean acceptItem(Value item) {
		if (item.isTimestampUnset()) {
			// A flagged item is rejected while the list is empty, so the list never starts with
			// one.
			if (isEmpty())
				return false;

			dirty = true;
		}

		return true;
	}
}
