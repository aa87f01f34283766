package app.device;

import org.w3c.dom.Node;

import app.device3.UiConfig;
import app.request.XmlRequest;
import app.util.AppContext;
import app.util.XmlUtils;

/**
 * Statistic of an HVA device (cycle and value counters), read from the attributes of the answer's
 * root, and its chart image.
 */
public abstract class ChannelSettings extends XmlRequest.XmlResult {
	protected int fixedCycleCount;
	protected int fixedCount;
	protected int fixedValueCycle;
	protected int fixedValuePeriod;
	protected int lowFrequencyValue;
	/**
	 * Path of the saved chart image.
	 */
	protected String valueText;

	@Override
	protected final void readXml(AppContext context, Node root) {
		// Counters missing from the answer are read as 0, and every field is overwritten on each
		// read.
		fixedCycleCount = XmlUtils.getIntOr(root, "fcc", 0);
		fixedCount = XmlUtils.getIntOr(root, "fc", 0);
		fixedValueCycle = XmlUtils.getIntOr(root, "fvc", 0);
		fixedValuePeriod = XmlUtils.getIntOr(root, "fvp", 0);
		lowFrequencyValue = XmlUtils.getIntOr(root, "lfv", 0);
		// The image is saved under the name "hva", and the path saveImage returns is kept.
		valueText = XmlRequest.saveImage(context, root, "hva");
	}

	public static final class HvaParser<Result extends ChannelSettings> extends XmlRequest.Parser<Result> {
		public HvaParser(XmlRequest.XmlParams params, Class<Result> resultClass) {
			// The anonymous subclass only chooses the request path; results are read through
			// readXml.
			super(new XmlRequest<Result>(params, resultClass) {
				@Override
				protected final String getPath(UiConfig.ApiConfig api) {
					// path 6 is mStatisticHva
					return api.buildRootedDataPath(6);
				}
			});
		}
	}
}
