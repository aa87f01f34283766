package app.device;

import org.w3c.dom.Document;

import app.callbacks.DomDocumentPopulator;
import app.callbacks.InstanceFactory;
import app.callbacks.Supplier;
import app.device3.UiConfig;
import app.loader.DomLoader;
import app.request.BaseRequestOperation;
import app.request.BaseRequestTask;
import app.util.AppContext;
import app.util.DisplayName;
import app.util.XmlUtils;
import app.util2.TaskThread;
import dordetia.ApiCaller;
import execution.Operation;
import io.request.StreamRequest;

/**
 * Loads the hygiene statistic of a device into the prepared result the subclass supplies.
 */
public abstract class ChartRequest<Result extends ChartSettings<?>> extends BaseRequestOperation<ChartRequest.Query<Result>, Result> {

	protected ChartRequest(Query.RequestParams params) {
		this(params, new Query<Result>(params));
	}

	private ChartRequest(Query.RequestParams params, Query<Result> query) {
		super(params.context, query);
		// The query needs this operation as its owner, which can only be set once super has
		// returned. Until then createRequest returns null.
		query.owner = this;
	}

	protected abstract InstanceFactory.ClassOrInstanceFactory<Result> createBuilder();

	@Override
	protected final DomLoader<ApiCaller, ? extends Supplier<Result>> createCall(ApiCaller caller, AppContext context, Query<Result> request) {
		// A new Builder wraps the instance createBuilder gives on each call. Answers are read into
		// that instance, not into a new one.
		return new DomLoader.DomDataLoader<>(new InstanceFactory.ClassOrInstanceFactory<>(new Builder<>(createBuilder().getInstance())), context);
	}

	/**
	 * The request: device id, its parameters and the locale, sent to the hygiene statistic path.
	 */
	public static final class Query<Result extends ChartSettings<?>> extends BaseRequestTask<Result> {

		public static final class RequestParams {
			final AppContext context;
			final String deviceId;
			final String parameters;
			final DisplayName locale;

			public RequestParams(AppContext context, String deviceId, String parameters, DisplayName locale) {
				this.context = context;
				this.deviceId = deviceId;
				this.parameters = parameters;
				this.locale = locale;
			}
		}

		private final RequestParams params;
		private ChartRequest<Result> owner;

		Query(RequestParams params) {
			this.params = params;
		}

		/**
		 * The request is loaded by the ChartRequest it was made for.
		 */
		@Override
		public final Operation.CloseableOperation<TaskThread, Object, Result> createRequest(AppContext context) {
			return owner;
		}

		@Override
		protected final StreamRequest.StreamTask createResult(ApiCaller caller, AppContext context, UiConfig deviceConfig) {
			final XmlUtils.XmlDocument xml = XmlUtils.newXmlDocument();
			final Document document = xml.getDocument();
			// The body has the shape col > dcl(dclg, prm) > sh(lg, rg), built under the document's
			// root node.
			final org.w3c.dom.Node dcl = XmlUtils.createElement(document, XmlUtils.createElement(document, xml.getNode(), "col"), "dcl");
			XmlUtils.setAttribute(document, dcl, "dclg", params.deviceId);
			XmlUtils.setAttribute(document, dcl, "prm", params.parameters);
			final org.w3c.dom.Node sh = XmlUtils.createElement(document, dcl, "sh");
			// Without a locale the "sh" element is still sent, only with no attributes.
			if (params.locale != null) {
				XmlUtils.setAttribute(document, sh, "lg", params.locale.getFirst());
				XmlUtils.setAttribute(document, sh, "rg", params.locale.getSecond());
			}
			final StreamRequest.StreamTask task = new StreamRequest.StreamTask(context);
			// path 5 is mStatisticHygiene
			task.setUrl(deviceConfig.getRestApi().buildRootedDataPath(5)).setRequestBody(new app.http.RequestParams().put("xml", XmlUtils.toXmlString(document, false)));
			return task;
		}
	}

	private static final class Builder<Result extends ChartSettings<?>> implements DomDocumentPopulator<AppContext>, Supplier<Result> {
		private final Result result;
		private boolean filled = false;

		Builder(Result result) {
			this.result = result;
		}

		@Override
		public final void populate(Document document, AppContext context) {
			// The result is filled in place; populate creates nothing new.
			result.readXml(XmlUtils.getRoot(document));
			filled = true;
		}

		@Override
		public final Result get() {
			// Stays null until populate has run, so an answer that was never parsed gives no
			// result.
			return filled ? result : null;
		}
	}
}
