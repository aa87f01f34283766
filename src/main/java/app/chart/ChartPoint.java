/*
 * Adds a date accessor and a cached, formatted label to a TimedValue.
 */
package app.chart;

import app.device3.TimedValue;
import app.util2.DateUtil;

import java.text.DateFormat;
import java.util.Date;

/*package*/final class ChartPoint extends TimedValue {

		private String cachedLabel=null;

		ChartPoint(int id) {
			super(id);
		}
		
		final Date getDate() {
			return this.timestamp;
		}

		final String getLabel(final DateFormat format) {
			// The label is formatted only on the first call, so later calls return that string
			// even when given a different format.
			if(this.cachedLabel==null) { 
				this.cachedLabel=DateUtil.formatOrEmpty(format, this.timestamp);
			}
			return this.cachedLabel;
		}
	}
