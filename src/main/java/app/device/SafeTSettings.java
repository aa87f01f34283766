package app.device;

import org.w3c.dom.Node;

import app.device3.UiConfig;
import app.request.XmlRequest;
import app.units.VolumeUnit;
import app.util.AppContext;
import app.util.XmlUtils;
import app.util2.StringUtils;

/**
 * Statistic of a Safe-T device, read from the attributes of the answer's root, and its chart image.
 */
public abstract class SafeTSettings extends XmlRequest.XmlResult {
	protected double volume;
	/**
	 * All units start as vtL until readXml replaces them with decoded codes.
	 */
	protected VolumeUnit volumeUnit = VolumeUnit.vtL;
	protected VolumeUnit secondVolumeUnit = VolumeUnit.vtL;
	protected int cmcCount;
	protected VolumeUnit cmcUnit = VolumeUnit.vtL;
	protected int pdcCount;
	protected VolumeUnit pdcUnit = VolumeUnit.vtL;
	protected int pmcCount;
	protected VolumeUnit pmcUnit = VolumeUnit.vtL;
	protected double dvvValue;
	protected String pdyCode;
	protected String cmoCode;
	protected String pmoCode;
	protected double pycValue;
	/**
	 * Path of the saved chart image.
	 */
	protected String value;

	@Override
	protected final void readXml(AppContext context, Node root) {
		volume = XmlUtils.getDouble(root, "vol", 0);
		// A missing unit code is read as 0 and decoded by VolumeUnit.fromCode.
		volumeUnit = VolumeUnit.fromCode(XmlUtils.getIntOr(root, "vu", 0));
		secondVolumeUnit = VolumeUnit.fromCode(XmlUtils.getIntOr(root, "svu", 0));
		// Here cmc, pdc and pmc are counts, each paired with its own unit attribute (cmcu, pdcu,
		// pmcu). LimexSettings reads cmc and pmc as doubles.
		cmcCount = XmlUtils.getIntOr(root, "cmc", 0);
		cmcUnit = VolumeUnit.fromCode(XmlUtils.getIntOr(root, "cmcu", 0));
		pdcCount = XmlUtils.getIntOr(root, "pdc", 0);
		pdcUnit = VolumeUnit.fromCode(XmlUtils.getIntOr(root, "pdcu", 0));
		pmcCount = XmlUtils.getIntOr(root, "pmc", 0);
		pmcUnit = VolumeUnit.fromCode(XmlUtils.getIntOr(root, "pmcu", 0));
		// "dvv" is a number here, while LimexSettings reads it as a code string.
		dvvValue = XmlUtils.getDouble(root, "dvv", 0);
		pdyCode = StringUtils.nullToEmpty(XmlUtils.getString(root, "pdy"));
		cmoCode = StringUtils.nullToEmpty(XmlUtils.getString(root, "cmo"));
		pmoCode = StringUtils.nullToEmpty(XmlUtils.getString(root, "pmo"));
		pycValue = XmlUtils.getDouble(root, "pyc", 0);
		value = XmlRequest.saveImage(context, root, "safet");
	}

	public static final class SafeTParser<Result extends SafeTSettings> extends XmlRequest.Parser<Result> {
		public SafeTParser(XmlRequest.XmlParams params, Class<Result> resultClass) {
			super(new XmlRequest<Result>(params, resultClass) {
				@Override
				protected final String getPath(UiConfig.ApiConfig api) {
					// path 11 is mStatisticSafeTech
					return api.buildRootedDataPath(11);
				}
			});
		}
	}
}
