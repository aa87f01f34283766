/*
 * Builds one XML query describing a product, an article or a declaration, and posts it to load a
 * filtered catalog. Each ProductRequest comes from one of three factories, which fills a single
 * group and item pair and leaves the other four fields null. buildDocument then adds a card only
 * for each group that is non-empty. The finished document becomes a string, is passed through
 * XmlUtils.decryptValue and is posted under key "p". The six string fields are parceled in a fixed
 * order that the reading constructor mirrors.
 */
package app.request;

import account.UserAccount;

import app.catalog.FilteredCatalog;

import app.device3.UiConfig;

import app.settings.SettingsProvider;

import app.util.Assertions;
import app.util.AppContext;
import app.util.ParcelUtils;

import app.util2.StringUtils;
import app.util2.TaskThread;

import execution.Operation;

import dordetia.ApiCaller;

import io.request.StreamRequest;

import app.http.RequestParams;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class DocumentRequests {

    /**
     * Card layout per section: prs/pr with pg and pn, ars/a with ag and ali, col/dcl with dclg and
     * ali. Only the name and item strings are truncated; group values are written as given. If all
     * three groups are empty, the document carries only the account config.
     */
    private static final String buildDocument(final AppContext context, final UserAccount config,
            final String productGroup, final String productName,
            final String articleGroup, final String articleListItem,
            final String declarationGroup, final String declarationListItem) {
        final XmlUtils.XmlBuilder XB = XmlUtils.XmlBuilder.fromContext(context.getAppContext());
        final Node rootNode = XB.getNode();
        XB.addConfig(rootNode, config);
        // An empty group skips the whole card, so its name is dropped even when it is set.
        if (StringUtils.isNotEmpty(productGroup)) {
            final Node productCard = XB.childNode(XB.childNode(rootNode, "prs"), "pr");
            XB.setString(productCard, "pg", productGroup);
            XB.setString(productCard, "pn", truncate(productName));
        }
        if (StringUtils.isNotEmpty(articleGroup)) {
            final Node articleCard = XB.childNode(XB.childNode(rootNode, "ars"), "a");
            XB.setString(articleCard, "ag", articleGroup);
            XB.setString(articleCard, "ali", truncate(articleListItem));
        }
        if (StringUtils.isNotEmpty(declarationGroup)) {
            final Node declarationCard = XB.childNode(XB.childNode(rootNode, "col"), "dcl");
            XB.setString(declarationCard, "dclg", declarationGroup);
            XB.setString(declarationCard, "ali", truncate(declarationListItem));
        }
        final Document document = XB.finishDocument();
        if (Assertions.ENABLED) Assertions.expectSame(DocumentRequests.class, document);
        return XmlUtils.decryptValue(context, app.util.XmlUtils.toXmlString(document, false));
    }

    // Limits a value to at most 256 characters.
    private static final String truncate(final String value) {
        // For example, a 300-character name keeps its first 256 characters, a 256-character one is
        // returned unchanged, and null stays null.
        if (value == null) return null;
        return value.length() > 256 ? value.substring(0, 256) : value;
    }

    public static final class ProductRequest extends ParcelableBaseTask<FilteredCatalog>
            implements android.os.Parcelable {

        /**
         * Each factory sets only one group and item pair; the fields are not final so the
         * factories can fill them after construction.
         */
        private String productGroup;
        private String productName;
        private String articleGroup;
        private String articleListItem;
        private String declarationGroup;
        private String declarationListItem;

        /**
         * Private so that requests come only from the three factories or from CREATOR.
         */
        private ProductRequest(final UserAccount config) {
            super(config);
            this.productGroup = null;
            this.productName = null;
            this.articleGroup = null;
            this.articleListItem = null;
            this.declarationGroup = null;
            this.declarationListItem = null;
        }

        /**
         * Reads the six strings in the same order writeParcel writes them; changing one side
         * without the other shifts every field that follows.
         */
        private ProductRequest(final android.os.Parcel in) {
            super(in);
            this.productGroup = ParcelUtils.readString(in);
            this.productName = ParcelUtils.readString(in);
            this.articleGroup = ParcelUtils.readString(in);
            this.articleListItem = ParcelUtils.readString(in);
            this.declarationGroup = ParcelUtils.readString(in);
            this.declarationListItem = ParcelUtils.readString(in);
        }

        /**
         * Builds a request that adds only the prs/pr card; a product name longer than 256
         * characters is cut when the XML is built, not here.
         */
        public static final ProductRequest withProduct(final UserAccount config,
                final String productGroup, final String productName) {
            final ProductRequest request = new ProductRequest(config);
            request.productGroup = productGroup;
            request.productName = productName;
            return request;
        }

        /**
         * Builds a request that adds only the ars/a card, with the list item cut to 256 characters
         * when the XML is built.
         */
        public static final ProductRequest withArticle(final UserAccount config,
                final String articleGroup, final String articleListItem) {
            final ProductRequest request = new ProductRequest(config);
            request.articleGroup = articleGroup;
            request.articleListItem = articleListItem;
            return request;
        }

        /**
         * Builds a request that adds only the col/dcl card, with the list item written under ali
         * just as an article's item is.
         */
        public static final ProductRequest withDeclaration(final UserAccount config,
                final String declarationGroup, final String declarationListItem) {
            final ProductRequest request = new ProductRequest(config);
            request.declarationGroup = declarationGroup;
            request.declarationListItem = declarationListItem;
            return request;
        }

        private final String buildXml(final AppContext context) {
            return buildDocument(context, this.config, this.productGroup, this.productName,
                    this.articleGroup, this.articleListItem, this.declarationGroup,
                    this.declarationListItem);
        }

        @Override
        public final Operation.CloseableOperation<TaskThread, Object, FilteredCatalog> createRequest(final AppContext context) {
            // Loads a FilteredCatalog rather than the Catalog used by the BaseProductRequest
            // subclasses.
            return new FilteredCatalog.FilteredCatalogLoader(context, this, true);
        }

        @Override
        protected final StreamRequest.StreamTask createResult(final ApiCaller caller, final AppContext context, final UiConfig deviceConfig) {
            final StreamRequest.StreamTask task = new StreamRequest.StreamTask(context);
            final RequestParams params = new RequestParams();
            params.put("p", buildXml(context));
            // The URL comes from a device cache created from the context, not from the
            // deviceConfig argument passed in.
            task.setUrl(SettingsProvider.createDeviceCache(context).getRestApi().buildRootedDataPath(1)).setRequestBody(params);
            return task;
        }

        @Override
        public final void writeParcel(final android.os.Parcel out) {
            super.writeParcel(out);
            // All six fields are written, set or not, so the reader can take them back by
            // position.
            ParcelUtils.writeStringOrNull(out, this.productGroup);
            ParcelUtils.writeStringOrNull(out, this.productName);
            ParcelUtils.writeStringOrNull(out, this.articleGroup);
            ParcelUtils.writeStringOrNull(out, this.articleListItem);
            ParcelUtils.writeStringOrNull(out, this.declarationGroup);
            ParcelUtils.writeStringOrNull(out, this.declarationListItem);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final android.os.Parcel dest, final int flags) {
            this.writeParcel(dest);
        }

        public static final android.os.Parcelable.Creator<ProductRequest> CREATOR = new Creator<ProductRequest>() {
            @Override
            public ProductRequest createFromParcel(final android.os.Parcel source) {
                return new ProductRequest(source);
            }

            @Override
            public ProductRequest[] newArray(final int size) {
                return new ProductRequest[size];
            }
        };
    }

}
