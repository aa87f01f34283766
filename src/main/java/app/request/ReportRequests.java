/*
 * Builds and posts the XML for a report document, choosing between a locally changed document and
 * a fresh query. When the given DocumentNode is dirty, its own XML is sent and the URL is built
 * with the cached flag set. Otherwise a new document with the account config and the report's code
 * in a col/dcl card is sent with the flag cleared. A DocumentNode.Query loads the reply as the
 * result.
 */
package app.request;

import account.PlaceRecord;
import account.UserAccount;

import app.catalog.DocumentNode;

import app.chart.DeviceDescriptor;

import app.device3.UiConfig;

import app.util.AppContext;

import app.util2.TaskThread;

import execution.Operation;

import dordetia.ApiCaller;

import io.request.StreamRequest;

import app.http.RequestParams;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ReportRequests {

    private static final String buildDocument(final AppContext context, final DeviceDescriptor settings, final UserAccount config, final DocumentNode node) {
        final android.content.Context application = context.getAppContext();
        final Document document;
        // A null node takes the same path as a clean one, so a report can be requested with no
        // source document.
        if (node != null && node.isDirty()) {
            document = node.toXml(application);
        } else {
            final XmlUtils.XmlBuilder XB = XmlUtils.XmlBuilder.fromContext(application);
            final Node rootNode = XB.getNode();
            XB.addConfig(rootNode, config);
            final Node declarationCard = XB.childNode(XB.childNode(rootNode, "col"), "dcl");
            XB.setString(declarationCard, "dclg", settings.getCode());
            document = XB.finishDocument();
        }
        return app.util.XmlUtils.toXmlString(document, false);
    }

    private static final String buildQuery(final DeviceDescriptor settings, final UiConfig.ApiConfig config, final DocumentNode node) {
        // This test repeats the one in buildDocument, and both must stay the same so the URL
        // matches the body; for example, a dirty node sends its own XML to the path built with
        // cached set to true.
        final boolean cached = node != null && node.isDirty();
        return config.buildRootedPathFor(settings.getType(), cached);
    }

    public static final class DocumentRequest extends ParcelableBaseTask<DocumentNode> {

        private final DocumentNode documentSource;
        public final DeviceDescriptor settings;
        public final PlaceRecord listener;

        public DocumentRequest(final UserAccount config, final PlaceRecord listener, final DeviceDescriptor report, final DocumentNode source) {
            super(config);
            this.listener = listener;
            this.settings = report;
            this.documentSource = source;
        }

        @Override
        public final Operation.CloseableOperation<TaskThread, Object, DocumentNode> createRequest(final AppContext context) {
            return new DocumentNode.Query(context, this);
        }

        @Override
        protected final StreamRequest.StreamTask createResult(final ApiCaller caller, final AppContext context, final UiConfig deviceConfig) {
            // The path depends on the report's type, while the body carries its code.
            final UiConfig.ApiConfig apiConfig = deviceConfig.getRestApi();
            final StreamRequest.StreamTask task = new StreamRequest.StreamTask(context);
            final RequestParams params = new RequestParams();
            params.put("xml", buildDocument(context, this.settings, this.config, this.documentSource));
            task.setUrl(buildQuery(this.settings, apiConfig, this.documentSource)).setRequestBody(params);
            return task;
        }

    }

}
