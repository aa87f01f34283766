package app.request;

import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.callbacks.DomDocumentPopulator;
import app.callbacks.InstanceFactory;
import app.callbacks.Supplier;
import app.device3.UiConfig;
import app.http.RequestParams;
import app.loader.DomLoader;
import app.util.AppContext;
import app.util.Assertions;
import app.util.Base64Codec;
import app.util.DisplayName;
import app.util.XmlUtils;
import app.util2.TaskThread;
import dordetia.ApiCaller;
import execution.Operation;
import io.request.StreamRequest;

/**
 * Statistics request of one device: the account key (prm) and the device's code (dclg), the
 * locale and the size of the chart image the server draws. The answer is read into a new instance
 * of the result class; its chart image ("img", Base64) is saved as a file the result refers to.
 */
public abstract class XmlRequest<Result extends XmlRequest.XmlResult> extends BaseRequestTask<Result> {

    /**
     * What a statistics request is made for.
     */
    public static final class XmlParams {
        public final AppContext context;
        /**
         * Sent as the prm attribute of dcl.
         */
        public final String key;
        /**
         * Sent as the dclg attribute of dcl.
         */
        public final String label;
        /**
         * Its first and second parts become lg and rg on sh; null leaves both out.
         */
        public final DisplayName locale;
        /**
         * x and y become w and h on sh; null leaves both out.
         */
        public final Point size;

        public XmlParams(final AppContext context, final String key, final String label, final DisplayName locale, final Point size) {
            this.context = context;
            this.key = key;
            this.label = label;
            this.locale = locale;
            this.size = size;
        }
    }

    /**
     * A statistics answer, read from the root node of the answer.
     */
    public abstract static class XmlResult {
        protected abstract void readXml(AppContext context, Node root);
    }

    protected final XmlParams params;
    /**
     * Needs an accessible no-argument constructor, because ResultBuilder creates the result by
     * reflection.
     */
    private final Class<Result> resultClass;

    protected XmlRequest(final XmlParams params, final Class<Result> resultClass) {
        this.params = params;
        this.resultClass = resultClass;
    }

    /**
     * The URL of the statistic.
     */
    protected abstract String getPath(UiConfig.ApiConfig api);

    /**
     * The operation that loads the statistic.
     */
    public final Operation.CloseableOperation<TaskThread, Object, Result> createRequest(final AppContext context) {
        // Every call returns a new Parser over this same request.
        return new Parser<>(this);
    }

    @Override
    protected final StreamRequest.StreamTask createResult(final ApiCaller caller, final AppContext context, final UiConfig deviceConfig) {
        // Builds col > dcl(dclg, prm) > sh(lg, rg, w, h) under the document's node.
        final XmlUtils.XmlDocument xml = XmlUtils.newXmlDocument();
        final Document document = xml.getDocument();
        final Node dcl = XmlUtils.createElement(document, XmlUtils.createElement(document, xml.getNode(), "col"), "dcl");
        XmlUtils.setAttribute(document, dcl, "dclg", params.label);
        XmlUtils.setAttribute(document, dcl, "prm", params.key);
        final Node sh = XmlUtils.createElement(document, dcl, "sh");
        if (params.locale != null) {
            XmlUtils.setAttribute(document, sh, "lg", params.locale.getFirst());
            XmlUtils.setAttribute(document, sh, "rg", params.locale.getSecond());
        }
        if (params.size != null) {
            XmlUtils.setIntAttr(document, sh, "w", params.size.x, true);
            XmlUtils.setIntAttr(document, sh, "h", params.size.y, true);
        }
        final StreamRequest.StreamTask task = new StreamRequest.StreamTask(context);
        // The whole document travels as the single form field "xml"; the subclass supplies the
        // URL.
        task.setUrl(getPath(deviceConfig.getRestApi())).setRequestBody(new RequestParams().put("xml", XmlUtils.toXmlString(document, false)));
        return task;
    }

    /**
     * Saves the Base64 image in the "img" child of the node as a file in the cache; null when
     * there is none.
     */
    public static final String saveImage(final AppContext context, final Node node, final String name) {
        // With no img child the text is null; a null or empty decode both mean no image.
        final byte[] data = Base64Codec.decode(XmlUtils.getTextOr(XmlUtils.getChild(node, "img"), null));
        if (data == null || data.length == 0) return null;
        // ".png" is appended to the name; the same name overwrites the earlier file in the cache
        // directory.
        final File file = new File(context.getContext().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file.getAbsolutePath();
        } catch (final IOException e) {
            // A write failure is reported and then treated like a missing image.
            Assertions.expectFlag(XmlRequest.class, e, true);
            return null;
        }
    }

    /**
     * Loads the statistic of a request into a new result.
     */
    public static class Parser<Result extends XmlResult> extends BaseRequestOperation<XmlRequest<Result>, Result> {
        public Parser(final XmlRequest<Result> request) {
            // The context comes from the request's params.
            super(request.params.context, request);
        }

        @Override
        protected final DomLoader<ApiCaller, ? extends Supplier<Result>> createCall(final ApiCaller caller, final AppContext context, final XmlRequest<Result> request) {
            // ResultBuilder is both the populator of the answer and the supplier the operation
            // reads afterwards.
            return new DomLoader.DomDataLoader<>(new InstanceFactory.ClassOrInstanceFactory<>(new ResultBuilder<>(request.resultClass)), context);
        }
    }

    private static final class ResultBuilder<Result extends XmlResult> implements DomDocumentPopulator<AppContext>, Supplier<Result> {
        private final Class<Result> resultClass;
        /**
         * Stays null until populate has run, so get gives null before that.
         */
        private Result result = null;

        ResultBuilder(final Class<Result> resultClass) {
            this.resultClass = resultClass;
        }

        @Override
        public final void populate(final Document document, final AppContext context) {
            final Result created;
            try {
                // Each populate builds a fresh result; the last successful one is kept.
                created = resultClass.getDeclaredConstructor().newInstance();
            } catch (final ReflectiveOperationException e) {
                // Any reflection failure, such as no accessible no-argument constructor, becomes
                // an unchecked exception.
                throw new IllegalStateException(e);
            }
            created.readXml(context, XmlUtils.getRoot(document));
            // Set only after readXml returns, so a failing read leaves the earlier result in
            // place.
            result = created;
        }

        @Override
        public final Result get() {
            return result;
        }
    }
}
