/*
 * A list that fills itself from a streamed XML response nested as col, dcl, sh, sths, sth, paired
 * with a request parameter that builds the matching request document. handleNode accepts each
 * level down to sh, then parses sh's children with a visitor. The visitor sends attributes and
 * text to the subclass's parseEntries, and gives the sths element a handler that builds one item
 * per sth through createItem and keeps it when acceptItem agrees. CollectionItemBase writes the
 * request document, and buildRequest sends it as the "xml" parameter, with the response parsed
 * into a given collection.
 */
package app.device3;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.callbacks.Sortable;
import app.device3.UiConfig.LocaleConfig;
import app.device4.ResourceHolder;
import app.loader.ReaderParser.CheckedParser;
import app.http.RequestParams;
import app.request.XmlUtils.XmlBuilder;
import app.util.AppContext;
import app.util.ParcelUtils;
import app.util.XmlPullReader;
import app.util.XmlPullReader.ElementListener;
import app.util.XmlPullReader.TagListener;
import app.util.XmlReaderBase.Finishable;
import app.util2.StringUtils;
import app.util2.TaskThread;
import io.request.StreamRequest;

public abstract class ItemCollection<ItemType extends TagListener>
        extends ArrayList<ItemType>
        implements TagListener, Finishable {
    private final TagListener createHandler() {
        // The lambda calls handleItem on this collection, so every sth element found adds to this
        // list.
        return (reader, count) -> handleItem(reader, count);
    }

    private final boolean handleItem(final XmlPullReader reader, final int count) {
        if (reader.isAtNodeStart(count) && reader.nodeNameIs("sth")) {
            // The index is the current size, so a rejected item does not advance it. For example,
            // if the first sth is kept as index 0 and the second, built with 1, is rejected, the
            // third is also built with index 1.
            ItemType item = reader.parseElement(createItem(size()));
            if (acceptItem(item)) {
                this.add(item);
            }
            return true;
        } else
            return false;
    }

    protected abstract ItemType createItem(final int index);

    protected abstract boolean acceptItem(final ItemType item);

    @Override
    public final boolean handleNode(final XmlPullReader reader, final int count) {
        if (reader.isAtNodeStart(count)) {
            return reader.nodeNameIs("col");
        } else if (reader.isAtNodeStart(count + 1)) {
            if (reader.nodeNameIs("dcl") && reader.nodeNameAtOffsetIs("col", 0)) {
                return true;
            } else {
                return false;
            }
        } else if (reader.isAtNodeStart(count + 2)) {
            if (reader.nodeNameIs("sh") && reader.nodeNameAtOffsetIs("dcl", 0) && reader.nodeNameAtOffsetIs("col", 1)) {
                // A new holder for each sh element, so every sths within it shares one item
                // handler.
                reader.parseChildrenWith(new AtomicReference<>(), createVisitor());
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private final ElementListener<AtomicReference<TagListener>> createVisitor() {
        return new ElementListener<AtomicReference<TagListener>>() {
            @Override
            public final boolean handleNodeWith(final XmlPullReader reader, final int count, final AtomicReference<TagListener> visitor) {
                // Attributes of sh and its text-bearing children are left to the subclass.
                if (reader.isAtAttribute(count) || reader.isAtText(count + 1)) {
                    return parseEntries(reader);
                } else if (reader.isAtNodeStart(count)) {
                    if (!reader.nodeNameIs("sths"))
                        return false;
                    // one shared handler per visitor, created lazily
                    if (visitor.get() == null) {
                        synchronized (this) {
                            if (visitor.get() == null)
                                visitor.set(createHandler());
                        }
                    }
                    reader.parseChildren(visitor.get());
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    protected abstract boolean parseEntries(final XmlPullReader reader);

    @Override
    public void finish() {
    }

    public static abstract class CollectionItemBase extends RequestParams.DocumentParam implements Parcelable {
        private final String serviceName;
        private final String description;
        private final LocaleConfig options;

        abstract void appendDetails(Context context, XmlBuilder xmlBuilder, Node node);

        @Override
        protected final Document buildDocument(AppContext appContext) {
            Context context = appContext.getAppContext();
            XmlBuilder builder = XmlBuilder.fromContext(context);
            Node root = builder.getNode();
            builder.addUserGroup(root, this.serviceName);
            Node col = builder.childNode(root, "col");
            Node dcl = builder.childNode(col, "dcl");
            builder.setString(dcl, "dclg", this.description);
            Node sh = builder.childNode(dcl, "sh");
            if (sh != null) {
                builder.setString(sh, "lg", this.options.getLanguage());
                builder.setString(sh, "rg", this.options.getRegion());
                this.appendDetails(context, builder, sh);
            }
            return builder.finishDocument();
        }

        /**
         * The given result collection is the object the CheckedParser fills from the UTF-8
         * response stream.
         */
        public static final <Result extends ItemCollection<?>> StreamRequest<TaskThread, Result> buildRequest(
                AppContext appContext,
                String url,
                CollectionItemBase itemBase,
                Result result
        ) {
            StreamRequest.StreamTask streamTask = new StreamRequest.StreamTask(appContext);
            streamTask.setUrl(url).setRequestBody(new RequestParams().put("xml", itemBase));
            return StreamRequest.createUtf8(new CheckedParser<>(result), streamTask);
        }

        CollectionItemBase(String serviceName, String description, LocaleConfig options) {
            this.serviceName = serviceName;
            this.description = description;
            this.options = options;
        }

        CollectionItemBase(Parcel parcel) {
            // Reads in writeToParcel's order: nullable service name, description, locale.
            this.serviceName = ParcelUtils.readString(parcel);
            this.description = ParcelUtils.readStringValue(parcel);
            this.options = LocaleConfig.readLocale(parcel);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            ParcelUtils.writeStringOrNull(parcel, this.serviceName);
            ParcelUtils.writeString(parcel, this.description);
            LocaleConfig.writeLocale(parcel, options);
        }
    }

    public static class TypedItem extends CollectionItemBase {
        public static final Creator<TypedItem> CREATOR = new Creator<TypedItem>() {
            @Override
            public TypedItem createFromParcel(Parcel parcel) {
                return new TypedItem(parcel);
            }

            @Override
            public TypedItem[] newArray(int size) {
                return new TypedItem[size];
            }
        };

        /**
         * Sort key of the Sortable passed to the constructor, written as "rtyp".
         */
        private final int resultType;
        private final int typeCode;
        /**
         * String resource id, resolved to text only when the request is built.
         */
        private final int unitResId;

        @Override
        final void appendDetails(Context context, XmlBuilder xmlBuilder, Node node) {
            // Writes the type code as "t", the result type as "rtyp" and the resolved unit text as
            // "unit" on the sh node.
            xmlBuilder.setIntFlagged(node, "t", this.typeCode, true);
            xmlBuilder.setIntFlagged(node, "rtyp", this.resultType, true);
            xmlBuilder.setString(node, "unit", StringUtils.getResourceStringOrEmpty(context, this.unitResId));
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            // Written after the base fields, matching the private Parcel constructor.
            ParcelUtils.writeInt(parcel, this.resultType);
            ParcelUtils.writeInt(parcel, this.typeCode);
            ParcelUtils.writeInt(parcel, this.unitResId);
        }

        public <Type extends Sortable & ResourceHolder> TypedItem(
                String str, String str2, LocaleConfig locale, Sortable s, Type type) {
            super(str, str2, locale);
            this.resultType = s.getSortKey();
            this.typeCode = type.getSortKey();
            this.unitResId = type.getResourceId();
        }

        private TypedItem(Parcel parcel) {
            super(parcel);
            this.resultType = ParcelUtils.readInt(parcel);
            this.typeCode = ParcelUtils.readInt(parcel);
            this.unitResId = ParcelUtils.readInt(parcel);
        }
    }
}
