package app.device;

import org.w3c.dom.Node;

import app.device3.UiConfig;
import app.request.XmlRequest;
import app.util.AppContext;
import app.util.XmlUtils;
import app.util2.StringUtils;

/**
 * Statistic of a Limex device, read from the attributes of the answer's root, and its chart image.
 */
public abstract class LimexSettings extends XmlRequest.XmlResult {
	protected double scaleFactor;
	protected String dvvCode;
	protected String cmoCode;
	protected double cmcValue;
	protected String pmoCode;
	protected double pmcValue;
	protected String pwkCode;
	protected double pwcValue;
	/**
	 * Path of the saved chart image.
	 */
	protected String value;

	@Override
	protected final void readXml(AppContext context, Node root) {
		// Missing numbers are read as 0 and missing codes as empty strings.
		scaleFactor = XmlUtils.getDouble(root, "scf", 0);
		dvvCode = StringUtils.nullToEmpty(XmlUtils.getString(root, "dvv"));
		cmoCode = StringUtils.nullToEmpty(XmlUtils.getString(root, "cmo"));
		cmcValue = XmlUtils.getDouble(root, "cmc", 0);
		pmoCode = StringUtils.nullToEmpty(XmlUtils.getString(root, "pmo"));
		pmcValue = XmlUtils.getDouble(root, "pmc", 0);
		pwkCode = StringUtils.nullToEmpty(XmlUtils.getString(root, "pwk"));
		pwcValue = XmlUtils.getDouble(root, "pwc", 0);
		// The image is saved under the name "limex".
		value = XmlRequest.saveImage(context, root, "limex");
	}

	public static final class LimexParser<Result extends LimexSettings> extends XmlRequest.Parser<Result> {
		public LimexParser(XmlRequest.XmlParams params, Class<Result> resultClass) {
			// Unlike the HVA and Safe-T parsers, this one uses buildRootedEndpoint, not
			// buildRootedDataPath.
			super(new XmlRequest<Result>(params, resultClass) {
				@Override
				protected final String getPath(UiConfig.ApiConfig api) {
					// path 0 is mStatistic of the Limex API
					return api.buildRootedEndpoint(0);
				}
			});
		}
	}
}
